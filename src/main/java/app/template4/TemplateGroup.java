/*
 * Template group that narrows the inherited child lookups to TemplateItem and adds an item list
 * and a string key.
 */
package app.template4;

import java.util.List;

import app.resource4.ResourceGroup2;

public interface TemplateGroup extends ResourceGroup2 {
    @Override
    List<? extends TemplateItem> getChildren();

    //根据id查找模板子项
    @Override
    TemplateItem getItemById(String id);

    //根据位置索引查找模板子项
    @Override
    TemplateItem getItemAt(int index);

    List<? extends TemplateItem> getItems();

    String getOnlyKey();
}
