/*
 * Catalog of template groups that narrows the inherited resource list to TemplateGroup and adds
 * lookup of a single group by id.
 */
package app.template4;

import java.util.List;

import app.resource4.GroupResourceFactory;
import app.resource4.CloudResourceSource;
import app.resource4.ResourceCatalog;

/**
 * 模板资源分类接口
 */
public interface TemplateCategory extends ResourceCatalog, GroupResourceFactory, CloudResourceSource {

    @Override
    List<? extends TemplateGroup> getResources();

    TemplateGroup findResourceById(String id);

}
