/* Stand-in for the cocos2d-x JS bridge, which is not rebuilt here: there is no JS engine, so it logs the script. */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
	public static void evalString(String value) {
		Log.i("Cocos2dxJavascriptJavaBridge", value);
	}
}
