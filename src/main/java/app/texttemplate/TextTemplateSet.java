/*
 * Holds one text template set: its id, slug and name, the item list the fragment shows, the market
 * detail once loaded, and flags for selection and for whether the detail must still be fetched.
 * The fragment clears and refills the item list in place.
 */
package app.texttemplate;

import com.soldaza.phone.business.market.bean.MarketCommonBean;

import java.util.List;

public
class TextTemplateSet {

    public final List<TemplateItem> items;
    public final String name;
    public final String slug;
    public MarketCommonBean commonBean;
    public String id;
    public boolean needsFetch;
    public boolean selected;

    public TextTemplateSet(String slug, String id, String name, List<TemplateItem> items, boolean selected, boolean prefetched) {
        this.id = id;
        this.name = name;
        this.items = items;
        this.slug = slug;
        this.selected = selected;
    }

    public void setPrefetched(boolean flag) {
    }

    public void setNeedsFetch(boolean flag) {
        this.needsFetch = flag;
    }

    public MarketCommonBean getCommonBean() {
        return commonBean;
    }

    public void setCommonBean(MarketCommonBean newBean) {
        commonBean = newBean;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns null for a null list or an index outside the list instead of throwing.
     */
    public TemplateItem getItem(int index) {
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    /**
     * Returns the live list, not a copy; callers clear and refill it directly.
     */
    public List<TemplateItem> getItems() {
        return items;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean select) {
        selected = select;
    }

    public boolean isNeedsFetch() {
        return needsFetch;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }
}
