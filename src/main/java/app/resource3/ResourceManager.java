/*
 * Holds one lazily created instance that owns the resource modules, each built in its field
 * initializer, and hands them out through getters, several of which return the same object under
 * different names. init creates that instance and passes the listed modules to
 * RemoveItemsTask.runAll. The two save methods turn market JSON into cfg_lang.json, cfg.json and
 * one JSON file per language key inside a target directory, with resolveLanguageFile keeping those
 * files inside it. The find methods walk the lists of pictureModule or the sample modules and
 * return the first match.
 */
package app.resource3;

import android.app.Application;
import android.text.TextUtils;
import android.util.ArrayMap;

import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.soldaza.phone.business.resource.impl.font.FontResourceImpl;
import com.soldaza.phone.business.resource.impl.gif.GifResourceImpl;
import com.soldaza.phone.business.resource.impl.music.MusicResourceImpl;
import com.soldaza.phone.business.resource.impl.pixabal.PixabayResourceImpl;
import com.soldaza.phone.business.resource.impl.sample.SampleResourceImpl;
import com.soldaza.phone.business.resource.impl.theme.ThemeResourceImpl;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import app.concurrent.ResourceDownloadManager;
import app.effect.EffectCatalog;
import app.filter.model.FilterResourceRepository;
import app.filter.resource.FilterResourceFactory;
import app.media.tree.MediaRoot;
import app.model.StickerItem;
import model.resource.list.ResourceListModel;
import app.resource.material.MaterialPackageManager;
import app.resource.media.MediaResourceTree;
import app.resource.project.ProjectResourceType;
import app.resource.tree.ResourceTree;
import app.resource2.PlayResourceFactory;
import app.resource5.TextTemplateResourceManager;
import app.resource6.Resource2;
import app.resource6.ResourceHolder;
import app.sink.TreeMarker;
import app.market5.TransitionResourceManager;
import app.task2.TaskManager;
import app.tasks.RemoveItemsTask;
import app.template2.TemplateInstaller;
import app.template3.TemplateResourceProvider;
import app.textstyle2.TextStyleResourceManager;
import app.resource.catalog.LocalResourceRepository;
import app.resource.local.LocalResource2;
import app.resource.local.LocalResourceCatalog;
import app.resource.local.LocalResourceRecord;
import app.gif.SoundMaterial;
import app.sticker.StickerModule;
import effect.resource.EffectResourceManager;
import app.sticker5.StickerResourceManager;
import menu.model.ItemCatalog;
import app.resource4.ResourceCatalog;
import app.emoji.EmojiModule;
import app.watermark.WatermarkModule;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ResourceManager {

    /**
     * Set by the first getInstance call and reused afterwards.
     */
    public static ResourceManager instance;
    /**
     * Every module field is constructed together with the singleton, before any caller can reach
     * it through a getter.
     */
    public final app.resource.model.ResourceGroup2 templateModule = new FilterResourceFactory();

    public final MediaRoot effectModule = new StickerResourceManager();

    public final effect.model.ResourceManager audioModule = new resources.sound.AssetsInstallableResourceManager();

    public final app.tree.TreeRoot transitionModule = new TransitionResourceManager();

    public final EffectCatalog filterModule = new EffectResourceManager();

    public final MediaResourceTree musicModule = new MusicResourceImpl();

    public final StickerModule stickerModule = new app.sticker.impl.AssetsInstallableResourceManager();

    public final LocalResourceCatalog pictureModule = new LocalResourceRepository();

    /**
     * Three separate SampleResourceImpl instances built with 0, 1 and 2; findItemByPath searches
     * them in that order.
     */
    public final app.resource6.ResourceGroup2 samplePrimary = new SampleResourceImpl(0);
    public final app.resource6.ResourceGroup2 sampleSecondary = new SampleResourceImpl(1);
    public final app.resource6.ResourceGroup2 sampleTertiary = new SampleResourceImpl(2);
    public final SoundMaterial gifModule = new GifResourceImpl();
    //字体
    public final app.model.resource.ResourceGroup2 fontModule = new FontResourceImpl();
    public final TextTemplateResourceManager overlayModule = new TextTemplateResourceManager();
    public final TreeMarker maskModule = new PlayResourceFactory();

    public final PixabayResourceImpl pixabayModule = new PixabayResourceImpl();
    public final FilterResourceRepository themeModule = new ThemeResourceImpl();
    public final EmojiModule emojiModule = new TextStyleResourceManager();
    /**
     * Returned by both getDownloadModule and getTaskManager.
     */
    public final TaskManager downloadModule = new ResourceDownloadManager();
    public final WatermarkModule watermarkModule = new TemplateResourceProvider();
    public final ResourceListModel lutModule = new MaterialPackageManager();
    public final app.tree.TreeRoot colorModule = new TemplateInstaller();
    public final ItemCatalog fxModule = new app.resource.assets.AssetsInstallableResourceManager();
    public final ResourceTree animModule = new resource.AssetsInstallableResourceManager();
    public final StickerItem sceneModule = new ProjectResourceType();

    /**
     * 比较两个字符串是否相同
     */
    public static boolean equalStrings(String str1, String str2) {
        // TextUtils.equals counts two nulls as equal, unlike isDifferentString, which treats them
        // as different.
        return TextUtils.equals(str1, str2);
    }

    /**
     * 判断两个路径是否属于同一个父目录
     */
    public static boolean isSameParentDir(String path1, String path2) {
        // Either path null or empty gives false; otherwise "/sdcard/x/a.png" and "/sdcard/x/b.png"
        // both have parent "/sdcard/x" and give true, the parents being compared after formatPath.
        boolean result = false;
        if (!TextUtils.isEmpty(path1) && !TextUtils.isEmpty(path2)) {
            File rootFile1 = new File(path1);
            File rootFile2 = new File(path2);
            result = equalStrings(app.core.FileUtils.formatPath(rootFile1.getParent()), app.core.FileUtils.formatPath(rootFile2.getParent()));
        }
        return result;
    }

    /**
     * 初始化资源数据
     */
    public static void init(Application app) {
        // A null Application skips everything, including creating the singleton.
        if (app == null) return;
        // getInstance builds the singleton and its modules; registerAllModules then hands them to
        // runAll.
        ResourceManager.getInstance().registerAllModules();
    }

    /**
     * 比较两个字符串是否不相同，任一为空时视为不相同
     */
    public static boolean isDifferentString(String str1, String str2) {
        // Starts as true so a null or empty argument counts as different: ("a", null) and (null,
        // null) give true, ("a", "a") gives false.
        boolean result = true;
        if (!TextUtils.isEmpty(str1) && !TextUtils.isEmpty(str2)) {
            result = !str1.equals(str2);
        }
        return result;
    }

    public static ResourceManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (null == instance) {
            instance = new ResourceManager();
        }
        return instance;
    }

    public TextTemplateResourceManager getOverlayModule() {
        return overlayModule;
    }

    public app.filter.model.FilterResourceRepository getThemeModule() {
        return themeModule;
    }

    public app.tree.TreeRoot getTransitionModule() {
        return transitionModule;
    }

    public final void registerAllModules() {
        // Only the modules named here are handed to runAll; a module added as a field is included
        // only once it is also added to this list.
        RemoveItemsTask.runAll(templateModule, effectModule, audioModule, transitionModule, filterModule, musicModule, stickerModule, pictureModule, samplePrimary,
                sampleSecondary, gifModule, overlayModule, maskModule, pixabayModule, themeModule, emojiModule, watermarkModule, colorModule, lutModule, animModule,
                fxModule, sampleTertiary, sceneModule);
    }

    /**
     * 解析出cfg.json, 语言表，并保存进对应文件
     *
     * @param targetDir        目标目录
     * @param identifierConfig 标识符数据
     * @param marketConfig     商城具体配置
     * @param categoryId       分类id
     */
    public void saveCloudPackageConfig(File targetDir, String identifierConfig, String marketConfig,
                                       int categoryId) throws Exception {
        // Both JSON strings must parse; if either gives null the method returns before writing any
        // file.
        MarketCommonBean identifierBean = GsonHelper.fromJson(identifierConfig, MarketCommonBean.class);
        MarkCloudPackageBean contentBean = GsonHelper.fromJson(marketConfig, MarkCloudPackageBean.class);
        if (null == identifierBean || null == contentBean) return;
        //1. language bean
        ResourceLanguageDelegate.Bean languageBean = new ResourceLanguageDelegate.Bean();
        //2. 记录语言
        HashMap<String, HashMap<String, String>> languageStringMap = identifierBean.getLanguage() == null ? null : identifierBean.getLanguage().getLanguageMap();
        if (languageStringMap != null) {
            ArrayList<String> languages = new ArrayList<>(languageStringMap.size());
            languages.addAll(languageStringMap.keySet());
            languageBean.setLanguages(languages);
        }
        // Written even when there is no language map, then holding a bean with no languages set; a
        // failed write throws before cfg.json.
        if (!app.core.FileUtils.writeText(new File(targetDir, "cfg_lang.json"), GsonHelper.toJson(languageBean))) {
            throw new Exception("Can not save cfg_lang.json file!");
        }
        //config
        ResourceConfig configBean = new ResourceConfig();
        //3. 设置标识符数据
        configBean.setReplaceName(identifierBean.getReplaceName());
        // Returning here leaves cfg_lang.json on disk but writes neither cfg.json nor any language
        // file.
        if (null == contentBean.items) return;
        ArrayList<ResourceConfig.Item> items = new ArrayList<>(contentBean.items.size());
        configBean.setItems(items);
        for (MarkCloudPackageBean.MarkCloudPackageItemBean itemBean : contentBean.items) {
            ResourceConfig.Item item = new ResourceConfig.Item();
            // Every item in a cloud package takes the category id as its vip type, and itemId is
            // stored as its decimal string.
            item.setVipType(categoryId);
            item.setId(String.valueOf(itemBean.itemId));
            item.setOnlyKey(itemBean.itemOnlyKey);
            // Paths are relative to the package: item key "k1" gives thumbnail "k1/thumbnail.png",
            // path "k1" and, when named, name key "item_name_k1".
            item.setThumbnail(itemBean.itemOnlyKey + "/thumbnail.png");
            item.setPath(itemBean.itemOnlyKey);
            item.setVersion(itemBean.attributes.version);
            // For each language the item names that also exists in the package map, itemName is
            // looked up in the item's table for that language and stored under the item's name
            // key; the name key is set only when at least one language matches.
            if (itemBean.language != null && languageStringMap != null) {
                ArrayMap<String, HashMap<String, String>> temp = itemBean.language;
                for (Map.Entry<String, HashMap<String, String>> entry : temp.entrySet()) {
                    //修改 item_name
                    HashMap<String, String> forLangElem = languageStringMap.get(entry.getKey());
                    if (forLangElem != null) {
                        HashMap<String, String> nameMap = entry.getValue();
                        item.setNameKey("item_name_" + itemBean.itemOnlyKey);
                        // put replaces any earlier value, so two items sharing an only key leave
                        // the later name.
                        forLangElem.put(item.getNameKey(), nameMap.get(itemBean.itemName));
                    }
                }
            }
            items.add(item);
        }
        // A failed write throws; cfg_lang.json stays written.
        if (!app.core.FileUtils.writeText(new File(targetDir, "cfg.json"), GsonHelper.toJson(configBean))) {
            throw new Exception("Can not save cfg.json file!");
        }
        //save lang json
        if (languageStringMap != null) {
            // One file per language key, each holding that language's string table including the
            // item names added above; the first failed write throws and leaves later languages
            // unwritten.
            for (Map.Entry<String, HashMap<String, String>> langEntry : languageStringMap.entrySet()) {
                File result = resolveLanguageFile(targetDir, langEntry.getKey());
                if (!app.core.FileUtils.writeText(result, GsonHelper.toJson(langEntry.getValue()))) {
                    throw new Exception("Can not save " + langEntry.getKey() + ".json file!");
                }
            }
        }
    }

    /**
     * 生成语言文件路径，并确保其位于目标目录之内
     */
    private static File resolveLanguageFile(File targetDir, String language) throws Exception {
        // Both paths are canonicalized so ".." segments and symbolic links are resolved before
        // comparing.
        File result = new File(targetDir, language + ".json");
        String basePath = targetDir.getCanonicalPath();
        // The trailing separator stops a sibling that shares the prefix: with target "/data/res",
        // "/data/res2/en.json" does not start with "/data/res/".
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        // A language key such as "../x" resolves outside targetDir and makes the whole save throw
        // instead of writing there.
        if (!result.getCanonicalPath().startsWith(basePath)) {
            throw new Exception("Can not save " + language + ".json file!");
        }
        return result;
    }

    /**
     * 根据 标识符数据、商城具体配置、分类id 制作 cfg.json、cfg_lang.json和语言包
     *
     * @param targetDir        存放解析文件的目标路径
     * @param identifierConfig 标识符数据
     * @param marketConfig     商城具体配置
     * @param isStickerStyle   是否贴图样式
     * @param categoryId       分类id
     * @throws Exception
     */
    public void saveMarketConfig(File targetDir, String identifierConfig, String marketConfig,
                                 boolean isStickerStyle, int categoryId) throws Exception {
        MarketCommonBean identifierBean = GsonHelper.fromJson(identifierConfig, MarketCommonBean.class);
        // A null parse result returns before any file is written.
        if (null == identifierBean) return;
        //1. language bean
        ResourceLanguageDelegate.Bean languageBean = new ResourceLanguageDelegate.Bean();
        HashMap<String, HashMap<String, String>> languageStringMap = null;
        //2. 记录语言
        if (identifierBean.getLanguage() != null) {
            languageStringMap = identifierBean.getLanguage().getLanguageMap();
            if (languageStringMap != null) {
                ArrayList<String> languages = new ArrayList<>(languageStringMap.size());
                languages.addAll(languageStringMap.keySet());
                languageBean.setLanguages(languages);
            }
        }
        // Written before the items are built, as in saveCloudPackageConfig; a failure throws.
        if (!app.core.FileUtils.writeText(new File(targetDir, "cfg_lang.json"), GsonHelper.toJson(languageBean))) {
            throw new Exception("Can not save cfg_lang.json file!");
        }
        //config
        ResourceConfig configBean = new ResourceConfig();
        //3. 设置标识符数据
        configBean.setReplaceName(identifierBean.getReplaceName());

        // Sticker style yields exactly one item built from the identifier data itself, with the
        // package's own id, key and version and no thumbnail.
        if (isStickerStyle) {
            ArrayList<ResourceConfig.Item> items = new ArrayList<>(1);
            configBean.setItems(items);
            //记录唯一的一项数据
            ResourceConfig.Item item = new ResourceConfig.Item();
            item.setVipType(categoryId);
            item.setId(identifierBean.getId());
            item.setOnlyKey(identifierBean.getOnlyKey());
            item.setPath(identifierBean.getOnlyKey());
            item.setVersion(identifierBean.getVersion());
            item.setNameKey("item_name_" + identifierBean.getOnlyKey());
            items.add(item);
            // The package name is stored under the same key in every language table, so all
            // languages carry the same name.
            if (null != languageStringMap) {
                for (Map.Entry<String, HashMap<String, String>> entry : languageStringMap.entrySet()) {
                    HashMap<String, String> elem = entry.getValue();
                    elem.put(item.getNameKey(), identifierBean.getName());
                }
            }
        } else {
            //items
            ArrayList<ResourceConfig.Item> items = new ArrayList<>(identifierBean.getPreviews().size());
            configBean.setItems(items);
            for (MarketDetailPreviewsBean previewsBean : identifierBean.getPreviews()) {
                //1. 记录每一项的vip类型
                //2. 记录每一项数据
                ResourceConfig.Item item = new ResourceConfig.Item();
                // Vip type mapping: -1 falls back to categoryId, 0 becomes 1, any other value
                // becomes 2; status 5, for example, gives 2.
                if (previewsBean.getItemVipStatus() == -1) {
                    item.setVipType(categoryId);
                } else {
                    item.setVipType(previewsBean.getItemVipStatus() == 0 ? 1 : 2);
                }
                item.setId(previewsBean.getItemId());
                item.setPath(previewsBean.getItemOnlyKey());
                item.setOnlyKey(previewsBean.getItemOnlyKey());
                // Preview items always get version "1.0.0" and use titleReplaceName as their name
                // key.
                item.setVersion("1.0.0");
                item.setNameKey(previewsBean.getTitleReplaceName());
                item.setThumbnail(previewsBean.getItemOnlyKey() + "/thumbnail.png");
                item.setItemType(previewsBean.getItemType());
                items.add(item);
                //修改语言文件
                String name = previewsBean.getTitle();
                // The title is written to every language table only when non-empty; previews
                // sharing a name key overwrite each other, the later one winning.
                if (!TextUtils.isEmpty(name) && null != languageStringMap) {
                    for (Map.Entry<String, HashMap<String, String>> entry : languageStringMap.entrySet()) {
                        HashMap<String, String> elem = entry.getValue();
                        elem.put(item.getNameKey(), name);
                    }
                }
            }
        }

        // cfg.json holds the replace name and all items; the language files follow, each checked
        // to stay inside targetDir.
        if (!app.core.FileUtils.writeText(new File(targetDir, "cfg.json"), GsonHelper.toJson(configBean))) {
            throw new Exception("Can not save cfg.json file!");
        }
        //save lang json
        if (languageStringMap != null) {
            for (Map.Entry<String, HashMap<String, String>> langEntry : languageStringMap.entrySet()) {
                File result = resolveLanguageFile(targetDir, langEntry.getKey());
                if (!app.core.FileUtils.writeText(result, GsonHelper.toJson(langEntry.getValue()))) {
                    throw new Exception("Can not save " + langEntry.getKey() + ".json file!");
                }
            }
        }
    }

    public app.resource6.ResourceGroup2 getSampleTertiary() {
        return sampleTertiary;
    }

    public effect.model.ResourceManager getAudioModule() {
        return audioModule;
    }

    public EffectCatalog getFilterModule() {
        return filterModule;
    }

    public app.resource.model.ResourceGroup2 getTemplateModule() {
        return templateModule;
    }

    public app.model.resource.ResourceGroup2 getFontModule() {
        return fontModule;
    }

    public ResourceTree getAnimModule() {
        return animModule;
    }

    public ItemCatalog getFxModule() {
        return fxModule;
    }

    public app.tree.TreeRoot getColorModule() {
        return colorModule;
    }

    public SoundMaterial getGifModule() {
        return gifModule;
    }

    public app.resource6.ResourceGroup2 getSampleSecondary() {
        return sampleSecondary;
    }

    public ResourceListModel getLutModule() {
        return lutModule;
    }

    /**
     * 根据资源id查询资源
     *
     * @param id 资源id
     * @return 资源
     */
    public LocalResource2 findMarketItem(String id) {
        LocalResourceCatalog catalog = getPictureModule();
        LocalResource2 resource = null;
        // A null catalog, an empty category list or no match all give null.
        if (null == catalog) return null;
        List<LocalResourceRecord> categories = catalog.getCategoryList();
        if (CollectionUtils.isEmpty(categories)) return null;
        // The labelled break leaves both loops at the first item whose id equals id, so earlier
        // categories win; TextUtils.equals also matches a null id to an item with a null id.
        search:
        for (LocalResourceRecord category : categories) {
            //find in category;
            List<LocalResource2> items = category.getResourceList();
            if (CollectionUtils.isEmpty(items)) continue;
            for (LocalResource2 item : items) {
                if (TextUtils.equals(item.getId(), id)) {
                    resource = item;
                    break search;
                }
            }

        }
        return resource;
    }

    public LocalResourceCatalog getPictureModule() {
        return pictureModule;
    }

    public MediaResourceTree getMusicModule() {
        return musicModule;
    }

    public PixabayResourceImpl getPixabayModule() {
        return pixabayModule;
    }

    /**
     * Same object as getMaskModule.
     */
    public TreeMarker getCameraModule() {
        return maskModule;
    }

    public TreeMarker getMaskModule() {
        return maskModule;
    }

    public StickerItem getSceneModule() {
        return sceneModule;
    }

    public TaskManager getDownloadModule() {
        return downloadModule;
    }

    /**
     * Same object as getDownloadModule.
     */
    public TaskManager getTaskManager() {
        return downloadModule;
    }

    /**
     * Same object as getEffectModule.
     */
    public MediaRoot getMarketRepository() {
        return effectModule;
    }

    /**
     * Same object as getPictureModule, which findMarketItem and findAnimation search and
     * getMotionTrackingSource also returns.
     */
    public LocalResourceCatalog getMotionResources() {
        return pictureModule;
    }

    /**
     * 根据标题查找资源
     *
     * @param key 标题
     * @return 资源，找不到时为null
     */
    public Resource2 findResourceByKey(String key) {

        // Only samplePrimary is searched here, while findItemByPath walks all three sample
        // modules.
        app.resource6.ResourceGroup2 templateResourceRegistry = getSamplePrimary();
        if (null == templateResourceRegistry) return null;
        List<ResourceHolder> templateCatalogs = templateResourceRegistry.getResourceList();
        if (CollectionUtils.isEmpty(templateCatalogs)) return null;
        Resource2 resource = null;
        // Holders without a resource are skipped; the first title equal to key wins.
        for (ResourceHolder holder : templateCatalogs) {
            Resource2 candidate = holder.getResource();
            if (null != candidate) {
                if (TextUtils.equals(candidate.getTitle(), key)) {
                    resource = candidate;
                    break;
                }
            }
        }
        return resource;
    }

    public app.resource6.ResourceGroup2 getSamplePrimary() {
        return samplePrimary;
    }

    public StickerModule getStickerModule() {
        return stickerModule;
    }

    public MediaRoot getEffectModule() {
        return effectModule;
    }

    public WatermarkModule getWatermarkModule() {
        return watermarkModule;
    }

    public EmojiModule getEmojiModule() {
        return emojiModule;
    }

    /** The text styles (art text): the bundled and downloaded packages of type "textstyle", read as local groups. */
    public final factory.BaseResourceFactory<app.resource.catalog.LocalResourceGroup> textStyleModule = new factory.BaseResourceFactory<app.resource.catalog.LocalResourceGroup>() {
        @Override
        public String getTypeName() {
            return "textstyle";
        }

        @Override
        public int getTypeId() {
            return 20;
        }

        @Override
        public app.resource.catalog.LocalResourceGroup createGroup(app.marker.ResourceContext context) {
            // Any failure building the group becomes a null return, so callers must handle null
            // rather than an exception.
            try {
                return new app.resource.catalog.LocalResourceGroup(context);
            } catch (Exception e) {
                return null;
            }
        }
    };

    public factory.BaseResourceFactory<app.resource.catalog.LocalResourceGroup> getTextStyleModule() {
        return textStyleModule;
    }

    /** The catalog that text styles are downloaded into. */
    public factory.BaseResourceFactory<app.resource.catalog.LocalResourceGroup> getResourceProvider() {
        // Same object as getTextStyleModule.
        return textStyleModule;
    }

    /** The catalogs by the market item types that app.download.item.ResourceItemData downloads. */
    /** Type 1003: the GX camera stickers (CameraCloudJob reads them back from fxModule). */
    public ResourceCatalog getWatermarkSource() {
        return fxModule;
    }

    /** Type 1002: the GX camera filters (CameraCloudJob reads them back from animModule). */
    public ResourceCatalog getEffectSource() {
        return animModule;
    }

    /**
     * The remaining getters return the module fields typed as ResourceCatalog: getStickerSource
     * gives effectModule, getFilterSource templateModule, and getAfSource returns fxModule just as
     * getWatermarkSource does.
     */
    public ResourceCatalog getStickerSource() {
        return effectModule;
    }

    public ResourceCatalog getFilterSource() {
        return templateModule;
    }

    public ResourceCatalog getTransitionSource() {
        return transitionModule;
    }

    public ResourceCatalog getMosaicSource() {
        return sceneModule;
    }

    public ResourceCatalog getTextTemplateSource() {
        return overlayModule;
    }

    /** Type 25: the progress-bar and canvas styles (StyleCloudJob, CanvasStyleCloudJob). */
    public ResourceCatalog getBorderSource() {
        return sampleTertiary;
    }

    public ResourceCatalog getMotionTrackingSource() {
        return pictureModule;
    }

    public ResourceCatalog getMaskSource() {
        return maskModule;
    }

    public ResourceCatalog getFontSource() {
        return fontModule;
    }

    public ResourceCatalog getProjectSource() {
        return samplePrimary;
    }

    public ResourceCatalog getMusicSource() {
        return musicModule;
    }

    public ResourceCatalog getAfSource() {
        return fxModule;
    }

    /** The motion (animation) item whose config path a clip names as its in/out/combo animation. */
    public LocalResource2 findAnimation(String path) {
        // An empty path returns null at once, so items with empty paths are never matched.
        if (TextUtils.isEmpty(path)) return null;
        for (LocalResourceRecord category : getPictureModule().getCategoryList()) {
            List<LocalResource2> items = category.getResourceList();
            if (CollectionUtils.isEmpty(items)) continue;
            for (LocalResource2 item : items) {
                // Either the config path or the item path may match; the first hit in category
                // order is returned.
                if (TextUtils.equals(item.getConfigPath(), path) || TextUtils.equals(item.getPath(), path)) return item;
            }
        }
        return null;
    }

    /** The sample (stock) resource whose file is at this path, from the three sample catalogs. */
    public app.resource4.ResourceItemInfo findItemByPath(String path) {
        if (TextUtils.isEmpty(path)) return null;
        // The sample modules are searched in the fixed order primary, secondary, tertiary, and the
        // first resource whose path or file path equals path is returned.
        for (app.resource6.ResourceGroup2 samples : new app.resource6.ResourceGroup2[]{samplePrimary, sampleSecondary, sampleTertiary}) {
            List<ResourceHolder> holders = samples.getResourceList();
            if (CollectionUtils.isEmpty(holders)) continue;
            for (ResourceHolder holder : holders) {
                Resource2 resource = holder.getResource();
                if (resource != null && (TextUtils.equals(resource.getPath(), path) || TextUtils.equals(resource.getFilePath(), path))) return resource;
            }
        }
        return null;
    }
}
