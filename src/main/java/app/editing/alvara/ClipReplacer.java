package app.editing.alvara;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.media.MediaClip;

import app.media3.EditorManager;

import app.core.FileUtils;

/**
 * Replaces a MediaClip on the timeline with a copy placed at the same level and position.
 *
 * <ul>
 *   <li>Replace with a new local path ({@link #cloneClipWithPath}).</li>
 *   <li>Restore to the original media ({@link #revertClipToOrigin}).</li>
 *   <li>Replace one clip with a copy of another ({@link #replaceClipMid}).</li>
 * </ul>
 */
public final class ClipReplacer {

    public static final ClipReplacer INSTANCE = new ClipReplacer();

    /**
     * Creates a copy of {@code curClip} with a new file path and puts it on the
     * timeline in place of {@code curClip}.
     *
     * @param localPath new media file path
     * @param curClip   current clip to replace
     * @return the new clip, or null on failure
     */
    public Clip<?> cloneClipWithPath(String localPath, MediaClip curClip) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null) return null;
        // Copying curClip keeps its timing and settings. Only the path changes, and the crop rect
        // is cleared because a crop set for the old media may not fit the new file.
        Clip<?> clone = EditorManager.getEditManager().getClipFactory().copyClip(curClip);
        if (!(clone instanceof MediaClip)) return null;
        MediaClip mediaClip = (MediaClip) clone;
        mediaClip.setPath(localPath);
        mediaClip.setCropRect(null);
        swapClip(mediaClip, curClip, dataSource);
        return mediaClip;
    }

    /**
     * Replaces {@code curClip} on the timeline with a fresh copy of {@code originClip}.
     *
     * @param originClip source clip to copy
     * @param curClip    current clip to remove
     * @return mid of the new clip, or -1 on failure
     */
    public int replaceClipMid(MediaClip originClip, MediaClip curClip) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null) return -1;
        // No path change here: the copy keeps originClip's path and crop, and only curClip's level
        // and position carry over.
        Clip<?> clone = EditorManager.getEditManager().getClipFactory().copyClip(originClip);
        if (!(clone instanceof MediaClip)) return -1;
        MediaClip newClip = (MediaClip) clone;
        swapClip(newClip, curClip, dataSource);
        return newClip.getMid();
    }

    /**
     * Swaps {@code oldClip} out of the data source and {@code newClip} in,
     * at the same level and position.
     */
    public void swapClip(MediaClip newClip, MediaClip oldClip,
                         NonLinearEditingDataSource dataSource) {
        // The description is rebuilt from the new clip's path, so a clone that has just had
        // setPath called gets a description for its new file rather than the one copied from the
        // source.
        newClip.setDes(FileUtils.buildDescription(newClip.getPath()));

        // Build layout param with same level/position
        ClipLayoutParam param = new ClipLayoutParam(
                oldClip.getLevel(),
                oldClip.getPosition(),
                1
        );

        // The old clip is removed before the new one is added at its level and position, so the
        // two never share that slot. The old mid is still read afterwards to move its transitions
        // across.
        dataSource.removeClip(oldClip, false);
        dataSource.addClip(newClip, param);

        // Re-attach transitions
        EditorManager.getEditManager().updateTransition(oldClip.getMid(), true,
                newClip.getMid(), null, null, null);
        EditorManager.getEditManager().updateTransition(oldClip.getMid(), false,
                null, newClip.getMid(), null, null);
    }

    /**
     * Reverts {@code curClip} to the original path of {@code originClip}.
     *
     * @param originClip source of truth for the original path
     * @param curClip    current clip to replace
     * @return mid of the new clip, or -1 on failure
     */
    public int revertClipToOrigin(MediaClip originClip, MediaClip curClip) {
        NonLinearEditingDataSource dataSource = EditorManager.getEditManager().currentDataSource();
        if (dataSource == null) return -1;
        Clip<?> clone = EditorManager.getEditManager().getClipFactory().copyClip(originClip);
        if (!(clone instanceof MediaClip)) return -1;
        MediaClip newClip = (MediaClip) clone;
        // The path comes from getOrgPath() rather than getPath(), and the crop is dropped, so the
        // result points at the untouched source media even if originClip was already edited.
        newClip.setPath(originClip.getOrgPath());
        newClip.setCropRect(null);
        swapClip(newClip, curClip, dataSource);
        return newClip.getMid();
    }
}
