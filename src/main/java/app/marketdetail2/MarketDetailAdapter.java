/*
 * Feeds a RecyclerView with one cover image per item of a PackageItemSource, using a single view
 * holder type. onCreateViewHolder inflates each row, and onBindViewHolder passes the shared source
 * and the position through the static bind to bindItem. bindItem asks the source for that item's
 * image URL and hands it to Glide. The item count comes from the same source, so a null source
 * shows an empty list.
 */
package app.marketdetail2;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.soldaza.R;

import app.market3.PackageItemSource;

public class MarketDetailAdapter extends RecyclerView.Adapter<MarketDetailAdapter.EffectViewHolder> {
    public final PackageItemSource detailData;

    public MarketDetailAdapter(PackageItemSource detailData) {
        this.detailData = detailData;
    }

    public static class EffectViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverImage;

        public EffectViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_detail_effect, parent, false));
            this.coverImage = (ImageView) this.itemView.findViewById(R.id.iv_market_detail_effect_cover);
            TextView nameText = (TextView) this.itemView.findViewById(R.id.tv_market_detail_effect_name);
        }

        public static void bind(EffectViewHolder holder, PackageItemSource data, int position) {
            holder.bindItem(data, position);
        }

        public final void bindItem(PackageItemSource data, int position) {
            String gifUrl = data.getItem(position).getImageUrl();
            // Glide loads the URL asynchronously and center-crops it to the cover, so a recycled
            // holder just starts a new load into the same ImageView.
            Glide.with(this.coverImage.getContext()).load(gifUrl).centerCrop().into(this.coverImage);
        }
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        PackageItemSource packageItemSource = this.detailData;
        // A null source yields zero rows, so onBindViewHolder is never reached with it.
        if (packageItemSource == null) {
            return 0;
        }
        return packageItemSource.getItemCount();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public EffectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EffectViewHolder(parent);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(EffectViewHolder holder, int position) {
        EffectViewHolder.bind(holder, this.detailData, position);
    }
}
