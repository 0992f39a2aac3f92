/*
 * Constants shared by the http package: the ErrorCode values that AbsJsonObjectRequest writes into
 * its error JSON, HTTP method names, and string keys.
 */
package com.brideria.cloud.http;

public class RequestConstance {
    /**
     * 10000 and 10001 mark a missing network and a timeout. 10002 is the fallback status when a
     * failure carries no response.
     */
    public static final class ErrorCode {
        public static final int CODE_NO_NET = 10000;
        public static final int CODE_TIMEOUT = 10001;
        public static final int CODE_SERVER_ERROR = 10002;
        public static final int CODE_SERVER_RESOURCE_NOT_FOUND = 404;
    }

    public static final String GET = "GET";
    public static final String POST = "POST";

    public static final String method = "method";
    public static final String headers = "headers";
    public static final String body = "body";
    public static final String timeOut = "timeOut";
}
