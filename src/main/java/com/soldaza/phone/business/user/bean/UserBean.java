package com.soldaza.phone.business.user.bean;

/**
 * The account and its tokens, as the login, register and token endpoints answer them.
 */
public class UserBean {
    public long uid;
    public String email;
    public String access_token;
    public String refresh_token;
    public String auto_login_token;

    public long getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getAuto_login_token() {
        return auto_login_token;
    }
}
