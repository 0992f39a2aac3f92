// Stand-in for Tencent Cloud's one-sentence speech recognition SDK (not served): the recognizer's answers.
package com.tencent.cloud.qcloudasrsdk.onesentence;

public interface QCloudOneSentenceRecognizerListener {
    void recognizeResult(QCloudOneSentenceRecognizer recognizer, String response, Exception error);

    void didStartRecord();

    void didStopRecord();
}
