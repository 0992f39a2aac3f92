/*
 * Reads the speech recognizer's three credentials once from string resources and keeps them for
 * the life of the process. getInstance builds the single instance under a class lock.
 * MainApplication.onCreate must therefore have set MainApplication.application before the first
 * call, or the constructor fails with a NullPointerException.
 */
package com.brideria.cloud.BridgeWebview;

import com.brideria.cloud.MainApplication;
import com.brideria.cloud.R;

/**
 * The speech recognizer's account, from the app's settings (string resources asr_appid,
 * asr_secretid, asr_secretkey).
 */
public class RecognizeInfo {

    private static RecognizeInfo recognizeInfo;

    private final String appid;
    private final String secretid;
    private final String secretkey;

    private RecognizeInfo() {
        appid = MainApplication.application.getString(R.string.asr_appid);
        secretid = MainApplication.application.getString(R.string.asr_secretid);
        secretkey = MainApplication.application.getString(R.string.asr_secretkey);
    }

    public static RecognizeInfo getInstance() {
        synchronized (RecognizeInfo.class) {
            if (recognizeInfo == null) {
                recognizeInfo = new RecognizeInfo();
            }
            return recognizeInfo;
        }
    }

    public String getAppid() {
        return appid;
    }

    public String getSecretid() {
        return secretid;
    }

    public String getSecretkey() {
        return secretkey;
    }
}
