/*
 * Shows a fixed-width preview of one paid template taken from MarketTemplateCache. When the user
 * taps use, it opens that template through AddResourceActivity. bindViews picks the template with
 * pickTemplate, first from a time-based start index and then from the start of each list, and
 * dismisses at once when nothing qualifies. The chosen template is kept in a field that
 * useTemplate later reads to build the launch parameters. Both buttons end by notifying
 * GiftBoxTemplateListener, or by dismissing when there is no listener.
 */
package giftbox;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.soldaza.R;
import com.soldaza.phone.PhoneApplication;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketDetailPreviewsBean;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.SubscribeDialog;

import util.ScreenUtils;
import app.sticker3.ResourceUtils;

import glide.GlideHelper;
import app.market.MarketTemplateCache;
import app.resource3.ResourceManager;
import app.resource4.GroupResourceEntry;
import app.tree2.TreeGroup;
import app.tree.TreeItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @Description 礼盒赠送的模板预览弹窗，点击使用后打开模板
 */
public class GiftBoxTemplateDialog extends SubscribeDialog implements OnClickListener {

    /**
     * Captured in bindViews and used as the launch context in useTemplate.
     */
    public Activity activity;

    public GiftBoxTemplateListener listener;

    /**
     * Null until bindViews picks a template; it stays null if no cached template qualifies.
     */
    public MarketCommonBean template;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams params = window.getAttributes();
        // Width is 310dp converted to pixels for the current density, while height fills the
        // screen.
        params.width = ScreenUtils.dp2px(requireContext(), 310);
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        dialog.setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gift_box_template, container, false);
        bindViews(view);
        return view;
    }

    public final void bindViews(View view) {
        activity = getActivity();
        view.findViewById(R.id.iv_gift_box_template_close).setOnClickListener(this);
        view.findViewById(R.id.iv_gift_box_template_bottom).setOnClickListener(this);

        ImageView contentView = view.findViewById(R.id.iv_gift_box_template_content);

        // The random pass checks only entries at or after its start index. The second pass from
        // index 0 catches qualifying templates that sit earlier in each list.
        template = pickTemplate(true);

        if (template == null){
            template = pickTemplate(false);
        }

        if (template == null){
            // With no template there is nothing to show or use, so the preview load below is
            // skipped.
            dismiss();
            return;
        }

        ((PhoneApplication) activity.getApplication()).initLanrovoComponentsIfNeeded(false);
        List<MarketDetailPreviewsBean> previews = template.getPreviews();
        // Only the first preview is shown, and only when the list is non-empty and its first entry
        // is non-null.
        if (!CollectionUtils.isEmpty(previews) && previews.get(0) != null) {
            GlideHelper.withView(contentView).load(previews.get(0).getUrl()).into(contentView);
        }
    }

    @Nullable
    public static MarketCommonBean pickTemplate(boolean isRandom){
        for (Map.Entry<String, ArrayList<MarketCommonBean>> entry : MarketTemplateCache.getInstance().getCache().entrySet()) {
            ArrayList<MarketCommonBean> templateBeans = entry.getValue();
            int startIndex = 0;
            // Empty lists skip the modulo, which would otherwise divide by zero.
            if (isRandom && !templateBeans.isEmpty()){
                startIndex = (int) (System.currentTimeMillis() % templateBeans.size());
            }
            for (int i = startIndex; i < templateBeans.size(); i++) {
                MarketCommonBean templateBean = templateBeans.get(i);
                if (!templateBean.isGxAdBean() && templateBean.isGXTemplate() && templateBean.getTemplateMode() != 6 && !templateBean.isFree()){
                    return templateBean;
                }
            }
        }
        return null;
    }

    public void setListener(GiftBoxTemplateListener listener){
        this.listener = listener;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            // Close also reports onTemplateChosen, so the listener gets the same callback whether
            // or not the template was used.
            case R.id.iv_gift_box_template_close:
                if (listener != null){
                    listener.onTemplateChosen(this);
                }else{
                    dismiss();
                }
                break;

            case R.id.iv_gift_box_template_bottom:
                LiteTrackManager.getInstance().trackEvent("giftbox_template_use");
                // The template is launched before the dialog is handed to the listener or
                // dismissed.
                useTemplate();
                if (listener != null){
                    listener.onTemplateChosen(this);
                }else{
                    dismiss();
                }
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public final void useTemplate() {
        if (template == null){
            dismiss();
            return;
        }
        int templateMode;
        int templateType;
        int fromType;
        String templateId = template.getId();
        String onlyKey = template.getOnlyKey();
        String topicName = template.getCustomGXExtraBean().getGroupName();
        String categoryName = TextUtils.isEmpty(topicName) ? ResourceUtils.getString(R.string.template):topicName;
        templateMode = template.getTemplateMode();
        // Any non-zero template type collapses to 1, so templateType is only ever 0 or 1.
        templateType = template.getCustomGXExtraBean().getTemplateType() != 0 ? 1 : 0;
        String path = null;
        GroupResourceEntry childEntryResource;
        // path takes the target path of the first child of the resource found by onlyKey. It stays
        // null when the resource, its child list or that first child is missing.
        app.tree.TreeNode colorResourceBean = ResourceManager.getInstance().getColorModule().findResourceById(onlyKey);
        if (colorResourceBean != null) {
            List<? extends TreeItem> resourceList = colorResourceBean.getChildren();
            if (!CollectionUtils.isEmpty(resourceList)) {
                childEntryResource = (GroupResourceEntry) resourceList.get(0);
                if (childEntryResource != null) {
                    path = childEntryResource.getTargetPath();
                }
            }
        }
        // 子资源未下载且本地没有路径时使用 75/76，否则 73/74
        if (!template.isChildDownloadEmpty() && TextUtils.isEmpty(path)) {
            // For example, templateType 1 with a non-empty child download and no path gives 76;
            // templateType 0 with a path gives 73.
            fromType = templateType != 0 ? 76 : 75;
        } else {
            fromType = templateType != 0 ? 74 : 73;
        }
        // categoryName falls back to the generic template string when the group name is empty.
        AddResourceActivity.launch(activity, templateId, onlyKey, template.getName(), categoryName, templateMode, template, fromType, 0, true, true);
    }

    /**
     * The bundle is empty; the template comes from the cache at view creation, not from arguments.
     */
    public static GiftBoxTemplateDialog newInstance() {
        Bundle bundle = new Bundle();
        GiftBoxTemplateDialog fragment = new GiftBoxTemplateDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    public interface GiftBoxTemplateListener{
        /**
         * Called by both the close and use buttons, passing this dialog.
         */
        void onTemplateChosen(GiftBoxTemplateDialog dialog);
    }

}
