package com.soldaza.phone.business.iab.bean;

/**
 * The OAuth answer of a token refresh: the access token and its lifetime in seconds.
 */
public class GoogleAccsessTokenBean {

    private String access_token;
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
