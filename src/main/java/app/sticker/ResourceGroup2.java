/*
 * Holds a named group of ResourceItem with an optional market bean, identified by its key.
 * Equality and hash use the key alone. Key, name, title and size are also read through a second
 * set of accessor names.
 */
package app.sticker;

import android.text.TextUtils;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.ArrayList;

/**
 * 资源分组数据
 */
public final class ResourceGroup2 {
    /**
     * The only field equals and hashCode read.
     */
    public final String key;
    public String title;
    public String name;
    public MarketCommonBean market;
    public ArrayList<ResourceItem> items;

    public ResourceGroup2(String name, String key, String title) {
        this.key = key;
        this.title = title;
        this.name = name;
    }

    public void prepare(String watermarkTemplateId) {
    }

    public String getName() {
        return name;
    }

    public ResourceItem getItem(int index) {
        // Null for a missing list or an index out of range.
        if (items == null || index < 0 || index >= items.size()) {
            return null;
        }
        return items.get(index);
    }

    public int size() {
        return items == null ? 0 : items.size();
    }

    public ArrayList<ResourceItem> getItems() {
        return items;
    }

    public MarketCommonBean getMarket() {
        return market;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceGroup2)) {
            return false;
        }
        // A group with a null or empty key equals nothing, not even itself; others match on key.
        return !TextUtils.isEmpty(key) && key.equals(((ResourceGroup2) obj).getKey());
    }

    public String getTitle() {
        return title;
    }

    public String getKey() {
        return key;
    }

    public void setItems(ArrayList<ResourceItem> items) {
        this.items = items;
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /* The group as a sound package of the audio-effect panel (app.audio.effect). */
    public String getOnlyKey() {
        return key;
    }

    public String getId() {
        return name;
    }

    public String getGroupName() {
        return title;
    }

    /** The market bean of the package as JSON, or null for a built-in group. */
    public String getExtraJson() {
        return market == null ? null : com.cydalin.common.gson.GsonHelper.toJson(market);
    }

    public int getItemCount() {
        return size();
    }

    public ResourceItem findItem(String onlyKey) {
        if (items == null) {
            return null;
        }
        // Linear scan by resource key; TextUtils.equals lets a null key match an item whose key is
        // null.
        for (ResourceItem item : items) {
            if (TextUtils.equals(item.getResourceKey(), onlyKey)) {
                return item;
            }
        }
        return null;
    }
}
