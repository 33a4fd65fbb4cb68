/*
 * Callback for a finished pay: the pay point id and its result code.
 */
package com.zentadex.cppbridge;

public interface SMSListener {
	public void smsResult(int payId, int result);
}
