/*
 * A sticker resource whose playable media is an mp4 file found in its Data subdirectory. The
 * constructor picks that file while the resource is built. getMediaPath then reports its path, or
 * null when none was picked.
 */
package app.sticker5;

import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import config.DebugConfig;
import app.media.tree.MediaItem;

import java.io.File;

public final class StickerResource extends CommonResource implements MediaItem {
    public File videoFile;

    public StickerResource(
            String id, int level, String rootPath, ResourceConfig.Item jsonItem,
            ResourceLanguageDelegate delegate
    ) throws Exception {

        super(id, level, rootPath, jsonItem, delegate);

        // Data is resolved under the resource path that the superclass constructor set up.
        File data = new File(getPath() + "/Data");
        if (data.exists() && data.isDirectory()) {
            // listFiles gives no fixed order, so if Data holds several mp4 files, any one of them
            // may be picked.
            File[] files = data.listFiles();
            if (files != null && files.length > 0) {
                File video = null;
                for (File file : files) {
                    // The extension check ignores case, so "clip.MP4" also matches.
                    if (file.getName().toLowerCase().endsWith(".mp4")) {
                        video = file;
                        break;
                    }
                }
                if (video == null) {
                    // A non-empty Data directory without an mp4 fails in every build.
                    throw new Exception("There is no mp4 file here in data directory!");
                } else {
                    videoFile = video;
                }
            } else {
                // An empty or missing Data directory fails only in debug builds. Otherwise
                // videoFile stays null.
                if (DebugConfig.isDebug()) {
                    throw new Exception("Data directory is empty!请检查资源包文件是否合法。");
                }
            }
        } else {
            if (DebugConfig.isDebug()) {
                throw new Exception("Data is not a directory!请检查资源包文件是否合法。");
            }
        }
    }

    @Override
    public String getMediaPath() {
        // Null when construction found no video, which happens only outside debug builds.
        return videoFile != null ? videoFile.getPath() : null;
    }
}
