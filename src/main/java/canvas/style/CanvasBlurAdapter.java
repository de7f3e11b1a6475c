/*
 * Lists five fixed blur strengths as round thumbnails of one shared bitmap, each blurred to its
 * own degree. The constructor builds the levels, a table from percentage to blur radius, and a
 * parallel list of percentages. Selection changes through a click or through selectByValue, and
 * both redraw the old and new items. release frees the bitmap and drops the listener.
 */
package canvas.style;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import glide.GlideHelper;

import transform.BlurryFilterTransformation;

import java.util.ArrayList;
import java.util.HashMap;

public final class CanvasBlurAdapter extends RecyclerView.Adapter<CanvasBlurAdapter.BlurViewHolder> {

    public ArrayList<BlurLevel> mList = new ArrayList<>();
    /**
     * Holds the same percentages as mList in the same order, so an index found here is also an
     * adapter position.
     */
    public ArrayList<Integer> levelValues = new ArrayList<>();
    public int selectedIndex = -1;
    /**
     * Every item loads this one bitmap. Each bind applies its own blur and crop, so all rows draw
     * from the same source.
     */
    public Bitmap bitmap;
    public BlurListener listener;
    /**
     * Maps each displayed percentage to the radius given to BlurryFilterTransformation; for
     * example, 50 maps to 15.
     */
    public HashMap<Integer, Integer> map = new HashMap<>();

    public CanvasBlurAdapter() {
        super();
        BlurLevel level10 = new BlurLevel(R.drawable.ic_canvas_blur_10,  10);
        BlurLevel level30 = new BlurLevel(R.drawable.ic_canvas_blur_30,  30);
        BlurLevel level50 = new BlurLevel(R.drawable.ic_canvas_blur_50,  50);
        BlurLevel level70 = new BlurLevel(R.drawable.ic_canvas_blur_70,  70);
        BlurLevel level100 = new BlurLevel(R.drawable.ic_canvas_blur_100,  100);
        mList.add(level10);
        mList.add(level30);
        mList.add(level50);
        mList.add(level70);
        mList.add(level100);
        map.put(10, 5);
        map.put(30, 10);
        map.put(50, 15);
        map.put(70, 20);
        map.put(100, 25);
        // These adds must keep the order of the mList adds above, or selectByValue would highlight
        // the wrong row.
        levelValues.add(level10.getValue());
        levelValues.add(level30.getValue());
        levelValues.add(level50.getValue());
        levelValues.add(level70.getValue());
        levelValues.add(level100.getValue());
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setListener(BlurListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        int oldSelected = selectedIndex;
        selectedIndex = index;
        if (oldSelected >= 0){
            notifyItemChanged(oldSelected);
        }
        notifyItemChanged(selectedIndex);
    }


    /**
     * selectByValue(50) finds index 2 and highlights the third item. A value that is not listed,
     * such as 40, sets selectedIndex to -1, so no item draws highlighted.
     */
    public void selectByValue(int value) {
        int index = -1;
        if (levelValues.contains(value)) {
            index = levelValues.indexOf(value);
        }
        int oldSelected = selectedIndex;
        selectedIndex = index;
        if (oldSelected >= 0){
            notifyItemChanged(oldSelected);
        }
        notifyItemChanged(selectedIndex);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    public ArrayList<Integer> getLevelValues() {
        return levelValues;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull BlurViewHolder holder, @SuppressLint("RecyclerView") int pos) {
        BlurLevel level = mList.get(pos);
        // Every percentage in mList has an entry in map, so the blur transformation is built for
        // each of the five levels.
        Integer blurryLevel = map.get(level.getValue());
        BlurryFilterTransformation blurry = blurryLevel != null ? new BlurryFilterTransformation(blurryLevel, 4) : null;

        MultiTransformation transformation = new MultiTransformation<>(blurry, new CircleCrop());

        // The level's icon serves as the placeholder until the shared bitmap has been loaded and
        // transformed: blurred first, then cropped to a circle.
        GlideHelper.withContext(holder.itemView.getContext())
                .load(bitmap)
                .placeholder(level.getIconRes())
                .apply(RequestOptions.bitmapTransform(transformation))
                .into(holder.getImageView());
        if (selectedIndex == pos) {
            holder.itemView.setBackgroundResource(R.drawable.shape_color_bg_canvas_blur);
        } else {
            holder.itemView.setBackground(null);
        }
        // The listener receives the level object before the highlight moves to this position.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLevelSelected(mList.get(pos));
            }
            setSelectedIndex(pos);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        // The label shows the percentage, such as "70%", not the blur radius.
        holder.getTextView().setText(mList.get(pos).getValue() + "%");
    }

    @NonNull
    @Override
    public BlurViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BlurViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_canvas_blur, parent, false));
    }

    public static final class BlurViewHolder extends RecyclerView.ViewHolder {

        public AppCompatImageView imageView;
        public AppCompatTextView textView;

        public BlurViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.canvas_blur_iv);
            textView = itemView.findViewById(R.id.canvas_blur_tv);
        }

        public AppCompatImageView getImageView() {
            return imageView;
        }

        public AppCompatTextView getTextView() {
            return textView;
        }
    }

    public interface BlurListener {
        void onLevelSelected(BlurLevel level);
    }

    /**
     * Recycles the shared bitmap and clears the listener, so the adapter keeps neither reference
     * afterwards.
     */
    public void release() {
        if (bitmap != null) {
            bitmap.recycle();
        }
        bitmap = null;
        listener = null;
    }
}
