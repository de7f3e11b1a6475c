/*
 * Reads an installed resource package from its stored record and holds its resources. The
 * constructor runs onPrepare, then load, then onInstalled, all before any subclass constructor
 * body runs, so subclass fields are not yet set when createResource is called. load parses
 * cfg.json from the record's path with Gson, builds a ResourceLanguageDelegate over the same
 * folder, and asks createResource for each item, keeping non-null results in config order. Most
 * other getters forward to the ResourceContext or look into the items list, and display names pass
 * through the language delegate.
 */
package com.soldaza.phone.business.resource.impl.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.marker.ResourceContext;
import app.resource4.ResourceBase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An installed resource package, built from its stored record: reads path/cfg.json, names
 * through path/cfg_lang.json, and makes one resource per config item with createResource. An
 * item whose resource fails to build is left out.
 */
public abstract class BaseResourceGroup<T> implements ResourceBase {

    /**
     * Looked up directly inside getPath(); the language list is a separate file read by
     * ResourceLanguageDelegate.
     */
    public static final String CONFIG_FILE = "cfg.json";

    protected final ResourceContext context;
    /**
     * config and languageDelegate are set only by load, so they stay null in a group built without
     * a record, which is why the name getters check them for null.
     */
    protected ResourceConfig config;
    protected ResourceLanguageDelegate languageDelegate;
    /**
     * Filled only by load, by appending; callers only ever get it through an unmodifiable view.
     */
    protected final List<T> items = new ArrayList<>();

    /** A group with no record of its own, such as a catalog of records. */
    protected BaseResourceGroup() {
        // Without a record nothing is loaded, so items stays empty and config stays null; every
        // getter that reads context dereferences this null field.
        this.context = null;
    }

    public BaseResourceGroup(ResourceContext context) throws Exception {
        // A null record is rejected before any hook runs, so onPrepare, load and onInstalled can
        // rely on context being set.
        if (context == null) throw new Exception("No resource context!");
        this.context = context;
        // onPrepare runs first so that any change it makes to the record is seen by load, and
        // onInstalled runs after the items are built.
        onPrepare(context);
        load();
        onInstalled(context);
    }

    protected void load() throws Exception {
        // Example: a record whose path is /x/pack reads /x/pack/cfg.json; a missing file, or one
        // that Gson parses to null such as an empty file, fails the whole construction.
        File file = new File(getPath(), CONFIG_FILE);
        if (!file.isFile()) throw new Exception("There is no " + CONFIG_FILE + " in " + getPath());
        config = new Gson().fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), ResourceConfig.class);
        if (config == null) throw new Exception("Bad " + CONFIG_FILE + " in " + getPath());
        // The delegate reads the same folder and falls back to an empty map, in which case names
        // come back as their raw keys.
        languageDelegate = new ResourceLanguageDelegate(getPath());
        // A config without an items array gives a package with no resources rather than an error.
        if (config.getItems() == null) return;
        for (ResourceConfig.Item item : config.getItems()) {
            try {
                // The item's own id is passed as id; an exception or a null result drops only that
                // item, so items can be shorter than the config list and indexes into the two need
                // not line up.
                T resource = createResource(item.getId(), item, languageDelegate);
                if (resource != null) items.add(resource);
            } catch (Exception ignored) {
                // a broken item leaves the rest of the package usable
            }
        }
    }

    /** Called before the package is read. */
    public void onPrepare(ResourceContext context) {
    }

    /** Called once the package is read. */
    public void onInstalled(ResourceContext context) {
    }

    /**
     * Called from load during construction, once per config item; returning null skips the item.
     */
    public abstract T createResource(String id, ResourceConfig.Item item, ResourceLanguageDelegate languageDelegate) throws Exception;

    public ResourceContext getResourceBase() {
        return context;
    }

    public List<ResourceConfig.Item> getConfigItems() {
        return config == null ? null : config.getItems();
    }

    /**
     * Read-only view over the live list, so callers can not add or remove resources.
     */
    public List<T> getChildren() {
        return Collections.unmodifiableList(items);
    }

    public List<T> getItems() {
        return getChildren();
    }

    public T getItemAt(int index) {
        // Out-of-range indexes, negative ones included, give null instead of throwing; for example
        // index 3 on a two-item package returns null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public int getItemCount() {
        return items.size();
    }

    /** The item whose only-key is the given id, or null. */
    public T getItemById(String id) {
        // A package whose config had no items list answers null before the resources are looked
        // at.
        List<ResourceConfig.Item> configs = getConfigItems();
        if (configs == null) return null;
        for (T resource : items) {
            // Only BaseResource instances can match, and the match is on the item's only key, not
            // its id; TextUtils.equals treats two nulls as equal, so a null id finds an item with
            // no only key.
            if (resource instanceof BaseResource && TextUtils.equals(((BaseResource) resource).getOnlyKey(), id)) {
                return resource;
            }
        }
        return null;
    }

    public String getGroupName() {
        // replaceName wins over name when set; for example name "k1" with replaceName "k2" gives
        // the text for "k2", and with no delegate the key itself.
        String key = config == null ? null : (config.getReplaceName() != null ? config.getReplaceName() : config.getName());
        return languageDelegate == null ? key : languageDelegate.getText(key);
    }

    public String getName() {
        return getGroupName();
    }

    /** The package's description: the text of the config's name key. */
    public String getDescription() {
        String key = config == null ? null : config.getName();
        // Unlike getGroupName this always uses name and ignores replaceName.
        return languageDelegate == null || key == null ? key : languageDelegate.getText(key);
    }

    /** The package's cover: thumbnail.png in its folder. */
    public String getCoverPath() {
        // Built from getPath() and a fixed file name; whether the file exists is not checked.
        return getPath() + "/thumbnail.png";
    }

    public String getGroupId() {
        return context.getGroupId();
    }

    public String getGroupKey() {
        return context.getSlug();
    }

    public String getOnlyKey() {
        return context.getSlug();
    }

    public String getSlug() {
        return context.getSlug();
    }

    public String getPackageSlug() {
        return context.getSlug();
    }

    public String getMarketJson() {
        return context.getMarketJson();
    }

    public String getExtraJson() {
        return context.getExtraJson();
    }

    /** The category of the market bean stored with the package. */
    public String getCategoryId() {
        MarketCommonBean bean = marketBean();
        return bean == null ? null : bean.getCategoryId();
    }

    public String getPicture() {
        MarketCommonBean bean = marketBean();
        return bean == null ? null : bean.getPicture();
    }

    public String getIconPath() {
        // Forwards to the record's cover URL, not to getCoverPath.
        return getCoverUrl();
    }

    public MarketCommonBean getMarketBean() {
        return marketBean();
    }

    private MarketCommonBean marketBean() {
        // The market JSON is parsed again on every call; empty JSON, or JSON that Gson rejects
        // with a runtime exception, gives null.
        String json = context.getMarketJson();
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, MarketCommonBean.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getId() {
        return context.getId();
    }

    public int getSource() {
        return context.getSource();
    }

    public int getLevel() {
        return context.getLevel();
    }

    public String getVersion() {
        return context.getVersion();
    }

    public int getType() {
        return context.getType();
    }

    public String getFilePath() {
        return context.getFilePath();
    }

    public String getPath() {
        return context.getPath();
    }

    public String getFolderPath() {
        return context.getFolderPath();
    }

    public String getCoverUrl() {
        return context.getCoverUrl();
    }

    public long getCreateTime() {
        return context.getCreateTime();
    }

    public void setLocalPath(String path) {
        context.setLocalPath(path);
    }

    public List<T> getResources() {
        return getChildren();
    }

    public T findResourceById(String id) {
        return getItemById(id);
    }

    public T getResourceAt(int index) {
        return getItemAt(index);
    }

    public List<T> getVisibleResources(boolean recursive) {
        // recursive is ignored; the result is the same view as getChildren.
        return getChildren();
    }

    public int getResourceCount() {
        return getItemCount();
    }

    /** A package installs nothing itself; its catalog does. */
    public ResourceBase installResource(File filePath, File targetDir, app.resource4.ResourceNode node) {
        return null;
    }
}
