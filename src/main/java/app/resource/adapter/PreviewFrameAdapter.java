/*
 * Shows a list of already decoded bitmaps as RecyclerView rows, with one center-cropped frame per
 * row loaded through Glide. The list field is public and not final, so a caller may swap it, but
 * the RecyclerView only picks up the change once it is notified.
 */
package app.resource.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

import glide.GlideHelper;

import java.util.List;

public class PreviewFrameAdapter extends RecyclerView.Adapter<PreviewFrameAdapter.PreviewFrameViewHolder> {

    public final Context context;
    public List<Bitmap> bitmaps;

    public PreviewFrameAdapter(final Context context, final List<Bitmap> bitmaps) {
        this.context = context;
        this.bitmaps = bitmaps;
    }

    @Override
    public int getItemCount() {
        return bitmaps.size();
    }

    @Override
    public void onBindViewHolder(final PreviewFrameViewHolder holder, final int position) {
        // skipMemoryCache(true) keeps the result out of Glide's memory cache, so each bind works
        // again from the bitmap in the list.
        GlideHelper.withContext(context).asBitmap().load(bitmaps.get(position)).centerCrop().skipMemoryCache(true).into(holder.frameImage);
    }

    @Override
    public PreviewFrameViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_preview_frame_layout, parent, false);
        return new PreviewFrameViewHolder(view);
    }

    public class PreviewFrameViewHolder extends RecyclerView.ViewHolder {
        private final ImageView frameImage;

        public PreviewFrameViewHolder(final View view) {
            super(view);
            frameImage = view.findViewById(R.id.preview_frame_image);
        }
    }
}
