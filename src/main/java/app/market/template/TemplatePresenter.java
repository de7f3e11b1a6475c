/*
 * Loads the template list that a template screen should show and picks which item starts selected.
 * parseIntent reads the launch extras and uses cached templates if there are any. Otherwise it
 * starts one of several loaders. Their results come back through onRefreshed, onDetailLoaded or
 * the shared designer callback, and each of these calls TemplateView.showTemplates. templateId,
 * selectedIndex and categoryName are set in parseIntent and then read by those callbacks. This
 * means parseIntent must run before any load completes.
 */
package app.market.template;

import android.content.Intent;
import android.text.TextUtils;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudPackageBean;
import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.cydalin.mid.utils.CollectionUtils;

import app.check.EditionChecker;
import app.market.MarketTemplateCache;
import app.market3.MarketDetailJob;
import app.market6.MarketItemData;
import app.market6.MarketListLoader;
import app.sticker3.ResourceUtils;
import market.MarketListJob;

import java.util.ArrayList;

public class TemplatePresenter extends TemplatePresenterBase implements MarketListLoader.ListCallback, MarketDetailJob.DetailListener {

    public String templateId;
    public int selectedIndex;
    public String categoryName;

    /**
     * Makes sure the all-categories retry in the designer callback happens only once. A second
     * empty result shows an empty list instead of retrying again.
     */
    public boolean fallbackRequested = false;

    public MarketListJob.NoOpMarketListCallback designerCallback;

    /**
     * 解析启动参数并加载模板列表
     * @param intent
     */
    public void parseIntent(Intent intent) {
        String templateCategoryOnly = intent.getStringExtra("extra_key_template_category_only_key");
        templateId = intent.getStringExtra("extra_key_template_id");
        selectedIndex = intent.getIntExtra("extra_key_template_position", 0);
        categoryName = intent.getStringExtra("extra_key_template_category");
        // When the category extra is missing or empty, the title falls back to the generic
        // template string resource.
        if (TextUtils.isEmpty(categoryName)) {
            categoryName = ResourceUtils.getString( R.string.template);
        }
        boolean fromGx = intent.getBooleanExtra("extra_key_template_from_gx", false);
        ArrayList<MarketCommonBean> list = MarketTemplateCache.getInstance().getTemplates(templateCategoryOnly);
        // In the lite edition, ad beans are removed. selectedIndex is shifted back by the number
        // of ads before it, so it still points at the same template. For example, with [A, ad, B,
        // ad, C] and index 4, two ads come earlier, so the index becomes 2, which is C in [A, B,
        // C].
        if (EditionChecker.isLiteEdition() && !CollectionUtils.isEmpty(list)) {
            ArrayList<MarketCommonBean> filter = new ArrayList<>();
            int cnt = 0; //广告视频个数
            for (int i = 0; i < list.size(); i++) {
                final MarketCommonBean bean = list.get(i);
                if (bean.isGxAdBean()) {
                    if (i < selectedIndex) {
                        cnt++;
                    }
                } else {
                    filter.add(bean);
                }
            }
            if (cnt != 0) {
                selectedIndex -= cnt;
            }
            // If filtering leaves nothing, the code continues to the unfiltered list check below,
            // using the already adjusted index.
            if (!CollectionUtils.isEmpty(filter)) {
                final TemplateView sv = getView();
                sv.showTemplates(filter, selectedIndex, categoryName);
                return;
            }
        }
        if (!CollectionUtils.isEmpty(list)) {
            final TemplateView sv = getView();
            sv.showTemplates(list, selectedIndex, categoryName);
            return;
        }
        if (fromGx) {
            // A request from gx with no category loads nothing, so the view receives no templates.
            if (templateCategoryOnly != null) {
                MarketListJob.launchResourcesByCategory(obtainDesignerCallback(), 1001, templateCategoryOnly, false);
            }

        } else {
            // The category takes precedence over a single template id. With neither, the common
            // first page is loaded.
            if (!TextUtils.isEmpty(templateCategoryOnly)) {
                //cloud 分类
                MarketListLoader.loadCategoryFirstPage(this, 9, templateCategoryOnly);
            } else if (!TextUtils.isEmpty(templateId)) {
                MarketDetailJob.startFetchDetail(this, templateId);
            } else {
                MarketListLoader.loadCommonFirstPage(this, 9,true);
            }
        }

    }


    public void loadDesigners() {
        MarketListJob.launchDesigners(obtainDesignerCallback());
    }

    /**
     * @return 推荐的分类信息, 一般为作者
     */
    public final MarketListJob.NoOpMarketListCallback obtainDesignerCallback() {
        // Creates the callback once and reuses it. This lets the all-categories retry below pass
        // the same instance, which shares fallbackRequested.
        if (designerCallback != null) {
            return designerCallback;
        }
        designerCallback = new MarketListJob.NoOpMarketListCallback() {
            @Override
            public void onDesigners(boolean success, ArrayList<DesignerBean.Designer> data) {
                TemplateView sv = getView();
                if (sv == null) {
                    return;
                }
                sv.showDesigners(data);
            }

            @Override
            public void onTemplates(boolean success, ArrayList<MarketCommonBean> data) {
                TemplateView sv = getView();
                if (sv == null) {
                    return;
                }
                boolean empty = CollectionUtils.isEmpty(data);
                // The first empty result triggers one request for all categories through this same
                // callback. A later empty result shows a null list.
                if (empty) {
                    if (fallbackRequested) {
                        sv.showTemplates(null, selectedIndex, categoryName);
                    } else {
                        fallbackRequested = true;
                        MarketListJob.launchAllCategories(designerCallback, 1001, false);
                    }
                } else {
                    // Selects the template whose id matches templateId. With no match, the index
                    // from the intent stays as it is.
                    if (templateId != null) {
                        for (int i = 0; i < data.size(); i++) {
                            if (templateId.equals(data.get(i).getId())) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                    sv.showTemplates(data, selectedIndex, categoryName);
                }
            }
        };
        return designerCallback;
    }

    @Override
    public void onRefreshed(boolean success, ArrayList<MarketItemData> data) {
        TemplateView sv = getView();
        if (sv == null) {
            return;
        }
        // Each MarketItemData is unwrapped to its bean. Because the loop does not break, the last
        // bean whose id matches templateId sets selectedIndex.
        if (CollectionUtils.isEmpty(data)) {
            sv.showTemplates(null, selectedIndex, categoryName);
        } else {
            ArrayList<MarketCommonBean> result = new ArrayList<>(data.size());
            for (int i = 0; i < data.size(); i++) {
                result.add(data.get(i).getBean());
                if (data.get(i).getBean().getId().equals(templateId)) {
                    selectedIndex = i;
                }
            }
            sv.showTemplates(result, selectedIndex, categoryName);
        }
    }

    @Override
    public void onDetailLoaded(boolean success, MarketCommonBean data) {
        TemplateView sv = getView();
        // A single fetched template is shown as a one-item list with index 0. Nothing is shown
        // when the view is gone or the data is null.
        if (sv != null && data != null) {
            ArrayList<MarketCommonBean> list = new ArrayList<>(1);
            list.add(data);
            sv.showTemplates(list, 0, categoryName);
        }

    }

    @Override
    public void onPackageLoaded(boolean success, MarkCloudPackageBean data) {

    }

    @Override
    public void onLoadedMore(boolean success, ArrayList<MarketItemData> data) {

    }

}
