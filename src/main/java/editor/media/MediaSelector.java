/*
 * Hands the user's selected media resources to the default MediaImporter and starts an import in
 * picture-in-picture mode. When a positive clip id is passed, it first looks that clip up in the
 * editor's current data source. It stops if the clip isn't found, and removes the clip when its
 * type is 9 or 16 before importing. If the edit manager or its data source is absent, nothing is
 * imported.
 */
package editor.media;

import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.base.Clip;

import java.util.List;

import app.log.LogDispatcher;
import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.mode.PipModeUtils;

public final class MediaSelector {
    public static String TAG = "f";

    public MediaSelector() {
    }

    /**
     * @return 唯一实例
     */
    public static MediaSelector getInstance() {
        // Returns the instance created when Holder is first initialised.
        return Holder.getInstance();
    }

    /**
     * 应用选中的资源，from大于0时先处理对应的画中画clip
     */
    public void applySelection(List<MediaResourceInfo> selection, int from, boolean isAll) {
        LogDispatcher.debug(TAG, "selectedPipId==" + from);
        if (from <= 0) {
            // 直接应用资源
            MediaImporter.getDefault().setResources(selection);
            MediaImporter.getDefault().importResources(true, PipModeUtils.MODE_PIP);
        } else {// 从画中画进入
            EditorManager editManager = EditorManager.getEditManager();

            if (editManager != null && editManager.currentDataSource() != null) {
                Clip currentClip = editManager.currentDataSource().getClipBy(from);
                if (currentClip == null) {
                    return;
                }
                // 类型为9或16的clip先移除
                if (currentClip.type == 9 || currentClip.type == 16) {
                    editManager.removeClip(currentClip);
                }
                MediaImporter.getDefault().setResources(selection);
                MediaImporter.getDefault().importResources(true, PipModeUtils.MODE_PIP);
            }
        }
    }

    /**
     * INSTANCE is built when the JVM initialises Holder, which happens once, on first use.
     */
    public static class Holder {
        public static final MediaSelector INSTANCE = new MediaSelector();

        public static MediaSelector getInstance() {
            return INSTANCE;
        }
    }


}
