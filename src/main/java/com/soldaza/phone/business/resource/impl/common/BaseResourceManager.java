package com.soldaza.phone.business.resource.impl.common;

import android.content.Context;

import com.soldaza.phone.business.database.AppDatabase;

import app.marker.ResourceContext;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import app.ui.base2.AppContext;
import data.resource.ResourceGroupConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Either an installed package read from its record (context constructor; the record gets its
 * purchase id first), or the keeper of the installed packages of one type (getPid()), read from
 * the group-config table and cached by id.
 */
public abstract class BaseResourceManager<T> extends CommonResourceList<T> {

    private final Map<String, T> cache = new LinkedHashMap<>();
    private boolean loaded;

    public BaseResourceManager(ResourceContext context) throws Exception {
        super(context);
    }

    protected BaseResourceManager() {
        super();
    }

    @Override
    public void onPrepare(ResourceContext context) {
        attachPurchaseId(context);
    }

    public void attachPurchaseId(ResourceContext context) {
    }

    @Override
    public T createResource(String id, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception {
        return null;
    }

    /** The resource type kept by this manager. */
    public int getPid() {
        return getType();
    }

    public List<? extends ResourceContext> getResourceContexts() {
        Context context = AppContext.getInstance().getContext();
        List<ResourceGroupConfig> configs = AppDatabase.getInstance(context).getGroupConfigDao().getConfigsByType(getPid());
        return configs == null ? new ArrayList<>() : new ArrayList<>(configs);
    }

    /** Builds the resource of a stored record; null when it can not be read. */
    public T toResource(ResourceContext context) {
        return null;
    }

    public synchronized T findById(String id) {
        if (!loaded) {
            for (ResourceContext context : getResourceContexts()) {
                if (cache.containsKey(context.getId())) continue;
                T resource = toResource(context);
                if (resource != null) cache.put(context.getId(), resource);
            }
            loaded = true;
        }
        return cache.get(id);
    }

    public synchronized void cacheResource(T resource, boolean replace) {
        if (!(resource instanceof ResourceBase)) return;
        String id = ((ResourceBase) resource).getId();
        if (replace || !cache.containsKey(id)) cache.put(id, resource);
    }

    /** Installs a downloaded resource; null when nothing was installed. */
    public T install(File source, File poster, ResourceNode res) {
        return null;
    }
}
