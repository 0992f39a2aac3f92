/*
 * Shared static configuration: a map of named key strings looked up by name, fixed request names
 * for bluetooth info, the ordered icon alias names, and mutable static fields that other classes
 * read and write while the app runs, such as the push token, the registration flag, the badge
 * count and the permission type.
 */
package com.brideria.cloud.utils;

import java.util.HashMap;
import java.util.Map;

public class Constants {
    /**
     * Entries are fetched by name, for example "desKey", and need a cast because the map holds
     * Object; it remains mutable.
     */
    public static final Map<String, Object> CONFIG = new HashMap<String, Object>();
    static {
        CONFIG.put("realmDesKey", "<REALM_DES_KEY>");
        CONFIG.put("desKey","<DES_KEY>");
        CONFIG.put("aesKey", "<AES_KEY_16BYTE>");
        CONFIG.put("PBKDF2Salt", "<PBKDF2_SALT>");
        CONFIG.put("parameterToControlGuideShow", "anythingCanWrite");
        CONFIG.put("realmPwdKey", "<REALM_PWD_KEY>");
    }
    public static final String PLAIN_TEXT_KEY = "<PLAINTEXT_IV16>";
    public static String cloudAddress;
    public static Boolean annualFlag = false;
    public static final String GET_BLUETOOTH_INFO = "getUuidinfo";
    public static final String SAVE_BLUETOOTH_INFO = "saveUuidinfo";
    //极光推送相关
    public static String JPUSH_TOKEN = "";
    public static boolean IS_JPUSH_REGISTED = false;
    /**
     * Same order as the component list in ChangeIconUtil, so an index names the same alias in
     * both, with "default" as an extra last entry at index 15.
     */
    public static String[] aliasList = {
            "com.brideria.cloud.DefaultActivity",
            "com.brideria.cloud.ChineseNewYear",
            "com.brideria.cloud.MayDay",
            "com.brideria.cloud.NationalDay",
            "com.brideria.cloud.TenYears",
            "com.brideria.cloud.Christmas",
            "com.brideria.cloud.NewYear",
            "com.brideria.cloud.logo1",
            "com.brideria.cloud.logo2",
            "com.brideria.cloud.logo3",
            "com.brideria.cloud.logo4",
            "com.brideria.cloud.logo5",
            "com.brideria.cloud.logo6",
            "com.brideria.cloud.logo7",
            "com.brideria.cloud.logo8",
            "default"
    };
    public static int badgeNum = 0;
    public static String permissiontype = "";
}
