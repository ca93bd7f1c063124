package com.dorrevik;

/**
 * 登录成功后返回的用户信息
 */
public class LoginInfo {
    /**
     * Set only in the constructor; there are no setters.
     */
    private String umid;
    private String userName;
    private String nickName;
    private String token;
    private String checkTokenUrl;

    /**
     * All five arguments are strings, so swapping two still compiles.
     */
    public LoginInfo(String umid, String userName, String nickName, String token, String checkTokenUrl) {
        this.umid = umid;
        this.userName = userName;
        this.nickName = nickName;
        this.token = token;
        this.checkTokenUrl = checkTokenUrl;
    }

    public String getUmid() {
        return umid;
    }

    public String getUserName() {
        return userName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getToken() {
        return token;
    }

    /** 游戏服务端校验token的地址 */
    public String getCheckTokenUrl() {
        return checkTokenUrl;
    }
}
