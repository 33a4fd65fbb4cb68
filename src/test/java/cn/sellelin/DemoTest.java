/*
 * Robolectric tests for the Demo billing screen. It opens full screen in portrait with five
 * full-width buttons, and each button buys the item of its index through GameInterface and shows a
 * toast. The back key initializes billing again instead of leaving. Each test builds a fresh
 * activity, but the billing answer is static, so it is reset after each test.
 */
package cn.sellelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.cmgame.billing.api.GameInterface;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The billing sample screen: opening, buying and the back key. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {
	private Demo demo;
	private LinearLayout buttons;

	@Before
	public void open() {
		demo = Robolectric.buildActivity(Demo.class).setup().get();
		// The content frame's first child is the button column, and the tests reach each button
		// through it by index.
		buttons = (LinearLayout) ((ViewGroup) demo.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void unpaid() {
		// The billing result is static and outlives the test, so it is put back to 2, failed, for
		// the next one.
		GameInterface.setBillingResult(2);
	}

	/**
	 * Counts initializeApp calls by scanning log lines under the GameInterface tag.
	 */
	private int initializations() {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GameInterface"))
			if (item.msg.startsWith("initializeApp"))
				count++;
		return count;
	}

	@Test
	public void opensFullScreenWithFiveButtons() {
		assertEquals(1, initializations());
		int flags = demo.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(demo.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, demo.getRequestedOrientation());
		DisplayMetrics metric = demo.getResources().getDisplayMetrics();
		assertEquals(5, buttons.getChildCount());
		for (int i = 0; i < 5; i++) {
			Button button = (Button) buttons.getChildAt(i);
			assertEquals("Button " + (i + 1), button.getText().toString());
			// Each button takes a fifth of the screen height, rounded down by integer division;
			// for example, 800 px gives 160.
			assertEquals(metric.heightPixels / 5, button.getMinHeight());
			assertEquals(metric.widthPixels, button.getMinWidth());
		}
	}

	@Test
	public void unpaidBuyToastsFailure() {
		buttons.getChildAt(2).performClick();
		assertEquals("购买道具：[002] 失败！", ShadowToast.getTextOfLatestToast());
		// Any code other than 1 or 2 counts as a cancel, so 0 gives the cancel toast.
		GameInterface.setBillingResult(0);
		buttons.getChildAt(3).performClick();
		assertEquals("购买道具：[003] 取消！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void paidBuyToastsSuccessAndLogsTime() throws Exception {
		// The paid buy writes its time in epoch seconds to this file, and the directory is made
		// first so the write has somewhere to land.
		File log = new File("/mnt/sdcard", "__tag__.log");
		log.getParentFile().mkdirs();
		GameInterface.setBillingResult(1);
		long before = System.currentTimeMillis() / 1000;
		buttons.getChildAt(0).performClick();
		assertEquals("购买道具：[000] 成功！", ShadowToast.getTextOfLatestToast());
		String line = new String(Files.readAllBytes(log.toPath()), "UTF-8").trim();
		assertTrue(line, Long.parseLong(line) >= before);
	}

	@Test
	public void backInitializesBillingAgainAndStays() {
		// Back is consumed by returning true, and it calls initializeApp a second time without
		// finishing the activity. Other keys fall through as false.
		assertTrue(demo.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(2, initializations());
		assertFalse(demo.isFinishing());
		assertFalse(demo.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}
}
