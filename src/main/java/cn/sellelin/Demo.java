/*
 * Shows a fullscreen portrait screen of five equal-height buttons, each starting a billing request
 * through GameInterface with its own billing index, "000" to "004". All five buttons share one
 * callback. It turns the result code into a purchase message shown as a toast, and on success it
 * also overwrites a log file on external storage with the current time in seconds.
 * GameInterface.initializeApp runs in onCreate before any button exists, so billing is set up
 * before the first doBilling call. Pressing back repeats that setup instead of leaving the
 * activity.
 */
package cn.sellelin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

public class Demo extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new Build();
		// 初始化计费点
		GameInterface.initializeApp(this);
		// 计费结果监听
		final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {

			@Override
			public void onResult(int resultCode, String billingIndex, final Object obj) {
				/** 计费结果 **/
				String result = "";
				// Only 1 and 2 are told apart, so any other code, including unexpected ones, shows
				// the cancel message.
				switch (resultCode) {
				case 1: // 成功
					result = "购买道具：[" + billingIndex + "] 成功！";
					// 成功计费后
					// 1.写__tag__.log到sdcard
					writeLogToFile();
					break;
				case 2: // 失败
					result = "购买道具：[" + billingIndex + "] 失败！";
					break;
				default:
					result = "购买道具：[" + billingIndex + "] 取消！";
					break;
				}
				// A toast appears for every outcome, after the log write when the purchase
				// succeeded.
				Toast.makeText(Demo.this, result, Toast.LENGTH_SHORT).show();
			}
		};

		// 界面初始化
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// These window settings come before setContentView at the end of onCreate, because
		// requestWindowFeature fails once content has been added.
		Window win = getWindow();
		win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		win.setFormat(PixelFormat.TRANSLUCENT);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）

		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);

		Button bnt_1 = new Button(this);
		bnt_1.setText("Button 1");
		bnt_1.setWidth(width);
		// Each button takes a fifth of the display height by integer division, e.g. 1001 px gives
		// 200 px each and leaves 1 px unused.
		bnt_1.setHeight(height / 5);
		bnt_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String billingIndex = "000";
				// Every button passes the same payCallback, so all results pass through one
				// switch.
				GameInterface.doBilling(Demo.this, true, false, billingIndex, null, payCallback);
			}
		});
		ll.addView(bnt_1);

		Button bnt_2 = new Button(this);
		bnt_2.setText("Button 2");
		bnt_2.setWidth(width);
		bnt_2.setHeight(height / 5);
		bnt_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String billingIndex = "001";
				GameInterface.doBilling(Demo.this, true, false, billingIndex, null, payCallback);
			}
		});
		ll.addView(bnt_2);

		Button bnt_3 = new Button(this);
		bnt_3.setText("Button 3");
		bnt_3.setWidth(width);
		bnt_3.setHeight(height / 5);
		bnt_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String billingIndex = "002";
				GameInterface.doBilling(Demo.this, true, false, billingIndex, null, payCallback);
			}
		});
		ll.addView(bnt_3);

		Button bnt_4 = new Button(this);
		bnt_4.setText("Button 4");
		bnt_4.setWidth(width);
		bnt_4.setHeight(height / 5);
		bnt_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String billingIndex = "003";
				GameInterface.doBilling(Demo.this, true, false, billingIndex, null, payCallback);
			}
		});
		ll.addView(bnt_4);

		Button bnt_5 = new Button(this);
		bnt_5.setText("Button 5");
		bnt_5.setWidth(width);
		bnt_5.setHeight(height / 5);
		bnt_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String billingIndex = "004";
				GameInterface.doBilling(Demo.this, true, false, billingIndex, null, payCallback);
			}
		});
		ll.addView(bnt_5);

		setContentView(ll);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes back, so the activity is not finished and billing is initialized
		// again instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			/** 返回键时重新初始化 */
			new Build();
			GameInterface.initializeApp(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 固定竖屏
	@Override
	protected void onResume() {
		// Portrait is requested on every resume, before the superclass call.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onResume();
	}

	/** 写log到SDCARD **/
	private void writeLogToFile() {
		// The path is fixed, and append is false below, so the file holds only the latest success.
		File file = new File("/mnt/sdcard", "__tag__.log");
		BufferedWriter writer = null;
		try {
			writer = new BufferedWriter(new FileWriter(file, false));
			// Milliseconds are divided by 1000 to get whole seconds, e.g. 5999 ms is written as 5.
			writer.write(String.valueOf(new Date().getTime() / 1000));
			writer.newLine();
		} catch (IOException e) {
			// Write errors are only printed, so a failed log leaves the purchase flow and its
			// toast unchanged.
			e.printStackTrace();
		} finally {
			try {
				// The writer is still null if opening the file threw, so close is skipped.
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
