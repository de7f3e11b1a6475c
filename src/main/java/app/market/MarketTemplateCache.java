/*
 * Keeps market template lists per path in an in-memory map backed by an MMKV store, reached
 * through the Holder singleton. saveTemplates writes both layers as JSON, and getTemplates reads
 * memory first and falls back to the store.
 */
package app.market;

import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketTemplateCache {
    public final HashMap<String, ArrayList<MarketCommonBean>> cache;
    public MMKV mmkv;
    public Gson gson;

    public static MarketTemplateCache getInstance() {
        return Holder.getInstance();
    }

    public MarketTemplateCache() {
        cache = new HashMap<>();
        ad.context.AdConfigInit.initMMKV();
        mmkv = MMKV.mmkvWithID("TemplatesDataCache");
        // Every persisted entry is wiped when the instance is created, so the store only holds
        // lists saved since then.
        mmkv.clearAll();
    }

    public HashMap<String, ArrayList<MarketCommonBean>> getCache() {
        return cache;
    }

    public ArrayList<MarketCommonBean> getTemplates(String path) {
        ArrayList<MarketCommonBean> templates = cache.get(path);
        if (templates == null) {
            if (gson == null) {
                gson = new Gson();
            }
            String json = mmkv.getString(path, null);
            // A missing key gives null from Gson, and a list read from the store is returned
            // without being added to the map.
            templates = gson.fromJson(json, new TypeToken<List<MarketCommonBean>>() {
            }.getType());
        }
        return templates;
    }

    public void saveTemplates(String path, ArrayList<MarketCommonBean> templates) {
        cache.put(path, templates);
        if (gson == null) {
            gson = new Gson();
        }
        mmkv.putString(path, gson.toJson(templates));
    }

    public static class Holder {
        public final static MarketTemplateCache INSTANCE = new MarketTemplateCache();

        public static MarketTemplateCache getInstance() {
            return INSTANCE;
        }
    }
}
