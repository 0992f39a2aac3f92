// Stand-in for Tencent Cloud's one-sentence speech recognition SDK (not served): a request's settings.
package com.tencent.cloud.qcloudasrsdk.onesentence.network;

import com.tencent.cloud.qcloudasrsdk.onesentence.common.QCloudSourceType;

public class QCloudOneSentenceRecognitionParams {
    /**
     * The filter, number-mode and engine settings are only stored and nothing reads them, where
     * the SDK sends them with the request.
     */
    private int filterDirty;
    private int filterModal;
    private int filterPunc;
    private int convertNumMode;
    private byte[] data;
    private String voiceFormat;
    private QCloudSourceType sourceType;
    private String engSerViceType;

    public static Object defaultRequestParams() {
        return new QCloudOneSentenceRecognitionParams();
    }

    public void setFilterDirty(int filterDirty) { this.filterDirty = filterDirty; }
    public void setFilterModal(int filterModal) { this.filterModal = filterModal; }
    public void setFilterPunc(int filterPunc) { this.filterPunc = filterPunc; }
    public void setConvertNumMode(int convertNumMode) { this.convertNumMode = convertNumMode; }
    public void setData(byte[] data) { this.data = data; }
    public void setVoiceFormat(String voiceFormat) { this.voiceFormat = voiceFormat; }
    public void setSourceType(QCloudSourceType sourceType) { this.sourceType = sourceType; }
    public void setEngSerViceType(String engSerViceType) { this.engSerViceType = engSerViceType; }

    public byte[] getData() { return data; }
    public String getVoiceFormat() { return voiceFormat; }
    public QCloudSourceType getSourceType() { return sourceType; }
}
