package app.subscribe;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The SKU rows of the subscribe page: one SubscribeTypeViewHolder per product of the page's
 * model; a row reports its binding and selection to the page (FeatureActionListener).
 */
public class SubscribeSkuAdapter extends RecyclerView.Adapter<SubscribeTypeViewHolder> {
    public final FeatureActionListener listener;
    public final EffectItemAdapter model;

    public SubscribeSkuAdapter(FeatureActionListener listener, EffectItemAdapter model) {
        this.listener = listener;
        this.model = model;
    }

    @NonNull
    @Override
    public SubscribeTypeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubscribeTypeViewHolder(parent, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull SubscribeTypeViewHolder holder, int position) {
        holder.bindItem(position, model);
    }

    @Override
    public void onViewRecycled(@NonNull SubscribeTypeViewHolder holder) {
        holder.clearObserver();
    }

    @Override
    public int getItemCount() {
        return model.getItemCount();
    }
}
