/*
 * Shows a horizontal list of themes for one type key. It can first insert a preset local theme,
 * then asks the market API for the key's themes and turns each entry into a ThemeDownloadObserver.
 * When an entry's id matches a locally stored resource, its resourcePath is built from the first
 * directory entry in that resource's zip. LiveData, bound to the view lifecycle, carries refresh,
 * scroll-to-key and the parent's selected-theme path to the adapter. Picking an item posts its
 * path to that shared LiveData and passes the item to ThemeActivity. dataLoaded limits each view
 * to one remote load, and onDestroyView resets it and the preset flag so a recreated view repeats
 * both.
 */
package com.soldaza.phone.ui.edit.theme;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudDetailBean;
import com.soldaza.phone.business.api.bean.MarkCloudListBean;
import com.soldaza.phone.business.market.bean.MarketLanguageBean;
import com.soldaza.phone.ui.view.HorizontalRecyclerview;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import util.ScreenUtils;
import app.config.StoragePaths;
import app.dialog.SpacingItemDecoration;
import app.filter.model.FilterResource;
import app.filter.model.FilterResourceItem;
import app.log.LogDispatcher;
import app.resource3.ResourceManager;
import app.theme.ThemePaths;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ThemeResourceFragment extends Fragment {

    /**
     * A new adapter is created for each view in onViewCreated.
     */
    public ThemeResourceAdapter adapter;
    public HorizontalRecyclerview recyclerView;
    /**
     * The type key from the "onlyKey" argument. When it is empty, no remote request is made.
     */
    public String themeKey = "";
    /**
     * One-shot flag, cleared as soon as the preset item is added.
     */
    public boolean showPreset = false;

    public static ThemeResourceFragment newInstance(String onlyKey, boolean needShowPreset) {
        Bundle args = new Bundle();
        args.putString("onlyKey", onlyKey);
        args.putBoolean("needShowPreset", needShowPreset);
        ThemeResourceFragment fragment = new ThemeResourceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            themeKey = getArguments().getString("onlyKey");
            showPreset = getArguments().getBoolean("needShowPreset");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme_resource, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.releaseDownloadTasks();
        }
        // The next view gets a new, empty adapter, so its items are loaded again.
        dataLoaded = false;
        if (getArguments() != null) {
            showPreset = getArguments().getBoolean("needShowPreset");
        }
    }

    /**
     * Set only when remote items are added to the adapter. It blocks a second batch from a later
     * setThemeKey or a late response.
     */
    public boolean dataLoaded = false;
    /**
     * Only a true value triggers notifyDataSetChanged.
     */
    public MutableLiveData<Boolean> dataUpdated = new MutableLiveData<>();
    /**
     * Shared with the parent ThemeEditFragment. It holds the resourcePath of the theme in use, and
     * the adapter selects items by it.
     */
    public MutableLiveData<String> selectedThemeName;
    /**
     * Theme id to scroll to, posted again after each load so the scroll can happen once items
     * exist.
     */
    public String selectedKey = "";
    public MutableLiveData<String> scrollTarget = new MutableLiveData<>();

    /**
     * postValue lets this be called from any thread. When the value arrives before the list has
     * items, scrollToKey skips it, and the later loads re-post selectedKey.
     */
    public void setSelectedKey(String selectedKey) {
        this.selectedKey = selectedKey;
        scrollTarget.postValue(selectedKey);
    }

    @Override
    @SensorsDataInstrumented
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.recycler_info);
        adapter = new ThemeResourceAdapter(getContext());

        // This must be nested in a ThemeEditFragment: selectedThemeName is only assigned here and
        // is observed unconditionally in bindListeners.
        if (getParentFragment() instanceof ThemeEditFragment){
            ThemeEditFragment parent = (ThemeEditFragment) getParentFragment();
            selectedThemeName = parent.getSelectedTheme();
        }
        LinearLayoutManager layManager = new LinearLayoutManager(getContext());
        layManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layManager);
        recyclerView.setAdapter(adapter);
        int left = ScreenUtils.dp2px(getContext(), 16);
        int right = ScreenUtils.dp2px(getContext(), 8);
        recyclerView.addItemDecoration(new SpacingItemDecoration(right, left, 0));

        bindListeners();
        // Observers are registered before the request so that values posted by requestThemes reach
        // them.
        requestThemes(themeKey);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    /**
     * Every observer uses the view lifecycle owner, so each recreated view registers fresh
     * observers and the old ones end with the old view.
     */
    public final void bindListeners() {
        adapter.setSelectListener(this::applyTheme);
        dataUpdated.observe(getViewLifecycleOwner(), this::refreshAdapter);
        scrollTarget.observe(getViewLifecycleOwner(), this::scrollToKey);
        selectedThemeName.observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String themeB) {
                adapter.setSelectedById(themeB);
            }
        });
    }

    /**
     * An empty key or an empty list is ignored. The range check skips any position outside the
     * list, such as a negative lookup result.
     */
    private void scrollToKey(String themeB) {
        if (!TextUtils.isEmpty(themeB) && adapter.getItemCount() > 0){
            int position = adapter.findPositionById(themeB);
            if (position >= 0 && position < adapter.getItemCount()){
                adapter.setSelectedPosition(position);
                recyclerView.scrollToPosition(position);
            }
        }
    }

    private void refreshAdapter(Boolean aBoolean) {
        if (aBoolean){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The path is posted first so the list highlight follows the choice, then the item goes to the
     * host. The cast requires the host to be a ThemeActivity; a detached fragment skips the host
     * call.
     */
    private void applyTheme(ThemeDownloadObserver themeB) {
        ThemeActivity themeActivity = (ThemeActivity) getActivity();
        selectedThemeName.postValue(themeB.resourcePath);
        if(themeActivity != null){
            themeActivity.onThemeSelected(themeB);
        }
    }

    public final void requestThemes(String typeKey) {
        new StringBuilder().append("requestTheme : ").append(typeKey).append("   preset:").append(showPreset);
        // The preset is added at most once per view, since showPreset stays false until
        // onDestroyView restores it from the arguments.
        if (showPreset){
            showPreset = false;
            ThemeDownloadObserver themeB = new ThemeDownloadObserver();
            themeB.themeName = "RetroStyle02";
            themeB.themeId = "RetroStyle02";
            themeB.defaultText = "RetroStyle02";
            themeB.downloaded = true;
            themeB.resourcePath =  ThemePaths.themeFile;
            themeB.resourceDirectory = ThemePaths.themeDir;
            // The preset's cover is the file cover.png inside the preset theme directory.
            themeB.coverPath = themeB.resourceDirectory + File.separator + "cover.png";
            adapter.addItem(themeB);
            dataUpdated.postValue(true);
            scrollTarget.postValue(selectedKey);
        }
        // The preset step above still runs when the key is empty or items are already loaded; only
        // the remote request is skipped.
        if (TextUtils.isEmpty(typeKey) || dataLoaded){
            return;
        }
        // On Android, Retrofit delivers these callbacks on the main thread, where the adapter and
        // LiveData are touched.
        NewMarketCallFactory.getInstance().requestThemeResource(typeKey)
                .enqueue(new Callback<MarkCloudBaseRes<MarkCloudListBean>>() {
                    @Override
                    public void onResponse(Call<MarkCloudBaseRes<MarkCloudListBean>> call, Response<MarkCloudBaseRes<MarkCloudListBean>> response) {
                        if (response.body() != null && response.body().isSuc()) {
                            MarkCloudListBean body = response.body().getData();
                            if (body != null && body.data != null) {
                                List<ThemeDownloadObserver> list = new ArrayList<>();
                                for (MarkCloudDetailBean mark : body.data) {
                                    ThemeDownloadObserver themeB = new ThemeDownloadObserver();
                                    // A null id becomes "" so the equals comparison against local
                                    // resources cannot fail on null.
                                    themeB.themeId = (mark.id == null) ? "" : mark.id;
                                    themeB.defaultText = typeKey;
                                    // Without language data, themeName is left unset.
                                    if (!TextUtils.isEmpty(mark.language)){
                                        MarketLanguageBean languageBean = new MarketLanguageBean(mark.language);
                                        themeB.themeName = languageBean.getValue(mark.name);
                                    }
                                    ArrayList<String> mainUrls = mark.thumbnail_url;
                                    if (mainUrls != null && mainUrls.size() > 0) {
                                        // The first thumbnail URL is used as the cover.
                                        themeB.coverPath = mainUrls.get(0);
                                    }
                                    // Local theme resources are scanned by id, and only the first
                                    // match is used because of the break further down.
                                    List<FilterResourceItem> allItemList = (List<FilterResourceItem>) ResourceManager.getInstance().getThemeModule().getResources();
                                    if (allItemList != null && allItemList.size() > 0) {
                                        for (FilterResourceItem item : allItemList) {
                                            FilterResource resourceBean = item.getResource();
                                            if (resourceBean != null) {
                                                if (themeB.themeId.equals(resourceBean.getId())) {
                                                    // The resource's filter name is used as the path of
                                                    // its zip file.
                                                    String savePath = resourceBean.getFilterName();
                                                    FileInputStream fi = null;
                                                    ZipInputStream zi = null;
                                                    try {
                                                        String path = savePath;
                                                        File file = new File(path);
                                                        fi = new FileInputStream(file);
                                                        zi = new ZipInputStream(fi);
                                                        ZipEntry zipEntry;
                                                        while ((zipEntry = zi.getNextEntry()) != null) {
                                                            // the first directory entry names the theme
                                                            if (zipEntry.isDirectory()) {
                                                                String name = zipEntry.getName();
                                                                // Drops the trailing slash. For example, entry
                                                                // "Neon/" gives "Neon", so the path becomes the
                                                                // theme dir + "/Neon/Neon.theme".
                                                                name = name.substring(0, name.length() - 1);
                                                                StringBuilder sb = new StringBuilder();
                                                                sb.append(StoragePaths.getThemeDir()).append(File.separator).append(name).append(File.separator).append(name).append(".theme");
                                                                themeB.resourcePath = sb.toString();
                                                                break;
                                                            }
                                                        }
                                                        // The item is marked downloaded even if the zip has
                                                        // no directory entry, in which case resourcePath
                                                        // stays unset. If opening or reading the file
                                                        // throws, this line is skipped.
                                                        themeB.downloaded = true;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    } finally {
                                                        try {
                                                            if (fi != null) {
                                                                fi.close();
                                                        }
                                                            if(zi != null){
                                                                zi.close();
                                                            }
                                                        }catch (Exception e2){
                                                            e2.printStackTrace();
                                                        }
                                                    }
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                    // Every entry is added, whether or not a local file matched.
                                    list.add(themeB);

                                }
                                // A response that arrives after items were loaded, or with no
                                // adapter, is dropped.
                                if (adapter != null && !dataLoaded) {
                                    dataLoaded = true;
                                    adapter.addItems(list);
                                    // the theme in use is marked among them too (its path was observed before they came)
                                    selectedThemeName.postValue(selectedThemeName.getValue());
                                    // The refresh and the scroll are posted after the items are
                                    // added, so both see the full list.
                                    dataUpdated.postValue(true);
                                    scrollTarget.postValue(selectedKey);
                                }
                            } else {
                                // An empty data section is only logged, and the list is left
                                // unchanged.
                                LogDispatcher.log("-----------QMT", "body getData null or body getData.data null");
                            }
                        } else {
                            LogDispatcher.log("-----------QMT", "requestThemeData body is null or not success");
                        }
                    }

                    @Override
                    public void onFailure(Call<MarkCloudBaseRes<MarkCloudListBean>> call, Throwable t) {
                        // A failure is only logged. dataLoaded stays false, so a later setThemeKey
                        // can request again.
                        LogDispatcher.log("-----------QMT", "requestThemeResource onFailure:");
                    }
                });
    }

    /**
     * If items were already loaded for this view, the new key fetches nothing; only a pending
     * preset is added.
     */
    public void setThemeKey(String themeKey) {
        this.themeKey = themeKey;
        requestThemes(this.themeKey);
    }

    /**
     * The analytics hooks below forward lifecycle events after calling super, as in the fragment
     * above.
     */
    @Override
    @SensorsDataInstrumented
    public void onResume() {
        super.onResume();
        SensorsDataAutoTrackHelper.trackFragmentResume(this);
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        SensorsDataAutoTrackHelper.trackOnHiddenChanged(this, hidden);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }
}
