package app.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-layout list adapter over untyped items; subclasses bind each item in convert.
 */
public abstract class BaseItemAdapter extends BaseQuickAdapter<Object, BaseViewHolder> {

    @SuppressWarnings("unchecked")
    public BaseItemAdapter(int layoutResId, List<?> data) {
        super(layoutResId, data == null ? new ArrayList<>() : new ArrayList<>((List<Object>) data));
    }

    @Override
    public abstract void convert(BaseViewHolder holder, Object item);
}
