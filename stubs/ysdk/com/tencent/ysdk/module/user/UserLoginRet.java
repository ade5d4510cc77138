/* Stand-in for Tencent YSDK (no registry serves it): only the members this app calls. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
    public int flag;
    public String msg;
    public int platform;
    public String open_id;
    public String pf;
    public String pf_key;
    private String accessToken;
    private String payToken;
    private String refreshToken;

    public UserLoginRet() {
    }

    /** A signed-in record (flag 0) with its tickets. */
    public UserLoginRet(int platform, String openId, String accessToken, String payToken, String refreshToken, String pf, String pfKey) {
        this.platform = platform;
        this.open_id = openId;
        this.accessToken = accessToken;
        this.payToken = payToken;
        this.refreshToken = refreshToken;
        this.pf = pf;
        this.pf_key = pfKey;
        this.msg = "success";
    }

    public void copyFrom(UserLoginRet other) {
        flag = other.flag;
        msg = other.msg;
        platform = other.platform;
        open_id = other.open_id;
        pf = other.pf;
        pf_key = other.pf_key;
        accessToken = other.accessToken;
        payToken = other.payToken;
        refreshToken = other.refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getPayToken() {
        return payToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
