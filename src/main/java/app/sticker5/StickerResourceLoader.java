/*
 * Loads sticker resources for one ResourceContext and makes sure that context has a group id.
 * ensureGroupId fills a missing group id from the context's extra JSON, or from a fixed table of
 * built-in ids. It writes the name to the resource table and then to the context. createResource
 * builds each StickerResource with this loader's level and path.
 */
package app.sticker5;

import android.text.TextUtils;

import com.soldaza.phone.business.database.AppDatabase;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.resource.impl.common.CommonResourceLoader;
import com.soldaza.phone.business.resource.impl.common.ResourceConfig;
import com.soldaza.phone.business.resource.impl.common.ResourceLanguageDelegate;
import com.cydalin.common.gson.GsonHelper;

import app.marker.ResourceContext;
import app.media.tree.MediaGroup;

import app.runtime.AppRuntime;

public final class StickerResourceLoader extends CommonResourceLoader<StickerResource> implements MediaGroup {

    public StickerResourceLoader(ResourceContext env) throws Exception {
        super(env);
    }

    @Override
    public void ensureGroupId(ResourceContext ctx) {

        // Work happens only while the group id is empty. Once set, later calls return at once.
        if (TextUtils.isEmpty(ctx.getGroupId())) {
            MarketCommonBean bean = GsonHelper.fromJson(ctx.getExtraJson(), MarketCommonBean.class);
            bean.getCategoryId();
            // A purchase id in the extra JSON takes priority as the group name.
            String groupName = bean.getAndroid_purchase_id();
            if (TextUtils.isEmpty(groupName)) {
                // Falls back to the built-in table. For example, id "47" with no purchase id gives
                // "Sticker_Spring", and unknown ids give null.
                groupName = getBuiltInStickerName(ctx.getId());
            }
            // The database row is updated first, matched by id and type, so that it holds the same
            // group name as the context below.
            AppDatabase
                    .getInstance(AppRuntime.getInstance().getContext())
                    .getResourceDao()
                    .updateGroupId(groupName, ctx.getId(), ctx.getType());

            ctx.setGroupId(groupName);
        }
    }

    @Override
    public StickerResource createResource(String id, ResourceConfig.Item resource, ResourceLanguageDelegate delegate) throws Exception {
        // Each resource uses this loader's level and root path, so its files resolve under the
        // loader's directory.
        return new StickerResource(id, getLevel(), getPath(), resource, delegate);
    }

    /**
     * Maps three fixed ids to their names, and returns null for every other id.
     */
    public final String getBuiltInStickerName(String id) {
        switch (id) {
            case "46": //浪漫
                return "Sticker_Romantic";
            case "47": //春季
                return "Sticker_Spring";
            case "9": //流体
                return "Sticker_Liquid_Bodies";
        }
        return null;
    }
}
