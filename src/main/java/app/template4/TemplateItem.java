/*
 * One template resource with its info bean, id, thumbnail and video path. Its preview URL is
 * simply the video path.
 */
package app.template4;

import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;

import app.resource4.GroupResourceEntry;

/**
 * 一个模板子项资源
 */
public interface TemplateItem extends GroupResourceEntry {

    MarkCloudDetailBean.TemplateBean.TemplateInfoBean getTemplateInfo();

    String getTemplateId();

    String getThumbnail();

    String getVideoPath();

    /** A template is previewed by its video. */
    default String getPreviewUrl() {
        return getVideoPath();
    }
}
