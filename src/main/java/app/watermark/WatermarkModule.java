package app.watermark;

import app.resource4.ResourceBase;
import app.template4.TemplateGroup;

/**
 * The catalog of installed templates (and the preset watermark templates).
 */
public interface WatermarkModule {

    TemplateGroup getGroup(String id);

    TemplateGroup getTemplateGroup(String id);

    ResourceBase findById(String id);
}
