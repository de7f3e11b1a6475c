/*
 * Shared base for clip-strip adapters: it keeps the context and defines ClipViewHolder, which
 * finds a delete icon, a cover image and a duration label by id once per item view. Subclasses
 * supply the item count, binding and holder creation, and may return a ClipViewHolder subclass
 * with more views.
 */
package app.resource.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;

public abstract class BaseClipAdapter extends RecyclerView.Adapter<BaseClipAdapter.ClipViewHolder> {
    public final Context context;

    public BaseClipAdapter(Context mContext) {
        this.context = mContext;
    }

    public static class ClipViewHolder extends RecyclerView.ViewHolder {
        public ImageView deleteView;
        public ImageView coverView;
        public TextView durationView;

        public ClipViewHolder(View itemView) {
            super(itemView);
            deleteView = itemView.findViewById(R.id.iv_clip_delete);
            coverView = itemView.findViewById(R.id.iv_clip_cover);
            durationView = itemView.findViewById(R.id.tv_clip_duration);
        }

        /**
         * The getters are final, so subclasses can read these views but cannot change what is
         * returned.
         */
        public final ImageView getDeleteView() {
            return deleteView;
        }

        public final ImageView getCoverView() {
            return coverView;
        }

        public final TextView getDurationView() {
            return durationView;
        }
    }
}
