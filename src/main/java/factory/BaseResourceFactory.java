package factory;

import android.content.Context;
import android.text.TextUtils;

import com.hzy.lib7z.UnzipCallback;
import com.hzy.lib7z.Z7Extractor;
import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;

import app.marker.ResourceContext;
import app.resource4.ResourceBase;
import app.resource4.ResourceCatalog;
import app.resource4.ResourceNode;
import app.ui.base2.AppContext;
import data.resource.ResourceGroupConfig;
import data.resource.ResourceGroupConfigDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The installed resource packages of one type (getTypeId()): their records are rows of the
 * group-config table, and each record is read into a package with createLoader. A downloaded
 * package is unpacked (zip, else 7z) into its directory, gets its cfg.json from the market data
 * where a subclass writes one, and is recorded.
 *
 * Subclasses name these steps in several ways; each name falls through to the next, so overriding
 * any one of them takes effect.
 */
public abstract class BaseResourceFactory<G extends ResourceBase> implements ResourceCatalog, app.resource.local.ResourceModule,
        app.resource4.GroupResourceFactory {

    private List<G> groups;

    // --- the type -------------------------------------------------------------------------

    public int getTypeId() {
        return getResourceType();
    }

    public int getResourceType() {
        return getSortOrder();
    }

    /**
     * The number that some catalogs give under a version's name is their type's (filters 1, text
     * templates 14, GX camera filters 26, beside 25 of the GX stickers); no catalog version is read.
     */
    public int getVersion() {
        return getResourceVersion();
    }

    public int getResourceVersion() {
        return getCacheVersion();
    }

    public int getCacheVersion() {
        return 0;
    }

    /** The folder under which this type's packages are unpacked. */
    public String getRootDir() {
        return app.config.StoragePaths.getResourcesDir();
    }

    public String getDirName() {
        return getTypeName();
    }

    public int getSortOrder() {
        return getVersion();
    }

    public String getTypeName() {
        return getResourceName();
    }

    public String getResourceName() {
        return getResourceDirName();
    }

    public String getResourceDirName() {
        return getGroupName();
    }

    public String getGroupName() {
        return getCategoryName();
    }

    public String getCategoryName() {
        return String.valueOf(getTypeId());
    }

    /** The asset path of the list of packages shipped with the app. */
    public String getConfigPath() {
        return getResourceConfigPath();
    }

    public String getResourceConfigPath() {
        return getResourceListPath();
    }

    public String getResourceListPath() {
        return getResourceJsonPath();
    }

    public String getResourceJsonPath() {
        return "resources/" + getTypeName() + "/resources.json";
    }

    // --- reading packages -----------------------------------------------------------------

    public G createLoader(ResourceContext context) {
        return createManager(context);
    }

    public G createManager(ResourceContext context) {
        return createResource(context);
    }

    public G createResource(ResourceContext context) {
        return createGroup(context);
    }

    public G createGroup(ResourceContext context) {
        return createResourceGroup(context);
    }

    public G createResourceGroup(ResourceContext context) {
        return null;
    }

    protected ResourceGroupConfigDao dao() {
        Context context = AppContext.getInstance().getContext();
        return AppDatabase.getInstance(context).getGroupConfigDao();
    }

    /** The stored records of this type. */
    public synchronized List<? extends ResourceContext> getResourceList() {
        return getResources2();
    }

    public synchronized List<? extends ResourceContext> getResources2() {
        List<ResourceGroupConfig> configs = dao().getConfigsByType(getTypeId());
        return configs == null ? new ArrayList<>() : new ArrayList<>(configs);
    }

    public synchronized List<? extends ResourceContext> getResourceContexts() {
        return getResourceList();
    }

    public List<G> loadResources() {
        List<G> result = new ArrayList<>();
        for (ResourceContext context : getResourceList()) {
            G group = createLoader(context);
            if (group != null) result.add(group);
        }
        return result;
    }

    private synchronized List<G> groups() {
        if (groups == null) {
            List<G> loaded = loadResources();
            groups = loaded == null ? new ArrayList<>() : loaded;
        }
        return groups;
    }

    /** Forgets the packages read so far; the next call reads the records again. */
    public synchronized void reload() {
        groups = null;
    }

    public int getGroupCount() {
        return groups().size();
    }

    @SuppressWarnings("unchecked")
    public <T> T getGroupAt(int index) {
        List<G> list = groups();
        return index >= 0 && index < list.size() ? (T) list.get(index) : null;
    }

    public <T> T getGroup(int index) {
        return getGroupAt(index);
    }

    public List<G> getGroups() {
        return new ArrayList<>(groups());
    }

    /** The installed package with this id (or only key), or null. */
    public G getGroup(String id) {
        for (G group : groups()) {
            String groupId = group.getId();
            String slug = group instanceof com.soldaza.phone.business.resource.impl.common.BaseResourceGroup
                    ? ((com.soldaza.phone.business.resource.impl.common.BaseResourceGroup<?>) group).getSlug() : null;
            if (id != null && (id.equals(groupId) || id.equals(slug))) return group;
        }
        return null;
    }

    public G getTemplateGroup(String id) {
        return getGroup(id);
    }

    public ResourceBase findById(String id) {
        return findResourceById(id);
    }

    /** Reads the packages, again when reload is set. */
    public void load(boolean reload) {
        if (reload) reload();
        groups();
    }

    public String getFolderName() {
        return getTypeName();
    }

    public String getParentPath() {
        return null;
    }

    /** The installed packages; raw, so that each kind of catalog sees its own package type. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public List getResources() {
        return new ArrayList<>(groups());
    }

    @Override
    public G findResourceById(String id) {
        for (G base : groups()) {
            if (TextUtils.equals(base.getId(), id)) return base;
        }
        // Most callers (MarketItem, MarketItemDownloader, ResourceItemData...) ask by the only key.
        return getGroup(id);
    }

    @Override
    public G getResourceAt(int index) {
        List<G> resources = groups();
        return index >= 0 && index < resources.size() ? resources.get(index) : null;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List getVisibleResources(boolean recursive) {
        return getResources();
    }

    @Override
    public int getResourceCount() {
        return getResources().size();
    }

    // --- download nodes ---------------------------------------------------------------------

    /** The download node of a market resource of this type (level 1 free, 2 pro). */
    public ResourceNode createResourceNode(String id, int level, String url, String thumbnail, String name, int type,
                                           String data, String user, String sku, String version, String onlyKey) {
        return new Node(this, id, level, 1, version, type, url, thumbnail, name, data, user, onlyKey);
    }

    public ResourceNode createResourceNode(String id, int level, int type, String data, String user, String packageJson,
                                           String version, String onlyKey, String itemOnlyKey, String itemVersion) {
        return new Node(this, id, level, 1, version, type, null, null, packageJson, data, user, onlyKey);
    }

    /** The download node of one item of a market package of this type. */
    public ResourceNode buildItemNode(String id, int level, int type, String data, String user, String packageJson,
                                      String version, String onlyKey, String itemOnlyKey, String itemVersion) {
        return createResourceNode(id, level, type, data, user, packageJson, version, onlyKey, itemOnlyKey, itemVersion);
    }

    /**
     * The download node of a market item installed as one group (MarketItemDownloader): its market
     * data, user, package data, version and only key, in the order that caller passes them.
     */
    @Override
    public ResourceNode createGroupNode(String id, int level, int type, String data, String user, String packageData,
                                        String version, String onlyKey) {
        return new Node(this, id, level, 1, version, type, null, null, null, data, user, onlyKey);
    }

    /** The node of a single file to fetch into localPath (FileResourceFactory). */
    public ResourceNode createFileNode(String id, int level, int type, String version, String path, String url,
                                       String thumbnail, String localPath) {
        return new Node(this, id, level, 1, version, type, url, thumbnail, path, null, null, localPath);
    }

    public ResourceNode createNode(String id, int level, String version, String path, String localPath, int type,
                                   String url, String thumbnail, String filePath, String resourcePath, String config) {
        return new Node(this, id, level, 1, version, type, url, thumbnail, path, config, null, filePath);
    }

    /**
     * A resource to download and install into a catalog. Its file path is the id that the
     * installed package is found by.
     */
    public static class Node implements ResourceNode {
        private final ResourceCatalog catalog;
        private final String id;
        private final int level;
        private final int source;
        private final String version;
        private final int type;
        private final String url;
        private final String thumbnail;
        private final String name;
        private final String data;
        private final String user;
        private final String onlyKey;

        public Node(ResourceCatalog catalog, String id, int level, int source, String version, int type, String url,
                    String thumbnail, String name, String data, String user, String onlyKey) {
            this.catalog = catalog;
            this.id = id;
            this.level = level;
            this.source = source;
            this.version = version;
            this.type = type;
            this.url = url;
            this.thumbnail = thumbnail;
            this.name = name;
            this.data = data;
            this.user = user;
            this.onlyKey = onlyKey;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public int getSource() {
            return source;
        }

        @Override
        public int getLevel() {
            return level;
        }

        @Override
        public String getVersion() {
            return version;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String getFilePath() {
            return id;
        }

        @Override
        public String getDownloadUrl() {
            return url;
        }

        /** The market data, which the catalogs read the bean from. */
        @Override
        public String getUnzipPath() {
            return data;
        }

        @Override
        public String getPreviewUrl() {
            return thumbnail;
        }

        @Override
        public ResourceCatalog getCatalog() {
            return catalog;
        }

        @Override
        public String getDataJson() {
            return data;
        }

        public String getName() {
            return name;
        }

        public String getUser() {
            return user;
        }

        public String getOnlyKey() {
            return onlyKey;
        }
    }

    // --- installing a download ------------------------------------------------------------

    /**
     * Unpacks filePath into targetDir, writes its config, records it and reads it; null when any
     * step fails (the directory is then removed).
     */
    @Override
    public ResourceBase installResource(File filePath, File targetDir, ResourceNode node) {
        try {
            if (!install(filePath, targetDir, node)) {
                deleteDir(targetDir);
                return null;
            }
            unpack(targetDir, node.getId(), node.getDataJson(), null, node.getType());
        } catch (Exception e) {
            deleteDir(targetDir);
            return null;
        }
        ResourceGroupConfigDao dao = dao();
        String slug = node instanceof Node ? ((Node) node).getOnlyKey() : node.getFilePath();
        ResourceGroupConfig installed = installedConfig(dao, slug);
        if (installed != null && !targetDir.getPath().equals(installed.getPath())) {
            // Another item (or an update) of an installed package joins it, as an element joins its
            // group in DatabaseResourceManager.installElement: the row is kept, only its extra updated.
            try {
                join(targetDir, new File(installed.getPath()));
            } catch (Exception e) {
                deleteDir(targetDir);
                return null;
            }
            deleteDir(targetDir);
            dao.updateExtra(node.getDataJson(), slug, getTypeId());
            installed.extra = node.getDataJson();
            reload();
            return createLoader(installed);
        }
        ResourceGroupConfig config = dao.createConfig(getTypeId(), node.getId(), node.getLevel(), targetDir.getPath(),
                node.getSource(), node.getDataJson(), node instanceof Node ? ((Node) node).getUser() : null,
                node.getDataJson(), node.getVersion(), slug);
        if (config == null) {
            deleteDir(targetDir);
            return null;
        }
        G group = createLoader(config);
        if (group == null) {
            dao.deleteConfig(config.getType(), config.getId(), config.getSlug());
            deleteDir(targetDir);
            return null;
        }
        reload();
        return group;
    }

    public boolean install(File file, File targetDir, ResourceNode node) throws DatabaseInstallException {
        return installResource2(file, targetDir, node);
    }

    public boolean installResource2(File file, File targetDir, ResourceNode node) throws DatabaseInstallException {
        return extract(file, targetDir, node);
    }

    public boolean extract(File file, File targetDir, ResourceNode node) throws DatabaseInstallException {
        return extractResource(file, targetDir, node);
    }

    /** Unpacks a zip, or else a 7z archive. */
    public boolean extractResource(File file, File targetDir, ResourceNode node) throws DatabaseInstallException {
        if (unzip(file, targetDir)) return true;
        deleteDir(targetDir);
        final boolean[] done = {false};
        Z7Extractor.getInstance().extractFile(file.getAbsolutePath(), targetDir.getAbsolutePath(), new UnzipCallback() {
            @Override
            public void onSucceed() {
                done[0] = true;
            }
        });
        return done[0];
    }

    /** Writes the package config from the market data; packages that carry one need nothing. */
    public void unpack(File targetDir, String resourceName, String identifierConfig, String marketConfig, int type) throws Exception {
        decompressResource(targetDir, identifierConfig, marketConfig, type);
    }

    public void decompressResource(File targetDir, String identifierConfig, String marketConfig, int type) throws Exception {
        extractAssets(targetDir, null, identifierConfig, marketConfig, type);
    }

    /** The market data comes third, as resource.AssetsInstallableResourceManager reads it. */
    public void extractAssets(File targetDir, String marketId, String identifierConfig, String marketConfig, int type) throws Exception {
    }

    /** The stored record of this type's package with this only key, or null. */
    private ResourceGroupConfig installedConfig(ResourceGroupConfigDao dao, String slug) {
        List<ResourceGroupConfig> configs = slug == null ? null : dao.getConfigsByType(getTypeId());
        if (configs != null) {
            for (ResourceGroupConfig config : configs) {
                if (slug.equals(config.getSlug()) && config.getPath() != null) return config;
            }
        }
        return null;
    }

    /**
     * Moves the unpacked files into the installed package's folder, replacing files of the same
     * name; a json file both hold is joined (its lists by only key), so the package's config names
     * the items of both.
     */
    private static void join(File from, File into) throws Exception {
        File[] children = from.listFiles();
        if (children == null) return;
        into.mkdirs();
        for (File child : children) {
            File target = new File(into, child.getName());
            if (child.isFile() && child.getName().endsWith(".json") && target.isFile()) {
                JSONObject joined = new JSONObject(read(target));
                join(joined, new JSONObject(read(child)));
                Files.write(target.toPath(), joined.toString().getBytes(StandardCharsets.UTF_8));
                continue;
            }
            if (child.isDirectory() && target.isDirectory()) {
                join(child, target);
                continue;
            }
            deleteDir(target);
            if (!child.renameTo(target)) throw new java.io.IOException("cannot move " + child);
        }
    }

    private static void join(JSONObject into, JSONObject added) throws Exception {
        java.util.Iterator<String> keys = added.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = added.get(key);
            Object old = into.opt(key);
            if (value instanceof JSONObject && old instanceof JSONObject) {
                join((JSONObject) old, (JSONObject) value);
            } else if (value instanceof JSONArray && old instanceof JSONArray) {
                JSONArray list = new JSONArray();
                for (int i = 0; i < ((JSONArray) old).length(); i++) {
                    Object entry = ((JSONArray) old).get(i);
                    if (!contains((JSONArray) value, entry)) list.put(entry);
                }
                for (int i = 0; i < ((JSONArray) value).length(); i++) list.put(((JSONArray) value).get(i));
                into.put(key, list);
            } else {
                into.put(key, value);
            }
        }
    }

    /** Whether the list holds the entry, or an item with its only key. */
    private static boolean contains(JSONArray list, Object entry) {
        String key = entry instanceof JSONObject ? ((JSONObject) entry).optString("onlyKey", null) : null;
        for (int i = 0; i < list.length(); i++) {
            Object other = list.opt(i);
            if (key != null && other instanceof JSONObject && key.equals(((JSONObject) other).optString("onlyKey", null))) return true;
            if (key == null && entry.equals(other)) return true;
        }
        return false;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static boolean unzip(File zip, File targetDir) {
        boolean any = false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            String base = targetDir.getCanonicalPath() + File.separator;
            ZipEntry entry;
            byte[] buffer = new byte[16 * 1024];
            while ((entry = in.getNextEntry()) != null) {
                File out = new File(targetDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(base)) return false;
                any = true;
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) os.write(buffer, 0, n);
                }
            }
        } catch (Exception e) {
            return false;
        }
        return any;
    }

    private static void deleteDir(File file) {
        if (file == null || !file.exists()) return;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteDir(child);
        }
        file.delete();
    }
}
