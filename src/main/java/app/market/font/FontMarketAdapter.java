/*
 * Shows each item of a PackageItemSource as a row with a cover image loaded by Glide, and passes
 * the tapped row's image URL to an optional OnFontClickListener. The row count and every bound row
 * read the same data source by position, so after that source changes the owner must notify the
 * adapter before rows redraw.
 */
package app.market.font;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.market3.PackageItemSource;

public class FontMarketAdapter extends RecyclerView.Adapter<FontMarketAdapter.FontViewHolder> {
    public final PackageItemSource dataSource;
    public OnFontClickListener listener;

    public FontMarketAdapter(PackageItemSource dataSource) {
        this.dataSource = dataSource;
    }

    @NonNull
    @Override
    public FontViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FontViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FontViewHolder holder, int position) {
        holder.bindItem(dataSource, position);
    }

    @Override
    public int getItemCount() {
        // A null source yields zero rows, so binding never reads from a missing source.
        return dataSource == null ? 0 : dataSource.getItemCount();
    }

    /**
     * Kept non-static so each click handler can reach the adapter's current listener field.
     */
    public class FontViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;
        public final TextView nameView;

        public FontViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_detail_font, parent, false));
            coverView = itemView.findViewById(R.id.iv_market_detail_font_cover);
            nameView = itemView.findViewById(R.id.tv_market_detail_font_name);
        }

        public final void bindItem(PackageItemSource dataSource, int position) {
            MarkCloudPackageBean.MarkCloudPackageItemBean item = dataSource.getItem(position);
            // A missing item gives a null URL, which is both loaded into the cover and reported on
            // click.
            String url = item != null ? item.getImageUrl() : null;
            Glide.with(coverView.getContext())
                    .load(url)
                    .centerCrop()
                    .into(coverView);
            // The name view is hidden on every bind, so rows show only the cover.
            nameView.setVisibility(View.INVISIBLE);
            // Selection depends only on position: row 0 is always marked selected, and tapping
            // another row does not move the mark.
            itemView.setSelected(position == 0);
            // The URL is captured at bind time, but the listener is read at click time, so a
            // listener set after binding still receives clicks.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFontSelected(url);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    public interface OnFontClickListener {
        void onFontSelected(String url);
    }
}
