/*
 * Routes in-game purchase requests from a Cocos2d-x game to the billing channel named in the
 * option.plist asset, then reports each result back. The game is reached through JNI, or through
 * JavaScript when isjs is set. The constructor stores itself in the static bridge, which every
 * static entry point dereferences, so it must run first. A purchase starts at checkPay, which may
 * answer at once from SharedPreferences. Otherwise it passes through handler messages (an optional
 * confirm dialog, then dialog to bill) and ends in payOver, which saves, shows a toast and
 * forwards the outcome. dialog bills only on SXYD, through GameInterface, and SXZZ, by opening
 * BuyActivity.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class cppbridge extends payInterface{
	/**
	 * Channel ids: each value is the index of its name in Plat, so the index loop in initPlatForm
	 * yields these ids. This class hides payInterface.platForm, which also has sxbd = 10.
	 */
	public static final class platForm {
		public static final byte ps = 0;
		public static final byte psyd = 1;
		public static final byte sxyd = 2;
		public static final byte psdx = 3;
		public static final byte sxdx = 4;
		public static final byte psmm = 5;
		public static final byte sxmm = 6;
		public static final byte sxwp = 7;
		public static final byte sxlt = 8;
		public static final byte sxzz = 9;

	}

	/**
	 * Outcome codes passed to payOver and forwarded unchanged to the game. kPayHas marks a
	 * purchase already saved, found by checkPay, and payOver handles it like success.
	 */
	public static final class Result
	{
		public static final int kPayUnPre = 0;
		public static final int kPaySus = 1; 
		public static final int kPayHas = 2;
		public static final int kPayFaild = 3;
		public static final int kPayCancel = 4;
	}

	/**
	 * Current channel id, set by initPlatForm; it stays 0 (PS) when option.plist names no known
	 * channel.
	 */
	public byte plat = 0;
	private final String TAG = "paySDK";
	/**
	 * Channel names in platForm order; this private array hides payInterface.Plat, which has one
	 * more entry, SXBD.
	 */
	private String[] Plat = {"PS","PSYD","SXYD","PSDX","SXDX","PSMM","SXMM","SXWP","SXLT","SXZZ" };
	private String url = "";
	private String cpId = "";
	private String cpCode = "";
	private String companyName= "";
	private String telephone = "";
	private String appName = "";
	private String appId = "YOUR_APP_ID";
	private String appSecret = "YOUR_APP_SECRET";
	public String desNumber;
	public int sendcount;

	/**
	 * Per-purchase arrays indexed by pay id; checkPay, payOver, dialog and the handler index them
	 * directly, so each must cover every id used.
	 */
	public String[] payCode = null;
	public String[] payCustomCode = null;
	private String[] payName = null;
	private double[] payPrice = null;
	/**
	 * A non-empty entry puts up a confirm dialog with this text before billing; a null array or
	 * empty entry skips it. The Ok, Faild and Cancel arrays hold toast texts, with the same null
	 * or empty rule.
	 */
	public String[] payInfo = null;
	public String[] payOkInfo = null;
	public String[] payFaildInfo = null;
	public String[] payCancelInfo = null;
	public Context context;
	public static cppbridge bridge = null;
	/**
	 * save[i] true makes purchase i persistent: payOver records it in SharedPreferences, and a
	 * later checkPay(i) answers kPayHas without billing.
	 */
	public boolean[] save = null;
	/**
	 * Passed as given to GameInterface.doBilling for SXYD.
	 */
	private boolean[] repeat = null;

	/**
	 * Delay in milliseconds before the SXYD timer first calls checkPay(0); 0 or less starts no
	 * timer.
	 */
	private long time = 0;
	/**
	 * Timer tasks run on the timer's own background thread, so checkPay from the timer does not
	 * run on the UI thread; UI work goes through handler.
	 */
	private final Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Stage suffix for the saved key of pay id 0; -1 means no stage, and payOver resets it after
	 * every result.
	 */
	public int curPayStage;
	/**
	 * Pay id of the purchase in progress. checkPay sets it; savePay, the toasts and the confirm
	 * dialog read it instead of a passed id.
	 */
	int curpay_check;
	
	/**
	 * Produces a 14-digit stamp from year down to second, with no separators.
	 */
	Format format = new SimpleDateFormat("yyyyMMddHHmmss"); 
	public String BUY_RECORD_PATH = "/mnt/sdcard/SAVE/demo.txt";
	
	/**
	 * Body comes from the loaded native library; setUM reads its settings through getValue.
	 */
	public native String getValue(String key);

	public native void setValue(String key, String value);

	public static boolean isjs = false;
	
	/**
	 * isjs must already be set through setISJS, because initPlatForm picks the asset path from it.
	 * The handler field is created on the calling thread, so that thread needs a Looper.
	 */
	public cppbridge(Context con) {
		bridge = this;
		context  = con;
		initPlatForm();
		getPlat();
    }

	public int getPlat(){
    	print("curPlat: " + Plat[plat]);
    	return plat;
    }

	public static void setISJS(boolean _isjs) {
		isjs = _isjs;
	}

	/**
	 * Each setAppInfo variant stores its channel's settings and then calls initPay; only the SXYD
	 * branch of initPay acts on them.
	 */
	public void setAppInfoSXYD(long time, String[] payCode, boolean[] save, boolean[] repeat){
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}
	
	public void setAppInfoSXMM(String appId, String appSecret, long time, String[] payCode, boolean[] save, boolean[] repeat){
		this.appId = appId;
		this.appSecret = appSecret;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}
	
	public void setPayInfo(String[] payInfo){
		this.payInfo = payInfo;
	}

	
	public void setPayInfo(String[] payInfo,String[] payOkInfo,String[] payFaildInfo,String[] payCancelInfo){
		this.payInfo = payInfo;
		this.payOkInfo = payOkInfo;
		this.payFaildInfo = payFaildInfo;
		this.payCancelInfo = payCancelInfo;
	}
	
	public void setAppInfoSXLT(long time, String[] payCode, boolean[] save, boolean[] repeat){
		print("set app info sxlt");
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}
	
	public void setAppInfoSXWP(long time, String[] payInfo, String[] payCode, boolean[] save, boolean[] repeat){
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}
	
	public void setAppInfoSXZZ(long time, String desNumber, int sendcount, String[] payCode, String[] payCustomCode, boolean[] save, boolean[] repeat){
		this.desNumber = desNumber;
		this.sendcount = sendcount;
		this.payCode = payCode;
		this.payCustomCode = payCustomCode;
		print(save==null?"save = null":"save !=null");
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	public void setAppInfo(String cpId,String appId,String appSecret,String url,long time,String[] payInfo,String[] payCode,boolean[] save,boolean[] repeat){
		this.cpId = cpId;
		this.appId = appId;
		this.appSecret = appSecret;
		this.url = url;
		this.payInfo = payInfo;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;
		initPay();
	}

	/**
	 * Only the SXYD branch acts. It reports GameInterface's music setting to native code (except
	 * in JS mode) and initializes GameInterface with the context, which must be an Activity. When
	 * time > 0 it also starts the timer that polls checkPay(0).
	 */
	@Override
	public void initPay(){
		if(plat == platForm.psyd){

		}else if(plat == platForm.sxyd){
			if(!isjs)
			{
				if(!GameInterface.isMusicEnabled())
					doMusic(0);
				else
					doMusic(1);
			}
			GameInterface.initializeApp((Activity)context);

			if(time > 0)
			{
				task = new TimerTask() {
					@Override
					public void run() {
						Log.w(TAG,"time end");
						cppbridge.checkPay(0);
					}
				};
				// Example: time = 30000 calls checkPay(0) at 30 s, 32 s, 34 s and so on, until the
				// handler's default branch cancels the timer.
				timer.schedule(task,time, 2000);
				Log.w(TAG,"start count time:"+time);
			}
		}else if(plat == platForm.psdx)
			{}
		else if(plat == platForm.sxdx)
		{}
		else if(plat == platForm.psmm)
		{}
		else if(plat == platForm.sxmm)
		{
		}
		else if(plat == platForm.sxwp)
		{
		}
		else if(plat == platForm.sxlt)
		{

		}
		else if(plat == platForm.sxzz)
		{

		}
	}
	
	
	/**
	 * The key must match the one checkPay builds: "PayInfo" plus the pay id, plus curPayStage only
	 * for id 0 with a stage set. Id 0 at stage 3 gives "PayInfo03"; id 2 gives "PayInfo2". commit
	 * writes synchronously.
	 */
	public void savePay(){
		if(save != null && save[curpay_check])
		{
			print("save pay result");
			SharedPreferences sp = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = sp.edit();
	    	
	    	String key = "PayInfo"+bridge.curpay_check;
	    	if(bridge.curPayStage >= 0 && bridge.curpay_check == 0)
	    		key += bridge.curPayStage;
	    	print("curpaystage"+bridge.curPayStage);
	    	print("save"+key);
	    	editor.putBoolean(key, true);
	    	editor.commit();
    	}
	}

	/**
	 * If the asset cannot be read, getTextByUTF returns "", so indexOf gives -1 and plat becomes
	 * 0.
	 */
	public void initPlatForm() {
		String path = "option.plist";
		if(isjs)
			path = "res/"+path;
		String str = getTextByUTF(path);
		int index = str.indexOf("curbanben");
		if (index != -1) {
			// Finds the word string in the next <string> tag. Example:
			// <key>curbanben</key><string>SXYD</string> gives tempStr "SXYD" and plat 2.
			index = str.indexOf("string", index);
			// skip past "string>" to the value
			index += 7;
			int end = str.indexOf("</string>", index);
			String tempStr = str.substring(index, end);
			// A name not in Plat leaves plat at its current value.
			for (int i = 0; i < Plat.length; i++) {
				if (tempStr.equals(Plat[i])) {
					plat = (byte) i;
					break;
				}
			}
		} else {
			plat = 0;
		}
		// No stage applies until setPayStage is called.
		curPayStage = -1;
	}


	/**
	 * Queues a result toast only when text exists for it, then hands the result to one receiver.
	 * That is a registered SMSListener, cleared after use; otherwise the game gets it on the GL
	 * thread, through Jni.payresult in JS mode or native PayRusult.
	 */
	@Override
	public void payOver(final int payId,final int result){
		Message mg = new Message();
		mg.what = 0;
		if(result == Result.kPaySus || result == Result.kPayHas){
			// savePay writes the flag for curpay_check, not for payId; a kPayHas result is saved
			// again.
			savePay();

			if(payOkInfo != null && !payOkInfo[payId].equals(""))
			{
				mg.what = 2005;
			}
		}else if(result == Result.kPayCancel)
		{
			if(payCancelInfo != null && !payCancelInfo[payId].equals(""))
			{
				mg.what = 2006;
			}
		}else if(result == Result.kPayFaild){
			if(payFaildInfo != null && !payFaildInfo[payId].equals(""))
			{
				mg.what = 2007;
			}
		}

		// mg.what stays 0 when no text applies, so no toast message is sent.
		if(mg.what > 2000)
		{
			bridge.handler.sendMessage(mg);
		}

		if(smsListener==null)
			((Cocos2dxActivity)context).runOnGLThread(new Runnable() {
				@Override
				public void run() {
					if(isjs)
						Cocos2dxJavascriptJavaBridge.evalString("Jni.payresult("+payId+","+result+")");
					else
						PayRusult(payId, result);
				}
			});
		else
		{
			smsListener.smsResult(payId, result);
			smsListener = null;
		}
		// Clears the stage so it applies to this one purchase only.
		curPayStage = -1;
	}
	
	/**
	 * A separate method, not an override: payInterface.moreGame takes no argument. Other channels
	 * store _url and open it with ACTION_VIEW.
	 */
	public static void moreGame(String _url){
		if(bridge.plat == platForm.sxyd)
		{
			GameInterface.viewMoreGames(bridge.context);
		}else
		{
			bridge.url = _url;
			Uri uri = Uri.parse(bridge.url);
			Intent it = new Intent(Intent.ACTION_VIEW,uri);
			bridge.context.startActivity(it);
		}
	}
	
	/**
	 * On SXYD, GameInterface asks the player, and only on confirm is the game told and the process
	 * ended. Other channels only tell the game and leave exiting to it.
	 */
	public static void exitGame(){
		if(bridge.plat == platForm.sxyd)
		{
			GameInterface.exit(bridge.context, new GameInterface.GameExitCallback() {
				public void onConfirmExit() {
					if(isjs)
						Cocos2dxJavascriptJavaBridge.evalString("Jni.gameOver()");
					else
						bridge.gameOver();
					System.exit(0);
				}

				public void onCancelExit() {
				}
			});
		}else
        {
            if(isjs)
                Cocos2dxJavascriptJavaBridge.evalString("Jni.gameOver()");
            else
                bridge.gameOver();
        }
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Stores the full SXLT setting set before initPay, whose SXLT branch does nothing.
	 */
	@Override
	public void setAppInfoSXLT(String appId, String appSecret, String companyName, String telephone, String appName, long time, String[] payName,
			String[] payInfo, double[] payPrice, String[] payCode, boolean[] save,
			boolean[] repeat) {
		print("set app info sxlt");
		this.appId = appId;
		this.appSecret = appSecret;
		this.payCode = payCode;
		this.save = save;
		this.repeat = repeat;
		this.time = time;

		this.companyName = companyName;
		this.telephone = telephone;
		this.appName = appName;
		this.payName = payName;
		this.payInfo = payInfo;
		this.payPrice = payPrice;

		initPay();
	}

	public native void requestURL();

	/**
	 * Starts billing for pay id i on the current channel; the handler's default branch calls it.
	 */
	@Override
	protected void dialog(final int i) {
		if(plat == platForm.psyd){

		}else if(plat == platForm.sxyd){
		    // Any result code other than 1 or 2 counts as a cancel.
		    GameInterface.doBilling(context, true, repeat[i], payCode[i], null, new GameInterface.IPayCallback() {
		    	public void onResult(int resultCode, String billingIndex, Object obj){
		    		switch (resultCode) {
					case 1: // billing succeeded
						payOver(i,Result.kPaySus);
						break;
					case 2: // billing failed
						payOver(i,Result.kPayFaild);
						break;
					default:
						payOver(i,Result.kPayCancel);
						break;
					}
		    	}
		    });

		}else if(plat == platForm.psdx){

        }else if(plat == platForm.sxdx){
		}else if(plat == platForm.psmm){
		}else if(plat == platForm.sxmm){
		}else if(plat == platForm.sxwp){
		}else if(plat == platForm.sxlt){
		}else if(plat == platForm.sxzz){
			// This branch only opens BuyActivity and does not call payOver itself.
			Intent intent = new Intent(context, BuyActivity.class);
        	context.startActivity(intent);
		}
	}

	/**
	 * Entry point for purchase i. A saved purchase (save[i] true and its key set) ends at once
	 * with payOver(i, kPayHas). Otherwise it posts 1005 for a confirm dialog when payInfo[i] has
	 * text, or posts i itself so the handler bills at once. Pay ids double as message codes, so
	 * ids 1005-1007 and 2005-2007 would be read as control codes.
	 */
	public static void checkPay(final int i){
		bridge.curpay_check = i;
		print(bridge.save ==null?"save = null":"save !=null");
		if(bridge.save != null)
		{
			print(bridge.save[bridge.curpay_check]?"save0 save":"save0 not save"); 
		}
		print(bridge.save ==null?"save = null":"save !=null");
		if(bridge.save != null && bridge.save[bridge.curpay_check])
		{
			SharedPreferences spp = bridge.context.getSharedPreferences("SP", Context.MODE_PRIVATE);

			String key = "PayInfo"+bridge.curpay_check;
			// Same key rule as savePay: the stage applies only to id 0.
			if(bridge.curPayStage >= 0 && i == 0)
	    		key += bridge.curPayStage;

			print("get"+key);
			boolean ispay = spp.getBoolean(key, false);
			
			print("get result "+ispay);
			if(ispay){
				bridge.print("hase payed:"+bridge.curpay_check);
				bridge.payOver(bridge.curpay_check,Result.kPayHas);
				return;
			}
		}

		if(bridge.payInfo != null && !bridge.payInfo[i].equals(""))
		{
			Message mg = new Message();
			mg.what = 1005;
			bridge.handler.sendMessage(mg);
		}else
		{
			bridge.print("pay id:"+bridge.curpay_check);
			Message mg = new Message();
			mg.what = bridge.curpay_check;
			bridge.handler.sendMessage(mg);
		}
	}
	
	/**
	 * Runs on the thread that constructed cppbridge. Codes 1005-1007 and 2005-2007 are control
	 * messages; any other code is a pay id to bill.
	 */
	Handler handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg) {
			if(msg.what == 1005)
			{
				AlertDialog.Builder builder;
		        final AlertDialog alertDialog;
		        builder = new AlertDialog.Builder(bridge.context);
		        builder.setMessage(bridge.payInfo[bridge.curpay_check]);
		        builder.setTitle("提示");
                builder.setPositiveButton("确认", 
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				            	bridge.print("pay id:"+bridge.curpay_check);
				                dialog.dismiss();
				                Message mg = new Message();
				    			mg.what = bridge.curpay_check;
				    			bridge.handler.sendMessage(mg);
				            }
            	});
                builder.setNegativeButton("取消", 
				        new DialogInterface.OnClickListener() {
				            @Override
				            public void onClick(DialogInterface dialog, int which) {
				                dialog.dismiss();
				                bridge.payOver(bridge.curpay_check,Result.kPayCancel);
				            }
                });
                // Not cancelable, so the player has to pick a button: confirm posts the pay id for
                // billing, cancel ends in payOver with kPayCancel.
                builder.setCancelable(false);
                alertDialog = builder.create();
                alertDialog.show();
			}else if(msg.what == 1006)
			{
				Toast.makeText(context, "购买成功", 1000).show();
				
			}else if(msg.what == 1007)
			{
				Toast.makeText(context, "购买失败", 1000).show();
			}else if(msg.what == 2005)
			{
                // The toasts index by curpay_check, not by the payId given to payOver.
                Toast.makeText(context, payOkInfo[bridge.curpay_check], Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2006)
			{
                Toast.makeText(context, payCancelInfo[bridge.curpay_check], Toast.LENGTH_SHORT).show();
			}else if(msg.what == 2007)
			{
                Toast.makeText(context, payFaildInfo[bridge.curpay_check], Toast.LENGTH_SHORT).show();
			}
			else
			{
				// Bills the pay id, then stops the SXYD timer; a canceled Timer accepts no new
				// tasks, so polling does not resume.
				bridge.dialog(msg.what);
				super.handleMessage(msg);
				
				if(time > 0)
				{
					timer.cancel();
				}
			}
		}
	};
	
	
	/**
	 * Call before checkPay(0) so the saved key carries the stage; payOver resets it to -1.
	 */
	public static void setPayStage(final int stage){
		bridge.curPayStage = stage;
	}
	
	
	public static boolean getMusic(){
		return GameInterface.isMusicEnabled();
	}
	
	/**
	 * One-shot: payOver sends the next result to this listener instead of the game, then clears
	 * it. This static method hides payInterface.setListener and does not override it.
	 */
	public static void setListener(SMSListener listener){
		smsListener = listener;
	}
	
	public static void setNetState(boolean net){
		netstate = net;
	}

	public native void doMusic(int musicState);

	public native void PayRusult(int payId,int result);

	public native void gameOver();

	/**
	 * Reads an asset fully in 1024-byte chunks and decodes it as UTF-8. On any exception it logs
	 * and returns "", unless decoding had already finished.
	 */
	public String getTextByUTF(String name) {
		String strReturn = "";
		   
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		int ic;
		byte[] buffer = new byte[1024];
		
		try {
			InputStream in = context.getAssets().open(name);
			if (in != null) {
				while ((ic = in.read(buffer)) > 0) {
					dos.write(buffer, 0, ic);
				}
				strReturn = new String(baos.toByteArray(), "UTF-8");
				in.close();
			}
		    
			dos.close();
			baos.close();
		} catch (Exception e) {
			Log.e("system", "getTextByUTF Error:" + e.toString());
		} finally {
			System.gc();
		}
		return strReturn;
	}

	public static SMSListener smsListener = null;
	public static boolean netstate = true;
	
	/**
	 * Appends when the file exists; otherwise it first creates /mnt/sdcard/SAVE/ and then writes a
	 * new file.
	 */
	public void createFile(String fileName ,String message){
		File file = new File(fileName);
		if (file.exists()) {
			create(fileName,message,true);
		}
		else {
			File dir = new File("/mnt/sdcard/SAVE/");
			dir.mkdirs();
			create(fileName,message,false);
		}
	}

	/**
	 * exists is the append flag of FileOutputStream; getBytes uses the platform default charset,
	 * and errors only go to standard output.
	 */
	public void create(String fileName,String message,Boolean exists) {
		try (FileOutputStream fout = new FileOutputStream(fileName,exists)) {
			byte[] bytes = message.getBytes();
			fout.write(bytes);
		}
		catch (Exception e) {
			System.out.print(e.getMessage());
		}
	}
	
	
	/**
	 * A separate method: payInterface.installApk takes three arguments. It opens the file through
	 * ACTION_VIEW with the APK MIME type.
	 */
	public static void installApk(String path){
		bridge.print("start install apk:"+path);

		Uri uri = Uri.fromFile(new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri,"application/vnd.android.package-archive");
		bridge.context.startActivity(intent);
	}
	
	public static void print(String str){
		Log.w("paySDK",str);
	}
	
	/**
	 * Reads settings from native code through getValue; a value of "" or "false" turns a feature
	 * off, and an empty UM key reaches setUMUpdate as null. cppbridge does not override
	 * setUMUpdate or setUMMessage, so payInterface's empty bodies run.
	 */
	public static void setUM(){
		String update = bridge.getValue("ol_checkupdateUM");
		 bridge.print("UM update"+update);
		if(!update.equals("") && !update.equals("false"))
		{
			String appkey = bridge.getValue("ol_appkeyUM");
			bridge.print("UM key"+appkey);
			if(appkey.equals(""))
				appkey = null;
			bridge.setUMUpdate(appkey);
		}
		
		String message = bridge.getValue("ol_messageUM");
		bridge.print("UM message"+message);
		if(!message.equals("") && !message.equals("false"))
		{
			bridge.setUMMessage();
		}
	}
}
