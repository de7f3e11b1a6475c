/*
 * Lists the items of an effect pack in a RecyclerView, one row per entry from a PackageItemSource.
 * The adapter only forwards positions; each EffectViewHolder inflates its row, finds the cover and
 * name views once, and on bind loads the item's image with Glide and sets its localized name.
 */
package app.market.effectdetail;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;

import app.market3.PackageItemSource;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectViewHolder> {
    /**
     * May be null, in which case getItemCount reports zero rows and onBindViewHolder is never
     * reached.
     */
    public final PackageItemSource items;

    public EffectAdapter(PackageItemSource provider) {
        items = provider;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.getItemCount();
    }

    @Override
    public void onBindViewHolder(@NonNull EffectViewHolder holder, int position) {
        holder.bind(items, position);
    }

    @NonNull
    @Override
    public EffectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EffectViewHolder(parent);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;
        public final TextView nameView;

        public EffectViewHolder(ViewGroup parent) {
            // Inflated with attachToRoot false because the RecyclerView itself adds the row to the
            // parent.
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_detail_effect, parent, false));
            coverView = itemView.findViewById(R.id.iv_market_detail_effect_cover);
            nameView = itemView.findViewById(R.id.tv_market_detail_effect_name);
        }

        public final void bind(PackageItemSource source, int position) {
            // Reads the item on each bind rather than caching it, so a notifyDataSetChanged on the
            // adapter picks up whatever the source holds at that moment.
            MarkCloudPackageBean.MarkCloudPackageItemBean item = source.getItem(position);
            Glide.with(coverView.getContext())
                    .load(item.getImageUrl())
                    .centerCrop()
                    .into(coverView);
            nameView.setText(item.getLanguageName());

            // Only the first row is marked selected; since bind sets the flag for every position,
            // a recycled row that was previously at position 0 is cleared again.
            itemView.setSelected(position == 0);
        }
    }
}
