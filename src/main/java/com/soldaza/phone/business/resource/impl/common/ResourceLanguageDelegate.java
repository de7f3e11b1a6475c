package com.soldaza.phone.business.resource.impl.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import app.util2.LocaleUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Names of a resource package: cfg_lang.json lists the languages, and each language has a
 * <language>.json mapping name keys to text. The device language is used when the package has it,
 * else "en-US", else the first language listed.
 */
public class ResourceLanguageDelegate {

    public static final String CONFIG_FILE = "cfg_lang.json";

    private final HashMap<String, String> names;

    public ResourceLanguageDelegate(String dir) {
        HashMap<String, String> map = null;
        Bean bean = read(new File(dir, CONFIG_FILE), Bean.class);
        if (bean != null && bean.languages != null && !bean.languages.isEmpty()) {
            String language = pick(bean.languages, LocaleUtils.getLanguageCode());
            map = read(new File(dir, language + ".json"), new TypeToken<HashMap<String, String>>() {
            }.getType());
        }
        names = map == null ? new HashMap<>() : map;
    }

    private static String pick(List<String> languages, String device) {
        String wanted = "en".equals(device) ? "en-US" : device;
        for (String language : languages) {
            if (language.equalsIgnoreCase(wanted)) return language;
        }
        for (String language : languages) {
            if (language.equalsIgnoreCase("en-US") || language.equalsIgnoreCase("en")) return language;
        }
        return languages.get(0);
    }

    private static <T> T read(File file, java.lang.reflect.Type type) {
        if (!file.isFile()) return null;
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The text of a name key; the key itself when the package has no text for it.
     */
    public String getText(String key) {
        if (TextUtils.isEmpty(key)) return key;
        String text = names.get(key);
        return TextUtils.isEmpty(text) ? key : text;
    }

    /**
     * The content of cfg_lang.json.
     */
    public static class Bean {
        private List<String> languages;

        public List<String> getLanguages() {
            return languages;
        }

        public void setLanguages(List<String> languages) {
            this.languages = languages;
        }
    }
}
