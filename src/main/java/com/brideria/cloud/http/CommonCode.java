/*
 * Integer status codes: zero for success, positive values for parameter, signature, timeout,
 * permission and unknown failures, and negative values for cache, network, server, parse and
 * storage errors.
 */
package com.brideria.cloud.http;

/**
 * ERROR_CACHE and ERROR_DATA share the value -1, so a received -1 cannot be told apart by value,
 * and a switch can hold only one case label for it.
 */
public class CommonCode {

    //< 成功获取数据
    public static final int SUCCESS_GET = 0;

    //< 参数为空
    public static final int PARAMETER_EMPTY = 1;

    //< 非法参数
    public static final int PARAMETER_INVALID = 2;

    //< 返回数据非法
    public static final int RESPONSE_DATA_INVALID = 3;

    //< 制作签名失败
    public static final int MAKE_SIGNATURE_ERROR = 4;

    //< 签名错误
    public static final int SIGNATURE_INVALID = 5;

    //< 请求超时
    public static final int TIMEOUT_ERROR = 6;

    //< 无用户权限
    public static final int USER_PERMISSION_ERROR = 7;

    //< 未知错误
    public static final int ERROR_UNKNOWN = 10;

    //< 缓存异常
    public static final int ERROR_CACHE = -1;

    //< 网络异常
    public static final int ERROR_NETWORK = -2;

    //< 服务器异常
    public static final int ERROR_SERVER = -3;

    //< 解析返回异常
    public static final int ERROR_DATA = -1;

    //< SD卡异常
    public static final int SDCARD_ERROR = -100;

}
