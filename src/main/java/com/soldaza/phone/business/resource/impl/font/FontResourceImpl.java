/*
 * Manages installed fonts as one package per font. extract handles bare font files itself: it
 * copies the file into the target folder and writes a one-item cfg.json, so the folder later loads
 * through FontGroup like any unpacked package. Other downloads go to the parent's extract. Each
 * FontGroup is a CommonResourceGroup whose only item is the font file, and getResource hands out
 * that group.
 */
package com.soldaza.phone.business.resource.impl.font;

import com.calnonex.component.base.component.res.LocalResource;
import com.cydalin.common.gson.GsonHelper;
import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.ui.edit.text.font.TextFontLocalInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.config.StoragePaths;
import app.marker.ResourceContext;
import app.model.resource.ResourceGroup2;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import factory.BaseResourceFactory;

/**
 * The installed fonts. A font file (ttf/otf/ttc) is copied into its own folder with a cfg.json
 * naming it; any other download is unpacked like the other packages.
 */
public class FontResourceImpl extends BaseResourceFactory<FontResourceImpl.FontGroup> implements ResourceGroup2 {

    /**
     * volatile so a flag set on one thread is seen by readers on other threads without locking.
     */
    private volatile boolean loaded;

    @Override
    public String getCategoryName() {
        return "fonts";
    }

    @Override
    public FontGroup createResourceGroup(ResourceContext context) {
        // A package that fails to load, such as a folder without cfg.json, is reported as null
        // instead of throwing.
        try {
            return new FontGroup(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean extract(File file, File targetDir, ResourceNode node) throws com.soldaza.phone.business.resource.impl.database.DatabaseInstallException {
        // The extension check is case-insensitive, so Font.TTF counts as a font, while a name such
        // as pack.zip goes to the parent.
        String name = file.getName().toLowerCase();
        if (!(name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"))) {
            return super.extract(file, targetDir, node);
        }
        try {
            // The result of mkdirs is not checked; if the folder can not be made, the copy throws
            // and extract returns false.
            targetDir.mkdirs();
            Files.copy(file.toPath(), new File(targetDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            ResourceConfig.Item item = new ResourceConfig.Item();
            item.setId(node.getId());
            item.setPath(file.getName());
            item.setTitle(file.getName());
            item.setVersion(node.getVersion());
            ArrayList<ResourceConfig.Item> items = new ArrayList<>();
            items.add(item);
            ResourceConfig config = new ResourceConfig();
            config.setItems(items);
            // Written under the file name BaseResourceGroup.load reads; no language files are
            // written, so the shown name falls back to the title, the raw file name.
            Files.write(new File(targetDir, "cfg.json").toPath(), GsonHelper.toJson(config).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            // Any failure in the copy or write returns false instead of throwing; whatever was
            // already written stays in the folder.
            return false;
        }
    }

    /** The installed font with this id or only key; its path is the font's folder. */
    @Override
    public LocalResource getResource(String key) {
        return getGroup(key);
    }

    /** Installs a font file; when no target is given, into the fonts folder under its only key, where the player loads it. */
    @Override
    public ResourceBase addLocalResource(File file, File targetDir, ResourceNode node) {
        File dir = targetDir != null ? targetDir : new File(StoragePaths.getFontsDir(), TextFontLocalInfo.getOnlyKeyFromName(file.getName()));
        return installResource(file, dir, node);
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** An installed font: one package whose item is the font file. */
    public static class FontGroup extends CommonResourceGroup<CommonResource> implements model.resource.ResourceHolder, LocalResource {

        public FontGroup(ResourceContext context) throws Exception {
            super(context);
        }

        @Override
        public CommonResource createLocalItem(String packagePath, ResourceConfig.Item item, com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate delegate) throws Exception {
            // Unlike captions, the group key passed is the package path and the root is getPath();
            // through createItem, packagePath equals getPath().
            return new CommonResource(packagePath, getLevel(), getPath(), item, delegate);
        }

        @Override
        public CommonResource getResource() {
            // Only the first item counts, so a package whose single item failed to build gives
            // null.
            return getItemCount() > 0 ? getItemAt(0) : null;
        }

        @Override
        public String getKey() {
            // getOnlyKey forwards to the record's slug.
            return getOnlyKey();
        }
    }
}
