package com.soldaza.phone.business.api.gxcloud.bean;

import java.util.ArrayList;

/**
 * The template designers of the GX cloud.
 */
public class DesignerBean {

    private ArrayList<Designer> designerList;

    public ArrayList<Designer> getDesignerList() {
        return designerList;
    }

    public static class Designer {
        private String id;
        private String name;
        private String avatar;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getAvatar() {
            return avatar;
        }
    }
}
