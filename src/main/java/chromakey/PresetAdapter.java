package chromakey;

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

import app.filter.RoundedCornersTransformation;
import app.util2.ClickUtil;
import util.ScreenUtils;

import java.util.List;

/**
 * The sky replace grid: position 0 is the user's own sky image (path; the add icon while it is
 * empty), position n shows items[n-1]. selectedIndex starts at 1, the first preset.
 */
public class PresetAdapter extends RecyclerView.Adapter<PresetAdapter.PresetViewHolder> {

    public interface Listener {
        void onPathPicked(String path);

        void onAddResourceClick();
    }

    private final List<PresetItem> items;
    private Listener listener;
    private String path = "";
    private int selectedIndex = 1;
    private int cornerRadius;

    public PresetAdapter(List<PresetItem> items) {
        this.items = items;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public String getPath() {
        return path;
    }

    /** Only stores the custom path; slot 0 shows it once rebound. */
    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /** Moves the highlight without telling the listener (the clip already holds that sky). */
    public void select(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    /**
     * The sky path of the current selection: the custom path on slot 0 when one is set, else the
     * selected preset, else the first preset.
     */
    public String getDefaultPath() {
        if (selectedIndex == 0 && !TextUtils.isEmpty(path)) {
            return path;
        }
        int i = selectedIndex - 1;
        if (i >= 0 && i < items.size()) {
            return items.get(i).getPath();
        }
        return items.isEmpty() ? "" : items.get(0).getPath();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public PresetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        cornerRadius = ScreenUtils.dpToPx(parent.getContext(), 8);
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_sky_replace, parent, false);
        return new PresetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PresetViewHolder holder, int position) {
        holder.coverView.setOnClickListener(v -> {
            onItemClick(holder.getBindingAdapterPosition());
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        holder.itemView.setSelected(position == selectedIndex);
        // The replace badge shows on slot 0 only while it is selected and holds a custom image.
        holder.replaceView.setVisibility(position == 0 && selectedIndex == 0 && !TextUtils.isEmpty(path)
                ? View.VISIBLE : View.GONE);
        if (position != 0) {
            PresetItem item = items.get(position - 1);
            Glide.with(holder.coverView.getContext()).load(item.getCoverResId())
                    .transform(new CenterCrop(), new RoundedCornersTransformation(cornerRadius)).into(holder.coverView);
        } else if (TextUtils.isEmpty(path)) {
            Glide.with(holder.coverView.getContext()).load(R.drawable.ic_sky_replace_add).into(holder.coverView);
        } else {
            Glide.with(holder.coverView.getContext()).load(path)
                    .transform(new CenterCrop(), new RoundedCornersTransformation(cornerRadius)).into(holder.coverView);
        }
    }

    /**
     * Slot 0 without an image, or tapped again, opens the picker; slot 0 with an image applies it.
     * A preset applies its sky unless it is already selected.
     */
    void onItemClick(int index) {
        if (index < 0 || ClickUtil.isFastClick()) {
            return;
        }
        if (index == 0) {
            boolean again = selectedIndex == 0;
            if (again || TextUtils.isEmpty(path)) {
                if (listener != null) {
                    listener.onAddResourceClick();
                }
                return;
            }
            select(0);
            if (listener != null) {
                listener.onPathPicked(path);
            }
            return;
        }
        if (index == selectedIndex || index - 1 >= items.size()) {
            return;
        }
        select(index);
        if (listener != null) {
            listener.onPathPicked(items.get(index - 1).getPath());
        }
    }

    public static class PresetViewHolder extends RecyclerView.ViewHolder {
        final ImageView coverView;
        final ImageView replaceView;

        PresetViewHolder(View view) {
            super(view);
            coverView = view.findViewById(R.id.iv_cover);
            replaceView = view.findViewById(R.id.iv_replace);
        }
    }
}
