/*
 * Drives a RecyclerView of sky choices in which row 0 is the user's own image, drawn from
 * selectedPath, and row n shows items[n-1]. A cover click goes through onItemClicked to
 * selectItem. selectItem debounces the click, moves selectedPosition through setSelectedPosition
 * so the old and new rows rebind, then tells the listener either a path or that the default was
 * picked. onBindViewHolder reads the same selectedPosition and selectedPath to draw the highlight,
 * the replace marker and the thumbnail. setSelectedPath refreshes no row, so row 0 shows a new
 * path only after it is rebound.
 */
package app.chromakey;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;

import app.filter.RoundedCornersTransformation;

import app.util2.ClickUtil;

import java.util.List;

public final class SkyReplaceAdapter extends RecyclerView.Adapter<SkyReplaceAdapter.SkyViewHolder> {
    static {
        new Companion();
    }

    /**
     * Pixel value ScreenUtils.dpToPx gives for 8, computed once a parent Context exists and used
     * as the corner radius of every rounded thumbnail.
     */
    public int itemSpacing;
    public SkyReplaceListener listener;
    public final List<SkyCover> items;
    /**
     * Empty means no user image: row 0 then shows the add icon, and selecting it reports
     * onDefaultSelected.
     */
    public String selectedPath = "";
    /**
     * Starts at 1, so the first preset cover is highlighted before any click.
     */
    public int selectedPosition = 1;

    public static final class Companion {
        public Companion() {
        }
    }

    public interface SkyReplaceListener {
        void onPathSelected(String path);
        void onDefaultSelected();
    }

    public final class SkyViewHolder extends RecyclerView.ViewHolder {
        public final ImageView coverView;

        public final ImageView replaceView;

        public SkyViewHolder(View view) {
            super(view);
            this.coverView = view.findViewById(R.id.iv_cover);
            this.replaceView = view.findViewById(R.id.iv_replace);
        }

        public final ImageView getCoverView() {
            return this.coverView;
        }

        public final ImageView getReplaceView() {
            return this.replaceView;
        }
    }

    public SkyReplaceAdapter(List<SkyCover> list) {
        this.items = list;
    }

    @SensorsDataInstrumented
    public static final void onItemClicked(SkyReplaceAdapter skyReplaceAdapter, int position, View view) {
        skyReplaceAdapter.selectItem(position);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // position 0 is the slot for the user's own sky image
    @Override
    public int getItemCount() {
        // An empty list still yields a count of 1, the row-0 slot alone.
        return this.items.size() + 1;
    }

    public final int getSelectedPosition() {
        return this.selectedPosition;
    }

    public final String getSelectedPath() {
        return this.selectedPath;
    }

    public final String getSelectedItemPath() {
        int position = this.selectedPosition;
        if (position == 0) {
            return this.selectedPath;
        }
        int itemIndex = position - 1;
        // Row 2 maps to items[1]; a row past the list, such as row 1 with an empty list, yields
        // "".
        return 0 <= itemIndex && itemIndex < this.items.size() ? this.items.get(this.selectedPosition - 1).getCoverPath() : "";
    }

    @Override
    public SkyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        this.itemSpacing = ScreenUtils.dpToPx(parent.getContext(), 8);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sky_replace, parent, false);
        return new SkyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SkyViewHolder skyViewHolder, int position) {
        // The lambda captures the position being bound; notifyItemChanged rebinds rows, which
        // installs a fresh lambda.
        skyViewHolder.getCoverView().setOnClickListener(view -> onItemClicked(this, position, view));
        skyViewHolder.itemView.setSelected(position == this.selectedPosition);
        ImageView replaceView = skyViewHolder.getReplaceView();
        int selected = this.selectedPosition;
        // The replace marker appears only on row 0, and only while it is selected and holds a
        // path.
        replaceView.setVisibility(selected == position && selected == 0 && !TextUtils.isEmpty(this.selectedPath) ? View.VISIBLE : View.GONE);
        if (position != 0) {
            int itemIndex = position - 1;
            if (0 <= itemIndex && itemIndex < this.items.size()) {
                SkyCover skyCover = this.items.get(itemIndex);
                Glide.with(skyViewHolder.getCoverView().getContext()).load(Integer.valueOf(skyCover.getCoverResId())).transform(new CenterCrop(), new RoundedCornersTransformation(this.itemSpacing)).into(skyViewHolder.getCoverView());
            }
        } else if (TextUtils.isEmpty(this.selectedPath)) {
            // No user image yet, so the add icon loads without crop or rounding.
            Glide.with(skyViewHolder.getCoverView().getContext()).load(Integer.valueOf(R.drawable.ic_sky_replace_add)).into(skyViewHolder.getCoverView());
        } else {
            Glide.with(skyViewHolder.getCoverView().getContext()).load(this.selectedPath).transform(new CenterCrop(), new RoundedCornersTransformation(this.itemSpacing)).into(skyViewHolder.getCoverView());
        }
    }

    public final void selectItem(int index) {
        SkyReplaceListener skyReplaceListener;
        // A fast repeat click is dropped, as is a tap on the preset already selected; a repeat tap
        // on row 0 is let through.
        if (ClickUtil.isFastClick() || (index != 0 && index == this.selectedPosition)) {
            return;
        }
        int currentSelectedPosition = this.selectedPosition;
        // Rows are refreshed before the listener runs; with the same index, that row is notified
        // twice.
        setSelectedPosition(index);
        if (index == 0) {
            // From row 2 with selectedPath "/a.jpg", tapping row 0 reports
            // onPathSelected("/a.jpg"); tapping it again, or with an empty path, reports
            // onDefaultSelected.
            if (currentSelectedPosition == index || TextUtils.isEmpty(this.selectedPath)) {
                SkyReplaceListener listener = this.listener;
                if (listener != null) {
                    listener.onDefaultSelected();
                }
            } else {
                SkyReplaceListener listener = this.listener;
                if (listener != null) {
                    listener.onPathSelected(this.selectedPath);
                }
            }
        } else {
            int itemIndex = index - 1;
            // An index beyond the list still moves the highlight but calls no listener.
            if (0 <= itemIndex && itemIndex < this.items.size()) {
                SkyCover skyCover = this.items.get(itemIndex);
                if (currentSelectedPosition != index && (skyReplaceListener = this.listener) != null) {
                    skyReplaceListener.onPathSelected(skyCover.getCoverPath());
                }
            }
        }
    }

    public final void setListener(SkyReplaceListener skyReplaceListener) {
        this.listener = skyReplaceListener;
    }

    public final void setSelectedPath(String path) {
        this.selectedPath = path;
    }

    public final void setSelectedPosition(int value) {
        int oldPosition = this.selectedPosition;
        this.selectedPosition = value;
        notifyItemChanged(oldPosition);
        notifyItemChanged(value);
    }
}
