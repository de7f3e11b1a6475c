package com.soldaza.phone.business.user.bean;

/**
 * Answer of check-user-exists: whether an account with the e-mail is registered.
 */
public class CheckUserExistBean {
    public boolean exist;

    public boolean isExist() {
        return exist;
    }
}
