/*
 * Shows generated background images as a selectable list and tracks which one matches the canvas
 * background color. The constructor loads the images and scans their file names to pick the
 * selected item and find the black entry. Each bind loads the image and draws the highlight. A
 * click notifies the listener, moves the highlight and applies the clicked file as the canvas
 * background through CanvasHelper.
 */
package canvas.style;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.soldaza.R;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.media3.EditorManager;
import app.filter.RoundedCornersTransformation;
import app.media4.MediaLoader;

import util.ScreenUtils;

import glide.GlideHelper;

import java.io.File;
import java.util.ArrayList;

public class CanvasBackgroundAdapter extends RecyclerView.Adapter<CanvasBackgroundAdapter.BackgroundViewHolder> {
    /**
     * Adapter index of the highlighted item, -1 when none. The constructor sets it from the
     * canvas's current background color, and setSelectedPosition changes it later.
     */
    public int selectedPosition = -1;
    public BackgroundListener listener;
    public final ArrayList<MediaResourceInfo> backgrounds;

    /**
     * Index and path of the entry whose name equals the constant checked below. Callers read them
     * through getBlackIndex and getBlackPath.
     */
    public int blackIndex = -1;
    public String blackPath;

    public CanvasBackgroundAdapter() {
        backgrounds = MediaLoader.getGeneratedColorImages();
        int color = EditorManager.getEditManager().currentDataSource().getCanvas().getBackgroundColor();
        // The loop stops once both the selected color and the black entry are found, so blackIndex
        // and blackPath stay -1 and null only when there is no black entry.
        for (int i = 0; i < backgrounds.size(); i++) {
            MediaResourceInfo info = backgrounds.get(i);
            // the file name holds the color value
            int begin = info.path.lastIndexOf(File.separator);
            int end = info.path.lastIndexOf(".png");
            int value = Integer.parseInt(info.path.substring(begin+1, end));
            // The black entry is found by its name, while the selected entry is matched on the
            // number parsed from the path.
            if ("-16777216".equals(info.name)){
                blackIndex = i;
                blackPath = info.path;
            }
            // Only the first entry whose value equals the canvas color is selected, because
            // selectedPosition stops being negative once it is set; later duplicates are ignored.
            if (selectedPosition < 0 && color == value) {
                selectedPosition = i;
            }
            if (selectedPosition >= 0 && blackIndex >= 0) {
                break;
            }
        }
    }



    @Override
    public @NonNull
    BackgroundViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v = inflater.inflate(R.layout.item_canvas_background, parent, false);
        BackgroundViewHolder holder = new BackgroundViewHolder(v);
        return holder;
    }

    public void setListener(BackgroundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull BackgroundViewHolder holder,
                                  @SuppressLint("RecyclerView") final int position) {
        // Corner radius of 6 dp, converted to pixels for the current display density.
        int newRadius = ScreenUtils.dpToPx(holder.itemView.getContext(), 6);
        // Bypasses Glide's memory cache, so each bind loads the image again rather than reusing a
        // bitmap held in memory.
        GlideHelper.withContext(holder.itemView.getContext()).asBitmap()
                .load(backgrounds.get(position).path)
                .skipMemoryCache(true)
                .transform(new CenterCrop(), new RoundedCornersTransformation(newRadius))
                .into(holder.imageView);
        // Rebinding is the only place the highlight is drawn, which is why setSelectedPosition
        // asks for the affected items to be redrawn.
        if (selectedPosition == position) {
            holder.itemView.setBackgroundResource(R.drawable.shape_bottom_dialog_item_bg);
        } else {
            holder.itemView.setBackground(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The listener hears of the click before the highlight moves and before the canvas
                // background is changed to the file at the position captured when this holder was
                // bound.
                if (listener != null) {
                    listener.onBackgroundClick();
                }
                setSelectedPosition(position);
                CanvasHelper.setColorBackground2(backgrounds.get(position).path);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setSelectedPosition(int position) {
        int oldPosition = selectedPosition;
        selectedPosition = position;
        // A negative old position means nothing was highlighted, so only the new item needs
        // redrawing.
        if (oldPosition >= 0) {
            notifyItemChanged(oldPosition);
        }
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return backgrounds.size();
    }

    public String getBlackPath() {
        return blackPath;
    }

    public int getBlackIndex() {
        return blackIndex;
    }

    public static class BackgroundViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;

        public BackgroundViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.toolbar_canvas_background);
        }
    }

    public interface BackgroundListener {
        public void onBackgroundClick();
    }
}
