/*
 * Resource factory for effect groups under the effects directory. extractResource installs an
 * archive through the base class; for entries flagged in their market data it also rewrites the
 * .mp4 and .aac files in each subfolder of Data. createGroup builds groups and returns null on
 * failure. getResourceList moves a fixed set of preset groups whose source is 2 into the database
 * and out of the list it returns.
 */
package effect.resource;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.effect.EffectCatalog;
import factory.BaseResourceFactory;
import app.log.LogDispatcher;
import app.marker.ResourceContext;
import app.resource3.FileUtils;
import app.resource4.ResourceNode;
import app.ui.base2.AppContext;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import data.resource.ResourceGroupConfig;
import data.resource.ResourceGroupConfigDao;

import java.io.File;
import java.util.List;

public final class EffectResourceManager extends BaseResourceFactory<EffectResourceGroup> implements EffectCatalog {
    @Override
    public boolean extractResource(@NonNull File zipFile,
                                   @NonNull File unzipPath,
                                   @Nullable ResourceNode node) throws DatabaseInstallException {
        if (node != null) {
            // The node's unzip-path string is what gets parsed as market JSON here; when it yields
            // no bean or no flagged effect extra, the plain base extraction at the end is used.
            MarketCommonBean bean = GsonHelper.fromJson(node.getUnzipPath(), MarketCommonBean.class);
            if (bean != null) {
                if (bean.getEffectExtra() != null && bean.getEffectExtra().getIsGx()) {
                    if (!super.extractResource(zipFile, unzipPath, node)) {
                        LogDispatcher.debug("AssetsInstallableResourceManager", "extractZip fail:, dir == " + unzipPath.getAbsolutePath());
                        return false;
                    }
                    LogDispatcher.debug("AssetsInstallableResourceManager", "extract7z suc:, dir == " + unzipPath.getAbsolutePath());
                    File parentFile = new File(unzipPath, "Data");
                    // Even after a successful extraction, a missing or empty Data folder makes the
                    // install report failure.
                    if (!parentFile.exists())
                        return false;
                    File[] files = parentFile.listFiles();
                    if (files == null || files.length == 0)
                        return false;
                    for (File f : files) {
                        // Only subfolders of Data are processed; files lying directly in Data are
                        // left as extracted.
                        if (f.isDirectory()) {
                            String absolutePath = f.getAbsolutePath();
                            LogDispatcher.warn("1718test", "handleDecompress: 解密文件夹 == " + absolutePath);
                            FileUtils.rewriteFilesBySuffix(absolutePath, ".mp4");
                            FileUtils.rewriteFilesBySuffix(absolutePath, ".aac");
                        }
                    }
                    return true;
                }
            }
        }
        return super.extractResource(zipFile, unzipPath, node);
    }

    @Override
    public EffectResourceGroup createGroup(@NonNull ResourceContext resourceContext) {
        try {
            return new EffectResourceGroup(resourceContext);
        } catch (Exception e) {
            LogDispatcher.warn("1718test", "createResourceGroup: e == " + Log.getStackTraceString(e));
            // Returns null instead of throwing, so callers must handle a group that could not be
            // built.
            return null;
        }
    }

    public final boolean insertPresetEffects(ResourceGroupConfigDao dao, ResourceContext res) {
        boolean canInsert = false;
        if ("effect_distortion_a".equals(res.getId())) {
            // The cast assumes res is a ResourceGroupConfig; any other type throws
            // ClassCastException.
            dao.insert((ResourceGroupConfig) res);
            canInsert = true;
        } else if ("effect_shake_a".equals(res.getId())) {
            dao.insert((ResourceGroupConfig) res);
            canInsert = true;
        } else if ("effect_classic_a".equals(res.getId())) {
            dao.insert((ResourceGroupConfig) res);
            canInsert = true;
        } else if ("effect_water_a".equals(res.getId())) {
            dao.insert((ResourceGroupConfig) res);
            canInsert = true;
        } else if ("effect_effect1_a".equals(res.getId())) {
            dao.insert((ResourceGroupConfig) res);
            canInsert = true;
        }
        // True only for the five listed preset ids; any other id stays out of the database.
        return canInsert;
    }

    @Override
    public synchronized List<? extends ResourceContext> getResourceList() {
        List<? extends ResourceContext> values = super.getResourceList();
        // An empty list is returned as it is, without opening the database.
        if (CollectionUtils.isEmpty(values)) {
            return values;
        } else {
            ResourceGroupConfigDao dao = AppDatabase.getInstance(AppContext.getAppContext()).resourceGroupConfigDao();
            // Walks backwards so that removing index i does not shift entries not yet visited.
            // Example: the list [water preset from source 2, item from source 1, other id from
            // source 2] comes back as its last two entries, and the water preset goes into the
            // database.
            for (int i = values.size() - 1; i >= 0; i--) {
                ResourceContext res = values.get(i);
                if (res.getSource() == 2) {
                    if (insertPresetEffects(dao, res))
                        values.remove(i);
                }
            }
            return values;
        }
    }

    @NonNull
    @Override
    public String getResourceDirName() {
        return "effects";
    }

    @NonNull
    @Override
    public String getResourceListPath() {
        return "resources/effects/resources.json";
    }

    @Override
    public int getResourceType() {
        return 6;
    }
}
