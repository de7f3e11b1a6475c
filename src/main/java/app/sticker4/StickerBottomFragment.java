/*
 * Runs the sticker bottom panel of the editor, which switches between a sticker view and a Giphy
 * search view, both hosted in one ViewPager2 and one tab strip. initViews binds the views, and
 * initData registers click and event-bus handlers and then calls setupListeners. showStickerPanel
 * then installs the sticker adapter and, after a delay, loadCategories, whose emissions are
 * appended to categoryList and turned into tabs by refreshTabs. When the keyboard appears, the
 * pager's adapter is replaced through showGiphyPanel, and searches page results into gifAdapter
 * using gifOffset, requesting and searchMode. onPageExit and onCloseCleanup send tracking events
 * and write the edited clip back to the editor timeline.
 */
package app.sticker4;

import app.market7.MarketManager;

import app.log.LogDispatcher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.gif.GifDetailJob;
import app.gif.GifListAdapter;
import app.gif.GiphyPagerAdapter;
import app.gif.KeyboardHeightDetector;

import app.sticker.ResourceGroup2;
import app.sticker.StickerFragment;

import app.profeature.RemoteFlags;
import app.dialog.BaseBottomDialog2;
import app.media3.EditorManager;
import app.user.ResourceStateManager2;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;
import com.soldaza.phone.business.event.UpdateStickerTabIconEvent;
import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.ui.market.list.MarketListActivity;
import com.soldaza.phone.ui.view.CustomTabLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.FragmentHolder;

import app.sticker3.ResourceUtils;
import util.ScreenUtils;

import app.ui.base2.AppContext;

import glide.GlideHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

import scheduler.MainScheduler;

/**
 * 贴纸底部面板（含 Giphy 搜索）
 */

public class StickerBottomFragment extends BaseBottomDialog2 implements View.OnClickListener, GifDetailJob.Callback2 {
    private static final String TAG = StickerBottomFragment.class.getSimpleName();

    //region 贴纸视图 == ViewPager With TabLayout
    private ViewPager2 viewPager;
    private CustomTabLayout tabLayout;
    /**
     * Null until the first emission of loadCategories arrives, then grows: the emoji entry comes
     * first, and the cloud or fallback entries are appended when the second emission lands.
     */
    private List<MarkCloudCategoryListBean> categoryList;
    /**
     * Created lazily by showStickerPanel and reused on later switches; released and set to null in
     * onDestroyView, so the next showStickerPanel builds a new one.
     */
    private StickerTabAdapter stickerAdapter;
    //endregion

    //region Giphy视图
    private Group emojiGroup;//emoji分类时隐藏的视图组
    private LinearLayout searchLayout;
    private ImageView historyIcon, searchIcon;//搜索历史入口，搜索按钮
    private AppCompatImageView closeIcon;//取消按钮
    private EditText searchEdit;//搜索输入框
    private View giphyDivider;
    private TabLayout giphyTabLayout;//Giphy相关的内容分类视图
    /**
     * Created on the first showGiphyPanel with categoryIndex, so the Giphy pages can read the
     * selected Giphy type; set to null in onDestroyView.
     */
    private GiphyPagerAdapter stickerPagerAdapter;
    private RecyclerView historyRecycler;//搜索历史内容的列表
    //endregion

    private int gifOffset = 0;//Gif起始位置
    /**
     * searchMode is true while the recent-history list is shown, which disables paging. requesting
     * is true from a page request until onGifsLoaded clears it, so scroll events do not send the
     * same request twice.
     */
    private boolean searchMode, requesting;// 显示搜索历史/请求数据中
    /**
     * One mediator for the whole lifetime; each panel switch detaches and re-attaches it, so tabs
     * are regenerated for whichever adapter the pager holds.
     */
    private TabLayoutMediator tabMediator;
    private List<ResourceGroup2> stickerList;
    /**
     * Kept so that a new loadCategories can dispose a load still running before it clears
     * categoryList.
     */
    private Disposable categoryLoad;//当前进行中的分类加载
    /**
     * Set on the io thread before the cloud or fallback list is emitted; refreshTabs clears it
     * only once a tab at index 1 exists and has been selected.
     */
    private boolean needSelectSecondTab = false;//取Sticker_a第一分类作为Featured的详情数据，在首次添加Featured分类时设置状态变量
    private RecyclerView.RecycledViewPool scrollListener;//防止viewPager子项在滑动切换时卡顿的bug
    /**
     * Attached in setupListeners and detached in onDestroyView; its callbacks are the only writers
     * of keyboardVisible.
     */
    private KeyboardHeightDetector keyboardListener;//计算键盘高度，在创建Fragment的时候attach
    private InputMethodManager inputMethodManager;//输入法管理实例
    private FragmentActivity hostActivity;
    /**
     * Gates showKeyboard and hideKeyboard. If the detector was never attached, it stays false, and
     * hideKeyboard then does nothing.
     */
    private boolean keyboardVisible = false;//键盘是否显示在屏幕
    private GifListAdapter gifAdapter;//Giphy搜索历史列表适配器
    private boolean stickerTracked = false;//用来控制特定范围的事件只上报一次
    /**
     * Value 0–3 chosen by the Giphy type tabs in tabSelectedListener. It is handed to
     * GiphyPagerAdapter and read as the category of every search request.
     */
    private final MutableLiveData<Integer> categoryIndex = new MutableLiveData<>(0);//分类下标，当前选择的分类内容的标识，绑定给子Fragment使用

    @Override
    public int getLayoutId() {
        return R.layout.dialog_sticker_bottom;
    }


    //region 初始化 == 事件处理 == 对外接口
    @Override
    public void initViews(View view) {
        // Kept for the window (soft-input mode and keyboard detector), the input-method service
        // and the Giphy pager adapter.
        hostActivity = getActivity();
        setTitle(ResourceUtils.getString(R.string.bottom_toolbar_sticker));
        viewPager = view.findViewById(R.id.sticker_vp_list);
        tabLayout = view.findViewById(R.id.sticker_tab_layout);
        historyIcon = view.findViewById(R.id.iv_bottom_gif_history);
        historyRecycler = view.findViewById(R.id.rv_giphy_history);
        giphyTabLayout = view.findViewById(R.id.tl_giphy);
        searchEdit = view.findViewById(R.id.et_giphy);
        giphyDivider = view.findViewById(R.id.giphy_divider);
        searchIcon = view.findViewById(R.id.iv_giphy_search);
        emojiGroup = view.findViewById(R.id.group_sticker_bottom_giphy_emoji_gone);
        searchLayout = view.findViewById(R.id.layout_gif_search);
        closeIcon = view.findViewById(R.id.iv_giphy_close);
        gifAdapter = new GifListAdapter();
        historyRecycler.setAdapter(gifAdapter);


        viewPager.setOffscreenPageLimit(ViewPager2.OFFSCREEN_PAGE_LIMIT_DEFAULT);
        // The pager does not save or restore its own state, which matters because its adapter is
        // swapped at run time between the sticker and Giphy adapters.
        viewPager.setSaveEnabled(false);
        // Tabs are left unconfigured here; their custom views are set afterwards by addStoreTab in
        // sticker mode and by setupCustomTabs in Giphy mode.
        tabMediator = new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> {

        });
        // initData must run before showStickerPanel, because the listeners it registers in
        // setupListeners include the keyboard detector that switches panels.
        initData();
        showStickerPanel();//默认显示贴纸
    }

    /**
     * 加载贴纸分类
     */
    private void loadCategories() {
        // Without this, a second load could also append to categoryList and duplicate tabs.
        if (categoryLoad != null) {
            categoryLoad.dispose();
        }
        // The subscriber keys on null to start a fresh list with the first emission, so this reset
        // makes a reload rebuild from scratch rather than append.
        categoryList = null;
        categoryLoad = Observable.<List<MarkCloudCategoryListBean>>create(emitter -> {
            // emoji 分类写死
            List<MarkCloudCategoryListBean> emojiList = new ArrayList<>(2);
            MarkCloudCategoryListBean emojiRecord = new MarkCloudCategoryListBean("emoji",
                    "emoji");
            emojiRecord.setId("-1");
            emojiList.add(emojiRecord);
            // Emitted before the blocking network call, so the emoji tab appears immediately and
            // the network result is added later as a second batch.
            emitter.onNext(emojiList);//emoji不占用网络请求，优先返回
            //云端贴纸
            Response<MarkCloudBaseRes<List<MarkCloudCategoryListBean>>> response = null;
            // The call is synchronous, which is acceptable only because the observable subscribes
            // on the io scheduler; any failure leaves response null and falls into the Local
            // branch.
            try {
                //获取贴纸分类
                response = NewMarketCallFactory
                        .getInstance()
                        .getCategoryList("Sticker_a")
                        .execute();
            } catch (Exception e) {
                LogDispatcher.error(TAG, "handleActionCloud: err == " + Log.getStackTraceString(e));
            }
            // Success requires a successful response whose first data group holds a non-empty
            // category list; only that first group is used.
            boolean success = response != null && response.isSuccessful()
                    && response.body() != null
                    && !CollectionUtils.isEmpty(response.body().getData())
                    && response.body().getData().get(0) != null
                    && !CollectionUtils.isEmpty(response.body().getData().get(0).getList());
            if (success) {
                ArrayList<MarkCloudCategoryListBean> categories = response.body().getData().get(0).getList();
                List<MarkCloudCategoryListBean> list = new ArrayList<>(categories.size() + 1);
                // A Featured entry with id "0" is put before the server categories. Example: 4
                // server categories give an emission of 5, making categoryList emoji, Featured and
                // the 4 = 6 entries.
                MarkCloudCategoryListBean record = new MarkCloudCategoryListBean(ResourceUtils.getString(R.string.market_featured),
                        "featured");
                record.setId("0");
                list.add(record);
                needSelectSecondTab = true;
                list.addAll(categories);
                emitter.onNext(list);
            } else {
                // On any failure a single Local entry with id "-2" is emitted, so the strip still
                // has a second tab to select.
                List<MarkCloudCategoryListBean> list = new ArrayList<>(1);
                MarkCloudCategoryListBean record = new MarkCloudCategoryListBean("Local",
                        "Local");
                record.setId("-2");
                list.add(record);
                needSelectSecondTab = true;
                emitter.onNext(list);
            }
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(MainScheduler.getMainScheduler())
                .subscribe(categories -> {
                    // The first batch is copied into a new list and later batches are appended,
                    // which keeps emoji at index 0 in the order the emissions arrive.
                    if (categoryList == null) {
                        categoryList = new ArrayList<>(categories);
                    } else {
                        categoryList.addAll(categories);
                    }
                    refreshTabs();//每网络返回一次，添加一对Tab&Fragment
                }, Throwable::printStackTrace);

    }

    /**
     * 创建实例
     */
    public static StickerBottomFragment newInstance(
    ) {
        return new StickerBottomFragment(Arrays.asList(3), Arrays.asList(2));
    }

    /**
     * Only the keyboard's search action is consumed; any other action returns false and is handled
     * by default. An empty keyword is still passed on, and searchGiphy then selects the first
     * keyword tab.
     */
    private boolean onSearchAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideKeyboard();
            searchGiphy(false, searchEdit.getText().toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * 注册监听器
     */
    private void setupListeners() {
        //region 键盘高度
        if (hostActivity != null && hostActivity.getWindow() != null
                && hostActivity.getWindow().getDecorView() != null) {
            hostActivity.getWindow().setSoftInputMode(243);
            // Watches the decor view for keyboard height changes; showing the keyboard while in
            // sticker mode is what opens the Giphy panel.
            keyboardListener = KeyboardHeightDetector.attach(hostActivity.getWindow().getDecorView(), new KeyboardHeightDetector.KeyboardHeightListener() {

                @Override
                public void onKeyboardHidden(int keyboardHeight) {
                    keyboardVisible = false;
                }

                @Override
                public void onKeyboardShown(int keyboardHeight) {
                    keyboardVisible = true;
                    if (giphyTabLayout != null && giphyTabLayout.getVisibility() == View.VISIBLE) {

                    } else {
                        showGiphyPanel();// Keyboard is showing
                    }
                }
            });
        }
        //endregion
        historyRecycler.addOnScrollListener(
                new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView,
                                           int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                    }

                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView,
                                                     int newState) {
                        // Runs only while gifAdapter exists and the fragment is attached, because
                        // both are needed to page and to reach Glide.
                        super.onScrollStateChanged(recyclerView, newState);
                        if (gifAdapter != null && getContext() != null) {
                            // More results are requested only when the list cannot scroll further
                            // down, no request is in flight, history is not shown, and fewer than
                            // 100 items have been loaded; at 100 or more, paging stops.
                            if (!recyclerView.canScrollVertically(1) && !requesting && !searchMode && gifOffset < 100) {
                                // 滚动到底部
                                searchTypedKeyword();
                                // Image loading is resumed after the next page is requested, in
                                // case a fling had paused it.
                                GlideHelper.withContext(recyclerView.getContext()).resumeRequests();
                            } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {//惯性滑动期间暂停加载图片
                                // Image loading is paused during a fling and resumed on any other
                                // state change.
                                GlideHelper.withContext(recyclerView.getContext()).pauseRequests();
                            } else {
                                GlideHelper.withContext(recyclerView.getContext()).resumeRequests();
                            }
                        }
                    }
                }
        );
        searchEdit.setOnEditorActionListener(this::onSearchAction);
        // Bound to the view lifecycle, so no event reaches this fragment after its view is
        // destroyed.
        LiveEventBus
                .get(UpdateStickerTabIconEvent.class)
                .observe(getViewLifecycleOwner(),
                        this::onTabIconUpdated);
    }

    /**
     * 重新加载贴纸分类
     */
    private void reloadCategories() {
        loadCategories();
    }

    /**
     * 处理加载的贴纸分类
     */
    private void refreshTabs() {
        /*
            emoji,1,2,3,4,
            emoji
            emoji,
            emoji,1
            emoji,1,2
            emoji,1,2,3
            emoji,1,2,3,4,
        */
        if (stickerAdapter != null) {
            // Clears the strip's selected-tab state before the adapter receives the grown list, so
            // tabs regenerated for the new items start unselected.
            tabLayout.reset();//清除选中的tab
            stickerAdapter.updateItems(categoryList);
            // The second tab (Featured, or Local on failure) is selected only when the promo flag
            // is off, and only once per load because the flag is then cleared.
            if (needSelectSecondTab && !RemoteFlags.isPromoHidden()) {//选中第二个策略
                TabLayout.Tab second = tabLayout.getTabAt(1);
                if (second != null) {
                    second.select();//选中Featured
                    needSelectSecondTab = false;//只选中一次
                }
            }
            tabLayout.setOpenExposeTrack(true);
            tabLayout.setOnScrollStateListener(tabScrollListener);
            // A selection the user made earlier in the market takes priority over the default
            // second-tab choice made just above.
            selectCurrentCategory();//定位到已选择的分类
            // Must run last: it sets custom views on the tabs just created and appends the store
            // tab after them.
            addStoreTab();
        }
    }

    /**
     * Finds the category whose id equals the category of the pack selected in MarketManager.
     * Example: [emoji(-1), Featured(0), X(12)] with a selected category of "12" gives index 2. No
     * match with more than one category falls back to 1. Index 0 (emoji) and the emoji-only first
     * batch leave the selection unchanged.
     */
    private void selectCurrentCategory() {
        if (CollectionUtils.isEmpty(categoryList)) {
            return;
        }
        //获取已选择的素材分组
        MarketSelectedBean selectedBean = MarketManager.getInstance().getSelected(2);
        if (selectedBean == null) {
            return;
        }
        int selectIndex = -1;
        for (int index = 0; index < categoryList.size(); index++) {
            MarkCloudCategoryListBean categoryBean = categoryList.get(index);
            if (categoryBean == null || TextUtils.isEmpty(categoryBean.getId())) {
                continue;
            }
            if (categoryBean.getId().equals(selectedBean.getCategoryId())) {
                selectIndex = index;
                break;
            }
        }
        //No record to be selected
        if (selectIndex == -1 && categoryList.size() > 1) {
            //default set as featured
            selectIndex = 1;
        }
        //先选择，后刷新，否则无法定位到正确的页签
        if (selectIndex > 0) {
            int finalSelectIndex = selectIndex;
            // Posted so that the pager has laid out its new items before it is moved.
            viewPager.post(() -> scrollToSelectedPage(finalSelectIndex, selectedBean));
        }
    }

    private void scrollToSelectedPage(int selectIndex, MarketSelectedBean selectedBean) {
        viewPager.setCurrentItem(selectIndex, true);
        // Posted a second time so that the page fragment exists when it is told about the
        // selection; the page must change first and be refreshed after.
        viewPager.post(() -> updateStickerPage(selectIndex, selectedBean));
    }

    private void updateStickerPage(int selectIndex, MarketSelectedBean selectedBean) {
        // The holder may be missing or of another type, such as the emoji page, in which case
        // nothing is notified.
        FragmentHolder holder = stickerAdapter.getFragment(selectIndex);
        if (holder instanceof StickerFragment) {
            ((StickerFragment) holder).onSelectedChanged(selectedBean);
        }
    }

    /**
     * Stops at the first category with the event's id and loads the event's image only when that
     * category has no icon URL of its own.
     */
    private void onTabIconUpdated(UpdateStickerTabIconEvent event) {
        if (CollectionUtils.isEmpty(categoryList)) {
            return;
        }
        for (int index = 0; index < categoryList.size(); index++) {
            MarkCloudCategoryListBean itemBean = categoryList.get(index);
            if (!TextUtils.equals(event.getCategoryId(), itemBean.getId())) {
                continue;
            }
            if (TextUtils.isEmpty(itemBean.getIconUrl())) {
                loadTabIcon(index, event.getImagePath());
            }
            break;
        }
    }

    @Override
    public void onPageExit() {
        // The apply event is sent only when a sticker clip exists and stickerTracked is false, and
        // only for a selected position inside categoryList, so the store tab, which lies past the
        // list's end, is skipped.
        if (StickerClipController.getInstance().hasClip() && !stickerTracked) {
            if (!CollectionUtils.isEmpty(categoryList)) {
                int selectedTabPosition = tabLayout.getSelectedTabPosition();
                if (selectedTabPosition < categoryList.size() && selectedTabPosition >= 0) {
                    MarkCloudCategoryListBean categoryListBean = categoryList.get(selectedTabPosition);
                    TrackEventUtils.trackSensorsEvent("Sticker_Data", "sticker_apply", categoryListBean.getId() + "-" + categoryListBean.getOnlyKey());
                }
            }
        }
        hideKeyboard();
        // For VIP users every item counts as paid; otherwise only items whose key passes
        // isSessionId count. Example: 5 items with 2 matches report total 5 and pay_count 2; a
        // null list reports 0 and 0.
        int proStickerCount = 0;
        if (stickerList != null) {
            if (ResourceStateManager2.getInstance().isVip()) {
                // 当前为Vip身份，遍历的时候不需要记录
                proStickerCount = stickerList.size();
            } else {
                for (ResourceGroup2 item : stickerList) {
                    if (ResourceStateManager2.getInstance().isSessionId(item.getKey())) {
                        proStickerCount++;
                    }
                }
            }
        }

        TrackEventUtils.trackSensorsEvent("Sticker_Data", "stickers_info", "{\"total\":" + (stickerList == null ? 0 : stickerList.size()) + ",\"pay_count\":" + proStickerCount + "}");

        JSONObject object = new JSONObject();
        try {
            object.put("sticker_num", stickerList != null ? stickerList.size() : 0);
            object.put("pro_sticker_num", proStickerCount);
            TrackEventUtils.trackEventWithJson("sticker_info", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // After the events are sent, the clip controller is reset, the mediator detached, the
        // child page views destroyed and the tab strip reset, so a later open rebuilds everything.
        StickerClipController.getInstance().reset();
        if (tabMediator != null) {
            tabMediator.detach();//销毁监听
        }
        if (stickerAdapter != null) {
            for (FragmentHolder holder : stickerAdapter.getFragments()) {
                if (holder instanceof StickerFragment) {
                    ((StickerFragment) holder).onDestroyView();
                }
            }
        }
        if (tabLayout != null) {
            tabLayout.reset();
        }
    }

    @Override
    public void onCloseCleanup() {
        super.onCloseCleanup();

        Clip clip = StickerClipController.getInstance().getClip();
        // With no edit clip, the controller's clip is removed outright.
        if (getEditClip() == null) {
            //drop when clip not exist
            EditorManager.getEditManager().removeClipInternal(clip, true);

        } else if (getEditClip().getMid() != (clip == null ? -1 : clip.getMid())) {

            //remove the old clip and add the edited one at the same position
            EditorManager.getEditManager().removeClip(clip);
            // The edited clip is re-added at the same level and position as before, marked for
            // write-back, after the old clip has been removed.
            ClipLayoutParam param = new ClipLayoutParam(getEditClip().getLevel(),
                    getEditClip().getPosition(),
                    6);
            getEditClip().setWriteback(true);
            EditorManager.getEditManager().addClipAt(getEditClip(), param);
        }
        //writeback material
        EditorManager.getEditManager().syncTimeline(true);
    }

    /**
     * 贴纸分类标签的曝光数据
     */
    private final CustomTabLayout.OnScrollStateListener tabScrollListener = new CustomTabLayout.SimpleOnScrollStateListener() {
        @Override
        public void onItemClicked(int position) {
            if (StickerBottomFragment.this.categoryList != null && position >= 0
                    && position < StickerBottomFragment.this.categoryList.size()) {
                MarkCloudCategoryListBean categoryListBean = StickerBottomFragment.this.categoryList.get(position);
                TrackEventUtils.trackSensorsEvent("Sticker_Data",
                        "Sticker_Type", categoryListBean.getId() + "-" + categoryListBean.getOnlyKey());
                TrackEventUtils.trackFirebaseEvent("sticker_tab", "sticker_tab_name",
                        categoryListBean.getOnlyKey());
            }
        }

        @Override
        public void onItemExposed(int position) {
            if (StickerBottomFragment.this.categoryList != null && position >= 0
                    && position < StickerBottomFragment.this.categoryList.size()) {
                MarkCloudCategoryListBean categoryListBean = StickerBottomFragment.this.categoryList.get(position);
                TrackEventUtils.trackSensorsEvent("Expose_data", "project_edit_sticker_tab", categoryListBean.getId() + "-" + categoryListBean.getOnlyKey());
                TrackEventUtils.trackFirebaseEvent(
                        "expose_data", "project_edit_sticker_tab", categoryListBean.getId() + "-" + categoryListBean.getOnlyKey());
            }
        }

        @Override
        public String getItemKey(int position) {
            if (StickerBottomFragment.this.categoryList != null && position >= 0
                    && position < StickerBottomFragment.this.categoryList.size()) {
                MarkCloudCategoryListBean categoryListBean = StickerBottomFragment.this.categoryList.get(position);
                return categoryListBean.getOnlyKey();
            }
            return null;
        }
    };

    /**
     * Created on first call and returned on every later call; at most 24 views of view type 0 are
     * kept.
     */
    public RecyclerView.RecycledViewPool getScrollListener() {
        if (scrollListener == null) {
            scrollListener = new RecyclerView.RecycledViewPool();
            scrollListener.setMaxRecycledViews(0, 24);
        }
        return scrollListener;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void addStoreTab() {
        // A detached fragment has no context for building tab views, so the tabs stay as they are.
        if (getContext() == null) {
            return;
        }
        for (int index = 0; index < tabLayout.getTabCount(); index++) {
            // Assumes one tab for each adapter item; the store tab is added after this loop, so it
            // is not given an adapter view.
            tabLayout.getTabAt(index).setCustomView(stickerAdapter.createTabView(getContext(), index));
        }
        TabLayout.Tab tab = tabLayout.newTab();
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_store);
        int padding = ResourceUtils.getDimenPixelSize(R.dimen.bottom_sticker_tab_icon_margin);
        imageView.setPadding(padding, 0, padding, 0);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The touch listener returns true for every event, so the image consumes the touch and the
        // tab is not selected; lifting the finger opens the market list and sends the store click
        // events.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    openMarketList();
                    TrackEventUtils.trackSensorsEvent("Sticker_Data",
                            "Sticker_Type", "store");
                    TrackEventUtils.trackFirebaseEvent("sticker_tab", "sticker_tab_name",
                            "store");
                }
                return true;
            }
        });

        tab.setCustomView(imageView);
        tabLayout.addTab(tab);
    }

    private void openMarketList() {
        MarketListActivity.start(requireActivity(), 2);
    }

    /**
     * Fills the pager adapter with Giphy keyword categories, then styles the matching tabs: the
     * first is bright and the rest are dimmed. Tabs the mediator has not created are skipped. The
     * panel switches remove tabReselectListener before this adds it again.
     */
    private void setupCustomTabs(ArrayList<String> itemList) {
        if (stickerPagerAdapter == null || tabLayout == null || tabLayout.getContext() == null) {
            return;
        }
        stickerPagerAdapter.setItems(itemList);
        int tabPadding = ResourceUtils.getDimenPixelSize(R.dimen.sticker_tab_padding);
        for (int index = 0; index < itemList.size(); index++) {
            TextView tabItem = new TextView(tabLayout.getContext());
            tabItem.setText(itemList.get(index));
            tabItem.setPadding(tabPadding, 0, tabPadding, 0);
            tabItem.setTextColor(ResourceUtils.getColor(index == 0
                    ? R.color.public_color_white : R.color.color_56FFFFFF));
            tabItem.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tabItem.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.setCustomView(tabItem);
            }
        }
        tabLayout.addOnTabSelectedListener(tabReselectListener);
    }

    /**
     * Attached to the Giphy type strip. Each known tag maps to a categoryIndex value from 0 to 3,
     * and an unknown tag leaves the value as it is. The emoji type hides the search controls,
     * disables paging swipes and hides the keyboard.
     */
    private final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            if ("GIPHY_GIF_TAG".equals(tab.getTag())) {
                categoryIndex.setValue(0);
            } else if ("GIPHY_STICKER_TAG".equals(tab.getTag())) {
                categoryIndex.setValue(1);
            } else if ("GIPHY_TEXT_TAG".equals(tab.getTag())) {
                categoryIndex.setValue(2);
            } else if ("GIPHY_EMOJI_TAG".equals(tab.getTag())) {
                categoryIndex.setValue(3);
                hideKeyboard();
            }
            emojiGroup.setVisibility("GIPHY_EMOJI_TAG".equals(tab.getTag()) ?
                    View.GONE : View.VISIBLE);
            viewPager.setUserInputEnabled(!"GIPHY_EMOJI_TAG".equals(tab.getTag()));

            // When search results are on screen, the current keyword or history is requested again
            // so the list matches the newly chosen type.
            if (historyRecycler.getVisibility() == View.VISIBLE) {
                searchGiphy(searchMode, searchEdit.getText().toString());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    /**
     * Attached to the main strip in Giphy mode, where each tab is a keyword category. Selecting or
     * reselecting one hides the result list, shows its page and copies the tab text into the
     * search box; unselecting dims it again.
     */
    private final TabLayout.OnTabSelectedListener tabReselectListener = new TabLayout.OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            hideKeyboard();
            historyRecycler.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            View customView = tab.getCustomView();
            if (customView instanceof TextView) {
                ((TextView) customView).setTextColor(
                        ResourceUtils.getColor(R.color.public_color_white));
                searchEdit.setText(((TextView) customView).getText());
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            View customView = tab.getCustomView();
            if (customView instanceof TextView) {
                ((TextView) customView).setTextColor(
                        ResourceUtils.getColor(R.color.color_56FFFFFF));
            }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            historyRecycler.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            View customView = tab.getCustomView();
            if (customView instanceof TextView) {
                ((TextView) customView).setTextColor(
                        ResourceUtils.getColor(R.color.public_color_white));
                searchEdit.setText(((TextView) customView).getText());
            }

        }
    };
    //endregion

    //region 对外方法

    public void refreshSelection() {
        selectCurrentCategory();
    }

    /**
     * Works only on tabs that addStoreTab has given custom views; a missing tab, missing custom
     * view or missing icon view makes it do nothing.
     */
    public void loadTabIcon(int position, String iconUrl) {
        if (tabLayout != null) {
            final TabLayout.Tab tab = tabLayout.getTabAt(position);
            if (tab == null || tab.getCustomView() == null) {
                return;
            }
            View iconView = tab.getCustomView().findViewById(R.id.iv_tab_bottom_sticker_icon);
            if (iconView instanceof ImageView) {
                Glide.with(this).load(iconUrl).into((ImageView) iconView);
            }
        }
    }

    @Override
    public void onClipChanged(Clip<Object> clip) {
        super.onClipChanged(clip);
        if (clip == null) {
            return;
        }
        // Loads the controller's clip by the new clip's mid; a null clip leaves the controller as
        // it was.
        StickerClipController.getInstance().loadClip(clip.getMid());
    }

    public void onSearchText(String text) {

    }
    //endregion

    //region 业务处理:Giphy加载GIF/搜索 == 搜索/下滑/点击化回调 == 键盘生命周期事件处理 == 页面可见性状态变化事件处理
    public void initData() {
        searchEdit.setOnClickListener(this);
        historyIcon.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);
        // Both bus observers are bound to the view lifecycle and are therefore removed with the
        // view.
        LiveEventBus
                .get("event_listen_click", Integer.class)
                .observe(getViewLifecycleOwner(),
                        this::handleMaterialEvent);
        // A pack used in the store (opened from the store tab) is shown and selected in this panel.
        LiveEventBus
                .get("market_detail_back")
                .observe(getViewLifecycleOwner(), selected -> refreshSelection());
        setupListeners();
    }

    /**
     * 埋点:Giphy素材点击
     */
    private void handleMaterialEvent(Integer type) {
        // Only the value 10 is tracked; other values are ignored. The channel comes from the pack
        // selected in MarketManager and is "1" when none is selected or its channel is empty.
        if (type == 10) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("is_pro_material", "0");
                jsonObject.put("material_element_loc", "");
                jsonObject.put("element_unique_id", "");
                jsonObject.put("material_unique_id", "");// 素材的唯一id
                jsonObject.put("material_name", "giphy");// 素材的名称
                jsonObject.put("material_type", "sticker");// 素材类型
                MarketSelectedBean selected = MarketManager.getInstance().getSelected(2);
                if (selected != null && !TextUtils.isEmpty(selected.getChannle())) {
                    jsonObject.put("material_channel", selected.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                trackDownload(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // -- region Giphy回调 == 请求数据 == ItemType
    @Override
    public void onCategoriesLoaded(boolean success, ArrayList<String> categories) {
        // A failed category load leaves the keyword tabs unchanged.
        if (success) {
            setupCustomTabs(categories);
        }
    }

    @Override
    public void onGifsLoaded(boolean success, String tag, ArrayList<GifDetailBean> items) {
        // requesting is cleared before any other check, so even a failed page lets the next scroll
        // to the bottom try again with the same offset.
        if (gifAdapter != null) {
            requesting = false;
            // History results replace the whole list, whether or not the call succeeded, and the
            // offset returns to 0.
            if (searchMode) {
                gifOffset = 0;
                gifAdapter.updateGifs(items, true);
                return;
            }
            // A successful but empty first page clears the list, so results from an earlier
            // keyword are not left on screen.
            if (success && CollectionUtils.isEmpty(items) && gifOffset == 0) {
                gifAdapter.updateGifs(null, true);//empty page
                return;
            }
            // The first page replaces the list and later pages are appended. Example: offset 0
            // with 25 items replaces the list and sets the offset to 25; the next 25 are appended
            // and the offset becomes 50.
            if (success && !CollectionUtils.isEmpty(items)) {
                gifAdapter.updateGifs(items, gifOffset <= 0);
                gifOffset += items.size();
            }
        }
    }

    // 按输入的关键字继续请求下一页
    private void searchTypedKeyword() {
        // Requests the next page at the current gifOffset for the text in the search box; with an
        // empty box nothing is sent and requesting stays false.
        if (searchEdit != null && !TextUtils.isEmpty(searchEdit.getText().toString())) {
            requesting = true;
            GifDetailJob.searchGifs(StickerBottomFragment.this,
                    categoryIndex.getValue(),
                    gifOffset,
                    searchEdit.getText().toString());
        }
    }

    /**
     * Dims the selected keyword tab and shows the result list instead of the pager, then resets
     * paging so the request starts at offset 0. With no history requested and no text, it selects
     * the first keyword tab; its listener then hides the list again and copies that tab's text
     * into the box.
     */
    private void searchGiphy(boolean needHistory, String searchTxt) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
        if (tab != null && tab.getCustomView() instanceof TextView) {
            ((TextView) tab.getCustomView()).setTextColor(
                    ResourceUtils.getColor(R.color.color_56FFFFFF));
        }
        viewPager.setVisibility(View.INVISIBLE);
        historyRecycler.setVisibility(View.VISIBLE);
        searchMode = needHistory;
        requesting = false;
        gifOffset = 0;
        if (searchMode) {
            GifDetailJob.loadRecent(StickerBottomFragment.this);
        } else if (!TextUtils.isEmpty(searchTxt)) {
            GifDetailJob.searchGifs(StickerBottomFragment.this, categoryIndex.getValue(), gifOffset, searchTxt);
        } else {
            //default to select first tab with category gif
            TabLayout.Tab first = tabLayout.getTabAt(0);
            if (first != null) {
                first.select();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bottom_gif_history:
                hideKeyboard();
                searchGiphy(true, "");
                break;
            case R.id.et_giphy:
                showKeyboard();
                break;
            case R.id.iv_giphy_search:
                // Unlike the keyboard search action, the button ignores an empty box, so no reset
                // and no switch to the first tab happens.
                if (!TextUtils.isEmpty(searchEdit.getText().toString())) {
                    hideKeyboard();
                    searchGiphy(false, searchEdit.getText().toString());
                }
                break;
            case R.id.iv_giphy_close:
                // Closing returns to the sticker panel, which rebuilds the sticker tabs.
                showStickerPanel();
                break;
        }
    }

    /**
     * 界面布局&适配器等切换到giphy
     */
    private void showGiphyPanel() {
        viewPager.setVisibility(View.VISIBLE);
        giphyTabLayout.setVisibility(View.VISIBLE);
        giphyDivider.setVisibility(View.VISIBLE);
        historyIcon.setVisibility(View.VISIBLE);
        closeIcon.setVisibility(View.VISIBLE);
        closeView.setVisibility(View.GONE);
        completeView.setVisibility(View.GONE);
        // Moves the search row under the Giphy divider, spanning the parent with a 16 dp left and
        // 56 dp right margin.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) searchLayout
                .getLayoutParams();
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToBottom = R.id.giphy_divider;
        params.topToTop = ConstraintLayout.LayoutParams.UNSET;
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        params.topMargin = ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 7);
        params.leftMargin = ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 16);
        params.rightMargin = ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 56);
        searchLayout.setLayoutParams(params);

        if (stickerPagerAdapter == null) {
            stickerPagerAdapter = new GiphyPagerAdapter(hostActivity, categoryIndex);
        }
        //clear tabs before sticker
        tabLayout.setSelectedTabIndicator(null);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.removeOnTabSelectedListener(tabReselectListener);
        tabLayout.reset();
        tabLayout.removeAllTabs();
        viewPager.setAdapter(stickerPagerAdapter);
        // Re-attaching makes the mediator create tabs for the Giphy adapter's items.
        tabMediator.detach();
        tabMediator.attach();
        // On the first visit the keyword categories are fetched, with this fragment as the
        // callback; later visits reuse the stored items.
        if (stickerPagerAdapter == null || stickerPagerAdapter.getItemCount() <= 0) {
            GifDetailJob.loadCategories(StickerBottomFragment.this);
        } else {
            setupCustomTabs(stickerPagerAdapter.getItems());
        }
        // The four Giphy type tabs and their listener are added only once, so repeated switches do
        // not duplicate them or the listener.
        if (giphyTabLayout.getTabCount() <= 0) {
            giphyTabLayout.addTab(giphyTabLayout.newTab()
                    .setText(R.string.bottom_gif_tab_title_gif)
                    .setTag("GIPHY_GIF_TAG"));
            giphyTabLayout.addTab(giphyTabLayout.newTab()
                    .setText(R.string.bottom_gif_tab_title_sticker)
                    .setTag("GIPHY_STICKER_TAG"));
            giphyTabLayout.addTab(giphyTabLayout.newTab()
                    .setText(R.string.bottom_gif_tab_title_text)
                    .setTag("GIPHY_TEXT_TAG"));
            giphyTabLayout.addTab(giphyTabLayout.newTab()
                    .setText(R.string.bottom_gif_tab_title_emoji)
                    .setTag("GIPHY_EMOJI_TAG"));
            giphyTabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    /**
     * 打开贴纸分类
     */
    private void showStickerPanel() {
        hideKeyboard();
        viewPager.setVisibility(View.VISIBLE);
        historyRecycler.setVisibility(View.GONE);
        giphyTabLayout.setVisibility(View.GONE);
        giphyDivider.setVisibility(View.GONE);
        emojiGroup.setVisibility(View.VISIBLE);
        historyIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.GONE);
        closeView.setVisibility(View.VISIBLE);
        completeView.setVisibility(View.VISIBLE);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) searchLayout
                .getLayoutParams();
        params.startToStart = ConstraintLayout.LayoutParams.UNSET;
        params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
        params.topToTop = R.id.iv_close;
        params.startToEnd = R.id.iv_close;
        params.bottomToBottom = R.id.iv_close;
        params.endToStart = R.id.iv_complete;
        params.leftMargin = ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 14);
        params.rightMargin = ScreenUtils.dpToPx(AppContext.getInstance().getContext(), 16);
        params.width = 0;
        searchLayout.setLayoutParams(params);

        if (stickerAdapter == null) {
            stickerAdapter = new StickerTabAdapter(this, viewPager);
        }
        // Swiping is enabled again because the emoji Giphy type may have turned it off.
        viewPager.setUserInputEnabled(true);
        viewPager.setAdapter(stickerAdapter);
        tabMediator.detach();
        tabMediator.attach();
        viewPager.postDelayed(()->logViewportHeight(), 1000);
        tabLayout.setSelectedTabIndicator(R.drawable.layer_dialog_sticker_tab_indicator);
        tabLayout.setSelectedTabIndicatorHeight(
                ResourceUtils.getDimenPixelSize(R.dimen.bottom_sticker_tab_icon_width_small));
        tabLayout.removeOnTabSelectedListener(tabReselectListener);
        // As the existing comment notes, the strip is reset before its tabs are removed.
        tabLayout.reset();// removeAllTabs之前需要先Reset
        tabLayout.removeAllTabs();
        // An empty adapter, as on first open, causes the categories to be reloaded after a delay;
        // otherwise the existing categories are turned back into tabs straight away.
        if (stickerAdapter == null || stickerAdapter.getItemCount() <= 0) {
            scheduleReloadCategories(true);
        } else {
            refreshTabs();
        }
    }


    private void logViewportHeight() {
        LogDispatcher.warn("1718test", "run: showWS height == " + viewPager.getHeight());
    }

    private void scheduleReloadCategories(boolean isSticker) {
        LogDispatcher.debug(TAG, "loadDownloadStickersRes!");
        // Posted on the tab strip, so the reload runs on the main thread; the only caller passes
        // true, which gives a 310 ms delay.
        tabLayout.postDelayed(this::reloadCategories, isSticker ? 310 : 0);
    }

    private void showKeyboard() {
        // Does nothing when the detector already reports the keyboard; otherwise it focuses the
        // search box and gets the input-method service lazily.
        if (keyboardVisible) {
            return;
        }
        searchEdit.setFocusable(true);
        searchEdit.setFocusableInTouchMode(true);
        searchEdit.requestFocus();
        if (hostActivity != null && inputMethodManager == null) {
            inputMethodManager
                    = (InputMethodManager) hostActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null) {
            inputMethodManager
                    .showSoftInput(searchEdit, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        // Acts only when the detector has reported the keyboard as shown, then drops focus from
        // the search box and hides the keyboard using its window token.
        if (!keyboardVisible) {
            return;
        }
        searchEdit.clearFocus();
        if (hostActivity != null && inputMethodManager == null) {
            inputMethodManager
                    = (InputMethodManager) hostActivity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        if (inputMethodManager != null && searchEdit != null) {
            inputMethodManager
                    .hideSoftInputFromWindow(searchEdit.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Destroys the view.
     */
    @Override
    public void onDestroyView() {
        LogDispatcher.debug(TAG, "onDestroyView()");
        // The detector is detached before the view goes, so its callbacks stop touching views that
        // no longer exist.
        if (this.keyboardListener != null) {
            this.keyboardListener.detach();
            this.keyboardListener = null;
        }
        if (stickerAdapter != null) {
            stickerAdapter.release();
            // Setting the adapters to null makes the next panel display create fresh ones.
            stickerAdapter = null;
        }
        if (stickerPagerAdapter != null) {
            stickerPagerAdapter = null;
        }
        if (gifAdapter != null) {
            gifAdapter = null;
        }
        super.onDestroyView();
        // Cleared after the base teardown; loadTabIcon checks for null, so a late icon event does
        // nothing.
        tabLayout = null;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment (e.g. upon
     * screen orientation changes).
     */
    public StickerBottomFragment() {
    }

    /**
     * Passes the given lists straight to the base dialog; newInstance supplies fixed
     * single-element lists.
     */
    public StickerBottomFragment(List<Integer> selectedIds, List<Integer> lockedIds) {
        super(selectedIds, lockedIds);
    }

    /**
     * Destroys the instance.
     */
    @Override
    public void onDestroy() {
        LogDispatcher.debug(TAG, "onDestroy()");
        // Glide's memory cache is cleared before the base teardown when the fragment is destroyed.
        GlideHelper.getGlide(getContext()).clearMemory();
        super.onDestroy();
    }


    //endregion


}
