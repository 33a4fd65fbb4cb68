/*
 * Robolectric tests that start the TuZi game activity and drive the cppbridge pay bridge through
 * its static entry points, as the game would. The bridge is a shared instance holding pay codes,
 * platform and listener, so after each test the JS flag, the listener and the billing answer are
 * put back. Pay results arrive either through an SMSListener, which listen() turns into
 * "id:result" strings, or as script text in the JS bridge log. Results posted to the main looper
 * need idle() before they are checked.
 */
package com.zentadex.tuzidazhan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.ViewGroup;

import cn.cmgame.billing.api.GameInterface;

import com.zentadex.cppbridge.BuyActivity;
import com.zentadex.cppbridge.SMSListener;
import com.zentadex.cppbridge.cppbridge;
import com.zentadex.cppbridge.cppbridge.Result;
import com.zentadex.cppbridge.cppbridge.platForm;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The game's start and the pay bridge, called as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class TuZiTest {
	/**
	 * The same five codes, save flags and repeat flags that payInit registers, so tests can
	 * compare against them or register them again.
	 */
	private static final String[] CODES = {"000", "001", "002", "003", "004"};
	private static final boolean[] SAVE = {true, false, false, false, false};
	private static final boolean[] REPEAT = {false, true, true, true, true};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TuZi game;
	private cppbridge bridge;
	/**
	 * Collects one "payId:result" string per callback, in arrival order, and survives a change of
	 * listener.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(TuZi.class).setup().get();
		// The activity's startup sets the static bridge, and this reference stays on that startup
		// instance.
		bridge = cppbridge.bridge;
	}

	@After
	public void reset() {
		cppbridge.setISJS(false);
		cppbridge.setListener(null);
		GameInterface.setBillingResult(2);
	}

	private void listen() {
		cppbridge.setListener(new SMSListener() {
			public void smsResult(int payId, int result) {
				results.add(payId + ":" + result);
			}
		});
	}

	private static void idle() {
		// Runs the work queued on the main looper; dialogs, toasts and results posted there do not
		// show until this runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * True when any log line under the tag contains the text; used for calls whose effect shows
	 * only in a log.
	 */
	private static boolean logged(String tag, String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text))
				return true;
		}
		return false;
	}

	/**
	 * Reads a private int field by reflection, looking it up on owner rather than on the object's
	 * runtime class.
	 */
	private static int intField(Object object, Class<?> owner, String name) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(object);
	}

	@Test
	public void startLoadsGameAndHandsBridgeItsPayPoints() throws Exception {
		ViewGroup content = game.findViewById(android.R.id.content);
		GLSurfaceView view = (Cocos2dxGLSurfaceView) content.getChildAt(0);
		// Reflects into GLSurfaceView's private EGL config chooser to read the sizes TuZi asked
		// for: RGB 565, no alpha, 16-bit depth and 8-bit stencil.
		Field chooserField = GLSurfaceView.class.getDeclaredField("mEGLConfigChooser");
		chooserField.setAccessible(true);
		Object chooser = chooserField.get(view);
		Class<?> sizes = chooser.getClass();
		String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
		int[] asked = new int[names.length];
		for (int i = 0; i < names.length; i++)
			asked[i] = intField(chooser, sizes, names[i]);
		assertArrayEquals(new int[] {5, 6, 5, 0, 16, 8}, asked);

		assertTrue(bridge.context == game);
		assertEquals(platForm.sxyd, bridge.getPlat());
		assertArrayEquals(CODES, bridge.payCode);
		assertArrayEquals(SAVE, bridge.save);
		assertTrue(logged("GameInterface", "initializeApp"));
		// the game's own values go through the native library that TuZi loaded
		bridge.setValue("ol_level", "3");
		assertEquals("3", bridge.getValue("ol_level"));
		// A key that was never set reads back as an empty string, not null.
		assertEquals("", bridge.getValue("ol_never_set"));
	}

	@Test
	public void platformComesFromPlistNameElsePS() {
		// The platform is taken from the string after the curbanben key; a plist without that key
		// leaves the default, ps.
		assertEquals(platForm.sxzz, plistBridge("<key>curbanben</key>\n<string>SXZZ</string>").plat);
		assertEquals(platForm.ps, plistBridge("<key>other</key>\n<string>SXZZ</string>").plat);
		cppbridge.setISJS(true); // res/option.plist is no asset here
		assertEquals(platForm.ps, new cppbridge(game).plat);
	}

	/**
	 * Builds a bridge whose plist text is the given dict fragment, so platform parsing runs
	 * without an asset file.
	 */
	private cppbridge plistBridge(final String plist) {
		return new cppbridge(game) {
			@Override
			public String getTextByUTF(String name) {
				return "<plist><dict>" + plist + "</dict></plist>";
			}
		};
	}

	@Test
	public void appInfoAndPayInfoAreStored() {
		String[] info = {"a", "b"};
		bridge.setAppInfoSXLT("id", "secret", "company", "tel", "app", 0, info, info, new double[] {1, 2},
				new String[] {"100", "101"}, new boolean[] {false, true}, new boolean[] {true, true});
		assertArrayEquals(new String[] {"100", "101"}, bridge.payCode);
		assertArrayEquals(new boolean[] {false, true}, bridge.save);
		bridge.setPayInfo(info, new String[] {"ok"}, new String[] {"fail"}, new String[] {"cancel"});
		assertArrayEquals(info, bridge.payInfo);
		assertArrayEquals(new String[] {"fail"}, bridge.payFaildInfo);
		// desNumber and sendcount come from the second and third arguments of setAppInfoSXZZ.
		bridge.setAppInfoSXZZ(0, "10658", 2, CODES, null, SAVE, REPEAT);
		assertEquals("10658", bridge.desNumber);
		assertEquals(2, bridge.sendcount);
	}

	@Test
	public void unpaidBillingEndsFailed() {
		listen();
		// Item 1 is repeatable and billing answers 2, so one doBilling call with repeated=true
		// ends the pay as kPayFaild.
		cppbridge.checkPay(1);
		idle();
		assertEquals("[1:" + Result.kPayFaild + "]", results.toString());
		assertTrue(logged("GameInterface", "doBilling 001 repeated=true"));
	}

	@Test
	public void savedItemAlreadyBoughtEndsHasWithoutBilling() {
		// Marks item 0, a saved item, as bought under PayInfo0 in the SP preferences; checkPay
		// then ends kPayHas at once, before any idle.
		game.getSharedPreferences("SP", 0).edit().putBoolean("PayInfo0", true).commit();
		listen();
		cppbridge.checkPay(0);
		assertEquals("[0:" + Result.kPayHas + "]", results.toString());
	}

	@Test
	public void confirmDialogCancelsOrGoesOnToBilling() {
		// Non-empty payInfo text for item 0 makes checkPay show a confirm dialog before billing.
		bridge.setPayInfo(new String[] {"Buy the key?", "", "", "", ""});
		listen();
		cppbridge.checkPay(0);
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		// The negative button ends the pay as kPayCancel. The positive one goes on to billing,
		// which answers failed here.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("[0:" + Result.kPayCancel + "]", results.toString());

		// The new listener writes to the same list, so the earlier cancel stays first.
		listen();
		cppbridge.checkPay(0);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[0:" + Result.kPayCancel + ", 0:" + Result.kPayFaild + "]", results.toString());
	}

	@Test
	public void paidBuyIsSavedForItsStageAndToasted() {
		GameInterface.setBillingResult(1);
		// Only item 0's success text is set, and it becomes the toast on a paid buy.
		bridge.setPayInfo(new String[] {"", "", "", "", ""}, new String[] {"Key bought", "", "", "", ""}, null, null);
		// With pay stage 2, the saved flag is stored as PayInfo0 followed by the stage, giving
		// PayInfo02, and the stage falls back to -1 afterwards.
		cppbridge.setPayStage(2);
		listen();
		cppbridge.checkPay(0);
		idle();
		assertEquals("[0:" + Result.kPaySus + "]", results.toString());
		assertTrue(game.getSharedPreferences("SP", 0).getBoolean("PayInfo02", false));
		assertEquals("Key bought", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, bridge.curPayStage);
	}

	@Test
	public void resultGoesToGameJsOrListenerOnce() {
		cppbridge.checkPay(2); // native PayRusult: an unbound native would throw
		idle();
		// With the JS flag on, the result is evaluated as Jni.payresult(id,result) script; here id
		// 3 and kPayCancel give "(3,4)".
		cppbridge.setISJS(true);
		bridge.payOver(3, Result.kPayCancel);
		idle();
		assertTrue(logged("Cocos2dxJavascriptJavaBridge", "Jni.payresult(3,4)"));
		listen();
		// Two payOver calls in a row for pay 4 reach the listener once, with the first result.
		bridge.payOver(4, Result.kPaySus);
		bridge.payOver(4, Result.kPayFaild);
		idle();
		assertEquals("[4:" + Result.kPaySus + "]", results.toString());
	}

	@Test
	public void timedBuyAsksItemZero() throws Exception {
		listen();
		// A first argument of 50 leads, after a delay, to a pay of item 0. The loop polls in 20 ms
		// steps for up to 5000 ms and idles the looper each time until a result arrives.
		bridge.setAppInfoSXYD(50, CODES, SAVE, REPEAT);
		for (int waited = 0; results.isEmpty() && waited < 5000; waited += 20) {
			Thread.sleep(20);
			idle();
		}
		assertEquals("[0:" + Result.kPayFaild + "]", results.toString());
	}

	@Test
	public void moreGamesOpensBillingViewOrUrl() {
		// On SXYD, more games opens the billing view; on ps, it starts an ACTION_VIEW intent for
		// the URL.
		cppbridge.moreGame("http://localhost/more");
		assertTrue(logged("GameInterface", "viewMoreGames"));
		bridge.plat = platForm.ps;
		cppbridge.moreGame("http://localhost/more");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://localhost/more", opened.getDataString());
	}

	@Test
	public void exitAsksOnSXYDElseEndsGame() {
		// On SXYD, exit goes through the billing exit dialog, and cancelling closes it while the
		// game keeps running.
		cppbridge.exitGame();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());

		bridge.plat = platForm.ps;
		cppbridge.exitGame(); // native gameOver
		// On other platforms with the JS flag on, exit is evaluated as Jni.gameOver() script.
		cppbridge.setISJS(true);
		cppbridge.exitGame();
		assertTrue(logged("Cocos2dxJavascriptJavaBridge", "Jni.gameOver()"));
	}

	@Test
	public void musicSettingComesFromBilling() {
		// The music flag is whatever billing reports, here true.
		assertTrue(cppbridge.getMusic());
	}

	@Test
	public void installApkViewsTheFile() {
		cppbridge.installApk("/mnt/sdcard/game.apk");
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("file:///mnt/sdcard/game.apk", opened.getDataString());
		assertEquals("application/vnd.android.package-archive", opened.getType());
	}

	@Test
	public void umSettingsCallHooksWhenSetAndNotFalse() {
		final List<String> calls = new ArrayList<String>();
		// The subclass records the UM hook calls instead of running them, and the static setUM
		// reads the ol_ values written through it.
		cppbridge umBridge = new cppbridge(game) {
			@Override
			public void setUMUpdate(String appkey) {
				calls.add("update " + appkey);
			}

			@Override
			public void setUMMessage() {
				calls.add("message");
			}
		};
		// With no UM value set yet, no hook runs.
		cppbridge.setUM();
		// checkupdate "true" calls setUMUpdate even with an empty app key, which arrives as null;
		// messageUM "false" skips setUMMessage.
		umBridge.setValue("ol_checkupdateUM", "true");
		umBridge.setValue("ol_appkeyUM", "");
		umBridge.setValue("ol_messageUM", "false");
		cppbridge.setUM();
		// With key1 set and messageUM at any value but "false", both hooks run on the next setUM.
		umBridge.setValue("ol_appkeyUM", "key1");
		umBridge.setValue("ol_messageUM", "1");
		cppbridge.setUM();
		assertEquals("[update null, update key1, message]", calls.toString());
	}

	@Test
	public void createFileWritesNewThenAppends() throws Exception {
		File file = new File(tmp.getRoot(), "record.txt");
		// The first call creates the file and the second appends to it, so both lines stay in
		// order.
		bridge.createFile(file.getPath(), "one\n");
		bridge.createFile(file.getPath(), "two\n");
		assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		// a full disk: the failed write leaves the record file closed
		bridge.createFile("/dev/full", "three\n");
		int open = 0;
		// Counts this process's open descriptors that resolve to /dev/full, expecting none once
		// createFile returns.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			if (fd.getCanonicalPath().equals("/dev/full")) open++;
		}
		assertEquals(0, open);
	}

	/**
	 * Runs an SMS buy of item 2 on SXZZ from end to end. checkPay starts BuyActivity, the test
	 * builds it from that same intent, and it sends, reports and finishes during setup.
	 */
	private BuyActivity smsBuy(String desNumber) {
		bridge.plat = platForm.sxzz;
		// Item 2's custom code X2 is appended to its pay code, and sendcount 2 sends the text
		// twice, of which the shadow keeps only the last.
		bridge.setAppInfoSXZZ(0, desNumber, 2, CODES, new String[] {"", "", "X2", "", ""}, SAVE, REPEAT);
		bridge.BUY_RECORD_PATH = new File(tmp.getRoot(), "buy.txt").getPath();
		// Cleared first so that a failed send leaves no message behind to read.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		listen();
		cppbridge.checkPay(2);
		idle();
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(BuyActivity.class.getName(), started.getComponent().getClassName());
		BuyActivity buy = Robolectric.buildActivity(BuyActivity.class, started).setup().get();
		idle();
		assertTrue(buy.isFinishing());
		return buy;
	}

	@Test
	public void smsBuySendsCodeAndRecordsIt() throws Exception {
		smsBuy("10658");
		ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10658", sent.getDestinationAddress());
		assertEquals("002X2", sent.getText());
		assertEquals("购买成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[2:" + Result.kPaySus + "]", results.toString());
		String record = new String(Files.readAllBytes(new File(bridge.BUY_RECORD_PATH).toPath()), "UTF-8");
		// The record line is a 14-digit timestamp, a space, the sent text and a newline.
		assertTrue(record, record.matches("\\d{14} 002X2\n"));
	}

	@Test
	public void smsBuyToEmptyNumberFails() {
		// SmsManager rejects an empty destination by throwing, so BuyActivity's catch posts the
		// failure toast and ends the pay as kPayFaild.
		smsBuy("");
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertEquals("[2:" + Result.kPayFaild + "]", results.toString());
	}
}
