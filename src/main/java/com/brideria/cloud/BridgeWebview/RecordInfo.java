/*
 * Plain holder for one Base64-encoded audio string.
 */
package com.brideria.cloud.BridgeWebview;

public class RecordInfo {
    public String audioBase64;
}
