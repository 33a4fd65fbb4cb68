/*
 * Sends the chosen pay point's code by SMS, reports the outcome to the shared bridge, then closes.
 * The text is payCode[i] plus payCustomCode[i] when that array exists, and any exception inside
 * the try ends the pay as kPayFaild.
 */
package com.zentadex.cppbridge;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.SmsManager;

import java.util.Date;

public class BuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cppbridge bridge = cppbridge.bridge;
		int i = bridge.curpay_check;
		String text = bridge.payCode[i];
		if(bridge.payCustomCode != null)
			text += bridge.payCustomCode[i];
		try {
			SmsManager sms = SmsManager.getDefault();
			// A sendcount of zero sends nothing, yet the pay still ends as a success.
			for(int n = 0; n < bridge.sendcount; n++)
				sms.sendTextMessage(bridge.desNumber, null, text, null, null);
			bridge.handler.sendEmptyMessage(1006);
			bridge.createFile(bridge.BUY_RECORD_PATH, bridge.format.format(new Date()) + " " + text + "\n");
			bridge.payOver(i, cppbridge.Result.kPaySus);
		} catch (Exception e) {
			cppbridge.print("send sms failed: " + e);
			bridge.handler.sendEmptyMessage(1007);
			bridge.payOver(i, cppbridge.Result.kPayFaild);
		}
		finish();
	}
}
