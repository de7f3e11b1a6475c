package com.soldaza.phone.business.api.gxcloud.bean;

import java.util.ArrayList;

/**
 * The template groups of the GX cloud.
 */
public class GXTemplatesBaseBean {

    private ArrayList<GXTemplateCategoryBean> groupList;

    public ArrayList<GXTemplateCategoryBean> getGroupList() {
        return groupList;
    }
}
