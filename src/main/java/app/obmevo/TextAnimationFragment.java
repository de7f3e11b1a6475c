/*
 * Lets the user pick in, out and combined ("combo") animations for the text clip being edited by a
 * parent TextDetailFragment, and set how long each lasts. onViewCreated copies the clip's current
 * animations into three ChangeMotion objects and builds the adapter. loadMotions then fills the in
 * and out groups from animations already used by text clips in the template data source and starts
 * ResourceLoadTask, whose callbacks fill motionGroups and rebuild the tabs. currentMotionType, set
 * by the selected tab, is shared state: it chooses which group the list shows and which
 * ChangeMotion a click, a seek-bar change or a download targets. Clicking an item either applies
 * it through the parent editor or starts its download.
 */
package app.obmevo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.dialog.DownloadAdDialog;
import app.check.EditionChecker;
import app.edit.presenter.EditPresenter;
import app.log.LogDispatcher;
import app.media3.EditorManager;
import app.resource.catalog.ResourceGroup2;
import app.resource.catalog.ResourceItem;
import app.resource.catalog.ResourceLoadTask;
import app.resource3.ResourceManager;
import app.textedit.TextDetailFragment;
import app.util2.TimeUtils;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.business.resource.template.TemplateConfig;
import com.soldaza.phone.business.track.RecyclerExposeTracker;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.business.track.bean.TrackMaterialBean;
import com.soldaza.phone.ui.edit.TimelineEditableTemplateResourceManger;
import com.soldaza.phone.ui.edit.bean.ChangeMotion;
import com.soldaza.phone.ui.edit.view.HorizontalSeekBar;
import com.google.android.material.tabs.TabLayout;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.ui.base2.AppContext;

import market.download.MarketDownloadController;

import app.market7.MarketManager;

import sysutil.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a clip-change listener on the parent editor in onViewCreated and removed again in
 * onDestroyView, so it only receives callbacks while its view exists.
 */
public class TextAnimationFragment extends Fragment implements TabLayout.OnTabSelectedListener, TextDetailFragment.ClipChangeListener {

    public static final String LOG_TAG = TextAnimationFragment.class.getSimpleName();

    /**
     * Looked up in onViewCreated from the parent's clip id; the apply*Motion methods clear
     * animations on it directly before the parent applies the new ChangeMotion.
     */
    public Clip clip;
    /**
     * Length of the clip in frames; it sets the seek bar maximum and caps the default in/out
     * duration.
     */
    public long trimLength;
    public ObmeVoAdapter adapter;
    /**
     * Keeps the value from the previous resolveTabIndex call when no motion is selected, starting
     * at the in tab.
     */
    public int tabIndex = 0;
    /**
     * Group id of the visible tab; it keys motionGroups and picks which ChangeMotion is edited.
     */
    public String currentMotionType = "text_motion_in_a";
    public ResourceLoadTask.Callback2 loadListener;
    public boolean loading;
    /**
     * Name and path of the last available item applied; selectedPath is handed to the adapter when
     * the view is created again.
     */
    public String selectedName;
    public String selectedPath;
    public RecyclerView recyclerView;
    public HorizontalSeekBar durationSeekBar;
    /**
     * Working copies of the clip's animations; a selectPosition above zero is the 1-based list
     * position of the chosen item, because adapter position 0 is the "none" entry.
     */
    public ChangeMotion comboMotion;
    public ChangeMotion inMotion;
    public ChangeMotion outMotion;
    public TabLayout tabLayout;
    /**
     * Maps group id to group; replaced by a new map on each loadMotions call.
     */
    public HashMap<String, ResourceGroup2> motionGroups;
    /**
     * Created lazily and reused in the lite edition; download progress reaches it through
     * onSeekChanged.
     */
    public DownloadAdDialog motionDialog;
    /**
     * Item and position of the last click that started a download; the dialog's retry and cancel
     * buttons act on them.
     */
    public ResourceItem pendingItem;
    public int pendingPosition;
    /**
     * Group id of the tab that requested the latest download list, so onDownload reads that group.
     */
    private String downloadGroupId;

    /**
     * Creates an EditPresenter without keeping a reference to it.
     */
    public TextAnimationFragment() {
        new EditPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_text_animation, container, false);
    }

    /**
     * Unregisters from the parent first, then reports the selected material's name, or "none" when
     * nothing is selected or the adapter was never built because the clip was missing.
     */
    @Override
    public void onDestroyView() {
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.removeListener(this);
        }
        if (adapter != null) {
            ResourceItem material = adapter.getSelectedMaterial();
            if (material != null) {
                TrackEventUtils.trackEventParam("Text_Data", "Text_Animation", material.getName());
            } else {
                TrackEventUtils.trackEventParam("Text_Data", "Text_Animation", "none");
            }
        } else {
            TrackEventUtils.trackEventParam("Text_Data", "Text_Animation", "none");
        }
        super.onDestroyView();
    }

    /**
     * Positions map to fixed groups: 0 is in, 1 is out, and anything else is combo. The adapter's
     * highlight is set before its list is swapped so the new list is drawn with the matching
     * selection, and the group for the tab must exist in motionGroups.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (position == 0) {
            currentMotionType = "text_motion_in_a";
        } else if (position == 1) {
            currentMotionType = "text_motion_out_a";
        } else {
            currentMotionType = "text_motion_combo_a";
        }
        updateSeekBarVisibility();
        syncAdapterSelection();
        ResourceGroup2 group = motionGroups.get(currentMotionType);
        List<ResourceItem> items = group.getItems();
        adapter.setMaterials(items);
        scrollToPosition(adapter.getSelectedPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Find the tab bar and the list, then lay the list out horizontally.
        tabLayout = view.findViewById(R.id.tl_text_anim);
        recyclerView = view.findViewById(R.id.rv_text_anim);
        tabLayout.addOnTabSelectedListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        durationSeekBar = view.findViewById(R.id.sb_animation_duration);
        EditorManager manager2 = EditorManager.getEditManager();
        // getSelectedClipIndex returns -1 when there is no parent editor; a null clip ends setup
        // early, leaving adapter and motions null and skipping loading and listener registration.
        clip = manager2.getClipById(getSelectedClipIndex());
        if(clip == null) return;
        // combo
        String combo = clip.getAnimation();
        double comboDuration = clip.getAnimationTime();
        comboMotion = new ChangeMotion();
        comboMotion.setMotionPath(combo);
        comboMotion.setMotionDuration(comboDuration);
        comboMotion.setMotionType("motion_combo");
        // in
        String inPath = clip.getInAnimation();
        double inDuration = clip.getInAnimationTime();
        inMotion = new ChangeMotion();
        inMotion.setMotionPath(inPath);
        inMotion.setMotionDuration(inDuration);
        inMotion.setMotionType("motion_in");
        // out
        String outPath = clip.getOutAnimation();
        double outDuration = clip.getOutAnimationTime();
        outMotion = new ChangeMotion();
        outMotion.setMotionPath(outPath);
        outMotion.setMotionDuration(outDuration);
        outMotion.setMotionType("motion_out");
        trimLength = clip.getTrimLength();
        // Build the adapter, preselect the last applied path and route its callbacks to this
        // fragment.
        adapter = new ObmeVoAdapter(getContext());
        adapter.selectById(selectedPath);
        // The adapter reports download progress through this callback, which drives the ad dialog.
        adapter.setDownloadListener(this::onSeekChanged);
        adapter.setClickListener(this::onItemSelected);
        recyclerView.setAdapter(adapter);
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.addListener(this);
        }
        // 加载数据
        loadMotions();
        // 上报曝光 数据
        trackExposure();
    }

    @Override
    public void onClipChanged(Clip clip) {

    }

    /**
     * A negative value puts the dialog into its -1 state and values in [0, 1) are passed as a
     * fraction, e.g. 0.4 gives setProgress2(0.4). A value of 1 or more finishes the dialog with
     * the listener, or, when there is no dialog (outside the lite edition), calls the listener's
     * onDismissed directly.
     */
    private void onSeekChanged(float value, DownloadAdDialog.DownloadListenerAdapter listener) {
        if (value < 0) {
            if (motionDialog != null) {
                motionDialog.setProgress2(-1);
            }
        } else if (value >= 0 && value < 1) {
            if (motionDialog != null) {
                motionDialog.setProgress2(value);
            }
        } else {
            if (motionDialog != null) {
                motionDialog.setProgressInternal(1.0f, listener);
            } else if (listener != null) {
                listener.onDismissed();
            }
        }
    }

    private void onItemSelected(int index, ResourceItem material) {
        selectItem(index, material);
    }

    /**
     * Clip id held by the parent editor, or -1 when the fragment is not inside a
     * TextDetailFragment.
     */
    public final int getSelectedClipIndex() {
        TextDetailFragment editor = getParentEditor();
        if (editor == null) {
            return -1;
        }
        return editor.getClipId();
    }

    /**
     * Sends nothing when the adapter has no track bean for the position or the position is
     * negative. The channel falls back to "1" when the market has no selected bean for type 14 or
     * its channel is empty; unlike the exposure data, the location here comes from the bean
     * itself.
     */
    public final void reportMaterialClick(int position) {
        JSONObject jsonObject = new JSONObject();
        TrackMaterialBean bean = adapter.buildTrackBean(position);
        if (bean != null && position >= 0) {
            try {
                jsonObject.put("is_pro_material", "0");
                jsonObject.put("material_element_loc", bean.material_element_loc);
                jsonObject.put("element_unique_id", bean.element_unique_id);
                jsonObject.put("material_unique_id", bean.material_unique_id);
                jsonObject.put("material_name", bean.material_name);
                jsonObject.put("material_type", bean.material_type);
                MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(14);
                if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                    jsonObject.put("material_channel", marketSelectedBean.getChannle());
                } else {
                    jsonObject.put("material_channel", "1");
                }
                TrackEventUtils.trackEvent("material_edit_click", jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when the download dialog is cancelled; it releases the pending item.
     */
    public final void applyItem(ResourceItem material) {
        material.release();
    }

    /**
     * The checks run in the order in, out, combo, so the last selected one wins; e.g. in at 3 and
     * out at 2 gives 1. With nothing selected, the previous tabIndex is returned.
     */
    public final int resolveTabIndex() {
        if (inMotion.getSelectPosition() > 0) {
            tabIndex = 0;
        }
        if (outMotion.getSelectPosition() > 0) {
            tabIndex = 1;
        }
        if (comboMotion.getSelectPosition() > 0) {
            tabIndex = 2;
        }
        return tabIndex;
    }

    /**
     * The listener is created first because loadGroupItems and every later request reuse it. Only
     * the in and out groups are created here; they start with items taken from text clips in the
     * template data source, and the seek bar is set up before the asynchronous load begins.
     */
    public final void loadMotions() {
        // 加载
        createLoadListener();
        // 初始化
        motionGroups = new HashMap<>();
        ResourceGroup2 inGroup = new ResourceGroup2("text_motion_in_a", "In");
        motionGroups.put(inGroup.getGroupId(), inGroup);

        ResourceGroup2 outGroup = new ResourceGroup2("text_motion_out_a", "Out");
        motionGroups.put(outGroup.getGroupId(), outGroup);

        // 初始化数据
        TimelineEditableTemplateResourceManger manger = TimelineEditableTemplateResourceManger.INSTANCE;
        NonLinearEditingDataSource dataSource = manger.getDataSource();

        // The sets remove duplicate paths, so two clips sharing one in-animation add one item
        // named "<projectId>_animation_1". In and out use separate counters, so both lists start
        // at _1.
        Set<String> InSet = new ArraySet<>();
        Set<String> OutSet = new ArraySet<>();
        List<ResourceItem> InList = new ArrayList<>();
        List<ResourceItem> OutList = new ArrayList<>();
        inGroup.setItems(InList);
        outGroup.setItems(OutList);
        String prefixName;
        // With no data source or clip list, both groups stay empty until the loader fills them.
        if (dataSource != null && dataSource.getClips() != null) {
            prefixName = manger.getProjectId() + "_animation";
            int inIndex = 1;
            int outIndex = 1;
            for (Clip clip : dataSource.getClips()) {
                if (clip instanceof TextClip) {
                    // In and out are checked separately, so a text clip can add both its
                    // in-animation and its out-animation in the same pass. Files that no longer
                    // exist on disk are skipped.
                    if (clip.getInAnimation() != null && !InSet.contains(clip.getInAnimation()) && FileUtils.fileExists(clip.getInAnimation())) {
                        TemplateConfig.ResConfig config = manger.findConfig(clip.getInAnimation());
                        // A path with no template config becomes a custom item that uses the
                        // default thumbnail, has the path as its slug and the group id as its
                        // group slug, and gets lock mode 1.
                        if (config == null) {
                            // 自定义 资源
                            config = new TemplateConfig.ResConfig();
                            config.setPath(clip.getInAnimation());
                            config.setItemThumbnail(manger.getDefaultThumbnail());
                            config.setItemSlug(clip.getInAnimation());
                            config.setGroupSlug(inGroup.getGroupId());
                            config.setLockMode(1);
                        }
                        ResourceItem item = new ResourceItem(config);
                        item.setGroupName(inGroup.getGroupName());
                        item.setGroupId(inGroup.getGroupId());
                        item.setName(prefixName+"_"+inIndex);
                        InList.add(item);
                        InSet.add(clip.getInAnimation());
                        inIndex++;
                    }
                    if (clip.getOutAnimation() != null && !OutSet.contains(clip.getOutAnimation()) && FileUtils.fileExists(clip.getOutAnimation())) {
                        TemplateConfig.ResConfig config = manger.findConfig(clip.getOutAnimation());
                        if (config == null) {
                            // 自定义 资源
                            config = new TemplateConfig.ResConfig();
                            config.setPath(clip.getOutAnimation());
                            config.setItemThumbnail(manger.getDefaultThumbnail());
                            config.setItemSlug(clip.getOutAnimation());
                            config.setGroupSlug(outGroup.getGroupId());
                            config.setLockMode(1);
                        }
                        ResourceItem item = new ResourceItem(config);
                        item.setGroupName(outGroup.getGroupName());
                        item.setGroupId(outGroup.getGroupId());
                        item.setName(prefixName+"_"+outIndex);
                        OutList.add(item);
                        OutSet.add(clip.getOutAnimation());
                        outIndex++;
                    }
                }
            }
        }
        setupSeekBar();
        ResourceLoadTask.loadGroupItems(loadListener, motionGroups);
    }

    /**
     * A target at or before the first visible item, or past the last, is reached with
     * smoothScrollToPosition. A target already on screen is scrolled by its child's left edge so
     * it lines up at the start; e.g. with first visible 2 and target 4, child index 2 is used.
     */
    public void scrollToPosition(int position) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        if (position <= firstItem) {
            recyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItem) {
            int top = recyclerView.getChildAt(position - firstItem).getLeft();
            recyclerView.smoothScrollBy(top, 0);
        } else {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    /**
     * Only runs for a TextClip with a parent and an adapter; in and out use different editor
     * setters, and the combo tab sends nothing here.
     */
    public final void notifyClipMotion(int position) {
        EditorManager manager = EditorManager.getEditManager();
        Clip clip = manager.getClipById(getSelectedClipIndex());
        if (!(clip instanceof TextClip)) {
            return;
        }
        TextDetailFragment editor = getParentEditor();
        if (editor == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        if (currentMotionType.equals("text_motion_in_a")) {
            editor.setMotionMaterial(adapter.getSelectedMaterial(), position);
        } else {
            if (currentMotionType.equals("text_motion_out_a")) {
                editor.setMotionMaterial2(adapter.getSelectedMaterial(), position);
            }
        }
    }

    /**
     * Reports exposure of list items identified by the iv_motion view; each item's id joins its
     * track fields with a 1-based location (position + 1).
     */
    public final void trackExposure() {
        TrackEventUtils.trackRecyclerExpose(recyclerView, "material", "material_edit_element_expose", "material_edit_element_expose", R.id.iv_motion, new RecyclerExposeTracker.ExposeItemProvider() {
            @Override
            public String getExposeId(int position) {
                TrackMaterialBean stickerBean = adapter.buildTrackBean(position);
                if (stickerBean != null && position >= 0) {
                    return TrackEventUtils.joinParams("material_unique_id", stickerBean.material_unique_id, "element_unique_id", stickerBean.element_unique_id, "material_name", stickerBean.material_name, "material_type", stickerBean.material_type, "material_element_loc", String.valueOf(position + 1));
                }
                // An empty id is returned when the adapter has no bean for the position.
                return "";
            }

            @Override
            public JSONObject getExposeData(int position) {
                // Same fields as the click report, but the location is position + 1 and an empty
                // object is returned when no bean exists.
                JSONObject jsonObject = new JSONObject();
                TrackMaterialBean bean = adapter.buildTrackBean(position);
                if (bean != null && position >= 0) {
                    try {
                        jsonObject.put("is_pro_material", "0");
                        jsonObject.put("material_element_loc", String.valueOf(position + 1));
                        jsonObject.put("element_unique_id", bean.element_unique_id);
                        jsonObject.put("material_unique_id", bean.material_unique_id);
                        jsonObject.put("material_name", bean.material_name);
                        jsonObject.put("material_type", bean.material_type);
                        MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(14);
                        if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                            jsonObject.put("material_channel", marketSelectedBean.getChannle());
                        } else {
                            jsonObject.put("material_channel", "1");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return jsonObject;
            }
        });
    }

    /**
     * Every callback returns early once the view is gone, so late results never touch destroyed
     * views.
     */
    public final void createLoadListener() {
        loadListener = new ResourceLoadTask.Callback2() {
            @Override
            public void onPackage(MarketCommonBean detail, ResourceGroup2 group) {
                if (getView() == null) {
                    return;
                }
                if (group == null) {
                    return;
                }
                // The loaded items replace those of the group with the same id, and the adapter is
                // refreshed only if that group is on the visible tab.
                loading = false;
                String groupId = group.getGroupId();
                ResourceGroup2 target = motionGroups.get(groupId);
                target.setItems(group.getItems());
                if (currentMotionType.equals(groupId)) {
                    adapter.setMaterials(target.getItems());
                }
            }

            @Override
            public void onDownload(String slug, int position, MarkCloudDownListBean listBean) {
                if (getView() == null) {
                    return;
                }
                // The adapter's position 0 is the "none" entry, so adapter position 3 is item
                // index 2 in the group. The group comes from downloadGroupId, not the current tab,
                // so switching tabs while waiting does not change which item downloads.
                int realPos = position - 1;
                ResourceGroup2 target = motionGroups.get(downloadGroupId);
                if (target == null) {
                    return;
                }
                ResourceItem material = target.getItems().get(realPos);
                MarketDownloadController controller = material.getDownloadTask();
                controller.setDownloadListBean(listBean);
                controller.startDownload();
                // Redraws the item at its adapter position so it shows download state.
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onGroups(HashMap<String, ResourceGroup2> groups) {
                if (getView() == null) {
                    return;
                }
                if (groups == null) {
                    return;
                }
                // Only the passed map's nullness is checked; the loop walks this fragment's own
                // groups. Each group's items are matched against the clip's motions, then a group
                // with a thumbnail path requests package details and one without requests its
                // items.
                Set<Map.Entry<String, ResourceGroup2>> entrys = motionGroups.entrySet();
                for (Map.Entry<String, ResourceGroup2> entry : entrys) {
                    ResourceGroup2 group = entry.getValue();
                    syncMotionSelection(group);
                    if (!TextUtils.isEmpty(group.getThumbnailPath())) {
                        ResourceLoadTask.requestPackageDetail(loadListener, group, 14);
                    } else {
                        ResourceLoadTask.requestGroupItem(loadListener, group, 14);
                    }
                }
                // Tabs are rebuilt once every group has been matched, so the resolved tab reflects
                // the clip's current selections.
                refreshTabLayout();
            }

            @Override
            public void onGroupItem(ResourceGroup2 group) {
                if (getView() == null) {
                    return;
                }
                if (group == null) {
                    return;
                }
                // Groups without a thumbnail path get no further request from here.
                if (!TextUtils.isEmpty(group.getThumbnailPath())) {
                    ResourceLoadTask.requestPackageDetail(loadListener, group, 14);
                }
            }
        };
    }

    public final TextDetailFragment getParentEditor() {
        if (getParentFragment() instanceof TextDetailFragment) {
            return (TextDetailFragment) getParentFragment();
        }
        return null;
    }

    /**
     * A combo animation excludes in and out, so both are cleared on the clip, reset in their
     * ChangeMotions and zeroed on the seek bar. A null path ("none") gives duration 0; otherwise
     * an existing duration is kept and 0 becomes 1. The seek bar takes milliseconds, e.g. 1.5
     * gives 1500.
     */
    public final void applyComboMotion(String name, String path, int position) {
        clip.clearInAnimation();
        clip.setInAnimationTime(0);
        clip.clearOutAnimation();
        clip.setOutAnimationTime(0);
        comboMotion.setMotionName(name);
        comboMotion.setSelectPosition(position);
        if (path == null) {
            comboMotion.setMotionDuration(0);
        } else {
            double duration = comboMotion.getMotionDuration();
            comboMotion.setMotionDuration(duration == 0 ? 1 : duration);
        }
        int progress = (int) (comboMotion.getMotionDuration() * 1000.0);
        durationSeekBar.setComboDuration(progress);
        comboMotion.setMotionPath(path);
        // 复位
        inMotion.resetMotion();
        durationSeekBar.setInDuration(0);
        durationSeekBar.setOutDuration(0);
        outMotion.resetMotion();
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.applyMotion(comboMotion);
        }
    }

    /**
     * Selecting an in animation clears the combo on the clip and resets the combo motion. A new in
     * animation defaults to the smaller of 1 and the clip length in seconds minus the out
     * duration; e.g. 60 frames at 30 fps is 2 s, and with out at 0.5 that gives min(1, 1.5) = 1,
     * while a 1.2 s clip gives 0.7.
     */
    public final void applyInMotion(String name, String path, int position) {
        clip.clearAnimation();
        clip.setAnimationTime(0);
        inMotion.setMotionName(name);
        inMotion.setSelectPosition(position);
        if (path == null) {
            inMotion.setMotionDuration(0);
        } else {
            double duration = inMotion.getMotionDuration();
            double maxRange = Math.min(1.0, TimeUtils.framesToSeconds(trimLength, AppContext.getInstance().getFrameRate()) - outMotion.getMotionDuration());
            inMotion.setMotionDuration(duration == 0 ? maxRange : duration);
        }
        int progress = (int) (inMotion.getMotionDuration() * 1000.0);
        durationSeekBar.setInDuration(progress);
        inMotion.setMotionPath(path);
        // 复位
        comboMotion.resetMotion();
        durationSeekBar.setComboDuration(0);
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.applyMotion(inMotion);
        }
    }

    /**
     * Mirrors applyInMotion: the default out duration is capped by the clip length minus the in
     * duration, and the combo is cleared.
     */
    public final void applyOutMotion(String name, String path, int position) {
        clip.clearAnimation();
        clip.setAnimationTime(0);
        outMotion.setMotionName(name);
        outMotion.setSelectPosition(position);
        if (path == null) {
            outMotion.setMotionDuration(0);
        } else {
            double duration = outMotion.getMotionDuration();
            double maxRange = Math.min(1.0, TimeUtils.framesToSeconds(trimLength, AppContext.getInstance().getFrameRate()) - inMotion.getMotionDuration());
            outMotion.setMotionDuration(duration == 0 ? maxRange : duration);
        }

        int progress = (int) (outMotion.getMotionDuration() * 1000.0);
        durationSeekBar.setOutDuration(progress);
        outMotion.setMotionPath(path);
        // 复位
        comboMotion.resetMotion();
        durationSeekBar.setComboDuration(0);
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.applyMotion(outMotion);
        }
    }

    /**
     * Tabs are added in the order in, out, combo to match the fixed position mapping in
     * onTabSelected, and only for groups present in motionGroups. Adding the first tab to the
     * emptied layout selects it, and then the tab from resolveTabIndex is selected.
     */
    public final void refreshTabLayout() {
        if (motionGroups == null) {
            return;
        }
        ResourceGroup2 inGroup = motionGroups.get("text_motion_in_a");
        ResourceGroup2 outGroup = motionGroups.get("text_motion_out_a");
        ResourceGroup2 comboGroup = motionGroups.get("text_motion_combo_a");
        tabLayout.removeAllTabs();
        // tabLayout 数据加载;
        if (inGroup != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(inGroup.getGroupName())));
        }
        if (outGroup != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(outGroup.getGroupName())));
        }
        if (comboGroup != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(comboGroup.getGroupName())));
        }
        int tabIndex = resolveTabIndex();
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        tabLayout.selectTab(tab);
    }

    public final View createTabView(String name) {
        // Inflated with no parent, since the tab gets its own layout parameters when it is
        // attached.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_bottom_motions, null);
        TextView titleView = view.findViewById(R.id.tv_tab_bottom_motion_title);
        titleView.setText(name);
        return view;
    }

    /**
     * Position 0 is the "none" entry: it clears the current tab's motion, and the item may be null
     * there. An available item is applied, highlighted, reported and sent to the parent. Otherwise
     * a download starts: directly if the item already has a download list, or by first requesting
     * one for the current group and recording downloadGroupId so onDownload finds the item.
     */
    public final void selectItem(int position, ResourceItem item) {
        if (position == 0) {
            updateMotion(null, null, position);
            adapter.setSelection(item != null ? item.getFilePath() : null, position);
            notifyClipMotion(position);
        } else if (item.isAvailable()) {
            selectedPath = item.getFilePath();
            selectedName = item.getName();
            updateMotion(selectedName, selectedPath, position);
            adapter.setSelection(item.getFilePath(), position);
            reportMaterialClick(position);
            notifyClipMotion(position);
        } else {
            MarketDownloadController controller = item.getDownloadTask();
            if (controller.hasDownloadList()) {
                controller.startDownload();
                adapter.notifyItemChanged(position);
            } else {
                ResourceGroup2 target = motionGroups.get(currentMotionType);
                String url = target.getIconPath();
                downloadGroupId = currentMotionType;
                ResourceLoadTask.requestDownload(loadListener, url, item.getItemId(), position);
            }
            // In the lite edition, a download also shows the ad dialog with the item's thumbnail;
            // retry calls selectItem again with the pending item and position.
            if (EditionChecker.isLiteEdition()) {
                if (motionDialog == null) {
                    motionDialog = DownloadAdDialog.newInstance();
                    motionDialog.setListener(new DownloadAdDialog.DownloadListenerAdapter() {
                        @Override
                        public void onRetry() {
                            selectItem(pendingPosition, pendingItem);
                        }

                        @Override
                        public void onCancel() {
                            if (pendingItem != null) {
                                applyItem(pendingItem);
                            }
                        }
                    });
                }
                motionDialog.showWithIconUrl(getChildFragmentManager(), item.getThumbnailUrl());
            }
            // Recorded after the dialog is shown; the dialog's listener reads them when pressed.
            pendingItem = item;
            pendingPosition = position;
        }
    }

    /**
     * The seek bar is shown first so the apply methods can set its values, then
     * updateSeekBarVisibility decides whether it stays visible.
     */
    public final void updateMotion(String name, String path, int position) {
        durationSeekBar.setVisibility(View.VISIBLE);
        if (currentMotionType.equals("text_motion_in_a")) {
            applyInMotion(name, path, position);
        } else if (currentMotionType.equals("text_motion_out_a")) {
            applyOutMotion(name, path, position);
        } else if (currentMotionType.equals("text_motion_combo_a")) {
            applyComboMotion(name, path, position);
        }
        updateSeekBarVisibility();
    }

    /**
     * Matching items get position i + 1 because adapter position 0 is "none". All three motions
     * are checked against every item, so one path can set more than one of them, and a later match
     * overwrites an earlier one.
     */
    public final void syncMotionSelection(ResourceGroup2 group) {
        if (!CollectionUtils.isEmpty(group.getItems())) {
            for (int i = 0; i < group.getItems().size(); i++) {
                ResourceItem item = group.getItem(i);
                String path = item.getFilePath();
                if (ResourceManager.equalStrings(path, inMotion.getMotionPath())) {
                    inMotion.setMotionName(item.getName());
                    inMotion.setSelectPosition(i + 1);
                }
                if (ResourceManager.equalStrings(path, outMotion.getMotionPath())) {
                    outMotion.setMotionName(item.getName());
                    outMotion.setSelectPosition(i + 1);
                }
                if (ResourceManager.equalStrings(path, comboMotion.getMotionPath())) {
                    comboMotion.setMotionName(item.getName());
                    comboMotion.setSelectPosition(i + 1);
                }
            }
        }
    }

    /**
     * The maximum is the clip length in milliseconds, e.g. 90 frames at 30 fps gives 3000. Values
     * that change while dragging are written to the out motion, while a released value goes to the
     * combo motion on the combo tab and to the in motion otherwise.
     */
    public final void setupSeekBar() {
        int projectDuration = AppContext.getInstance().getFrameRate();
        long maxProgress = TimeUtils.framesToMillis(trimLength, projectDuration);
        durationSeekBar.setMaxProgress((int) maxProgress);
        durationSeekBar.setTransformText(1000, 1);
        durationSeekBar.setOnRangeListener(new HorizontalSeekBar.RangeListener() {
            @Override
            public void onRangeChanged(float low, float big) {
                LogDispatcher.debug(LOG_TAG, "low：" + low + " big:" + big);
            }

            @Override
            public void onValueChanged(float value) {
                outMotion.setMotionDuration(value);
                notifyMotionChanged(outMotion);
            }

            @Override
            public void onValueReleased(float value) {
                if (currentMotionType.equals("text_motion_combo_a")) {
                    comboMotion.setMotionDuration(value);
                    notifyMotionChanged(comboMotion);
                } else {
                    inMotion.setMotionDuration(value);
                    notifyMotionChanged(inMotion);
                }
            }
        });
    }

    /**
     * Forwards a duration change to the parent editor, if there is one.
     */
    public final void notifyMotionChanged(ChangeMotion inMotion) {
        TextDetailFragment editor = getParentEditor();
        if (editor != null) {
            editor.applyMotionChange(inMotion);
        }
    }

    /**
     * The bar is reset and hidden, then shown only off the combo tab when an in or out motion is
     * selected, with both handles set in milliseconds if both are selected.
     */
    public final void updateSeekBarVisibility() {
        //set seek progress
        durationSeekBar.resetProgress();
        durationSeekBar.setVisibility(View.INVISIBLE);
        boolean showCombo = currentMotionType.equals("text_motion_combo_a");
        if (inMotion.getSelectPosition() > 0 && !showCombo) {
            durationSeekBar.setVisibility(View.VISIBLE);
            int defValue = (int) (inMotion.getMotionDuration() * 1000.0);
            durationSeekBar.setInDuration(defValue);
        }
        if (outMotion.getSelectPosition() > 0 && !showCombo) {
            durationSeekBar.setVisibility(View.VISIBLE);
            int defValue = (int) (outMotion.getMotionDuration() * 1000.0);
            durationSeekBar.setOutDuration(defValue);
        }
    }

    /**
     * Restores the stored path and position for the visible tab so the adapter highlights the
     * clip's current choice.
     */
    public final void syncAdapterSelection() {
        if (currentMotionType.equals("text_motion_in_a")) {
            adapter.setSelection(inMotion.getMotionPath(), inMotion.getSelectPosition());
        } else if (currentMotionType.equals("text_motion_out_a")) {
            adapter.setSelection(outMotion.getMotionPath(), outMotion.getSelectPosition());
        } else if (currentMotionType.equals("text_motion_combo_a")) {
            adapter.setSelection(comboMotion.getMotionPath(), comboMotion.getSelectPosition());
        }
    }

}
