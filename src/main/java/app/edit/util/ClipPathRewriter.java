/*
 * Rewrites clip paths for ProjectSerializationUtil by swapping one path prefix for another.
 * transform keeps a path unless the file is gone, a new prefix is set and the path starts with the
 * old prefix. create sets both prefixes directly. fromTemplate uses the named templates folder as
 * the old prefix and, as the new prefix, the target path of the first item in the named watermark
 * group, leaving it unset if that group or item is missing.
 */
package app.edit.util;

import android.text.TextUtils;

import app.resource3.ResourceManager;

import app.config.StoragePaths;

import app.resource4.GroupResourceEntry;

import app.template4.TemplateGroup;
import app.template3.TemplateResource;

import com.cydalin.mid.project.ProjectSerializationUtil;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.File;
import java.util.List;

import app.core.FileUtils;

public class ClipPathRewriter implements ProjectSerializationUtil.ClipPathTransformer {

    public String oldPrefix;

    public String newPrefix;

    public static ClipPathRewriter create(String oldPrefix, String newPrefix) {
        ClipPathRewriter rewriter = new ClipPathRewriter();
        rewriter.setOldPrefix(oldPrefix);
        rewriter.setNewPrefix(newPrefix);

        return rewriter;
    }

    public static ClipPathRewriter fromTemplate(String template, String appraise) {
        ClipPathRewriter rewriter = new ClipPathRewriter();
        rewriter.setOldPrefix(StoragePaths.getResourcesDir() + File.separator + "templates" + File.separator + template);
        TemplateGroup group = ResourceManager.getInstance().getWatermarkModule().getGroup(appraise);
        if (group != null) {
            List<TemplateResource> items = (List<TemplateResource>) group.getChildren();
            if (!CollectionUtils.isEmpty(items)) {
                TemplateResource item = items.get(0);
                if (item != null) {
                    rewriter.setNewPrefix(((GroupResourceEntry) item).getTargetPath());
                }
            }
        }
        return rewriter;
    }


    @Override
    public String transform(String aClipPath) {
        if (aClipPath == null) {
            return aClipPath;
        }

        // Paths that still exist are kept as they are, and an empty newPrefix turns rewriting off.
        boolean replaceable = !FileUtils.exists(aClipPath) && !TextUtils.isEmpty(newPrefix);
        replaceable = replaceable && aClipPath.startsWith(oldPrefix);
        if (replaceable) {
            // String.replace swaps every occurrence of oldPrefix, not just the leading one.
            return aClipPath.replace(oldPrefix, newPrefix);
        }

        return aClipPath;
    }

    public void setOldPrefix(String oldPrefix) {
        this.oldPrefix = oldPrefix;
    }

    public void setNewPrefix(String newPrefix) {
        this.newPrefix = newPrefix;
    }
}
