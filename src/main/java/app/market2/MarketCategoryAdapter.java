/*
 * Binds each feature-home entry to a row built from the category list layout, passing the entry's
 * view type and data items to the row view. Every row gets the same listener and the same trackMap
 * set, so that set is shared by all rows of this adapter rather than kept per row.
 */
package app.market2;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.soldaza.R;
import com.soldaza.phone.ui.homepage.recommend.HomeTemplateScrollToMoreView;

import java.util.HashSet;
import java.util.List;

import app.market4.MarketFeatureHomeViewInfo;

public final class MarketCategoryAdapter extends BaseQuickAdapter<MarketFeatureHomeViewInfo, BaseViewHolder> {

    public CategoryListener listener;
    public final HashSet<String> trackMap = new HashSet<>();

    public MarketCategoryAdapter(List<MarketFeatureHomeViewInfo> datas, CategoryListener listener) {
        super(R.layout.item_home_edit_template_category_list, datas);
        this.listener = listener;
    }

    @Override
    public void convert(BaseViewHolder holder, MarketFeatureHomeViewInfo item) {
        // The cast requires the layout's root view to be a HomeTemplateScrollToMoreView, or
        // binding throws ClassCastException.
        HomeTemplateScrollToMoreView view = (HomeTemplateScrollToMoreView) holder.itemView;
        view.setData(item.getViewType(), item.getDataItems());
        view.setListener(listener);
        view.setTrackMap(trackMap);
    }

}
