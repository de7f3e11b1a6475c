/*
 * Declares the resource component the editors call on. It registers local resource folders and
 * looks resources up by type and name. It fetches remote group and category lists, downloads one
 * or several resources with callbacks, and resolves local, remote and font paths. The remote list
 * calls report through two Kotlin function callbacks: one takes an error message, the other the
 * result list. Its DefaultImpls keep the bitmap pool chosen for each component in a WeakHashMap
 * and fall back to the shared UFBitmapPool.
 */
package com.calnonex.component.base.component.res;

import android.content.Context;
import android.util.Pair;
import app.resource.tree2.ResourceGroup;
import com.calnonex.component.base.bmppool.UFBitmapPool;
import com.calnonex.component.base.component.res.news.Category;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A resource component: local resource registry, remote resource lists and downloads.
 */
public interface IResComponent {

    void downloadRes(String url, Context context, String resName, int resType, IDownloadCallback callback);

    void requestMultieRemoteRes(Context context, int resType, Map<String, Pair<Integer, String>> resourceMap, IMultiDownloadCallback callback);

    void init(Context context, String host, IResConfig config);

    void init(Context context, String host);

    IResConfig getConfig();

    void registerLocalResource(Context context, int resType, String rootPath);

    List<LocalResource> getLocalResourceList(int resType);

    LocalResource getLocalResource(int resType, String resName);

    List<String> getRemoteResGroupList(int resType);

    void getRemoteResGroupList(Context context, int resType, int groupId, String country, Function1<? super String, Unit> onError, Function1<? super List<ResourceGroup>, Unit> onSuccess);

    void getRemoteResGroupList(Context context, ArrayList<Integer> resTypeIds, int groupId, String country, Function1<? super String, Unit> onError, Function1<? super List<ResourceGroup>, Unit> onSuccess);

    void requestRemoteRes(Context context, String resName, int resType, int groupId, String extra, IDownloadCallback callback);

    String getLocalResPath(Context context, int resType, String resName);

    String getLocalResGroupJsonPath(int resType, String fileName);

    String getRemoteResPath(Context context, int resType, String resName);

    void getRemoteResCategoryGroupList(Context context, int resType, int groupId, Function1<? super String, Unit> onError, Function1<? super List<Category>, Unit> onSuccess);

    String getRemoteFontPath(Context context, int resType, String fontName);

    void setDownloadRootPath(String rootPath);

    void setLocalRootPath(String rootPath);

    boolean isUpdateRes(Context context, String downloadUrl, int resType, String resName);

    void downloadResLimited(String url, Context context, String resName, int resType, IDownloadCallback callback);


    UFBitmapPool getBmpPool();

    void setBmpPool(UFBitmapPool pool);

    /** The bitmap pool a component uses unless it keeps its own: the shared pool, one per component. */
    final class DefaultImpls {
        /**
         * Weak keys: an entry drops out once its component is no longer reachable elsewhere, so
         * this map never keeps a component alive.
         */
        private static final java.util.Map<IResComponent, UFBitmapPool> POOLS = new java.util.WeakHashMap<>();

        private DefaultImpls() {
        }

        /**
         * Synchronized on the class, as is setBmpPool, so reads and writes of the shared map don't
         * interleave. A component never given a pool gets UFBitmapPool.getInstance(), which holds
         * at most 16 bitmaps.
         */
        public static synchronized UFBitmapPool getBmpPool(IResComponent component) {
            UFBitmapPool pool = POOLS.get(component);
            return pool != null ? pool : UFBitmapPool.getInstance();
        }

        /**
         * Storing null is allowed; getBmpPool then reads no pool and answers with the shared one.
         */
        public static synchronized void setBmpPool(IResComponent component, UFBitmapPool pool) {
            POOLS.put(component, pool);
        }
    }
}
