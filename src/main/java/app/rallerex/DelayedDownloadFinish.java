/*
 * Holds off finishing a music download until the download dialog is dismissed, then hands the
 * finish to the adapter.
 */
package app.rallerex;

import app.ad.dialog.DownloadAdDialog;

public class DelayedDownloadFinish extends DownloadAdDialog.DownloadListenerAdapter {
    public final DownloadListener downloadListener;
    public final boolean autoPreview;

    public DelayedDownloadFinish(DownloadListener downloadListener, boolean autoPreview) {
        this.downloadListener = downloadListener;
        this.autoPreview = autoPreview;
    }

    @Override
    public void onDismissed() {
        // Uses the resource, row view and position held by the listener that created this object,
        // so the finish acts on that same row.
        downloadListener.adapter.onDownloadFinished(downloadListener.resource,
                downloadListener.itemView,
                autoPreview,
                downloadListener.position);
    }
}
