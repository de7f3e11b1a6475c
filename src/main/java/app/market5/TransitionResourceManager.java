/*
 * Manages transition resources described by resources/transitions/resources.json under resource
 * type 5. Extraction normally defers to the base class, but for packages whose parsed market data
 * flags the transition extra, it extracts and then rewrites .mp4 and .aac files inside each
 * subfolder of Data. Listing runs the base listing, then stores source-2 entries with id
 * transition_basic_a in the resource group table and drops them from the result.
 */
package app.market5;

import app.log.LogDispatcher;
import app.resource3.FileUtils;
import app.resource4.ResourceNode;
import app.tree.TreeRoot;

import app.marker.ResourceContext;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.impl.database.DatabaseInstallException;
import com.cydalin.common.gson.GsonHelper;
import com.cydalin.mid.utils.CollectionUtils;

import data.resource.ResourceGroupConfig;
import data.resource.ResourceGroupConfigDao;

import app.ui.base2.AppContext;

import java.io.File;
import java.util.List;

import factory.BaseResourceFactory;

public final class TransitionResourceManager extends BaseResourceFactory<DataDirResourceFactory> implements TreeRoot {

    @Override
    public boolean extract(File zip, File dst, ResourceNode parent) throws DatabaseInstallException {
        // Without a parent there is no market data to read, so extraction goes straight to the
        // base class.
        if (parent != null) {
            // The parent's unzip path string is parsed as JSON; a null result or a missing
            // transition extra falls through to the plain base extraction below.
            MarketCommonBean marketCommonBean = GsonHelper.fromJson(parent.getUnzipPath(), MarketCommonBean.class);
            if (marketCommonBean != null && marketCommonBean.getTransitionExtra() != null && marketCommonBean.getTransitionExtra().getIsGx()) {
                boolean suc = super.extract(zip, dst, parent);
                if (suc) {
                    LogDispatcher.debug("AssetsInstallableResourceManager", "extract7z suc:, dir == " + dst.getAbsolutePath());

                    File dataDir = new File(dst, "Data");
                    boolean handleDecompress = false;
                    if (dataDir.exists()) {
                        File[] files = dataDir.listFiles();
                        // An empty Data folder or a null listing counts as a failed install even
                        // though unpacking succeeded.
                        if (files == null || files.length == 0) return false;
                        // Only subdirectories are processed; plain files directly inside Data are
                        // left as they are.
                        for (File file : files) {
                            if (file.isDirectory()) {
                                String absolutePath = file.getAbsolutePath();
                                LogDispatcher.warn("1718test", "handleDecompress: 解密文件夹 == " + absolutePath);
                                FileUtils.rewriteFilesBySuffix(absolutePath, ".mp4");
                                FileUtils.rewriteFilesBySuffix(absolutePath, ".aac");
                            }
                        }
                        handleDecompress = true;
                    }
                    // True only when Data exists; a package that unpacks without a Data folder
                    // reports failure.
                    return handleDecompress;
                }
                LogDispatcher.debug("AssetsInstallableResourceManager", "extractZip fail:, dir == " + dst.getAbsolutePath());
                return false;
            }
        }
        return super.extract(zip, dst, parent);
    }


    @Override
    public DataDirResourceFactory createLoader(ResourceContext resourceConfig) {
        DataDirResourceFactory tDataDirResource;
        try {
            tDataDirResource = new DataDirResourceFactory(resourceConfig);
        } catch (Exception e) {
            // A factory that cannot be built comes back as null, so callers must check the result.
            tDataDirResource = null;
        }
        return tDataDirResource;
    }

    public final boolean handleBasicTransition(ResourceGroupConfigDao dao, ResourceContext rc) {

        if ("transition_basic_a".equals(rc.getId())) {
            // The cast assumes the context is a ResourceGroupConfig; any other type throws
            // ClassCastException.
            dao.insert((ResourceGroupConfig) rc);
            return true;
        }
        return false;
    }

    @Override
    public synchronized List<? extends ResourceContext> getResources2() {
        List<? extends ResourceContext> resources = super.getResources2();
        if (CollectionUtils.isEmpty(resources)) {
            return resources;
        }
        ResourceGroupConfigDao dao = AppDatabase.getInstance(AppContext.getContext()).resourceGroupConfigDao();
        // Walking from the end means removing index i never shifts an element still to be visited.
        for (int i = resources.size() - 1; i >= 0; i--) {
            ResourceContext rc = resources.get(i);
            if (rc.getSource() == 2) {
                if (handleBasicTransition(dao, rc)) {
                    // An inserted entry is left out of the result, so it is reached through the
                    // database table rather than this list.
                    resources.remove(i);
                }
            }
        }
        return resources;
    }

    @Override
    public String getConfigPath() {
        return "resources/transitions/resources.json";
    }

    @Override
    public String getCategoryName() {
        return "transitions";
    }

    @Override
    public int getResourceType() {
        return 5;
    }
}
