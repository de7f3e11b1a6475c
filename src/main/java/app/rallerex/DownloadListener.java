/*
 * Receives download callbacks for one music row and shows them in the UI. Progress goes to the
 * adapter's shared download dialog when one exists, and to the row's circular icon. A failure
 * resets the row's download icon. Completion reaches the adapter's onDownloadFinished directly
 * when there is no dialog. When there is a dialog, it is first driven to full progress, and
 * finishing runs only once it is dismissed, through DelayedDownloadFinish.
 */
package app.rallerex;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import app.widget.progress.CircleProgressDrawable;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;

public class DownloadListener implements MusicResource.DownloadListener {

    public final ExtractMusicAdapter adapter;
    public final MusicResource resource;
    public final View itemView;
    public final int position;
    public final ImageView iconView;

    public DownloadListener(ExtractMusicAdapter adapter, MusicResource resource, View itemView, int position, ImageView iconView) {
        this.adapter = adapter;
        this.resource = resource;
        this.itemView = itemView;
        this.position = position;
        this.iconView = iconView;
    }

    @Override
    public void onFailed() {
        if (adapter.downloadDialog != null) {
            adapter.downloadDialog.setProgress2(-1.0F);
        }
        ((ImageView) itemView.findViewById(R.id.btn_audio_common_item_download)).setImageResource(R.drawable.icon20_download);
    }

    @Override
    public void onDone(boolean autoPreview) {
        if (adapter.downloadDialog != null) {
            adapter.downloadDialog.setProgressInternal(1.0F,
                    new DelayedDownloadFinish(this, autoPreview));
        } else {
            adapter.onDownloadFinished(resource,
                    itemView,
                    autoPreview,
                    position);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (adapter.downloadDialog != null) {
            adapter.downloadDialog.setProgress2(progress);
        }
        // Stores the progress on the resource so that a rebind of the row can redraw the circle at
        // the same value through showDownloadProgress.
        resource.progress = progress;
        Drawable backgroundDrawable = iconView.getDrawable();
        // Only a CircleProgressDrawable put there by showDownloadProgress or
        // handleDownloadOrPreview can show progress; a plain download icon is left unchanged.
        if (backgroundDrawable != null && backgroundDrawable instanceof CircleProgressDrawable) {
            ((CircleProgressDrawable) backgroundDrawable).setProgress(progress);
        }
    }
}
