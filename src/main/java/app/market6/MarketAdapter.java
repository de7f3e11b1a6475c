/*
 * Binds market items from a MarketDataProvider into MarketItemViewHolder rows, all of a single
 * view type. The layout is either the list or the grid layout, chosen by layoutType. Bound holders
 * are tracked in a list so that pauseAll, resumeAll and releaseAll reach every live holder.
 * Binding adds a holder and recycling removes it. Once releaseAll has set the list to null,
 * tracking stops and those bulk calls do nothing.
 */
package app.market6;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

import java.util.ArrayList;

public final class MarketAdapter extends RecyclerView.Adapter<MarketItemViewHolder> {

    public final MarketItemViewHolder.ItemListener callback;
    public MarketDataProvider dataSource;
    /**
     * Holds no duplicates: onBindViewHolder checks contains before adding.
     */
    public ArrayList<MarketItemViewHolder> holders;
    public final int layoutType;

    public MarketAdapter(MarketItemViewHolder.ItemListener callback, final int layoutType) {
        super();
        this.callback = callback;
        this.holders = new ArrayList<>(10);
        this.layoutType = layoutType;
    }

    @Override
    public void onViewAttachedToWindow(MarketItemViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        holder.onAttached(holder);
    }

    @Override
    public void onViewDetachedFromWindow(MarketItemViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        holder.onDetached(holder);
    }

    @Override
    public void onViewRecycled(MarketItemViewHolder holder) {
        super.onViewRecycled(holder);
        holder.recycle();
        // remove
        if (holders != null) holders.remove(holder);
    }

    /**
     * Returns the adapter so calls can be chained.
     */
    public MarketAdapter setDataSource(final MarketDataProvider dataSource) {
        this.dataSource = dataSource;
        return this;
    }

    @Override
    public int getItemCount() {
        return dataSource == null ? 0 : dataSource.getCount();
    }

    /**
     * Recycles every tracked holder, then drops the list for good.
     */
    public void releaseAll() {
        if (holders != null) for (MarketItemViewHolder holder : holders) holder.recycle();
        holders = null;
    }

    public Object getItem(int pos) {
        return dataSource == null ? null : dataSource.getItem(pos);
    }

    @Override
    public void onBindViewHolder(MarketItemViewHolder holder, int position) {
        holder.bind(position, dataSource, callback);
        // add
        if (holders != null && !holders.contains(holder)) holders.add(holder);
    }

    @Override
    public MarketItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MarketItemViewHolder(parent, getLayoutResId(layoutType), callback, layoutType);
    }

    public void pauseAll() {
        if (this.holders != null) for (MarketItemViewHolder holder : this.holders) holder.pause();
    }

    public void resumeAll() {
        if (this.holders != null) for (MarketItemViewHolder holder : this.holders) holder.resume();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public final int getLayoutResId(final int type) {
        // Types 2 and 4 use the list layout. Every other value, including 0, uses the grid layout.
        if (type != 2 && type != 4) {
            return R.layout.item_market_grid_common;
        }
        return R.layout.item_market_list_common;
    }

}
