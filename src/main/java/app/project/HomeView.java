/*
 * Callbacks a home screen presenter uses to drive its view: tips and permission prompts, promotion
 * configs, billing results such as SKU details with a discount percentage, purchases and restored
 * purchases, media resources, loading state, and either a project list or a single project's
 * detail. The interface only declares these calls, so what each one shows is left to the
 * implementing screen.
 */
package app.project;

import app.ui.base2.BaseView;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.cydalin.mid.project.Project;

import java.util.ArrayList;
import java.util.List;

public interface HomeView extends BaseView {

    void showTip(String tip, boolean needTipImg);

    void showPermissionRationale(String[] permission,int title,String tips);

    void checkPermissions(String[] permissions, int requestCode);

    void showPromotions(List<PromotionConfig> configs);

    /* Billing */
    void showSkuDetails(SkuDetails skuDetails, int discount);

    void showError(String error);

    void showPurchases(List<Purchase> purchases);

    void showRestoredPurchases(List<Purchase> purchases);

    void showMediaResources(ArrayList<MediaResourceInfo> mediaResources, boolean isLoadPurchase);

    void showLoading(boolean show);

    void showProjects(ArrayList<Project> projects);

    void showProjectDetail(Project project);
}
