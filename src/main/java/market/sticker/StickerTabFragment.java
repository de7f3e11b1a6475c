/*
 * Hosts a tabbed pager of market list pages, one per category, with tab exposure and click
 * tracking. The factory methods pack the resource type and either a title or a preselected
 * category key into arguments, which initPresenter reads before building the presenter.
 * initContentView binds views, attaches an empty adapter to the pager and tabs, then asks the
 * presenter to load; the presenter answers through showCategories or showCategoriesWithMaterials,
 * which build one list fragment per category and label the tabs. A tab key requested before
 * categories arrive is held in pendingSlug and applied once they load.
 */
package market.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.api.bean.MarkCloudType;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.view.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.check.EditionChecker;
import app.log.LogDispatcher;
import app.market.MarketTemplateCache;
import app.market6.MarketListFragment;
import app.user.ResourceStateManager2;
import base.BaseFragment;
import homepage.reflex.LiteHomePageReflexUtils;

public class StickerTabFragment extends BaseFragment<StickerTabPresenter> implements StickerTabView, View.OnClickListener, TabLayout.OnTabSelectedListener {

    public CustomTabLayout tabLayout;
    public ViewPager viewPager;
    public View loadingView;
    public View errorView;
    public TextView titleView;
    /**
     * Created empty in initContentView; its fragment list is filled by the show methods and
     * cleared in onDestroy.
     */
    public StickerTabAdapter pagerAdapter;
    /**
     * Null until a successful load; tab index i maps to categories.get(i), which the selection and
     * exposure callbacks rely on.
     */
    public ArrayList<MarkCloudCategoryListBean> categories;
    /**
     * Defaults to 2 when the arguments lack it; also passed to the presenter and to each list
     * page.
     */
    public int resourceType;
    public boolean fromType;
    /**
     * Category key whose tab is selected when categories first arrive.
     */
    public String categorySlug;
    public String pageTitle;
    /**
     * Key saved by selectPendingTab while categories are still empty; consumed and reset by
     * selectTabByKey.
     */
    public String pendingSlug = null;
    /**
     * Lazily created by getRecycledViewPool and shared by every list page, so pages reuse each
     * other's row views.
     */
    public RecyclerView.RecycledViewPool recycledViewPool;

    /**
     * Selects the first tab whose category key equals slug; if none matches, the current tab
     * stays. The pending key is cleared either way, so a stored key is applied at most once.
     */
    private void selectTabByKey(String slug) {
        for (int i = 0; i < categories.size(); i++) {
            if (slug.equals(categories.get(i).getOnlyKey())) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tabLayout.selectTab(tab);
                break;
            }
        }
        pendingSlug = null;
    }

    /**
     * Builds the fragment with a page title shown above the tabs; in the lite edition the instance
     * comes from LiteHomePageReflexUtils rather than the constructor, but receives the same
     * arguments.
     */
    public static StickerTabFragment newInstanceByTitle(int resourceType, String title) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_resource_type", resourceType);
        bundle.putString("key_page_title", title);

        StickerTabFragment showcaseTabFragment ;
        if (EditionChecker.isLiteEdition()) {
            showcaseTabFragment = LiteHomePageReflexUtils.getMarketListTabFragment2();
        } else {
            showcaseTabFragment = new StickerTabFragment();
        }
        showcaseTabFragment.setArguments(bundle);
        return showcaseTabFragment;
    }

    /**
     * Builds the fragment with a category key to preselect and the fromType flag handed on to each
     * list page; no title is set, so the title view stays hidden.
     */
    public static StickerTabFragment newInstanceBySlug(int resourceType, boolean fromType, String categorySlug) {
        Bundle bundle = new Bundle();
        bundle.putInt("key_resource_type", resourceType);
        bundle.putBoolean("key_from_type", fromType);
        bundle.putString("key_category_slug", categorySlug);

        StickerTabFragment showcaseTabFragment ;
        if(EditionChecker.isLiteEdition()){
            showcaseTabFragment = LiteHomePageReflexUtils.getMarketListTabFragment2();
        } else {
            showcaseTabFragment = new StickerTabFragment();
        }
        showcaseTabFragment.setArguments(bundle);
        return showcaseTabFragment;
    }

    /**
     * Empty keys are ignored. Before categories load, the key is stored and the show methods
     * replay it; afterwards the selection is posted to the tab layout's queue so it runs after
     * current layout work, such as tabs just rebuilt from the adapter.
     */
    public void selectPendingTab(String pendingSlug) {
        if (TextUtils.isEmpty(pendingSlug)) {
            return;
        }
        if (CollectionUtils.isEmpty(categories)) {
            this.pendingSlug = pendingSlug;
        } else {
            tabLayout.post(() -> selectTabByKey(pendingSlug));
        }
    }

    @Override
    public void showCategories(boolean success, ArrayList<MarkCloudCategoryListBean> categories) {
        loadingView.setVisibility(View.GONE);
        if (success && !CollectionUtils.isEmpty(categories)) {
            this.categories = categories;
            ArrayList<Fragment> fragments = new ArrayList<>(categories.size());
            for (MarkCloudCategoryListBean category : categories) {
                MarketListFragment marketListFragment = MarketListFragment.newInstance(category.getId(),
                    category.getOnlyKey(), category.getName(), resourceType, false, fromType);
                marketListFragment.setRecycledViewPool(getRecycledViewPool());
                fragments.add(marketListFragment);
            }
            pagerAdapter.setFragments(fragments);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(getTabItemLayoutId());
                TextView tv = tab.getCustomView().findViewById(R.id.tv_market_resource_list_text);
                MarkCloudCategoryListBean categoryListBean = categories.get(i);
                tv.setText(categoryListBean.getName());
                tab.setTag(categoryListBean.getOnlyKey());
                // TextUtils.equals is also true when both values are null, so with no slug a
                // category whose key is null gets selected.
                if (TextUtils.equals(categorySlug, categoryListBean.getOnlyKey())) {
                    tab.select();
                }
            }
            selectPendingTab(pendingSlug);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showCategoriesWithMaterials(boolean success, ArrayList<MarkCloudCategoryListBean> categories, HashMap<String, ArrayList<MarketCommonBean>> materials) {
        loadingView.setVisibility(View.GONE);
        if (success && !CollectionUtils.isEmpty(categories)) {
            this.categories = categories;
            ArrayList<Fragment> fragments = new ArrayList<>(categories.size());
            for (MarkCloudCategoryListBean category : categories) {
                MarketListFragment marketListFragment;
                ArrayList<MarketCommonBean> arrayList = materials.get(category.getOnlyKey());
                // Categories without preloaded materials get a list page whose type is chosen by
                // father type, 23 for "Theme_a" and 9 otherwise, in place of resourceType.
                if (CollectionUtils.isEmpty(arrayList)) {
                    if ("Theme_a".equals(category.getFatherType())) {
                        marketListFragment = MarketListFragment.newInstance(category.getId(),
                            category.getOnlyKey(), category.getName(), 23, false, fromType);
                    }else{
                        marketListFragment = MarketListFragment.newInstance(category.getId(),
                            category.getOnlyKey(), category.getName(), 9, false, fromType);
                    }
                } else {
                    // Preloaded materials are stored in the template cache under the category key
                    // before the page is created; such pages keep resourceType.
                    MarketTemplateCache.getInstance().saveTemplates(category.getOnlyKey(), arrayList);
                    marketListFragment = MarketListFragment.newInstance(category.getId(),
                        category.getOnlyKey(), category.getName(), resourceType, false, fromType);
                }
                marketListFragment.setRecycledViewPool(getRecycledViewPool());
                fragments.add(marketListFragment);
            }
            pagerAdapter.setFragments(fragments);
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                tab.setCustomView(getTabItemLayoutId());
                TextView tv = tab.getCustomView().findViewById(R.id.tv_market_resource_list_text);
                MarkCloudCategoryListBean categoryListBean = categories.get(i);
                tab.setTag(categoryListBean.getOnlyKey());
                tv.setText(categoryListBean.getName());
                // Unlike showCategories, an empty or null slug never selects a tab here.
                if (TextUtils.equals(categorySlug, categoryListBean.getOnlyKey()) && !TextUtils.isEmpty(categorySlug)) {
                    tab.select();
                }
            }
            selectPendingTab(pendingSlug);
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates the pool on first call and returns the same one afterwards; view type 0 may keep up
     * to 20 spare views.
     */
    public final RecyclerView.RecycledViewPool getRecycledViewPool() {
        if (recycledViewPool != null) {
            return recycledViewPool;
        }
        recycledViewPool = new RecyclerView.RecycledViewPool();
        recycledViewPool.setMaxRecycledViews(0, 20);
        return recycledViewPool;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_market_sticker_tab;
    }

    @Override
    public void initContentView(View contentView) {
        loadingView = contentView.findViewById(R.id.v_market_sticker_tab_loading);
        errorView = contentView.findViewById(R.id.v_market_sticker_tab_error);
        viewPager = contentView.findViewById(R.id.market_sticker_vp_list);
        titleView = contentView.findViewById(R.id.tv_market_list_title);
        if (TextUtils.isEmpty(pageTitle)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(pageTitle);
        }
        errorView.setOnClickListener(this);

        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        pagerAdapter = new StickerTabAdapter(getChildFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        // Keeps the pager from saving and restoring its own state, so a recreated view does not
        // restore an old page position; pages are rebuilt from each load.
        viewPager.setSaveEnabled(false);
        setupTabLayout(contentView);
        mPresenter.loadData();
    }

    /**
     * Links the tabs to the pager so they follow the adapter's pages, enables exposure tracking
     * and registers this fragment for selections. The exposure callbacks check the index against
     * categories, which is null before the first load, and return nothing for out-of-range tabs.
     */
    public void setupTabLayout(View contentView) {
        tabLayout = contentView.findViewById(R.id.market_sticker_tab_layout);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setOpenExposeTrack(true);
        tabLayout.setOnScrollStateListener(new CustomTabLayout.OnScrollStateListener() {
            @Override
            public void onTabExposed(int index) {
                if(categories != null && index >= 0 && index < categories.size()) {
                    LiteTrackManager.getInstance().trackTabExposed(categories.get(index).getName());
                }
            }

            @Override
            public String getTabKey(int index) {
                if(categories != null && index >= 0 && index < categories.size()) {
                    return categories.get(index).getOnlyKey();
                }
                return null;
            }
        });
        tabLayout.addOnTabSelectedListener(this);
    }

    /**
     * Layout inflated for each tab; it must contain tv_market_resource_list_text, which the show
     * methods fill with the category name.
     */
    public int getTabItemLayoutId() {
        return R.layout.tab_market_resource_list;
    }

    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.v_market_sticker_tab_error) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
            mPresenter.loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != tabLayout) {
            tabLayout.removeOnTabSelectedListener(this);
        }
        if (null != pagerAdapter) {
            pagerAdapter.clearFragments();
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if (CollectionUtils.isEmpty(categories)) {
            return;
        }
        int tabPosition = tab.getPosition();
        if (tabPosition >= categories.size()) {
            return;
        }
        String categoryKey = categories.get(tabPosition).getOnlyKey();
        if (TextUtils.isEmpty(categoryKey)) {
            categoryKey = "feature";
        }
        TrackEventUtils.trackEvent("material", "store_sticker_tab_click", categoryKey);

        String categoryName = categories.get(tabPosition).getName();
        JSONObject json = new JSONObject();
        try {
            json.put("is_pro_material", ResourceStateManager2.getInstance().isAccessible(null, categoryKey, resourceType) ? "0" : "1");
            json.put("material_type", MarkCloudType.intTypeToStringType(resourceType));
            json.put("material_tab", categoryName);
            json.put("unique_id", categoryKey);
            json.put("material_name", categoryName);
            TrackEventUtils.trackEventWithParams("material_list_tab_click", json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public StickerTabPresenter initPresenter() {
        resourceType = 2;
        if (getArguments() != null) {
            resourceType = getArguments().getInt("key_resource_type", 2);
            fromType = getArguments().getBoolean("key_from_type", false);
            categorySlug = getArguments().getString("key_category_slug");
            pageTitle = getArguments().getString("key_page_title");
        }
        return new StickerTabPresenterImpl(resourceType);
    }

    @Override
    public void onPause() {
        super.onPause();
        LogDispatcher.error("1718test", " onPause , type == " + getArguments().getInt("key_resource_type", 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        LogDispatcher.error("1718test", " onResume, type == " + getArguments().getInt("key_resource_type", 2));
    }
}
