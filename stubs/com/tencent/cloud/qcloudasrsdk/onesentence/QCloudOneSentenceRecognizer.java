// Stand-in for Tencent Cloud's one-sentence speech recognition SDK (not served; its cloud service is
// not reachable here). It answers asynchronously, in the service's shape {"Response":{"Result":...}},
// with what it can tell of the audio it was given: its format and length (AMR-NB frames are 20 ms).
package com.tencent.cloud.qcloudasrsdk.onesentence;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudSourceType;
import com.tencent.cloud.qcloudasrsdk.onesentence.network.QCloudOneSentenceRecognitionParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class QCloudOneSentenceRecognizer {
    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** Frame sizes in bytes (header byte included) of AMR-NB frame types 0-15. */
    private static final int[] AMR_FRAME_SIZES = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};

    private QCloudOneSentenceRecognizerListener callback;

    /**
     * All arguments are ignored; the SDK keeps the ids and key to sign its requests to the
     * service.
     */
    public QCloudOneSentenceRecognizer(Context context, String appId, String secretId, String secretKey) {
    }

    public void setCallback(QCloudOneSentenceRecognizerListener callback) {
        this.callback = callback;
    }

    /**
     * Makes no network call: it posts a Result describing the audio's format and length to the
     * main looper, not recognized text as the service returns.
     */
    public void recognize(QCloudOneSentenceRecognitionParams params) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                JSONObject response = new JSONObject().put("Result", describe(params));
                callback.recognizeResult(this, new JSONObject().put("Response", response).toString(), null);
            } catch (JSONException e) {
                callback.recognizeResult(this, null, e);
            }
        });
    }

    private static String describe(QCloudOneSentenceRecognitionParams params) {
        byte[] data = params.getData();
        if (params.getSourceType() != QCloudSourceType.QCloudSourceTypeData || data == null) {
            return "";
        }
        if ("amr".equals(params.getVoiceFormat()) && startsWith(data, AMR_HEADER)) {
            int frames = 0;
            for (int i = AMR_HEADER.length; i < data.length; i += AMR_FRAME_SIZES[(data[i] >> 3) & 0x0F]) {
                frames++;
            }
            return String.format(Locale.ROOT, "amr %.2fs", frames * 0.02);
        }
        return params.getVoiceFormat() + " " + data.length + " bytes";
    }

    private static boolean startsWith(byte[] data, byte[] prefix) {
        if (data.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (data[i] != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
