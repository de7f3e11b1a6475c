/*
 * Loads market content from the GX cloud and market services in a background job and reports it
 * through MarketListCallback. Static launch methods delegate to Companion, which packs a request
 * code, an optional category key and an ad flag into job parameters. doWork reads them back by
 * index, resolves a country code first for all but the designer job, then runs one blocking query
 * per job type. Each query stores its output with setResult, and onResult casts the stored results
 * back by index for the callback method that matches the job type. Most failures return without
 * setting a result.
 */
package market;

import android.text.TextUtils;
import android.util.Log;

import com.soldaza.phone.PhoneApplication;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.gxcloud.GXCloudCallFactory;
import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXBaseCloudRes;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateCategoryBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplateDetailBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplatesBaseBean;
import com.soldaza.phone.business.api.gxcloud.bean.GXTemplatesWithCategoryBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;

import app.log.LogDispatcher;
import app.util2.DeviceInfo;
import app.check.EditionChecker;
import app.market.adapter.MarkBeanAdapter;
import app.core.job.BaseJob;

import app.ui.base2.AppContext;

import utils.PreferenceUtils;
import config.DebugConfig;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public final class MarketListJob extends BaseJob<MarketListJob.MarketListCallback> {


    // job type: 获取模板列表
    private static final int JOB_TYPE_TEMPLATES = 101;

    // job type: 获取设计师列表
    private static final int JOB_TYPE_DESIGNERS = 102;

    // job type: 根据分类获取资源列表
    private static final int JOB_TYPE_RESOURCES_BY_CATEGORY = 103;

    // job type:所有分类
    private static final int JOB_TYPE_ALL_CATEGORY = 104;

    /**
     * The casts must match what each query passed to setResult: queryTemplates stores the category
     * list at 0 and the key-to-beans map at 1, queryDesigners stores the designer list at 0, and
     * queryResources stores the bean list at 0.
     */
    @Override
    public void onResult(MarketListCallback cb) {
        super.onResult(cb);
  switch (getType()) {
            case JOB_TYPE_TEMPLATES:
            if(cb==null)
            {
                return;
            }
            cb.onTemplateCategories(isSuccess(), (ArrayList) getResult(0),
                    (HashMap<String, ArrayList<MarketCommonBean>>) getResult(1));
                break;
            case JOB_TYPE_DESIGNERS:
            if(cb==null)
            {
                return;
            }
                cb.onDesigners(isSuccess(), (ArrayList<DesignerBean.Designer>) getResult(0));
            break ;
         // The all-categories job ends by calling queryResources for its first category, so both
         // types report a flat resource bean list.
         case   JOB_TYPE_RESOURCES_BY_CATEGORY:case JOB_TYPE_ALL_CATEGORY:
            if(cb==null)
         {
            return;
        }
            cb.onTemplates(isSuccess(), (ArrayList<MarketCommonBean>) getResult(0));
              break ;
}
}

    /**
     * Each branch except designers runs only when parameter 0 equals 1001; any other or null
     * request code does nothing, so no result is set. Parameter layouts follow the Companion
     * loaders: templates (code, optional flag), designers (none), resources by category (code,
     * key, flag), all categories (code, flag).
     */
    @Override
    public void doWork()
    {
        String param;
    switch (getType())
     {
            case JOB_TYPE_TEMPLATES:
           Integer  request_code = (Integer) getParam(0);
                if (request_code != null && request_code == 1001) {
                queryTemplates(fetchCountryCode());
            };
                break ;
            case JOB_TYPE_DESIGNERS:
            queryDesigners();
            break;
            case JOB_TYPE_RESOURCES_BY_CATEGORY:
                   Integer request_code1 = (Integer) getParam(0);
            if (request_code1 != null && request_code1 == 1001) {
                param = (String)getParam(1);
                // A null or empty category key ends the work before the country-code lookup, so no
                // network call is made.
                if (param != null && param.length() != 0 ? false : true) {
                    return;
                }
                String x = fetchCountryCode();
                // checkNotNullExpressionValue throws a NullPointerException when its value is
                // null, so a job launched without parameter 2 fails here instead of passing null
                // to queryResources.
                Intrinsics.checkNotNullExpressionValue(param, "categoryOnlyKey");
                Object value = getParam(2);
                Intrinsics.checkNotNullExpressionValue(value, "getParam<Boolean>(2)");
                queryResources(param, x, (Boolean) value);
                };
            break;
            case JOB_TYPE_ALL_CATEGORY:
            Integer  request_code2 = (Integer) getParam(0);
            if (request_code2 != null && request_code2 == 1001) {
            // fetchCountryCode may make up to three requests before the category request starts.
            String x = fetchCountryCode();
               Object valtogetc = getParam(1);
               Intrinsics.checkNotNullExpressionValue(valtogetc, "getParam<Boolean>(1)");
                    queryAllCategories(x,(Boolean) valtogetc);
        };

    }
}

    /**
     * Converts one GX category's resources into market beans tagged with the category's group name
     * and country code. The null check throws if the adapter returns null, so callers get a
     * non-null list.
     */
    public final ArrayList<MarketCommonBean> buildMarketBeans(GXTemplateCategoryBean category, boolean addGXAdFlag) {
        ArrayList<MarketCommonBean> data = MarkBeanAdapter.fromGxTemplateList(category.getResourceList(), category.getGroupName(), category.getCountryCod(), addGXAdFlag);
        Intrinsics.checkNotNullExpressionValue(data, "disposeGXResourceList(gx…ory.countryCod, addGxAds)");
        return data;
    }

    /**
     * Builds the category list and its beans. It makes one GX request for the country's groups and
     * creates one MarkCloudCategoryListBean for each group that yields beans. It then appends the
     * categories that queryOmpCategoryList fetches for the template and theme keys, and sorts the
     * combined list. The stored pair is the sorted list and a map from each GX category's only key
     * to its beans; appended categories get no map entry.
     */
    public final void queryTemplates(String countCode)  {
        Call<GXBaseCloudRes<GXTemplatesBaseBean>> call;
        Response<GXBaseCloudRes<GXTemplatesBaseBean>> execute;
        LogDispatcher.error("1718test", "cloud start req");
        try {
            call =   GXCloudCallFactory.Companion.getInstance().getTemplates(countCode,DeviceInfo.getDeviceParam());
            execute =     call.execute();
              Intrinsics.checkNotNullExpressionValue(execute, "{\n            GXCloudCal…el()).execute()\n        }");

        } catch (Exception e) {
            LogDispatcher.error("GXMarketListJob", "execute err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
        }
        LogDispatcher.error("1718test", "cloud end req");
        if (!execute.isSuccessful()) {
            LogDispatcher.error("GXMarketListJob", "cloud err code == " + execute.code() + ", msg == " + execute.message());
            return;
        }
        GXBaseCloudRes<GXTemplatesBaseBean> gxCloud = execute.body();
        if (gxCloud == null) {
            return;
        }
        if (!gxCloud.isSuc()) {
            LogDispatcher.error("GXMarketListJob", "gxCloud err code == " + gxCloud.getCode() + ", msg == " + gxCloud.getMessage());
            return;
        }
        GXTemplatesBaseBean data = gxCloud.getData();
        List<GXTemplateCategoryBean> groupList = data == null ? null : data.getGroupList();
        // A missing data object, or a missing or empty group list, falls through to the log at the
        // end with no result.
        if (groupList != null) {

            List<GXTemplateCategoryBean> groupList1 = data.getGroupList();
            if (groupList1 == null || groupList1.size() != 0) {

                List<GXTemplateCategoryBean> groupSizeList = data.getGroupList();
                Intrinsics.checkNotNull(groupSizeList);
                ArrayList<MarkCloudCategoryListBean> categoryList = new ArrayList<>(groupSizeList.size());
                Map<String,ArrayList<MarketCommonBean>> mapList = new HashMap<>();
                List<GXTemplateCategoryBean> groupList2 = data.getGroupList();
                Intrinsics.checkNotNull(groupList2);

                for (GXTemplateCategoryBean category : groupList2) {
                    Intrinsics.checkNotNullExpressionValue(category, "data.groupList!!");
                    // Lowercasing with Locale.ROOT keeps the result independent of the device
                    // locale; "US" becomes "us" on every category.
                    String countryCod = countCode.toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(countryCod, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    category.setCountryCod(countryCod);
                    // Parameter 1 is optional: loadTemplates passes only the request code, so the
                    // flag defaults to false, while loadTemplatesWithFlag supplies it.
                    Object addGxAds = getParamOrDefault(1, Boolean.FALSE);
                    Intrinsics.checkNotNullExpressionValue(addGxAds, "getParam(1, false)");
                    ArrayList<MarketCommonBean> cList = buildMarketBeans(category, (Boolean) addGxAds);
                    // Groups that convert to no beans are skipped, so they appear neither in the
                    // category list nor in the map.
                    if (cList == null || cList.isEmpty()) {
                        continue;
                    }
                    // The group's id is passed as a string together with its language-specific
                    // name; its priority becomes the sort value that compareCategory orders by.
                    MarkCloudCategoryListBean categoryListBean = new MarkCloudCategoryListBean(category.getCategoryWithLanguageName(), String.valueOf(category.getId()));
                    categoryListBean.setSort(category.getPriority());
                    categoryListBean.setSubscriptTypeNew(category .getSubscriptTypeNew());
                    categoryList.add(categoryListBean);
                    String onlyKey = categoryListBean.getOnlyKey();
                    Intrinsics.checkNotNullExpressionValue(onlyKey, "categoryBean.onlyKey");
                    // The only key links each entry in the category list to its beans in the map;
                    // a repeated key would replace the earlier list.
                    mapList.put(onlyKey, cList);

                }
                // Both calls append to categoryList and log their own failures, so a failed call
                // only leaves its entries out and the job still reports success.
                queryOmpCategoryList(categoryList, "Template_a");
               queryOmpCategoryList(categoryList, "Theme_a");
                // Sorting comes after the appends, so GX and appended categories are ordered
                // together.
                CollectionsKt.sortWith(categoryList, (left, right) -> compareCategory(left,right));
                setResult(true, categoryList, mapList);
                return;
            }
        }
        LogDispatcher.error("GXMarketListJob", "groupList is empty");

    }

    /**
     * Asks the GX cloud for a country code, retrying on failure. A non-2xx status, a service
     * error, an empty code or an exception each uses up one attempt.
     */
    public final String fetchCountryCode() {
        Call<GXBaseCloudRes<String>> call;
        Response<GXBaseCloudRes<String>> execute;

        int iCode = 0;
        String stringTest;
        // up to three attempts, then falls back to "US"
       do {
                // continue in a do-while jumps to the loop condition, so each failed try still
                // advances the counter: attempts run with iCode 1, 2 and 3, and then the loop
                // ends.
                ++iCode;
                try {
                    call = GXCloudCallFactory.Companion.getInstance().getCountryCodWithIP();
                    execute = call.execute();
                if (!execute.isSuccessful()) {
                    LogDispatcher.warn("1718test", "cloud err code == " + execute.code() + " , msg == " + execute.message());
                    continue;
                }
                GXBaseCloudRes<String> gxCloudRes = execute.body();
                // A null body makes this check throw; the catch below treats that as a failed
                // attempt too.
                Intrinsics.checkNotNull(gxCloudRes);
                if (!gxCloudRes.isSuc()) {
                    GXBaseCloudRes<String> body = execute.body();
                    Intrinsics.checkNotNull(body);
                    int code = body.getCode();
                    GXBaseCloudRes<String> body1 = execute.body();
                    Intrinsics.checkNotNull(body1);
                    LogDispatcher.warn("1718test", "gxCloud err code == " + code + " , msg == " + body1.getMessage());
                    continue;
                }
                GXBaseCloudRes<String> body2 = execute.body();
                Intrinsics.checkNotNull(body2);
                if (TextUtils.isEmpty((CharSequence)body2.getData())) {
                    LogDispatcher.warn("1718test", "country code is null ");
                    continue;
                }
                // In debug builds a stored preference value overrides the server's code, which
                // serves only as that preference's default.
                if (DebugConfig.isDebug()) {
                    GXBaseCloudRes<String> body3 = execute.body();
                    Intrinsics.checkNotNull(body3);
                    stringTest = PreferenceUtils.getString("kye_gx_country_code_test", body3.getData());
                    Intrinsics.checkNotNullExpressionValue(stringTest, "getString(Constants.KYE_…T, execute.body()!!.data)");
                    return stringTest;
                } else {
                    if (execute.body() == null) {
                        continue;
                    }
                    GXBaseCloudRes<String> strRes = execute.body();
                    Intrinsics.checkNotNull(strRes);
                    String countryCode = strRes.getData();
                    Intrinsics.checkNotNull(countryCode);
                    return countryCode;
                }
                } catch (Exception e) {
                    // The exception is only printed; the loop then tries again until the third
                    // attempt has been used.
                    e.printStackTrace();
                }

            } while (iCode < 3);
            return "US";

    }

    /**
     * Fetches the designer list, which needs no country code; the result is set only when both the
     * body and its designer list are present.
     */
    public final void queryDesigners()   {
        Call<DesignerBean> call;
        Response<DesignerBean> execute;
        try {
             call = GXCloudCallFactory.Companion.getInstance().getDesigner();
             execute =  call.execute();
            Intrinsics.checkNotNullExpressionValue(execute, "{\n            GXCloudCal…ner().execute()\n        }");
        } catch (Exception e) {
            LogDispatcher.error("GXMarketListJob", "queryDesigner execute err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
        }
        if (!execute.isSuccessful()) {
            LogDispatcher.error("GXMarketListJob", "cloud err code == " + execute.code() + ", msg == " + execute.message());
        }
        DesignerBean strRes = execute.body();
        if (strRes == null) {
            return;
        }
    if (strRes.getDesignerList() != null) {
            setResult(true, strRes.getDesignerList());
        }

    }

    /**
     * Appends the market service's categories for one parent type to outerList, tagging each entry
     * with fatherType so that it records which key it came from. Any failure returns before
     * outerList is touched, so the caller keeps the entries it already had.
     */
    public final void queryOmpCategoryList(ArrayList<MarkCloudCategoryListBean> outerList, String fatherType) {
        Call<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> call;
        Response<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> execute;

    try {
        call = NewMarketCallFactory.getInstance().getCategoryList(fatherType);
        execute = call.execute();
        Intrinsics.checkNotNullExpressionValue(execute, "{\n            NewMarketC…type).execute()\n        }");
    } catch (Exception e) {
            LogDispatcher.error("GXMarketListJob", "queryOMPCategoryList err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
    }
    if (!execute.isSuccessful()) {
            LogDispatcher.error("GXMarketListJob", "queryOMPCategoryList err code == " + execute.code() + ", msg == " + execute.message());
            return;
        }
    MarkCloudBaseRes<List<MarkCloudCategoryListBean>> strRes = execute.body();
         if (strRes == null) return;
         if (!strRes.isSuc()) {
            LogDispatcher.error("GXMarketListJob", "queryOMPCategoryList err code == " + strRes.getCode() + ", msg == " + strRes.getMessage());
             return;
       }
      List<MarkCloudCategoryListBean> groupList = strRes.getData();
            if (groupList == null || groupList.isEmpty()) {
                LogDispatcher.error("GXMarketListJob", "queryOMPCategoryList groupList is empty");
                return;
            }
            // Only the first group's inner list is used and later groups are ignored; a null inner
            // list adds nothing.
            ArrayList<MarkCloudCategoryListBean> list = groupList.get(0).getList();
            if (list != null) {
                Iterator<MarkCloudCategoryListBean> it = list.iterator();
                while (it.hasNext()) {
                    MarkCloudCategoryListBean markCloudCategoryListBean = it.next();
                    markCloudCategoryListBean.setFatherType(fatherType);
                }

    outerList.addAll(list);
            }

    }

    /**
     * Fetches the resources of one category for a country, sorts them with compareResource and
     * converts each one to a market bean. When addGxAds is set, it also inserts ad-flagged copies.
     * The bean list is stored at result index 0.
     */
    public final void queryResources(String categoryOnlyKey, String countryCod,boolean addGxAds) {
        Call<GXBaseCloudRes<GXTemplatesWithCategoryBean>> call;
        Response<GXBaseCloudRes<GXTemplatesWithCategoryBean>> execute;
        try {
            GXCloudCallFactory instance = GXCloudCallFactory.Companion.getInstance();
            Intrinsics.checkNotNull(countryCod);
            call = instance.getResourcesWithCategory(countryCod,  DeviceInfo.getDeviceParam(), categoryOnlyKey);
            execute = call.execute();
            Intrinsics.checkNotNullExpressionValue(execute, "{\n            GXCloudCal…yKey).execute()\n        }");
        } catch (Exception e) {
            LogDispatcher.error("GXMarketListJob", "execute err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
        }
        if (!execute.isSuccessful()) {
            LogDispatcher.error("GXMarketListJob", "queryResourceWithCategory err code == " + execute.code() + ", msg == " + execute.message());
            return;
        }
        GXBaseCloudRes<GXTemplatesWithCategoryBean> gxCloud = execute.body();
        if (gxCloud == null) {
            return;
        }
        if (!gxCloud.isSuc()) {
            LogDispatcher.error("GXMarketListJob", "queryResourceWithCategory err code == " + gxCloud.getCode() + ", msg == " + gxCloud.getMessage());
            return;
        }
        GXTemplatesWithCategoryBean strRes = gxCloud.getData();
        // A missing data object or an empty resource list falls through to the log at the end with
        // no result.
        ArrayList<GXTemplateDetailBean> arrayList = strRes == null ? null : strRes.getResourceList();
        if (arrayList != null) {
            boolean isEmpty = false;
            ArrayList<GXTemplateDetailBean> resourceList1 = strRes.getResourceList();
            Intrinsics.checkNotNull(resourceList1);
            if (resourceList1.size() == 0) {
                isEmpty = true;
            }
            if (!isEmpty) {

            ArrayList<GXTemplateDetailBean> resourceList2 = strRes.getResourceList();
            Intrinsics.checkNotNull(resourceList2);
            // The response's own list is sorted in place before conversion, so the beans come out
            // in priority order.
            CollectionsKt.sortWith(resourceList2, (left, right) -> compareResource(left, right));
            ArrayList alll = new ArrayList<>();

            ArrayList<GXTemplateDetailBean> marketCommonBeans = strRes.getResourceList();
            Intrinsics.checkNotNull(marketCommonBeans);
            for (GXTemplateDetailBean bean : marketCommonBeans) {
                Intrinsics.checkNotNullExpressionValue(bean, "data.resourceList!!");
                GXTemplateDetailBean gxTemplateDetailBean = bean;
                MarketCommonBean bean2 = MarkBeanAdapter.fromGxTemplate(
                        gxTemplateDetailBean, "查询具体分类");
                Intrinsics.checkNotNullExpressionValue(bean2, "disposeGXResource(gxResource, \"查询具体分类\")");
                // an ad copy of the entry goes in at every seventh position, starting at index 3
                if (addGxAds && (alll.size() - 3) % 7 == 0) {
                    // The check uses the output size, which already counts earlier ads. Java's
                    // remainder is negative for sizes 0 to 2, so no ad goes there. With five
                    // resources r0 to r4 the output is r0, r1, r2, an ad of r3, r3, r4, and the
                    // next ad would go in at size 10. The ad is a separate conversion, so the
                    // regular copy stays unflagged.
                    bean2.setGxAdBean(true);
                    alll.add(bean2);
                    bean2 = MarkBeanAdapter.fromGxTemplate(gxTemplateDetailBean, "查询具体分类");
                    Intrinsics.checkNotNullExpressionValue(bean2, "disposeGXResource(gxResource, \"查询具体分类\")");
                }
                alll.add(bean2);

            }
            // The list is raw-typed but holds only MarketCommonBean entries, matching the cast in
            // onResult.
            setResult(true, alll);
            return;
            }
        }
        LogDispatcher.error("GXMarketListJob", "groupList is empty");
    }

    /**
     * Fetches the full category list, then loads the resources of the first group only by passing
     * its id as the category key to queryResources, with the same country code and ad flag. Later
     * groups are ignored, and failures before that point leave no result.
     */
    public final void queryAllCategories(String x,boolean s) {
        Call<GXBaseCloudRes<GXTemplatesBaseBean>> call;
        Response<GXBaseCloudRes<GXTemplatesBaseBean>> execute;

        try {
            call = GXCloudCallFactory.Companion.getInstance().getAllCategoryList(x, DeviceInfo.getDeviceParam());
            execute = call.execute();
            Intrinsics.checkNotNullExpressionValue(execute, "{\n            GXCloudCal…el()).execute()\n        }");
        } catch (Exception e) {
            LogDispatcher.error("GXMarketListJob", "execute err == " + e.getMessage() + ", log == " + Log.getStackTraceString(e));
            return;
        }
        if (!execute.isSuccessful()) {
            LogDispatcher.error("GXMarketListJob", "cloud err code == " + execute.code() + ", msg == " + execute.message());
            return;
        }
        GXBaseCloudRes<GXTemplatesBaseBean> strRes = execute.body();
        boolean isEmpty = false;
        if (strRes == null) {
            return;
        }
        if (!strRes.isSuc()) {
            LogDispatcher.error("GXMarketListJob", "gxCloud err code == " + strRes.getCode() + ", msg == " + strRes.getMessage());
            return;
        }
        GXTemplatesBaseBean gxdata = strRes.getData();
        List<GXTemplateCategoryBean> arrayList = gxdata == null ? null : gxdata.getGroupList();
        if (arrayList != null) {
            ArrayList<GXTemplateCategoryBean> groupList1 = gxdata.getGroupList();
            Intrinsics.checkNotNull(groupList1);
            if (groupList1.size() == 0) {
            isEmpty = true;
        }
            if (!isEmpty) {
                ArrayList<GXTemplateCategoryBean> groupList = gxdata.getGroupList();
                Intrinsics.checkNotNull(groupList);
                queryResources(String.valueOf(groupList.get(0).getId()), x,s);
                return;
            }
        }
        LogDispatcher.error("GXMarketListJob", "groupList is empty");

    }

    /**
     * Orders categories highest sort value first, so sort 9 comes before sort 4. In the lite
     * edition after the first run, entries with subscriptTypeNew 1 go ahead of those with 0
     * whatever their sort; every other pair falls back to descending sort.
     */
    public static final int compareCategory(MarkCloudCategoryListBean left, MarkCloudCategoryListBean right) {
        if (EditionChecker.isLiteEdition() && !((PhoneApplication) AppContext.getApplication()).isFirstRun()) {

                // With left 0 and right 1 the method returns 1, moving left after right, and the
                // mirrored pair returns -1, so type 1 leads type 0 in this branch.
                if (right.getSubscriptTypeNew() == 1 && left.getSubscriptTypeNew() == 0) {
                    return 1;
                } else if (right.getSubscriptTypeNew() == 0 && left.getSubscriptTypeNew() == 1) {
                    return -1;
                } else if (left.getSubscriptTypeNew() == 0 && right.getSubscriptTypeNew() == 0) {
                    return right.getSort() - left.getSort();
                } else {
                    return right.getSort() - left.getSort();
                }

        } else {

            return right.getSort() - left.getSort();
        }
    }



    /**
     * Orders resources by descending priority, then by ascending resource id on ties: priorities 5
     * and 3 put the 5 first, and with equal priority id 2 precedes id 7.
     */
    public static final int compareResource(GXTemplateDetailBean left, GXTemplateDetailBean right) {
        if (left.getPriority() > right.getPriority()) {
            return -1;
        } else if (left.getPriority() < right.getPriority()) {
            return 1;
        }
         else return left.getResId() - right.getResId();
    }

    /**
     * Callback with empty bodies, for callers that start a job without handling any of its
     * results.
     */
    public static class NoOpMarketListCallback implements MarketListCallback {
        @Override public void onTemplateCategories(boolean success, ArrayList<MarkCloudCategoryListBean> categories, HashMap<String, ArrayList<MarketCommonBean>> templateMap) {}

        @Override public void onDesigners(boolean success, ArrayList<DesignerBean.Designer> designers) {}

        @Override public void onTemplates(boolean success, ArrayList<MarketCommonBean> templates) {}
    }

    /**
     * One method for each result shape: the category list with its key-to-beans map, the designer
     * list, and a flat bean list shared by the resource and all-categories jobs.
     */
    public interface MarketListCallback {
        void onTemplateCategories(boolean isSuccess, ArrayList<MarkCloudCategoryListBean> categories, HashMap<String, ArrayList<MarketCommonBean>> templateMap);

        void onDesigners(boolean isSuccess, ArrayList<DesignerBean.Designer> designers);

        void onTemplates(boolean isSuccess, ArrayList<MarketCommonBean> templates);
    }

    /**
     * Shared Companion instance that the static launchers delegate to; it holds no state.
     */
    public static final Companion companion = new Companion(null);

    /**
     * The parameter array is copied before it reaches the base job, so later changes to the
     * caller's array do not alter the job's parameters.
     */
    public MarketListJob(MarketListCallback callback, int jobType, Object... params) {
        super(callback, jobType, Arrays.copyOf(params, params.length));
        Intrinsics.checkNotNullParameter(params, "params");
    }

    /**
     * Static entry points; each one forwards to the matching Companion loader, which creates and
     * starts a new job on every call.
     */
    public static final void launchTemplateList(MarketListCallback callBack, int requestCode) {
        companion.loadTemplates(callBack, requestCode);
    }

    public static final void launchTemplateListWithFlag(MarketListCallback callBack, int requestCode, boolean addFlag) {
        companion.loadTemplatesWithFlag(callBack, requestCode, addFlag);
    }

    public static final void launchDesigners(MarketListCallback callBack) {
        companion.loadDesigners(callBack);
    }

    public static final void launchResourcesByCategory(MarketListCallback callBack, int requestCode, String categoryOnlyKey, boolean addFlag) {
        companion.loadResourcesByCategory(callBack, requestCode, categoryOnlyKey, addFlag);
    }

    public static final void launchAllCategories(MarketListCallback callBack, int requestCode, boolean addFlag) {
        companion.loadAllCategories(callBack, requestCode, addFlag);
    }

    /**
     * Each loader packs its arguments in the order in which doWork reads them with getParam, so a
     * change of order here needs the same change there.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * No ad flag is passed, so queryTemplates falls back to false for parameter 1.
         */
        public final void loadTemplates(MarketListCallback callBack, int requestCode) {
            new MarketListJob(callBack, JOB_TYPE_TEMPLATES, requestCode).start();
        }

        public final void loadTemplatesWithFlag(MarketListCallback callBack, int requestCode, boolean addFlag) {
            new MarketListJob(callBack, MarketListJob.JOB_TYPE_TEMPLATES, requestCode,addFlag).start();
        }

        /**
         * No parameters are passed, since the designer branch of doWork reads none.
         */
        public final void loadDesigners(MarketListCallback callBack) {
            new MarketListJob(callBack, JOB_TYPE_DESIGNERS).start();
        }

        /**
         * This only checks the key for null; an empty key gets through and is rejected later in
         * doWork.
         */
        public final void loadResourcesByCategory(MarketListCallback callBack, int requestCode, String categoryOnlyKey,boolean addFlag) {
            Intrinsics.checkNotNullParameter(categoryOnlyKey, "categoryOnlyKey");
            new MarketListJob(callBack, JOB_TYPE_RESOURCES_BY_CATEGORY, requestCode, categoryOnlyKey,addFlag).start();
        }

        public final void loadAllCategories(MarketListCallback callBack, int requestCode,boolean addFlag) {
            new MarketListJob(callBack, JOB_TYPE_ALL_CATEGORY, requestCode,addFlag).start();
        }
    }
}
