/*
 * Holds two process-wide strings, login info and user info by product line, in one lazily created
 * shared instance that callers set and read through plain accessors.
 */
package com.brideria.cloud.BridgeWebview;

public class UserInfo {

    private static UserInfo userinfo;

    private String logininfo;
    private String userInfoByProdLine;

    private UserInfo(){}

    /**
     * The check and the creation both run inside a lock on the class, so concurrent first calls
     * still get one instance.
     */
    public static UserInfo getInstance(){

        synchronized (UserInfo.class){

            if(userinfo == null){
                userinfo = new UserInfo();
            }

            return userinfo;
        }

    }

    public String getLoginInfo() {
        return logininfo;
    }

    public String getUserInfoByProdLine() {
        return userInfoByProdLine;
    }

    public void setLoginInfo(String loginInfo) {
        this.logininfo = loginInfo;
    }

    public void setUserInfoByProdLine(String userInfoByProdLine) {
        this.userInfoByProdLine = userInfoByProdLine;
    }
}
