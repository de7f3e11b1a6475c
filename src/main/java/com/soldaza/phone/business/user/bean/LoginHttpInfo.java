package com.soldaza.phone.business.user.bean;

/**
 * Answers of the third-party register endpoint.
 */
public class LoginHttpInfo {

    /** The account created by a third-party (Google) registration. */
    public static class BaseInfoBean {
        public long uid;
        public String email;
        public String nickname;

        public long getUid() {
            return uid;
        }

        public String getEmail() {
            return email;
        }

        public String getNickname() {
            return nickname;
        }
    }
}
