/*
 * Binds a RecyclerView of filter items read from a PackageItemSource, showing each item's cover
 * image and name and highlighting one selected row. The adapter itself holds the selected index. A
 * row click, when a listener is set, redraws the old and new rows and passes the clicked item's
 * image string to the listener's loadPreview. Rows are read from the source on each bind, so the
 * owner must notify the adapter after the source changes.
 */
package marketfilter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

import app.market3.PackageItemSource;

public class MarketFilterAdapter extends RecyclerView.Adapter<MarketFilterAdapter.FilterViewHolder> {
    public final PackageItemSource dataSource;
    /**
     * Index of the highlighted row. It starts at 0, so the first row shows as selected before any
     * click, and it is the value getPosition hands back to the owner.
     */
    public int selectedPosition = 0;
    public OnFilterSelectedListener listener;

    public interface OnFilterSelectedListener {
        void loadPreview(String url);
    }

    public MarketFilterAdapter(PackageItemSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setLocked(boolean locked) {
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        holder.bindData(dataSource, position);
    }

    @Override
    public int getItemCount() {
        // A null source yields an empty list instead of a crash; otherwise the count is whatever
        // the source reports at that moment.
        return dataSource == null ? 0 : dataSource.getItemCount();
    }

    public void setListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public int getPosition() {
        return selectedPosition;
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;
        public final FrameLayout layout;
        public final TextView nameText;

        public FilterViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_detail_filter, parent, false));
            layout = itemView.findViewById(R.id.layout_market_detail_filter_item);
            cover = itemView.findViewById(R.id.iv_market_detail_filter_item_cover);
            nameText = itemView.findViewById(R.id.tv_market_detail_filter_item_name);
        }

        /**
         * Rows whose item bean is null get their cover and name cleared, so a recycled view does not
         * keep the previous row's.
         */
        public final void bindData(PackageItemSource dataSource, int position) {
            MarkCloudPackageBean.MarkCloudPackageItemBean bean = dataSource.getItem(position);
            if (bean == null) {
                Glide.with(cover.getContext()).clear(cover);
                nameText.setText(null);
                return;
            }
            // The cover URL is the string getItemTitle returns for getItemData at this position.
            // The click handler passes the same string to loadPreview, so the list thumbnail and
            // the large preview come from one source.
            Glide.with(cover.getContext())
                    .load(dataSource.getItemTitle(dataSource.getItemData(position)))
                    .centerCrop()
                    .into(cover);

            nameText.setText(bean.getLanguageName());
            // Colour and selected state are set on every bind, not only when selected, so a
            // recycled view never keeps a highlight from the row it showed before.
            nameText.setTextColor(ResourceUtils.getColor(selectedPosition == position ? R.color.public_color_brand : R.color.color_72FFFFFF));
            layout.setSelected(selectedPosition == position);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        // The old row is notified before selectedPosition changes and the new row
                        // after it, so both rebind. Moving from row 2 to row 5 redraws row 2 plain
                        // and row 5 highlighted. With no listener set, a click leaves the
                        // selection unchanged.
                        notifyItemChanged(selectedPosition);
                        selectedPosition = position;
                        listener.loadPreview(dataSource.getItemTitle(dataSource.getItemData(position)));
                        notifyItemChanged(selectedPosition);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }
}
