/*
 * Builds the bridge and hands it five pay codes for SXYD. Item 000 is the only saved one, and the
 * other four are repeatable.
 */
package com.zentadex.tuzidazhan;

import android.content.Context;

import com.zentadex.cppbridge.cppbridge;

public class payInit {
	public payInit(Context context) {
		cppbridge bridge = new cppbridge(context);
		String[] payCode = {"000", "001", "002", "003", "004"};
		boolean[] save = {true, false, false, false, false};
		boolean[] repeat = {false, true, true, true, true};
		bridge.setAppInfoSXYD(0, payCode, save, repeat);
	}
}
