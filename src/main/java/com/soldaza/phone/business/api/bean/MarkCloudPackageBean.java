/*
 * Describes a package answer: a count and its items, each with an id, a key, a name, an image and
 * a version. Each item also has a map of display names per language, which getLanguageName
 * resolves against the device language.
 */
package com.soldaza.phone.business.api.bean;

import android.util.ArrayMap;

import android.text.TextUtils;

import app.util2.LocaleUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The items of a market resource package.
 */
public class MarkCloudPackageBean {

    public int count;
    public ArrayList<MarkCloudPackageItemBean> items;

    public static class MarkCloudPackageItemBean {
        public int itemId;
        public String itemOnlyKey;
        public String itemName;
        public String image_url;
        public AttributesBean attributes;
        /** language -> (item name -> text) */
        public ArrayMap<String, HashMap<String, String>> language;

        public String getImageUrl() {
            return image_url;
        }

        /**
         * The item's name in the device language, else in "en-US", else the item name itself.
         */
        public String getLanguageName() {
            if (language != null) {
                String code = LocaleUtils.getLanguageCode();
                // The device code "en" is looked up under "en-US"; any other code is used as is.
                // For example, a device code "de" reads language.get("de"), and when that is null
                // the "en-US" map is tried next.
                HashMap<String, String> names = language.get("en".equals(code) ? "en-US" : code);
                if (names == null) names = language.get("en-US");
                String name = names == null ? null : names.get(itemName);
                // A missing or empty translation falls through to itemName, which is also the key
                // into the inner map.
                if (!TextUtils.isEmpty(name)) return name;
            }
            return itemName;
        }
    }

    public static class AttributesBean {
        public String version;
    }
}
