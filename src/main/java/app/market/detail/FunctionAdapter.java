/*
 * Backs a RecyclerView with a PackageItemSource. Each row inflates a cover image, loads it through
 * Glide from the string the source gives for that position, and sends the same string to a
 * listener on click. The row count is read from the source's getSelectedPosition, and only the row
 * at position 0 is marked selected.
 */
package app.market.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.market3.PackageItemSource;

import util.ScreenUtils;

public class FunctionAdapter extends RecyclerView.Adapter<FunctionAdapter.FunctionViewHolder> {

    public final PackageItemSource model;

    public FunctionAdapter(PackageItemSource model) {
        this.model = model;
    }

    @NonNull
    @Override
    public FunctionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FunctionViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FunctionViewHolder holder, int position) {
        holder.bindItem(model, position);
    }

    @Override
    public int getItemCount() {
        // A null source gives an empty list. Otherwise the count is whatever getSelectedPosition
        // returns, so rows run from 0 to that value minus one.
        return model == null ? 0 : model.getSelectedPosition();
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {
        public final ImageView cover;

        public FunctionViewHolder(@NonNull ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_market_detail_function, parent, false));
            cover = itemView.findViewById(R.id.iv_market_detail_function_cover);
        }

        /**
         * The string from getItemTitle(getItemData(position)) is both the Glide load source and
         * the key passed to the listener, so the image and the click refer to the same entry.
         */
        public final void bindItem(PackageItemSource model, int position) {
            Glide.with(cover.getContext())
                    .asBitmap()
                    .load(model.getItemTitle(model.getItemData(position)))
                    .apply(RequestOptions
                            .bitmapTransform(new RoundedCorners(ScreenUtils.dp2px(cover.getContext(), 8))))
                    .into(cover);

            // This is set on every bind because holders are reused; without resetting it, a
            // recycled holder could keep the selected state from position 0.
            itemView.setSelected(position == 0);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFunctionSelected(model.getItemTitle(model.getItemData(position)));
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * The owner sets this after construction. While it is null, clicks are only tracked.
     */
    public OnFunctionClickListener listener;

    public interface OnFunctionClickListener {
        void onFunctionSelected(String key);
    }
}
