// Stand-in for Tencent Cloud's one-sentence speech recognition SDK (not served): where the audio comes from.
package com.tencent.cloud.qcloudasrsdk.onesentence.common;

public enum QCloudSourceType {
    QCloudSourceTypeUrl,
    QCloudSourceTypeData
}
