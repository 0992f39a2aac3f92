/*
 * Reconfigures one nearby beacon. getInfo ranges for the beacon that matches the old uuid, major
 * and minor. A START message then carries the found beacon, which is connected and given newInfo.
 * SUCCESS or FAIL messages report the outcome to JavaScript as a beaconsChangeSettingNotification
 * event. Every step after ranging starts runs through mHandler, so beacon, macAddress and
 * isSeekcyBeacon are set on that handler's thread before sendInfo reads them. A background thread
 * posts STOP after THREAD_TIME milliseconds to end ranging.
 */
package com.brideria.cloud.BeaconBlueTooth;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.skybeacon.sdk.locate.SKYBeacon;

public class SetInfoUtil {
    private ReadableMap newInfo;
    private ReadableMap oldInfo;
    private ReactContext context;
    private SKYBeacon beacon;
    private int isSeekcyBeacon;
    private BeaconsUtil beaconsUtil;
    private Thread t;
    /**
     * Message codes handled by mHandler. Only STOP is sent from this class; the others arrive from
     * BeaconsUtil, which receives mHandler in getInfo.
     */
    private final int STOP = 2, SUCCESS = 3, FAIL = 4, START = 7;
    /**
     * Ranging window in milliseconds before STOP is posted; 10000 means ranging stops after 10
     * seconds.
     */
    private int THREAD_TIME = 10000;
    private String decryptKey;
    private int callbackNum;
    private String macAddress;

    public SetInfoUtil(ReactContext context, ReadableMap oldInfo, ReadableMap newInfo) {
        this.context = context;
        this.oldInfo = oldInfo;
        this.newInfo = newInfo;
    }

    /**
     * A missing uuid, major or minor defaults to "0", and a missing decryptKey to an empty string.
     * Major and minor are parsed as ints, so a non-numeric value throws NumberFormatException
     * before ranging starts.
     */
    public void getInfo() {
        String uuid;
        if (oldInfo.hasKey("uuid")) {
            uuid = oldInfo.getString("uuid");
        } else {
            uuid = "0";
        }
        String major;
        if (oldInfo.hasKey("major")) {
            major = oldInfo.getString("major");
        } else {
            major = "0";
        }
        String minor;
        if (oldInfo.hasKey("minor")) {
            minor = oldInfo.getString("minor");
        } else {
            minor = "0";
        }
        if (oldInfo.hasKey("decryptKey")) {
            decryptKey = oldInfo.getString("decryptKey");
        } else {
            decryptKey = "";
        }
        int deviceNameType;
        // deviceNameType is 3 when no uuid was supplied (the "0" default) and 4 otherwise;
        // BeaconsUtil receives the value unchanged.
        if ("0" == uuid || "0".equals(uuid)) {
            deviceNameType = 3;
        } else {
            deviceNameType = 4;
        }
        // Dashes are stripped and the uuid is later upper-cased, so "ab-cd" reaches BeaconsUtil as
        // "ABCD".
        if (uuid.indexOf("-") > 0) {
            uuid = uuid.replaceAll("-", "");
        }
        beaconsUtil = new BeaconsUtil(context, mHandler, Integer.parseInt(major), Integer.parseInt(minor), uuid.toUpperCase(), "", deviceNameType);
        beaconsUtil.startRanging();
        // The timeout thread starts only after ranging has begun, so STOP always follows
        // startRanging.
        runThread();
        Log.e("-------beacon", "start");
    }

    /**
     * Merges newInfo with the connected beacon and decryptKey to build the reported data, so it
     * must run after START has set beacon and macAddress.
     */
    public void sendInfo(boolean flag) {
        WritableMap param = Arguments.createMap();
        param.putBoolean("flag", flag);
        param.putString("data", BeaconsInfo.SKYBeaconConfigToObject(BeaconsInfo.getSKYBeaconConfigfromReadableMap(newInfo, beacon, decryptKey), macAddress, isSeekcyBeacon).toJSONString());
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit("beaconsChangeSettingNotification", param);
    }

    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case STOP:
                    beaconsUtil.stopRanging();
                    break;
                case SUCCESS:
                    sendInfo(true);
                    // The result event is emitted before the connection is closed.
                    beaconsUtil.disconnect();
                    break;
                case FAIL:
                    // A failure reports the same data shape with flag false and leaves the
                    // connection as it is.
                    sendInfo(false);
                    break;
                case START:
                    // msg.obj holds the matched SKYBeacon and arg1 the seekcy flag. The MAC
                    // address is kept for the result event and is also used to connect with
                    // newInfo applied.
                    beacon = (SKYBeacon) msg.obj;
                    isSeekcyBeacon = msg.arg1;
                    macAddress = beacon.getDeviceAddress();
                    beaconsUtil.setInfo(newInfo)
                            .connectBeacon(macAddress);
                    break;
            }

            super.handleMessage(msg);
        }
    };

    private void runThread() {
        if (t == null) {
            t = new Thread(new Runnable() {
                public void run() {
                    try {
                        // An interrupt only cuts the wait short; STOP is still posted afterwards.
                        Thread.sleep(THREAD_TIME);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    android.os.Message msg = new android.os.Message();
                    msg.what = STOP;
                    mHandler.sendMessage(msg);
                }
            });
        }
        t.start();
    }
}
