package app.watermark;

import app.resource4.ResourceBase;
import app.template4.TemplateGroup;

/**
 * The catalog of installed templates (and the preset watermark templates).
 */
public interface WatermarkModule extends app.resource4.ResourceCatalog {

    TemplateGroup getGroup(String id);

    TemplateGroup getTemplateGroup(String id);

    ResourceBase findById(String id);
}
