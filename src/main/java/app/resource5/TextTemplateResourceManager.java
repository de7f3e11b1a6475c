/*
 * Factory for the text template category: it supplies a fixed category name, config file path and
 * cache version, and creates the resource group for a context.
 */
package app.resource5;

import android.util.Log;

import app.log.LogDispatcher;
import app.marker.ResourceContext;
import factory.BaseResourceFactory;
import effect.model.ResourceManager;

/**
 * describe：文本模板资源管理器
 */
public final class TextTemplateResourceManager extends BaseResourceFactory<TextTemplateResourceGroup> implements ResourceManager {

    @Override
    public TextTemplateResourceGroup createResourceGroup(ResourceContext context) {
        try {
            return new TextTemplateResourceGroup(context);
        } catch (Exception e) {
            LogDispatcher.warn("1718test", "createResourceGroup: err == " + Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    public String getCategoryName() {
        return "textTemplate";
    }

    @Override
    public String getConfigPath() {
        return "resources/texttemplates/resources.json";
    }

    @Override
    public int getCacheVersion() {
        return 14;
    }
}
