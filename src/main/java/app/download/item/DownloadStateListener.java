/*
 * Callbacks that subclasses use to draw selection and download progress.
 */
package app.download.item;

public interface DownloadStateListener
{
    void onSelectionChanged(boolean selected, SelectParams<String> selectParams);

    void onDownloadProgress(float progress);
}
