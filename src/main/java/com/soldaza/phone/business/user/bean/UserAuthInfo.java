package com.soldaza.phone.business.user.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the plan items (rights) the user owns, with the total count over all pages.
 */
public class UserAuthInfo {
    public int total;
    public List<AuInfoItem> list = new ArrayList<>();

    public int getTotal() {
        return total;
    }

    public List<AuInfoItem> getList() {
        return list;
    }

    /**
     * A plan item: expire_time is in milliseconds, 0 for items that never expire; status 1 is
     * valid.
     */
    public static class AuInfoItem {
        public String auth_item_id;
        public String name;
        public int status;
        public long expire_time;

        public String getAuth_item_id() {
            return auth_item_id;
        }

        public String getName() {
            return name;
        }

        public int getStatus() {
            return status;
        }

        public long getExpire_time() {
            return expire_time;
        }
    }
}
