/*
 * Base class for the pay bridge: channel and result constants, plus default bodies for every
 * setup, billing and lifecycle entry point. Most bodies are empty; getPlat returns 0 and
 * getTextByUTF returns "". A subclass such as cppbridge replaces the instance methods it needs.
 * Static methods can only be hidden, so a call made through payInterface runs these empty bodies
 * whatever subclass exists.
 */
package com.zentadex.cppbridge;

import android.content.Intent;

public class payInterface {
    /**
     * Channel ids: each equals the index of its name in Plat, and sxbd = 10 matches "SXBD".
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
        public static final byte sxbd=10;

    }

    /**
     * Result codes for payOver; cppbridge repeats the same values in its own Result class.
     */
    public static final class Result {
        public static final int kPayUnPre = 0;
        public static final int kPaySus = 1;
        public static final int kPayHas = 2;
        public static final int kPayFaild = 3;
        public static final int kPayCancel = 4;
    }

    public final String TAG = "paySDK";
    /**
     * Same order as platForm, so Plat[id] names channel id.
     */
    public String[] Plat = {"PS", "PSYD", "SXYD", "PSDX", "SXDX", "PSMM", "SXMM", "SXWP", "SXLT", "SXZZ", "SXBD"};

    /**
     * Default is channel 0, PS; cppbridge overrides it to return the channel read from
     * option.plist.
     */
    public int getPlat() {
        return 0;
    }

    /**
     * A subclass's static setListener hides this one, and the class named in the call decides
     * which runs.
     */
    public static void setListener(SMSListener listener) {
    }

    public static void setNetState(boolean net) {
    }

    public void setUMUpdate(String appkey) {
    }

    public void setUMMessage() {
    }

    public static void setISJS(boolean isjs) {
    }

    public void setUMTongji() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public static void tongji(String event) {
    }


    public void setAppInfoSXYD(long time, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setAppInfoSXMM(String appId, String appSecret, long time, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setPayInfo(String[] payInfo) {
    }

    public void setPayInfo(String[] payInfo, String[] payOkInfo, String[] payFaildInfo, String[] payCancelInfo) {
    }

    public void setStage(int[] stageprice, String[] stageCode) {
    }

    public void setAppInfoSXLT(long time, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setAppInfoSXLT(String appId, String appSecret, String companyName, String telephone, String appName, long time, String[] payName, String[] payInfo, double[] payPrice, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setAppInfoSXWP(long time, String[] payInfo, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setAppInfoSXZZ(long time, String desNumber, int sendcount, String[] payCode, String[] payCustomCode, boolean[] save, boolean[] repeat) {
    }

    /**
     * cppbridge does not override setAppInfoSXBD or either setAppInfoSXDX, so these empty bodies
     * run for it.
     */
    public void setAppInfoSXBD(long time, String appId, String appSecret, String appkey, double[] payPrice, String[] payCode, String[] payName, boolean[] save, boolean[] repeat) {

    }

    public void setAppInfoSXDX(long time, String[] payCode, String[] payName, boolean[] save, boolean[] repeat) {
    }


    public void setAppInfo(String cpId, String appId, String appSecret, String url, long time, String[] payInfo, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    public void setAppInfoSXZZ(String cpId, String appId, String appSecret, String url, long time, String[] payInfo, String[] payCode, String[] payName, double[] payPrice, boolean[] save, boolean[] repeat) {
    }


    public void initPay() {
    }

    public void savePay() {
    }

    public void initPlatForm() {
    }

    /**
     * Final step of a purchase in cppbridge; this default drops the result.
     */
    public void payOver(int payId, int result) {
    }

    public static void moreGame() {
    }

    public static void exitGame() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Protected hook that starts billing for pay id i; it does nothing by default.
     */
    protected void dialog(final int i) {
    }

    /**
     * Static, like cppbridge.checkPay, so payInterface.checkPay(i) does nothing even when a
     * cppbridge exists.
     */
    public static void checkPay(final int i) {
    }

    public static void setPayStage(final int stage) {

    }

    public String getTextByUTF(String name) {
        return "";
    }

    public void createFile(String fileName, String message) {
    }

    public void create(String fileName, String message, Boolean exists) {
    }

    public void setAppInfoSXDX(long time, String desNumber, String[] payCode, boolean[] save, boolean[] repeat) {
    }

    /**
     * Has three arguments, unlike cppbridge.installApk(String), which is a separate method.
     */
    public static void installApk(String gameName, String url, String apkName) {
    }

    public static void print(String str) {
    }

    public static void setUM() {
    }

    public void setLTrepay(String[] repaycode, String[] repayto) {
    }
}
