package com.soldaza.phone.business.api.gxcloud.bean;

import java.util.ArrayList;

/**
 * The templates of one GX category.
 */
public class GXTemplatesWithCategoryBean {

    private ArrayList<GXTemplateDetailBean> resourceList;

    public ArrayList<GXTemplateDetailBean> getResourceList() {
        return resourceList;
    }
}
