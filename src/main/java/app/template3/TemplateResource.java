/*
 * Builds a template resource from its unpacked data directory, which must exist and hold at least
 * one entry, or else the constructor throws. An ordinary template records only the first
 * subdirectory found. The preset id internal_template_preset also picks up a video file and an
 * info JSON, which is parsed into template details. The getters return these values as found, or
 * null when they are absent.
 */
package app.template3;

import android.text.TextUtils;

import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.resource.impl.common.BaseResource;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.google.gson.Gson;

import java.io.File;

import app.template4.TemplateItem;
import app.core.FileUtils;

/**
 * @Desc 模板信息
 */
public final class TemplateResource extends BaseResource implements TemplateItem {

    public String folderPath, videoPath;

    public MarkCloudDetailBean.TemplateBean.TemplateInfoBean templateInfo;

    public TemplateResource(String id, int level, String path, ResourceConfig.Item item,
                            ResourceLanguageDelegate languageDelegate) throws Exception {
        super(id, level, path, item, languageDelegate);
        File dir = new File(getPath());
        if (!dir.exists() || !dir.isDirectory()) {
            throw new Exception("Data is not a directory!");
        }
        File[] files = dir.listFiles();
        if (null == files || files.length <= 0) {
            throw new Exception("Data directory is empty!");
        }
        String info_str;
        boolean isPreset = TextUtils.equals(id, "internal_template_preset");
        for (File file : files) {
            if (file.isDirectory()) {
                this.folderPath = file.getPath();
                // For the preset every entry is visited, so with several subdirectories the last
                // one listed wins, and listing order is not guaranteed. Example: entries a.mp4,
                // info.json and tpl/ give videoPath a.mp4, the parsed info, and folderPath tpl.
                if (!isPreset)
                    return;
            } else if (isPreset) {
                // Matches any name ending in mp4, even one without a dot.
                if (file.getName().endsWith("mp4")) {
                    this.videoPath = file.getPath();
                } else if (file.getName().endsWith("info.json")) {
                    try {
                        info_str = FileUtils.readText(file);
                        this.templateInfo = new Gson().fromJson(info_str, MarkCloudDetailBean.TemplateBean.TemplateInfoBean.class);
                    } catch (Exception e) {
                        // A read or parse failure is printed and templateInfo stays null;
                        // construction still succeeds.
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    @Override
    public String getVideoPath() {
        return videoPath;
    }


    @Override
    public String getTemplateFolderPath() {
        return folderPath;
    }

    @Override
    public MarkCloudDetailBean.TemplateBean.TemplateInfoBean getTemplateInfo() {
        return templateInfo;
    }
}
