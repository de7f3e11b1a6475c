package app.market.callback

import android.text.TextUtils
import android.util.Log
import config.DebugConfig
import utils.PreferenceUtils
import app.core.job.BaseJob
import app.download.item.ResourceItemData
import app.log.LogDispatcher
import app.market.adapter.MarkBeanAdapter
import app.resource3.ResourceManager
import app.resource4.GroupResourceEntry
import app.resource4.ResourceGroup2
import app.resource.tree.ResourceItem
import app.util2.DeviceInfo
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean
import com.soldaza.phone.business.api.gxcloud.GXCameraApiCallFactory
import com.soldaza.phone.business.api.gxcloud.GXCloudCallFactory
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudCameraRes
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateCategoryBean
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateDetailBean
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplatesBaseBean
import com.soldaza.phone.business.market.bean.MarketCommonBean
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean
import com.soldaza.phone.ui.camera.function.bean.GxCameraFilterCategoryBean
import com.soldaza.phone.ui.camera.function.bean.GxCameraStickerCategoryBean
import com.cydalin.camera.resource.sticker.bean.Scene
import com.cydalin.camera.resource.sticker.bean.Sticker
import com.cydalin.common.gson.GsonHelper
import com.cydalin.mid.utils.CollectionUtils
import menu.model.LabeledItem
import retrofit2.Response

/**
 * Runs one of three cloud queries for camera stickers and filters, chosen by the action code, and
 * hands the result to a Callback2; each query falls back to resources already stored on the device
 * when the cloud data cannot be used.
 */
class CameraCloudJob(callback: Callback2?, action: Int, vararg args: Any?) :
    BaseJob<CameraCloudJob.Callback2>(callback, false, action, *args) {

    /**
     * The three action codes route both run and dispatchResult, so a new action needs a branch in
     * each, or it will do nothing and deliver nothing.
     */
    companion object {
        const val ACTION_QUERY_FILTER_CATEGORIES = 103
        const val ACTION_QUERY_STICKER_RESOURCES = 102
        const val ACTION_QUERY_STICKER_CATEGORIES = 101
        const val TAG = "CameraCloudJob"

        fun enqueueStickerCategories(callback: Callback2?) {
            CameraCloudJob(callback, ACTION_QUERY_STICKER_CATEGORIES).enqueue()
        }

        /**
         * The argument order matters: run and dispatchResult read the bean as argument 0 and the
         * scene id as argument 1.
         */
        fun enqueueStickerResources(callback: Callback2?, bean: MarketCommonBean?, sceneId: String?) {
            CameraCloudJob(callback, ACTION_QUERY_STICKER_RESOURCES, bean, sceneId).enqueue()
        }

        fun enqueueFilterCategories(callback: Callback2?) {
            CameraCloudJob(callback, ACTION_QUERY_FILTER_CATEGORIES).enqueue()
        }
    }

    /**
     * Each method receives the success flag and the first output of the job; a query that posts
     * failure without a list gives no list to pass on.
     */
    interface Callback2 {
        fun onStickerCategories(
            success: Boolean, categories: ArrayList<GxCameraStickerCategoryBean>?
        )

        fun onStickerItems(
            success: Boolean, items: ArrayList<ResourceItemData>?
        )

        fun onFilterCategories(
            success: Boolean, categories: ArrayList<GxCameraFilterCategoryBean>?
        )
    }

    /**
     * No-op implementation, so a caller can override only the one result it listens for.
     */
    open class EmptyCallback : Callback2 {
        override fun onStickerCategories(
            success: Boolean, categories: ArrayList<GxCameraStickerCategoryBean>?
        ) {

        }

        override fun onStickerItems(success: Boolean, items: ArrayList<ResourceItemData>?) {

        }

        override fun onFilterCategories(
            success: Boolean, categories: ArrayList<GxCameraFilterCategoryBean>?
        ) {

        }

    }

    /**
     * Only the three known actions do any work; any other action code makes run return without
     * posting a result.
     */
    override fun run() {
        when (action) {
            ACTION_QUERY_STICKER_CATEGORIES -> queryCameraStickerCategories()
            ACTION_QUERY_STICKER_RESOURCES -> {
                val bean = getArg<MarketCommonBean>(0)
                val sceneId = getArg<String>(1)
                queryStickerResources(bean, sceneId)
            }
            ACTION_QUERY_FILTER_CATEGORIES -> queryFilterCategories()
        }
    }

    /**
     * The base dispatch runs first; the branch then picks the callback method that matches the
     * action, so a listener gets only the result type it asked for.
     */
    override fun dispatchResult(callback: Callback2?) {
        super.dispatchResult(callback)
        when (action) {
            ACTION_QUERY_STICKER_CATEGORIES -> {
                callback?.onStickerCategories(
                    success = isSuccess,
                    categories = getOutput<ArrayList<GxCameraStickerCategoryBean>>(0)
                )
            }
            ACTION_QUERY_STICKER_RESOURCES -> {
                // The scene id is read again from the arguments only for the debug log; the
                // callback itself does not receive it.
                val sceneId = getArg<String>(1)
                LogDispatcher.debug(TAG, "dispatchResult(), action: $action, sceneId: $sceneId")
                callback?.onStickerItems(
                    success = isSuccess,
                    items = getOutput<ArrayList<ResourceItemData>>(0)
                )
            }
            ACTION_QUERY_FILTER_CATEGORIES -> {
                callback?.onFilterCategories(
                    success = isSuccess,
                    categories = getOutput<ArrayList<GxCameraFilterCategoryBean>>(0)
                )
            }
        }
    }

    //滤镜
    fun queryFilterCategories() {
        // Each failure point below (exception, non-2xx status, missing body, cloud error flag,
        // empty group list) ends in loadLocalFilterCategories, so the caller always gets either
        // cloud or local data, or a failure from the local path.
        val response: Response<*>
        try {
            // Country code and screen-width level are sent with the request; getCountryCode may
            // itself make up to three network calls first.
            response =
                GXCloudCallFactory.getInstance().getFilterWithNormal(getCountryCode(), DeviceInfo.getScreenWidthLevel())
                    .execute()
        } catch (e: Exception) {
            LogDispatcher.error(
                TAG, "execute err == " + e.message + ", log == " + Log.getStackTraceString(e)
            )
            loadLocalFilterCategories()
            return
        }
        if (!response.isSuccessful) {
            LogDispatcher.error(
                TAG, "cloud err code == " + response.code() + ", msg == " + response.message()
            )
            loadLocalFilterCategories()
            return
        }
        // A successful HTTP response with no body falls back to local data.
        val baseCloudRes = response.body() as GXBaseCloudRes<*>? ?: run {
            loadLocalFilterCategories()
            return
        }

        if (!baseCloudRes.isSuc) {
            LogDispatcher.error(
                TAG, "gxCloud err code == " + baseCloudRes.code + ", msg == " + baseCloudRes.message
            )
            loadLocalFilterCategories()
            return
        }
        // A null data object or a group list that is null or has no entries all count as empty, so
        // the local data is used.
        var templatesBaseBean: GXTemplatesBaseBean? = baseCloudRes.data as GXTemplatesBaseBean?
        if (templatesBaseBean?.getGroupList() == null ||  templatesBaseBean.getGroupList()!!.size == 0) {
            LogDispatcher.error(TAG, "queryCameraFilterCategoryList is empty")
            loadLocalFilterCategories()
            return
        }
        val newFilterList = ArrayList<GxCameraFilterCategoryBean>(templatesBaseBean.getGroupList()!!.size)
        val groupList: ArrayList<GXTemplateCategoryBean>? = templatesBaseBean.getGroupList()
        for (gxCategory in groupList!!) {
            // Only groups of type 1072 become filter categories; if no group matches, an empty
            // list is still posted as a success.
            if (gxCategory.getGroupType() != 1072) {
                continue
            }
            val bean: MarketCommonBean = MarkBeanAdapter.fromGxCategory(gxCategory, 1002)
            // The category's id is used to find the matching local group in the anim module, so
            // filters already on the device can be reused.
            val list = ResourceManager.getInstance().getAnimModule()
                .findResourceById(gxCategory.getId().toString())
            // Local items are indexed by onlyKey so that each cloud resource id can be looked up
            // in one step.
            val map: MutableMap<String, Any> = HashMap<String, Any>()
            if (list != null) {
                for (resource in list.children) {
                    val item: app.resource.tree.ResourceItem = resource as app.resource.tree.ResourceItem
                    map.put(item.onlyKey, item)
                }
            }
            val gxCameraFilterCategoryBean = GxCameraFilterCategoryBean()
            gxCameraFilterCategoryBean.setMCategoryId(gxCategory.getId().toString())
            gxCameraFilterCategoryBean.setMCategoryName(gxCategory.getCategoryWithLanguageName())
            gxCameraFilterCategoryBean.setMMarketCommonBean(bean)
            // The loop count comes from the bean's previews, while resources are read from the
            // category's resource list by the same index, so that list must have at least as many
            // entries as there are previews.
            val size: Int = bean.getPreviews().size
            // The size guard keeps the do-while from running once on an empty preview list, so
            // together they act as a plain counted loop.
            if (size > 0) {
                var i = 0
                do {
                    val resource: GXTemplateDetailBean = gxCategory.getResourceList().get(i)
                    val preview: MarketDetailPreviewsBean = bean.getPreviews().get(i)
                    var itemData: ResourceItemData = ResourceItemData()
                    val resId: String = resource.getResId().toString()
                    val loc: ResourceItem? = map.get(resId) as ResourceItem?
                    if (loc != null) {
                        // A resource that is already on the device is built from the local entry,
                        // with its local file path and local flag, instead of from the cloud
                        // preview.
                        itemData = createLocalItem(loc, bean)
                    } else {
                        itemData.marketPackageBean = MarkCloudPackageBean()
                        itemData.marketCommonBean = bean
                        itemData.icon = preview.getPreviewUrl()
                        itemData.itemName = preview.getTitle()
                        itemData.onlyKey = resId
                        itemData.resId = itemData.onlyKey
                        // The download URL is looked up in the bean's child URL map under the
                        // preview's replacement title name, not under the resource id.
                        itemData.downloadUrl = bean.getChildDownloadUrl()[preview.getTitleReplaceName()]
                        itemData.vipStatus = getPaidFlag(resource)
                    }
                    gxCameraFilterCategoryBean.getMItemList().add(itemData)
                    i++
                } while (i < size)
            }
            newFilterList.add(gxCameraFilterCategoryBean)
        }
        // The whole list is posted at once; items that are not on the device carry only a download
        // URL.
        postResult(true, newFilterList)
    }

    fun loadLocalFilterCategories() {
        val module = ResourceManager.getInstance().animModule
        // A missing anim module, or one with no resources, is reported as a plain failure with no
        // list.
        if (module == null || module.resourceCount <= 0) {
            postResult(false)
            return
        }
        var isEmpty = true
        val list: MutableList<GxCameraFilterCategoryBean> = ArrayList<GxCameraFilterCategoryBean>(
            module.resourceCount
        )
        // Groups with no items are skipped, and so are groups whose stored market JSON does not
        // parse or has an empty onlyKey.
        for (res in module.resources) {
            if (res.itemCount <= 0) {
                continue
            }
            val json = res.marketJson
            val bean = GsonHelper.fromJson(json, MarketCommonBean::class.java)
            if (bean == null || TextUtils.isEmpty(bean.onlyKey)) {
                continue
            }
            val category = GxCameraFilterCategoryBean()
            // The category is added to the list before it is filled; later changes still show
            // because the list holds the same object.
            list.add(category)
            category.setMMarketCommonBean(bean)
            category.setMCategoryName(bean.name)
            category.setMCategoryId(bean.onlyKey)
            for (item in res.children) {
                val dataItem = createLocalItem(item, bean)
                category.mItemList.add(dataItem)
                // Success needs at least one item across all groups; a list of empty categories is
                // reported as a failure.
                isEmpty = false
            }
        }
        if (!isEmpty) postResult(true, list) else postResult(false)
    }

    fun getCountryCode(): String {
        // A saved code is used first, with no network call.
        val savedCountryCode = PreferenceUtils.getString("country_code", null)
        if (!TextUtils.isEmpty(savedCountryCode)) {
            return savedCountryCode!!
        }
        // The post-decrement test runs the loop body for i = 3, 2 and 1, so at most three requests
        // are made.
        var i = 3
        while (i-- > 0) {
            try {
                val response: Response<*> =
                    GXCloudCallFactory.getInstance().countryCodWithIP.execute()
                // A non-2xx status, a cloud error flag or an empty code each use up one attempt
                // and move on to the next.
                if (!response.isSuccessful) {
                    LogDispatcher.warn(
                        "1718test",
                        "cloud err code == " + response.code() + " , msg == " + response.message()
                    )
                    continue
                }
                // A missing body makes this non-null cast throw; the catch below logs it and
                // counts it as a failed attempt.
                val baseCloudRes: GXBaseCloudRes<*> = response.body() as GXBaseCloudRes<*>
                if (!baseCloudRes.isSuc) {
                    val code: Int = baseCloudRes.code
                    LogDispatcher.warn(
                        "1718test",
                        "gxCloud err code == " + code + " , msg == " + baseCloudRes.message
                    )
                    continue
                }
                if (TextUtils.isEmpty(baseCloudRes.data as CharSequence?)) {
                    LogDispatcher.warn("1718test", "country code is null ")
                    continue
                }
                // In debug builds a stored test code overrides the fetched one, with the fetched
                // code as the default.
                if (DebugConfig.isDebug()) {
                    return PreferenceUtils.getString(
                        "kye_gx_country_code_test",
                        baseCloudRes.data as String
                    )
                } else if (response.body() == null) {
                    continue
                }
                // The fetched code is not saved here, so each call without a saved code goes to
                // the network again.
                return baseCloudRes.data as String
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }
        // After three failed attempts the code falls back to "US".
        return "US"
    }

    //贴纸
    fun loadLocalStickerCategories(): ArrayList<GxCameraStickerCategoryBean>? {
        LogDispatcher.warn(TAG, "handleQueryStickerLocGroupList()")
        val stickerModuleloc = ResourceManager.getInstance().fxModule
        // Only the first resource's type is checked; a module whose first entry is not a
        // ResourceGroup2, or is missing, gives null.
        val resource = stickerModuleloc.getResourceAt(0)
        if (resource !is ResourceGroup2) {
            LogDispatcher.warn(TAG, "handleQueryStickerLocGroupList(), loc is null")
            return null
        }
        val list = ArrayList<GxCameraStickerCategoryBean>(stickerModuleloc.resourceCount)
        // The whole list is treated as ResourceGroup2; the check on entry 0 above is the only
        // guard for that.
        for (loc in stickerModuleloc.resources as List<ResourceGroup2>) {
            val itemData = GxCameraStickerCategoryBean()
            itemData.setMCategoryId(loc.groupKey)
            itemData.setMCategoryId(loc.id)
            itemData.setMCategoryName(loc.groupName)
            // The category icon is the file path of the group's first item, and it is left unset
            // for empty groups.
            if (loc.itemCount > 0) {
                itemData.setMCategoryIcon(loc.getItemAt(0).filePath)
            }
            val locJson = loc.marketJson
            val bean = GsonHelper.fromJson(locJson, MarketCommonBean::class.java)
            // A group whose market JSON does not parse is still listed, just without a market
            // bean.
            if (bean != null) {
                itemData.setMMarketCommonBean(bean)
            }
            list.add(itemData)
        }
        return list
    }

    /**
     * 查询贴纸分组数据
     */
    fun queryCameraStickerCategories() {
        LogDispatcher.debug(TAG, "queryCameraStickerCategoryList()")
        // Unlike the other queries, this one has no early return: a failed request leaves response
        // null and categories empty, and the choice is made at the end.
        var response: Response<*>? = null
        val categories = ArrayList<GxCameraStickerCategoryBean>()
        try {
            response = GXCameraApiCallFactory.getInstance().queryStickerCategory().execute()
        } catch (e: java.lang.Exception) {
            LogDispatcher.error(TAG, "queryCameraStickerCategoryList(), exception: " + e.message)
        }
        if (response != null) {
            // A non-2xx status is only logged; the body is still read and used if it parses.
            if (!response.isSuccessful) {
                LogDispatcher.error(
                    TAG, "queryCameraStickerCategoryList(), cloud err code: "
                            + response.code() + " , msg: " + response.message()
                )
            }
            val res: GXBaseCloudCameraRes<ArrayList<Scene>>? =
                response.body() as GXBaseCloudCameraRes<ArrayList<Scene>>?
            if (res != null) {
                // A cloud error flag is also only logged, so any data in the response is still
                // turned into categories.
                if (!res.isSuc) {
                    LogDispatcher.error(
                        TAG, "queryCameraStickerCategoryList(), gxCloud err code: "
                                + res.code + ", msg: " + res.message
                    )
                }
                val groupList = res.data
                if (groupList != null) {
                    for (detail in groupList) {
                        val categoryBean = GxCameraStickerCategoryBean()
                        categoryBean.setMCategoryId(detail.scene_id)
                        categoryBean.setMCategoryIcon(detail.scene_icon)
                        categoryBean.setMCategoryName(detail.scene_name)
                        val commonBean: MarketCommonBean =
                            MarkBeanAdapter.fromScene(detail)
                        categoryBean.setMMarketCommonBean(commonBean)
                        categories.add(categoryBean)
                    }
                }
                if (groupList == null) {
                    LogDispatcher.error(
                        TAG,
                        "queryCameraStickerCategoryList(), groupList is empty"
                    )
                }
            }
        }
        // Local categories are loaded every time, even when the cloud list is used.
        val localRes = loadLocalStickerCategories()
        // The cloud list is used when it is not empty; otherwise a non-empty local list is posted
        // as success; if both are empty, failure is posted with the empty cloud list.
        if (CollectionUtils.isEmpty(categories)) {
            if (CollectionUtils.isEmpty(localRes)) {
                LogDispatcher.debug(TAG, "queryCameraStickerCategoryList(), remote and loc category is null")
                postResult(false, categories)
            } else {
                postResult(true, localRes)
                LogDispatcher.debug(TAG, "queryCameraStickerCategoryList(), remote category is null, use loc category")
            }
        } else {
            postResult(true, categories)
        }
    }

    /**
     * 查询分组下的贴纸资源
     */
    fun queryStickerResources(bean: MarketCommonBean, sceneId: String) {
        LogDispatcher.debug(TAG, "queryCameraStickerResourceWithCategory(), sceneId: $sceneId")
        // The checks below follow the same fallback chain as the filter query, using the local
        // stickers of this scene.
        val response: Response<*>
        try {
            response = GXCameraApiCallFactory.getInstance().queryStickerCategoryDetail(sceneId).execute()
        } catch (e: java.lang.Exception) {
            LogDispatcher.error(TAG, "queryCameraStickerResourceWithCategory(), exception: " + e.message)
            loadLocalStickerResources(bean, sceneId)
            return
        }
        if (!response.isSuccessful) {
            LogDispatcher.error(
                TAG, "queryCameraStickerResourceWithCategory(), cloud err code: "
                        + response.code() + " , msg: " + response.message()
            )
            loadLocalStickerResources(bean, sceneId)
            return
        }
        val res = response.body() as GXBaseCloudCameraRes<ArrayList<Sticker>>?
        if (res == null) {
            loadLocalStickerResources(bean, sceneId)
            return
        }
        if (!res.isSuc) {
            LogDispatcher.error(
                TAG, "queryCameraStickerResourceWithCategory(), gxCloud err code: "
                        + res.code + ", msg: " + res.message
            )
            loadLocalStickerResources(bean, sceneId)
            return
        }
        val groupList = res.data
        if (groupList == null || groupList.size == 0) {
            LogDispatcher.error(
                TAG, "queryCameraStickerResourceWithCategory(), groupList is empty"
            )
            loadLocalStickerResources(bean, sceneId)
            return
        }
        // Local stickers are found by scene id in the fx module; their children must be
        // LabeledItem instances, and they are keyed by onlyKey.
        val groupRes = ResourceManager.getInstance().fxModule.findResourceById(sceneId)
        val map: MutableMap<String, Any> = HashMap()
        if (groupRes != null) {
            for (module in groupRes.children) {
                val item = module as LabeledItem
                map[item.onlyKey] = item
            }
        }
        val newStickerList = ArrayList<ResourceItemData>(groupList.size)
        // The bean's previews are set from the cloud stickers before any items are built, and that
        // same bean is given to every item in the list.
        MarkBeanAdapter.setStickerPreviews(bean, groupList)
        for (gxSticker in groupList) {
            // Cloud stickers are matched to local ones by res_id; a local match must also be a
            // GroupResourceEntry for createLocalItem.
            val loc = map[gxSticker.getRes_id()]
            val itemData = ResourceItemData()
            if (loc != null) {
                val dataItem = createLocalItem(loc as GroupResourceEntry, bean)
                newStickerList.add(dataItem)
                continue
            }
            itemData.marketCommonBean = bean
            itemData.marketPackageBean = MarkCloudPackageBean()
            itemData.icon = gxSticker.getRes_thumb()
            itemData.itemName = gxSticker.getRes_id()
            itemData.onlyKey = gxSticker.getRes_id()
            itemData.resId = gxSticker.getRes_id()
            itemData.downloadUrl = gxSticker.getRes_package()
            // The tag is "0" only when group_scene is 0, and "1" for any other value.
            if (gxSticker.getGroup_scene() == 0) {
                itemData.tag = "0"
            } else {
                itemData.tag = "1"
            }
            // Cloud-only stickers always get version "1.0.0" and use res_id as both name and key.
            itemData.version = "1.0.0"
            itemData.vipStatus = getLockFlag(gxSticker)
            newStickerList.add(itemData)
        }
        LogDispatcher.debug(TAG, "queryCameraStickerResourceWithCategory(), scene id: $sceneId , list size: ${newStickerList.size}")
        postResult(true, newStickerList)
    }

    fun loadLocalStickerResources(bean: MarketCommonBean, sceneId: String) {
        val loc = ResourceManager.getInstance().fxModule.findResourceById(sceneId)
        // A missing group or one with no items is a failure; there is no further fallback.
        if (loc == null || loc.itemCount <= 0) {
            postResult(false)
            return
        }
        val list: MutableList<ResourceItemData> = ArrayList<ResourceItemData>(loc.itemCount)
        for (item in loc.children) {
            list.add(createLocalItem(item, bean))
        }
        postResult(true, list)
    }

    fun getPaidFlag(sticker: GXTemplateDetailBean): Int {
        // Returns 0 for free and 1 otherwise, the same vipStatus encoding createLocalItem uses.
        return if (sticker.isFree()) 0 else 1
    }

    fun getLockFlag(sticker: Sticker): Int {
        // A lock_type of 0 means unlocked (0); any other value, negative ones included, gives 1.
        return if (sticker.getLock_type() == 0) 0 else 1
    }

    fun createLocalItem(
        item: GroupResourceEntry, bean: MarketCommonBean
    ): ResourceItemData {
        val itemData = ResourceItemData()
        itemData.marketCommonBean = bean
        itemData.icon = item.icon
        itemData.itemName = item.name
        itemData.onlyKey = item.onlyKey
        itemData.resId = item.onlyKey
        itemData.version = item.version
        // Level 1 maps to vipStatus 0 (free); any other level, 0 included, maps to 1.
        itemData.vipStatus = if (item.level == 1) //免费
            0 else 1
        // Only labeled entries carry a tag; for other entries the tag keeps its default value.
        if (item is LabeledItem) {
            itemData.tag = item.label
        }
        itemData.resFilePath = item.targetPath
        // The local flag and target path mark the item as already on the device, unlike cloud
        // items, which carry a download URL instead.
        itemData.isLoc = true
        return itemData
    }
}
