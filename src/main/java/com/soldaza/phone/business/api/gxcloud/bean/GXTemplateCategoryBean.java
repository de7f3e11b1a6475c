/*
 * Describes one template category as delivered by the GX cloud: its id, group type, names, small
 * image, charge and ranking data, and its list of template resources. The display name comes from
 * getCategoryWithLanguageName, which parses the language-to-name JSON on each call and falls back
 * to groupName. Apart from countryCod, which has a setter, the values have only getters.
 */
package com.soldaza.phone.business.api.gxcloud.bean;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util2.LocaleUtils;

import java.util.ArrayList;
import java.util.Map;

/**
 * A GX template category; showNameJson maps languages to its name.
 */
public class GXTemplateCategoryBean {

    private int id;
    private int groupType;
    private String groupName;
    /**
     * A JSON object of language codes to names, parsed afresh on every call of
     * getCategoryWithLanguageName; it may be empty.
     */
    private String showNameJson;
    private String smallImgUrl;
    private String chargeLevel;
    private int priority;
    private int subscriptTypeNew;
    private boolean hotRes;
    private boolean newRes;
    private String countryCod;
    /**
     * The templates of this category; the getter returns this same list, so changes made to it
     * show in the bean.
     */
    private ArrayList<GXTemplateDetailBean> resourceList;

    public int getId() {
        return id;
    }

    /** The kind of resources the group holds (1072: camera filters). */
    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getShowNameJson() {
        return showNameJson;
    }

    /** The name in the device language, else in English, else the group name. */
    public String getCategoryWithLanguageName() {
        // Worked example: with showNameJson {"en":"Love","fr":"Amour"}, a language code of "fr"
        // gives "Amour", and any code absent from the map gives "Love".
        if (!TextUtils.isEmpty(showNameJson)) {
            try {
                // Gson throws a runtime exception on malformed JSON, and a JSON null yields a null
                // map whose get throws NullPointerException; both land in the catch and fall back
                // to groupName.
                Map<String, String> names = new Gson().fromJson(showNameJson, new TypeToken<Map<String, String>>() {
                }.getType());
                String name = names.get(LocaleUtils.getLanguageCode());
                // A null or empty entry for the device language falls back to English.
                if (TextUtils.isEmpty(name)) name = names.get("en");
                if (!TextUtils.isEmpty(name)) return name;
            } catch (RuntimeException ignored) {
                // not a language map
            }
        }
        // Reached when the JSON is empty or unparsable, or holds neither entry; the value returned
        // may itself be null.
        return groupName;
    }

    public String getSmallImgUrl() {
        return smallImgUrl;
    }

    public String getChargeLevel() {
        return chargeLevel;
    }

    public int getPriority() {
        return priority;
    }

    public int getSubscriptTypeNew() {
        return subscriptTypeNew;
    }

    public boolean isHotRes() {
        return hotRes;
    }

    public boolean isNewRes() {
        return newRes;
    }

    public String getCountryCod() {
        return countryCod;
    }

    public void setCountryCod(String countryCod) {
        this.countryCod = countryCod;
    }

    public ArrayList<GXTemplateDetailBean> getResourceList() {
        return resourceList;
    }
}
