package com.soldaza.phone.ui.edit;

import android.text.TextUtils;

import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.soldaza.phone.business.resource.template.TemplateConfig;

/**
 * The timeline-editable template that the open project came from: its config (one ResConfig per
 * material), its own clips, name, thumbnail and group. Empty until a template is held.
 */
public class TimelineEditableTemplateResourceManger {

    public static final TimelineEditableTemplateResourceManger INSTANCE = new TimelineEditableTemplateResourceManger();

    private TemplateConfig template;
    private NonLinearEditingDataSource dataSource;
    private String templateName;
    private String templateThumbnail;
    private String groupSlug;

    private TimelineEditableTemplateResourceManger() {
    }

    public TemplateConfig getTemplate() {
        return template;
    }

    public TemplateConfig getTemplateResource() {
        return template;
    }

    public NonLinearEditingDataSource getDataSource() {
        return dataSource;
    }

    public String getTemplateName() {
        return templateName;
    }

    public String getTemplateThumbnail() {
        return templateThumbnail;
    }

    public String getThumbnail() {
        return templateThumbnail;
    }

    public String getGroupSlug() {
        return groupSlug;
    }

    /** The config of the material at this path in the template, or null. */
    public TemplateConfig.ResConfig getResConfig(String path) {
        if (template == null || template.getResources() == null || TextUtils.isEmpty(path)) {
            return null;
        }
        for (TemplateConfig.ResConfig res : template.getResources()) {
            if (TextUtils.equals(path, res.getPath())) {
                return res;
            }
        }
        return null;
    }

    /** The first config of the template that belongs to this market group, or null. */
    public TemplateConfig.ResConfig getGroupResConfig(String groupSlug) {
        if (template == null || template.getResources() == null) {
            return null;
        }
        for (TemplateConfig.ResConfig res : template.getResources()) {
            if (TextUtils.equals(groupSlug, res.getGroupSlug())) {
                return res;
            }
        }
        return null;
    }

    /** The template's id: the market group it was published under. */
    public String getTemplateId() {
        return groupSlug;
    }

    public String getProjectId() {
        return getTemplateId();
    }

    public String getDefaultThumbnail() {
        return templateThumbnail;
    }

    public String getTemplateCover() {
        return templateThumbnail;
    }

    public TemplateConfig.ResConfig findConfig(String path) {
        return getResConfig(path);
    }

    public TemplateConfig.ResConfig findResConfig(String path) {
        return getResConfig(path);
    }
}
