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

    /** A designer: the name, the Instagram avatar and the Instagram page that the carousel links. */
    public static class Designer {
        private String id;
        private String designerName;
        private String insHeadAddress;
        private String insAddress;

        public String getId() {
            return id;
        }

        public String getDesignerName() {
            return designerName;
        }

        public String getInsHeadAddress() {
            return insHeadAddress;
        }

        public String getInsAddress() {
            return insAddress;
        }
    }
}
