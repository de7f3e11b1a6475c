package com.soldaza.phone.business.user.bean;

/**
 * A store subscription of the user: status 1 is active; auto_renew 0 means the user cancelled
 * it and it ends at expire_time.
 */
public class UserSubscribeBean {
    public String product_id;
    public int status;
    public int auto_renew;
    public long expire_time;

    public boolean checkIsActive() {
        return status == 1;
    }

    public boolean checkIsCancel() {
        return auto_renew == 0;
    }

    @Override
    public String toString() {
        return "UserSubscribeBean{product_id=" + product_id + ", status=" + status
                + ", auto_renew=" + auto_renew + ", expire_time=" + expire_time + "}";
    }
}
