package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.List;

/**
 * A one-layout list adapter whose subclasses bind whole items in convert and partial updates
 * (notifyItemChanged with a payload) in convertPayloads.
 */
public abstract class QuickItemAdapter<T, VH extends BaseViewHolder> extends BaseQuickAdapter<T, VH> {

    public QuickItemAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    public abstract void convert(VH holder, T item);

    @Override
    protected void convert(VH holder, T item, List<?> payloads) {
        convertPayloads(holder, item, payloads);
    }

    /**
     * Without an override a payload update binds the whole item again.
     */
    public void convertPayloads(VH holder, T item, List<?> payloads) {
        convert(holder, item);
    }
}
