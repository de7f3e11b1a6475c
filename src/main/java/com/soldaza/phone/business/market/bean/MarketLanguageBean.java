/*
 * Wraps a two-level map from language code to a table of key-to-text pairs, and looks up localized
 * strings with fallbacks. The map comes from a JSON string parsed with Gson, or from a caller, or
 * from a Parcel as a Serializable. When the requested language has no non-empty value for a key,
 * both getValue overloads fall back to the "en-US" table. If that table is missing, they use
 * whichever table the HashMap iterator yields first. The two-argument overload also tries an "en"
 * table before that last step.
 */
package com.soldaza.phone.business.market.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.cydalin.common.gson.GsonHelper;

import app.util2.LocaleUtils;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MarketLanguageBean implements Parcelable {

    /**
     * 默认的en-US语言
     */
    public static final String LANGUAGE_EN_US = "en-US";

    public static final String LANGUAGE_EN_US_2 = "en";

    /**
     * Outer keys are language codes, inner maps hold key-to-text pairs; getLanguageMap returns
     * this same instance, so changes made through it affect later lookups.
     */
    private final HashMap<String, HashMap<String, String>> mLanguageMap;

    public HashMap<String, HashMap<String, String>> getLanguageMap() {
        return mLanguageMap;
    }

    public MarketLanguageBean(String languages) {
        // The anonymous TypeToken subclass keeps the nested generic type, which is passed to the
        // parser.
        Type type = new TypeToken<HashMap<String, HashMap<String, String>>>() {}.getType();
        mLanguageMap = (HashMap<String, HashMap<String, String>>) GsonHelper.fromJson(languages, type);
    }

    public MarketLanguageBean(HashMap<String, HashMap<String, String>> languageMap) {
        mLanguageMap = languageMap;
    }

    public static final Creator<MarketLanguageBean> CREATOR = new Creator<MarketLanguageBean>() {
        @Override
        public MarketLanguageBean createFromParcel(Parcel in) {
            return new MarketLanguageBean(in);
        }

        @Override
        public MarketLanguageBean[] newArray(int size) {
            return new MarketLanguageBean[size];
        }
    };

    /**
     * Returns null for an empty key or a null or empty map. Example: device language "en" is
     * looked up as "en-US"; if that table lacks the key or holds an empty string, the "en-US"
     * table is tried again, then the first table. Unlike the two-argument version, this one never
     * checks an "en" table.
     */
    public String getValue(String nameKey) {
        if (TextUtils.isEmpty(nameKey) || null == mLanguageMap || mLanguageMap.size() <= 0) {
            return null;
        }
        String language = LocaleUtils.getLanguageCode();
        String realLanguage;
        // Rewrites the bare "en" code so it matches a table stored under "en-US".
        if (language.equals(LANGUAGE_EN_US_2)) {
            realLanguage = LANGUAGE_EN_US;
        } else {
            realLanguage = language;
        }
        HashMap<String, String> hashMap = mLanguageMap.get(realLanguage);
        String name = null;
        if (null != hashMap && hashMap.containsKey(nameKey)) {
            name = hashMap.get(nameKey);
            // An empty translation counts as missing and falls through to the English fallback.
            if (null != name && !name.isEmpty()) {
                return name;
            }
        }
        HashMap<String, String> localMap = mLanguageMap.get(LANGUAGE_EN_US);
        if (null == localMap) {
            mLanguageMap.keySet();
            // HashMap iteration order is unspecified, so which language acts as the last fallback
            // is not fixed.
            Iterator<Map.Entry<String, HashMap<String, String>>> iterator = mLanguageMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, HashMap<String, String>> entry = iterator.next();
                localMap = entry.getValue();
            }
        }
        if (null == localMap) {
            return null;
        }
        // May still be null when the fallback table has no such key.
        return localMap.get(nameKey);
    }

    /**
     * Expects a non-null mLanguageMap, since it is dereferenced without a check. Example:
     * realLanguage "de" without the key tries the "de" table, then "en-US", then "en", then the
     * first table.
     */
    public String getValue(String nameKey, String realLanguage) {
        HashMap<String, String> hashMap = mLanguageMap.get(realLanguage);
        String name = null;
        if (null != hashMap && hashMap.containsKey(nameKey)) {
            name = hashMap.get(nameKey);
            if (null != name && !name.isEmpty()) {
                return name;
            }
        }
        HashMap<String, String> localMap = mLanguageMap.get(LANGUAGE_EN_US);
        if (localMap==null){
            localMap = mLanguageMap.get(LANGUAGE_EN_US_2);
        }
        if (null == localMap) {
            mLanguageMap.keySet();
            Iterator<Map.Entry<String, HashMap<String, String>>> iterator = mLanguageMap.entrySet().iterator();
            if (iterator.hasNext()) {
                Map.Entry<String, HashMap<String, String>> entry = iterator.next();
                localMap = entry.getValue();
            }
        }
        if (null == localMap) {
            return null;
        }
        return localMap.get(nameKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads back the map that writeToParcel stored with writeSerializable.
     */
    public MarketLanguageBean(Parcel in) {
        mLanguageMap = (HashMap<String, HashMap<String, String>>) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mLanguageMap);
    }
}
