/*
 * Shows text template groups as tabs over a ViewPager, with one child page per group, and applies
 * a chosen template to the clip currently selected in the editor. loadTemplates asks
 * TextTemplateJob for the group list. Its callback fills templates and seeds selectionLiveData;
 * applyTemplates then rebuilds the pager titles and custom tabs and selects the tab for a pending
 * market selection or for the edited clip's group. A template click is reported to the parent
 * TextDetailFragment and applied to the clip either at once or, when the player is prepared, after
 * a playback status callback. Child pages map themselves back to their group through
 * getTemplateForFragment.
 */
package app.texttemplate;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager.widget.ViewPager;

import playback2.PlayerControl;
import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.log.LogDispatcher;
import app.playback.PlaybackController;
import app.textedit.TextClipFactory;
import app.textedit.TextDetailFragment;
import app.textedit.TimeUtils;
import app.user.ResourceStateManager2;

import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;

import util.ScreenUtils;

import player.MediaPlayerWrapper;

import java.util.ArrayList;
import java.util.List;

public class TextTemplateFragment extends Fragment implements TabLayout.OnTabSelectedListener {

    /**
     * Created in onViewCreated. Page positions in it line up with the indexes in templates.
     */
    public TemplatePagerAdapter pagerAdapter;
    /**
     * Refilled in place by the load callback. Child pages read their group from it by pager
     * position.
     */
    public List<TextTemplateSet> templates;
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public View rootView;
    public View errorView;

    /**
     * Set only when the hosting context implements PlayerControl, and cleared in onDestroy.
     * Without it the selected clip index reads as -1.
     */
    public PlayerControl hostListener;

    /**
     * Starts as the parent's edit clip when that is a TextClip. It is replaced by the clip each
     * time a template is applied to a plain text clip, and applyTemplateClip merges it into a
     * template clip.
     */
    public TextClip textClip;
    public int currentPosition = 0;
    /**
     * Holds the item reported by the first load that names one; later loads keep it.
     */
    public MutableLiveData<TemplateItem> selectionLiveData;
    /**
     * Registered with PlaybackController on the first template click and unregistered in
     * onDestroy.
     */
    public MediaPlayerWrapper.EmptyProgressListener templateCallback;
    public TextTemplateSet selectedTemplate;
    public int selectPosition = 0;
    /**
     * True between refreshing a prepared player and receiving status 103. It is cleared before
     * applying, so each click applies the template once.
     */
    public boolean pendingApply;
    public TemplateItem selectedItem;
    /**
     * A pending group request from the market, cleared only once its tab is found.
     */
    public MarketSelectedBean selectedMarketBean;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Without this listener the fragment cannot find the selected clip, and every apply
        // returns early.
        if (context instanceof PlayerControl) {
            hostListener = (PlayerControl) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectionLiveData = new MutableLiveData<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_text_all_template, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hostListener = null;
        // Unregisters the playback listener added by onTemplateItemClick, if one was added.
        PlaybackController.getInstance().removeCallbackAsync(templateCallback);
        templateCallback = null;
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tl_text_function);
        viewPager = view.findViewById(R.id.view_pager_layout);

        errorView = view.findViewById(R.id.v_bottom_text_err);
        // Tapping the error view retries loading.
        errorView.setOnClickListener(v -> onErrorClick(v));

        tabLayout.addOnTabSelectedListener(this);
        pagerAdapter = new TemplatePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Keeps up to six pages on each side of the current one attached, so neighbouring group
        // pages survive swiping.
        viewPager.setOffscreenPageLimit(6);


        // From here on the tab layout follows the adapter: each setTitles call rebuilds its tabs
        // from the titles. That is why populateTabs runs after setTitles.
        tabLayout.setupWithViewPager(viewPager);

        // The edited clip is read before loadTemplates so that applyTemplateClip has a source text
        // clip.
        TextDetailFragment host = getTemplateHost();
        if (host != null) {
            Clip clip = host.getEditClip();
            if (clip instanceof TextClip) {
                textClip = (TextClip) clip;
            }
        }

        loadTemplates();
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    public final TextDetailFragment getTemplateHost() {
        if (getParentFragment() instanceof TextDetailFragment) {
            return (TextDetailFragment) getParentFragment();
        }
        return null;
    }

    /**
     * 获取当前片段的序号
     */
    public int getSelectedClipIndex() {
        return hostListener == null ? -1 : hostListener.getCurrentIndex();
    }

    public MutableLiveData<TemplateItem> getSelectionLiveData() {
        return selectionLiveData;
    }

    /**
     * 获取片段
     * @param fragment 指定的片段
     * @return 指定片段下对应的模型
     */
    public TextTemplateSet getTemplateForFragment(Fragment fragment) {
        // Returns null when no groups are loaded, when the fragment is not tracked by the pager,
        // or when its position is out of range. For example, the page at position 2 of three
        // groups gets templates.get(2).
        if (CollectionUtils.isEmpty(templates)) {
            return null;
        }
        int position = pagerAdapter.getFragmentPosition(fragment);
        if (position < 0 || position >= templates.size()) {
            return null;
        }
        return templates.get(position);
    }

    public int getPositionOfFragment(Fragment fragment) {
        return pagerAdapter.getFragmentPosition(fragment);
    }

    /**
     * 获取输入的文字
     */
    public final String getHostKey() {
        // Returns the parent's input text, or an empty string when the parent is not a
        // TextDetailFragment.
        if (getParentFragment() instanceof TextDetailFragment) {
            return ((TextDetailFragment) getParentFragment()).getInputText();
        }
        return "";
    }
    /**
     * Acts only on template clips (type 12), merging textClip into them; clips of any other type
     * are left alone.
     */
    public void applyTemplateClip() {
        if (getSelectedClipIndex() == -1) {
            return;
        }
        Clip clip = EditorManager.getEditManager().getClipById(getSelectedClipIndex());
        if (clip == null) {
            return;
        }
        if (clip.getType() == 12) {
            Clip updateClip = TextClipFactory.applyCombinedClip((TextTemplateClip) clip, textClip);
            notifyClipUpdated(updateClip);
        }
    }

    /**
     * 通知外层片段已更新
     *
     * @param updateClip 更新的片段
     */
    public final void notifyClipUpdated(Clip updateClip) {
        // Posts the selected clip index on the event_update_template bus, then hands the updated
        // clip to the parent when there is one.
        LiveEventBus.get("event_update_template", Integer.class)
                .post(getSelectedClipIndex());
        TextDetailFragment host = getTemplateHost();
        if (host != null) {
            host.notifyClipSelected(updateClip);
        }
    }

    /**
     * 点击某一个模板
     *
     * @param templateKey  选中的模板项
     * @param template  模板所在分组
     * @param position  当前位置
     */
    public void onTemplateItemClick(TemplateItem templateKey, TextTemplateSet template, int position) {
        // The selection is stored in fields because a deferred apply reads them when the playback
        // callback fires. A second click before then replaces what gets applied.
        selectPosition = position;
        selectedItem = templateKey;
        selectedTemplate = template;
        String des = selectedTemplate.getId() + "-" + selectedTemplate.getSlug();
        LogDispatcher.warn("1718test", "onTemplateItemClick: selectPosition == " + selectPosition + ", des == " + des + ", onlyKey == " + selectedItem.getItemSlug());

        if (getTemplateHost() != null) {
            getTemplateHost().setTemplate(template, templateKey, position);
        }

        // The listener is created and registered once, then reused by later clicks.
        if (templateCallback == null) {
            templateCallback = new MediaPlayerWrapper.EmptyProgressListener() {

                @Override
                public void onPlayStatusChanged2(long status) {
                    // Acts only on status 103, and only while an apply is pending.
                    if (rootView != null && 103L == status) {
                        if (pendingApply) {
                            pendingApply = false;
                            applyTemplateToClip(selectedItem, selectedTemplate.getId() + "-" + selectedTemplate.getSlug());
                        }
                    }
                }
            };
            PlaybackController.getInstance().setCallback(templateCallback);
        }

        // A prepared player is refreshed first and the apply waits for status 103; otherwise the
        // template is applied straight away. Both paths pass an id of the form "id-slug", so group
        // 7 with slug neon gives "7-neon".
        if (PlaybackController.getInstance().isPrepared()) {
            pendingApply = true;
            PlaybackController.getInstance().refresh();
        } else {
            pendingApply = false;
            applyTemplateToClip(selectedItem, selectedTemplate.getId() + "-" + selectedTemplate.getSlug());
        }
    }

    /**
     * 选择某一个模板，应用到片段上
     * @param templateItem 模板项
     */
    public final void applyTemplateToClip(TemplateItem templateItem, String templateId) {
        // Nothing happens when no clip is selected or when the index finds no clip.
        if (getSelectedClipIndex() == -1) {
            return;
        }
        Clip clip = EditorManager.getEditManager().getClipById(getSelectedClipIndex());
        if (clip == null) {
            return;
        }

        // A plain text clip (type 5) is swapped for a template clip and remembered as textClip. A
        // template clip (type 12) is rebuilt from the template using the parent's input text.
        // Clips of other types are ignored.
        if (clip.getType() == 5) {
            textClip = (TextClip) clip;
            Clip updateClip = TextClipFactory.replaceWithTemplateClip(textClip, templateItem, templateId, selectedTemplate.isSelected());
            notifyClipUpdated(updateClip);
        } else if (clip.getType() == 12) {
            Clip updateClip = TimeUtils.createClipFromTemplate((TextTemplateClip) clip, templateItem, getHostKey(), templateId, selectedTemplate.isSelected());
            notifyClipUpdated(updateClip);
        }
    }

    /**
     * Created once by loadTemplates and reused by every retry.
     */
    public TextTemplateJob.EmptyCallback templateListListener;

    /**
     * 加载或者刷新模板集合
     */
    public final void loadTemplates() {
        BaseBottomDialog2 host = getTemplateHost();
        String itemKey = null;
        // The existing template clip's path is sent only while nothing is selected yet, so the
        // first load can report which item to preselect. Otherwise itemKey stays null.
        if (host != null && selectionLiveData.getValue() == null) {
            Clip editClip = host.getEditClip();
            if (editClip instanceof TextTemplateClip) {
                itemKey = editClip.getPath();
            }
        }
        // Hidden before the request; applyTemplates shows it again if the list comes back empty.
        errorView.setVisibility(View.GONE);
        if (templateListListener == null){
            templateListListener = new TextTemplateJob.EmptyCallback() {
                @Override
                public void onTemplateListLoaded(boolean suc, TemplateItem selectItem, List<TextTemplateSet> list) {
                    LogDispatcher.warn("1718test", "onTextTemplateListResult: " + " suc == " + suc
                            + ", selectItem == " + (selectItem == null ? "null" : selectItem.getLocalPath()) + ", size == " + (list == null ? 0 : list.size()));
                    // 加载结束
                    if (list == null) {
                        // A null list leaves the previous groups and tabs in place.
                        return;
                    }
                    // The same list object is cleared and refilled rather than replaced.
                    if (templates == null) {
                        templates = new ArrayList<>(20);
                    }
                    templates.clear();
                    templates.addAll(list);
                    // Only the first non-null choice is stored.
                    if (selectionLiveData.getValue() == null && selectItem != null) {
                        selectionLiveData.setValue(selectItem);
                    }

                    applyTemplates(list, true);
                }
            };
        }
        TextTemplateJob.fetchTemplateList(templateListListener, itemKey);
    }

    /**
     * Selects the tab of the group whose slug equals the selected template clip's material group
     * id; with slugs a, b and c and group id c, tab 2 is selected. The loop does not stop early,
     * so the last match wins. A match at index 0, no match, or a clip of another type selects
     * nothing.
     */
    public final void selectCurrentGroupTab() {
        Clip clip = EditorManager.getEditManager().getClipById(getSelectedClipIndex());
        if (!CollectionUtils.isEmpty(templates) && clip instanceof TextTemplateClip) {
            int position = -1;
            for (int i = 0; i < templates.size(); i++) {
                TextTemplateSet textTemplateSet = templates.get(i);
                if (textTemplateSet != null && !TextUtils.isEmpty(textTemplateSet.getSlug()) && textTemplateSet.getSlug().equals(clip.getMaterialGroupId())) {
                    position = i;
                }
            }
            if (position > 0 && tabLayout.getTabAt(position) != null) {
                final int tmpPos = position;
                // Posted so that the selection runs after the current tab rebuild has finished.
                tabLayout.post(() -> selectTabAt(tmpPos));
            }
        }
    }

    private void selectTabAt(int position) {
        tabLayout.selectTab(tabLayout.getTabAt(position));
    }

    /**
     * Uses the same slug lookup, this time against the market bean's group only key. The bean is
     * cleared only when a tab is found, so an unmatched request stays pending and applyTemplates
     * tries it again after the next load.
     */
    public final void selectGroupTabForMarket() {
        if (!CollectionUtils.isEmpty(templates) && selectedMarketBean != null) {
            int position = -1;
            for (int i = 0; i < templates.size(); i++) {
                TextTemplateSet textTemplateSet = templates.get(i);
                if (textTemplateSet != null && !TextUtils.isEmpty(textTemplateSet.getSlug()) && textTemplateSet.getSlug().equals(selectedMarketBean.getGroupOnlyKey())) {
                    position = i;
                }
            }
            if (position > 0 && tabLayout.getTabAt(position) != null) {
                selectedMarketBean = null;
                final int tmpPos = position;
                tabLayout.post(() -> selectTabAfterLayout(tmpPos));
            }
        }
    }

    public void onMarketSelected(MarketSelectedBean selectedBean) {
        // Repeating the same market selection is ignored, so its tab is not selected again.
        if (selectedMarketBean == null || !selectedMarketBean.equals(selectedBean)) {
            selectedMarketBean = selectedBean;
            selectGroupTabForMarket();
        }
    }

    private void selectTabAfterLayout(int position) {
        tabLayout.selectTab(tabLayout.getTabAt(position));
    }

    /**
     * Remembers the page fragment at each position so that getFragmentPosition can map a page back
     * to its index. The page count and titles come from setTitles.
     */
    public static class TemplatePagerAdapter extends androidx.fragment.app.FragmentStatePagerAdapter {

        public final List<String> titles = new ArrayList<>();
        public SparseArray<Fragment> fragments = new SparseArray<>();

        public TemplatePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new page the first time a position is requested and reuses the stored one
            // after that.
            if (fragments.indexOfKey(position) < 0) {
                TextTemplateFragment2 fragment = new TextTemplateFragment2();
                fragments.put(position, fragment);
                return fragment;
            }
            return fragments.get(position);
        }

        public int getFragmentPosition(Fragment fragment) {
            // Returns -1 for a fragment that is not stored, for example after its page was
            // destroyed.
            int index = fragments.indexOfValue(fragment);
            if (index < 0) {
                return -1;
            }
            return fragments.keyAt(index);
        }

        public void setTitles(List<String> titles) {
            this.titles.clear();
            this.titles.addAll(titles);
            notifyDataSetChanged();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base class may return a fragment restored from saved state instead of one from
            // getItem, so the map records whatever it returns.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            try {
                // Drops the mapping so that a destroyed page no longer resolves to a position.
                fragments.remove(position);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Replaces all tabs with custom views that show each group's name. Groups flagged as selected
     * hide the badge icon; all others get an 18 dp badge from ResourceStateManager2.
     */
    public final void populateTabs(List<TextTemplateSet> templateSetList) {
        tabLayout.removeAllTabs();
        for (TextTemplateSet textTemplateSet : templateSetList) {
            final TabLayout.Tab newTab = tabLayout.newTab();
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.tab_bottom_text_template, null);
            ImageView proView = customView.findViewById(R.id.iv_pro);
            ((TextView) customView.findViewById(R.id.tv_tab_bottom_text_template_title)).setText(textTemplateSet.getName());
            if (textTemplateSet.isSelected()) {
                proView.setVisibility(View.GONE);
            } else {
                // 设置资源角标
                ResourceStateManager2.getInstance().applySingleBadge(proView,
                        false, false, ScreenUtils.dp2px(getActivity(), 18));
            }

            newTab.setCustomView(customView);
            tabLayout.addTab(newTab);
        }
    }

    /**
     * Does nothing before the view exists, and shows the error view for a null or empty list.
     * Titles are set before the tabs are built because changing the titles makes the tab layout
     * rebuild its own tabs, which populateTabs then replaces.
     */
    public final void applyTemplates(List<TextTemplateSet> templateSetList, boolean rebuild) {
        // 视图还未创建
        if (tabLayout == null) {
            return;
        }

        if (CollectionUtils.isEmpty(templateSetList)) {
            errorView.setVisibility(View.VISIBLE);
            return;
        }
        errorView.setVisibility(View.GONE);

        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < templateSetList.size(); i++) {
            titles.add(templateSetList.get(i).getName());
        }

        // Stops before touching the pager if the fragment is no longer added to its host.
        if (!isAdded()) {
            return;
        }
        pagerAdapter.setTitles(titles);
        populateTabs(templateSetList);
        // Reopens the page at currentPosition. After that, a pending market request takes
        // precedence over the edited clip's group.
        viewPager.setCurrentItem(currentPosition);
        if (selectedMarketBean != null) {
            selectGroupTabForMarket();
        } else {
            selectCurrentGroupTab();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onTabSelected(TabLayout.Tab tab) {
        // This method only reports the tab selection to analytics; page switching comes from
        // setupWithViewPager.
        SensorsDataAutoTrackHelper.trackTabLayoutSelected(this, tab);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }

    @SensorsDataInstrumented
    private void onErrorClick(View view) {
        // A retry reloads using the same callback object.
        loadTemplates();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }


}
