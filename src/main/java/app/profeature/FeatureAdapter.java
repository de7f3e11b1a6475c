/*
 * Shows a list of ProFeatureInfo entries in a RecyclerView, one inflated row per entry.
 * onCreateViewHolder inflates the row and its holder caches the child views, then onBindViewHolder
 * fills the title, name, icon and colours from the entry at that position.
 */
package app.profeature;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;

import java.util.List;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    /**
     * The caller's list is stored as given, not copied, and may be null; getItemCount treats null
     * as empty.
     */
    public final List<ProFeatureInfo> features;
    public final Context context;
    public FeatureAdapter(Context ctx, List<ProFeatureInfo> features) {
        this.context = ctx;
        this.features = features;
    }
    @NonNull
    @Override
    public FeatureViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.dialog_pro_feature_list_item_layout, parent,false);
        return new FeatureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FeatureViewHolder holder, int position) {
        ProFeatureInfo info = features.get(position);
        holder.titleView.setText(info.getTitle());
        holder.nameView.setText(info.getName());
        // Glide loads the icon's drawable resource id into the cover image, scaled with fitCenter
        // so it fits inside the view.
        Glide.with(context).load(info.getIconRes()).fitCenter().into(holder.coverImage);
        // getCoverBackground holds two kinds of value. For the watermark icon it is used as a
        // drawable resource id, and for every other icon as a colour int, so the two setters
        // cannot be swapped.
        if (info.getIconRes() == R.drawable.icon32_main_watermark_pro_feature) {
            holder.coverLayout.setBackgroundResource(info.getCoverBackground());
        } else {
            holder.coverLayout.setBackgroundColor(info.getCoverBackground());
        }
        holder.proView.setBackgroundColor(info.getProBackgroundColor());
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of throwing, for example when the adapter is built
        // before any features are supplied.
        return features != null ? features.size() : 0;
    }

    public class FeatureViewHolder extends RecyclerView.ViewHolder {

        public final LinearLayout coverLayout;
        public final ImageView coverImage;
        public final TextView titleView;
        public final TextView nameView;
        public final TextView proView;
        public final View itemView;

        /**
         * Each child view is looked up once here, so binding does not search the row again for
         * every position it is reused for.
         */
        public FeatureViewHolder(View itemView) {
            super(itemView);
            coverLayout = itemView.findViewById(R.id.fl_layout_cover);
            coverImage = itemView.findViewById(R.id.iv_feature_cover);
            titleView = itemView.findViewById(R.id.tv_feature_title);
            nameView = itemView.findViewById(R.id.tv_feature_name);
            proView = itemView.findViewById(R.id.tv_feature_pro);
            this.itemView = itemView;
        }
    }
}
