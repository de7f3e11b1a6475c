/*
 * Read-only view of the loaded effect list used by the adapter: getCount and getItem give rows by
 * position, and the other methods take one of those item objects and describe its name, id, art,
 * selection, playback and download state.
 */
package app.audio.effect;

import androidx.lifecycle.LiveData;

public interface AudioEffectSource {
    boolean isSelected(final Object data);

    boolean isPlaying(final Object data);

    /**
     * Progress is exposed as LiveData so a holder can observe one item's download progress.
     */
    LiveData<Float> getProgress(final Object data);

    int getCount();

    String getItemName(final Object data);

    String getItemScene(final Object data);

    String getItemId(final Object data);

    Object getItem(final int position);

    String getItemThumbnail(final Object data);

    String getItemTitle(final Object data);

    String getItemDescription(final Object data);

    boolean isDownloaded(final Object data);

    boolean isDownloading(final Object data);
}
