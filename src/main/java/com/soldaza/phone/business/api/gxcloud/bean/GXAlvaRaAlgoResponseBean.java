package com.soldaza.phone.business.api.gxcloud.bean;

import java.util.ArrayList;

/**
 * The answer of an AI style ("AlvaRa") engine run.
 */
public class GXAlvaRaAlgoResponseBean {

    private ArrayList<StyleResultUrls> styleResultUrls;

    public ArrayList<StyleResultUrls> getStyleResultUrls() {
        return styleResultUrls;
    }
}
