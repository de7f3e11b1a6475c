/*
 * Builds an effect item from an installed resource folder. The constructor checks that the
 * folder's Data subfolder exists, is a directory and is not empty, and throws otherwise. It
 * records the first .mp4 file in Data as the effect's video and classifies the effect from what
 * Data holds. getResourcePath then gives the video for a video-only effect and the Data folder for
 * the others.
 */
package effect.resource;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import utils.PreferenceUtils;
import app.effect.EffectItem;

import com.soldaza.phone.business.resource.impl.common.CommonResourceItem;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;

import java.io.File;

public final class EffectResource extends CommonResourceItem implements EffectItem {

    public int effectType;
    public File dataFile;

    public EffectResource(@NonNull String groupId, int level, @NonNull String groupPath,
                          @NonNull ResourceConfig.Item cfg, @NonNull ResourceLanguageDelegate languageDelegate) throws Exception {
        super(groupId, level, groupPath, cfg, languageDelegate);
        String file = getPath() + "/Data";
        File dataFile = new File(file);
        if (dataFile.exists() && dataFile.isDirectory()) {
            File[] children = dataFile.listFiles();
            // listFiles returns null on an I/O error, and that is treated the same as an empty
            // folder.
            if (children == null || children.length <= 0)
                throw new Exception("Data directory is empty!");

            // The test runs against the whole path, so any path containing SquareBlur is saved
            // under that preference key.
            if (file.contains("SquareBlur"))
                PreferenceUtils.putString("blur_effect_path", file);

            this.dataFile = null;
            // Takes the first match in listing order, which the file system decides; with several
            // videos, any one of them may be chosen.
            for (File child : children) {
                if (child.getName().toLowerCase().endsWith(".mp4")) {
                    this.dataFile = child;
                    break;
                }
            }

            // 判断特效类型
            detectEffectType(file);
        } else {
            throw new Exception("Data is not a directory!");
        }
    }

    @Override
    public int getEffectType() {
        return effectType;
    }

    @NonNull
    @Override
    public String getResourcePath() {
        return 2 == effectType ? getVideoPath() : (getPath() + "/Data");
    }

    @Nullable
    public final String getVideoPath() {
        return dataFile == null ? null : dataFile.getAbsolutePath();
    }

    /**
     * 根据目录内容判断特效类型
     * 1 无视频
     * 2 仅有视频
     * 3 同时有视频和 data.xml
     *
     * @param folder 特效目录
     */
    public final void detectEffectType(String folder) {
        File dataFolder = new File(folder);
        File[] files = dataFolder.listFiles();
        boolean hasVideo = false;
        boolean hasDataXml = false;
        if (files != null) {
            for (File file : files) {
                // data.xml matches by substring and is case-sensitive; video matches a ".mp4"
                // suffix ignoring case, the same rule used to pick dataFile.
                if (file.getName().contains("data.xml"))
                    hasDataXml = true;
                if (file.getName().toLowerCase().endsWith(".mp4"))
                    hasVideo = true;
            }
        }
        // Example: clip.MP4 plus data.xml gives 3; clip.mp4 alone gives 2, and getResourcePath
        // then returns its absolute path; data.xml alone, or no files, gives 1.
        if (hasVideo && hasDataXml) {
            effectType = 3;
        } else if (hasVideo) {
            effectType = 2;
        } else {
            effectType = 1;
        }
    }

}
