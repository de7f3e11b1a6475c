/*
 * Feeds a RecyclerView with subscription feature cards, each showing an image and a title taken
 * from two parallel resource arrays. The item count is very large, and each position is reduced
 * modulo the array length. As a result the list repeats the same ten features over and over, so it
 * can scroll for a very long way without reaching an end.
 */
package app.subscribe;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

import glide.GlideHelper;

import app.ui.base2.AppContext;

public class SubscribeFeatureAdapter extends RecyclerView.Adapter<SubscribeFeatureAdapter.FeatureViewHolder> {

    /**
     * Entry i here and entry i in titleIds describe the same feature, so both arrays must keep the
     * same length and order.
     */
    public int[] coverIds = new int[]{
            R.mipmap.subscribe_watermark,
            R.mipmap.subscribe_sticker,
            R.mipmap.subscribe_filter,
            R.mipmap.subscribe_music,
            R.mipmap.subscribe_effects,
            R.mipmap.subscribe_unlimited_length,
            R.mipmap.subscribe_multi_layers,
            R.mipmap.subscribe_no_ads,
            R.mipmap.subscribe_resource_update,
            R.mipmap.subscribe_4k_export
    };

    public int[] titleIds = new int[]{
            R.string.subscribe_remove_watermark,
            R.string.subscribe_animation_sticker,
            R.string.subscribe_chic_filter,
            R.string.subscribe_more_music,
            R.string.subscribe_unique_effects,
            R.string.subscribe_unlimited_length,
            R.string.subscribe_multi_layers,
            R.string.subscribe_no_ads,
            R.string.subscribe_resource_update,
            R.string.subscribe_4k_export
    };

    /**
     * Looks up the two child views once when the holder is created, so binding only has to set
     * their content.
     */
    public static class FeatureViewHolder extends RecyclerView.ViewHolder {

        public ImageView coverView;
        public TextView descView;

        public FeatureViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_subs_feature_cover);
            descView = view.findViewById(R.id.tv_subs_feature_des);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        // For example, position 23 gives index 3, which binds the music cover with the more-music
        // title.
        GlideHelper.withContext(AppContext.getInstance().getContext()).load(coverIds[position % coverIds.length])
                .into(holder.coverView);
        holder.descView.setText(titleIds[position % titleIds.length]);


    }

    @Override
    public @NonNull
    FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so the layout params resolve.
        View view = inflater.inflate(R.layout.item_subscribe_recycle_view, viewGroup, false);
        return new FeatureViewHolder(view);
    }

    // Practically endless list; positions wrap around the feature arrays
    @Override
    public int getItemCount() {
        // The last position, 2147483646, maps to index 6 in both arrays.
        return Integer.MAX_VALUE;
    }
}
