package com.soldaza.phone.ui.templates.details;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.R;
import com.soldaza.phone.business.api.gxcloud.bean.DesignerBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.ui.aiface.AiFaceManager;
import com.soldaza.phone.ui.aiface.FaceTaskListener;
import com.soldaza.phone.ui.edit.alvara.AlvaRaPanel;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.resource.AddResourceActivity;

import java.util.ArrayList;
import java.util.Collections;

import app.market.template.CenterScalePageTransformer;
import app.market.template.TemplateDetailAdapter;
import app.market.template.TemplatePresenter;
import app.market.template.TemplateView;
import app.util6.ToastUtils;

/**
 * The template carousel: TemplatePresenter reads the launch extras and loads the templates (from
 * MarketTemplateCache by category, else from the market server); they are shown in an endless
 * ViewPager2 (TemplateDetailAdapter) and "use" opens the media picker that fills the shown template.
 */
public class TemplatesDetailActivity extends AppCompatActivity implements TemplateView {
    public static final String EXTRA_CATEGORY_ONLY_KEY = "extra_key_template_category_only_key";
    public static final String EXTRA_TEMPLATE_ID = "extra_key_template_id";
    public static final String EXTRA_POSITION = "extra_key_template_position";
    public static final String EXTRA_CATEGORY = "extra_key_template_category";
    public static final String EXTRA_FROM_GX = "extra_key_template_from_gx";

    private final MutableLiveData<TemplateView> viewLiveData = new MutableLiveData<>();
    private TemplatePresenter presenter;
    private ViewPager2 viewPager;
    private TextView titleView;
    private TemplateDetailAdapter adapter;
    private ArrayList<MarketCommonBean> templates = new ArrayList<>();
    /** The AI face template whose photo is being picked. */
    public MarketCommonBean aiTemplate;

    /** From a push message or banner: the templates of a category, the given template selected. */
    public static void start(Context context, String category, String templateId, boolean fromGx) {
        Intent intent = new Intent(context, TemplatesDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ONLY_KEY, category);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        intent.putExtra(EXTRA_FROM_GX, fromGx);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From a market list: the templates cached under slug, the tapped position selected. */
    public static void start(Context context, int position, String slug, String name, boolean isTemplates) {
        Intent intent = new Intent(context, TemplatesDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_CATEGORY_ONLY_KEY, slug);
        intent.putExtra(EXTRA_CATEGORY, name);
        intent.putExtra(EXTRA_FROM_GX, isTemplates);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** From a deep link (pages "templatefg" and "templategx"). */
    public static void launch(Activity activity, String category, String templateId, boolean fromGx) {
        start(activity, category, templateId, fromGx);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_templates_detail);
        titleView = findViewById(R.id.tv_template_title);
        viewPager = findViewById(R.id.vp_template_detail);
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageTransformer(new CenterScalePageTransformer(this));
        findViewById(R.id.btn_template_use).setOnClickListener(v -> useCurrentTemplate());

        viewLiveData.setValue(this);
        presenter = new TemplatePresenter();
        presenter.bindLiveData(viewLiveData);
        presenter.parseIntent(getIntent());
        presenter.loadDesigners();
    }

    @Override
    protected void onDestroy() {
        viewLiveData.setValue(null);
        super.onDestroy();
    }

    @Override
    public void showTemplates(ArrayList<MarketCommonBean> list, int selectedIndex, String hideTip) {
        titleView.setText(hideTip);
        templates = list == null ? new ArrayList<>() : list;
        adapter = new TemplateDetailAdapter(templates);
        viewPager.setAdapter(adapter);
        if (templates.isEmpty()) {
            return;
        }
        int index = Math.max(0, Math.min(selectedIndex, templates.size() - 1));
        // The carousel is endless: start in its middle, on the page that shows the selected template.
        int middle = Integer.MAX_VALUE / 2;
        viewPager.setCurrentItem(middle - middle % templates.size() + index, false);
    }

    @Override
    public void showDesigners(ArrayList<DesignerBean.Designer> list) {
        if (adapter != null && list != null) {
            adapter.setDesigners(list);
        }
    }

    /** The template on the page shown now, or null when there is none. */
    public MarketCommonBean getCurrentTemplate() {
        if (templates.isEmpty()) {
            return null;
        }
        return templates.get(viewPager.getCurrentItem() % templates.size());
    }

    private void useCurrentTemplate() {
        MarketCommonBean template = getCurrentTemplate();
        if (template == null) {
            return;
        }
        if (template.getTemplateMode() == 6) {
            // An AI face template: the AI notice agreed to, a photo is picked for it.
            aiTemplate = template;
            AlvaRaPanel.afterNotice(getSupportFragmentManager(), () -> AddResourceActivity.startFromActivity(this));
            return;
        }
        int position = viewPager.getCurrentItem() % templates.size();
        AddResourceActivity.launch(this, template.getId(), template.getOnlyKey(), template.getName(),
                titleView.getText().toString(), template.getTemplateMode(), template, 0, position, false, false);
    }

    /** The photo picked for an AI face template goes with its ids to the AI face service; the result is shared. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MarketCommonBean template = aiTemplate;
        if (requestCode != AddResourceActivity.REQUEST_PICK || resultCode != AddResourceActivity.RESULT_PICKED || template == null) {
            return;
        }
        AiFaceManager.getInstance().startAiFace(template.getCustomGXExtraBean(),
                Collections.singletonList(data.getStringExtra(AddResourceActivity.RESULT_PATH)), new FaceTaskListener.ProgressCallback() {
                    @Override
                    public void onProgress(float value) {
                    }

                    @Override
                    public void onSuccess2(String path) {
                        ShareActivity.launch(TemplatesDetailActivity.this, template.getId(), template.getName(), path);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        ToastUtils.show(TemplatesDetailActivity.this, errorMsg);
                    }
                });
    }
}
