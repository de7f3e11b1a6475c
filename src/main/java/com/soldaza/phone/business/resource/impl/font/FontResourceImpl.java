package com.soldaza.phone.business.resource.impl.font;

import com.calnonex.component.base.component.res.LocalResource;
import com.cydalin.common.gson.GsonHelper;
import com.soldaza.phone.business.resource.impl.common.CommonResource;
import com.soldaza.phone.business.resource.impl.common.CommonResourceGroup;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.marker.ResourceContext;
import app.model.resource.ResourceGroup2;
import app.resource4.ResourceBase;
import app.resource4.ResourceNode;
import factory.BaseResourceFactory;

/**
 * The installed fonts. A font file (ttf/otf/ttc) is copied into its own folder with a cfg.json
 * naming it; any other download is unpacked like the other packages.
 */
public class FontResourceImpl extends BaseResourceFactory<CommonResourceGroup<CommonResource>> implements ResourceGroup2 {

    private volatile boolean loaded;

    @Override
    public String getCategoryName() {
        return "fonts";
    }

    @Override
    public CommonResourceGroup<CommonResource> createResourceGroup(ResourceContext context) {
        try {
            return new CommonResourceGroup<>(context);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean extract(File file, File targetDir, ResourceNode node) throws com.soldaza.phone.business.resource.impl.database.DatabaseInstallException {
        String name = file.getName().toLowerCase();
        if (!(name.endsWith(".ttf") || name.endsWith(".otf") || name.endsWith(".ttc"))) {
            return super.extract(file, targetDir, node);
        }
        try {
            targetDir.mkdirs();
            Files.copy(file.toPath(), new File(targetDir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            ResourceConfig.Item item = new ResourceConfig.Item();
            item.setId(node.getId());
            item.setPath(file.getName());
            item.setVersion(node.getVersion());
            ArrayList<ResourceConfig.Item> items = new ArrayList<>();
            items.add(item);
            ResourceConfig config = new ResourceConfig();
            config.setItems(items);
            Files.write(new File(targetDir, "cfg.json").toPath(), GsonHelper.toJson(config).getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The font file of the installed font with this id or only key. */
    @Override
    public LocalResource getResource(String key) {
        CommonResourceGroup<CommonResource> group = getGroup(key);
        if (group == null || group.getConfigItems() == null || group.getConfigItems().isEmpty()) return null;
        String path = group.getPath() + File.separator + group.getConfigItems().get(0).getPath();
        return () -> path;
    }

    /** Installs a font file; into the font folder when no target is given. */
    @Override
    public ResourceBase addLocalResource(File file, File targetDir, ResourceNode node) {
        File dir = targetDir != null ? targetDir : new File(getRootDir(), getDirName() + File.separator + node.getId());
        return installResource(file, dir, node);
    }

    @Override
    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public boolean isLoaded() {
        return loaded;
    }
}
