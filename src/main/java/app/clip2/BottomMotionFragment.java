/*
 * Shows a bottom dialog where the user picks an in, out or combo animation for the clip returned
 * by getClipId and sets its length on a seek bar. initViews fills three ChangeMotion holders from
 * the clip, then initMotionGroups seeds three resource groups from template clips and starts
 * loading; the Callback2 fills the groups, fetches their items and builds the tabs. A click goes
 * through applyMotionChange to the apply method for the current tab, which updates the holders and
 * the seek bar, and applyPendingMotion then writes the motion to the clip. Picking a combo clears
 * in and out, and picking in or out clears combo. onResumeData copies the animation fields of
 * getOriginalClip back onto the live clip.
 */
package app.clip2;

import android.text.TextUtils;
import android.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudDownListBean;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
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
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.utils.CollectionUtils;

import app.media3.EditorManager;
import app.playback.PlaybackController;
import app.util2.ClickUtil;
import app.util2.TimeUtils;
import app.dialog.BaseBottomDialog2;
import app.resource.catalog.ResourceGroup2;
import app.resource.catalog.ResourceItem;
import app.resource.catalog.ResourceLoadTask;
import app.resource3.ResourceManager;
import app.log.LogDispatcher;
import market.download.MarketDownloadController;
import player.MediaPlayerWrapper;
import sysutil.FileUtils;
import app.ui.base2.AppContext;
import app.sticker3.ResourceUtils;
import app.market7.MarketManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BottomMotionFragment extends BaseBottomDialog2 implements TabLayout.OnTabSelectedListener {
    public static final String TAG = BottomMotionFragment.class.getSimpleName();
    public TabLayout tabLayout;
    public RecyclerView motionRecycler;
    public HorizontalSeekBar durationSeekBar;
    /**
     * Trim length of the clip, in the unit that TimeUtils converts using the frame rate; it stays
     * 0 when no clip was found, and it sets the seek bar maximum.
     */
    public long clipTrimLength;
    /**
     * Holders for the three animation slots. They mirror the clip's animation fields, and a
     * selectPosition above 0 means an adapter item is chosen for that slot.
     */
    public ChangeMotion comboMotion, inMotion, outMotion;
    /**
     * Slug of the group shown by the current tab. It is the key into motionGroups and decides
     * which apply method and seek-bar handle a change affects.
     */
    public String currentMotionType = "motion_in_a";
    /**
     * Set only when a downloaded item is clicked; selectedMotionPath is passed to the adapter as
     * the starting selection in initViews.
     */
    public String selectedMotionName;
    public String selectedMotionPath;

    public MotionAdapter motionAdapter;
    /**
     * The three groups keyed by slug: "motion_in_a", "motion_out_a" and "motion_combo_a". A new
     * map is built on each initMotionGroups call.
     */
    public HashMap<String, ResourceGroup2> motionGroups;
    public ResourceLoadTask.Callback2 motionListener;
    /**
     * The last motion given to applyPendingMotion; the playback listener reads it when the refresh
     * completes, so a later call replaces an earlier one that is still waiting.
     */
    public ChangeMotion pendingMotion;
    /**
     * True while a refresh started by applyPendingMotion has not yet reported status 103; the
     * listener applies pendingMotion only while it is set.
     */
    public boolean pendingSeek;
    /**
     * Created on the first applyPendingMotion call and registered once; releaseListeners removes
     * it and sets it to null so the next call registers a new one.
     */
    public MediaPlayerWrapper.EmptyProgressListener playbackListener;
    /**
     * Keeps the last tab index worked out by getSelectedTabIndex, so it stays the same when no
     * holder has a selection.
     */
    public int selectedTabIndex = 0;

    public BottomMotionFragment() {
    }

    /**
     * Passes both id lists to the base dialog unchanged.
     */
    public BottomMotionFragment(List<Integer> featuredIds, List<Integer> topicIds) {
        super(featuredIds, topicIds);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_bottom_motion_dialog;
    }

    @Override
    public void initViews(View rootView) {
        tabLayout = rootView.findViewById(R.id.tl_anim);
        motionRecycler = rootView.findViewById(R.id.rv_anim);
        tabLayout.addOnTabSelectedListener(this);
        LinearLayoutManager layoutManger = new LinearLayoutManager(getContext());
        layoutManger.setOrientation(RecyclerView.HORIZONTAL);
        motionRecycler.setLayoutManager(layoutManger);
        durationSeekBar = rootView.findViewById(R.id.sb_animation_duration);
        // The clip may be missing; then the holders keep the placeholder paths and clipTrimLength
        // stays 0.
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        comboMotion = new ChangeMotion();
        // 空数据占位
        comboMotion.setMotionPath("clean_animation");
        comboMotion.setMotionType("motion_combo");

        inMotion = new ChangeMotion();
        // 空数据占位
        inMotion.setMotionPath("clean_animation");
        inMotion.setMotionType("motion_in");

        outMotion = new ChangeMotion();
        // 空数据占位
        outMotion.setMotionPath("clean_animation");
        outMotion.setMotionType("motion_out");
        // Values from the clip replace the placeholders, including null paths when the clip has no
        // animation in a slot.
        if (clip != null) {
            comboMotion.setMotionPath(clip.getAnimation());
            comboMotion.setMotionDuration(clip.getAnimationTime());

            inMotion.setMotionPath(clip.getInAnimation());
            inMotion.setMotionDuration(clip.getInAnimationTime());

            outMotion.setMotionPath(clip.getOutAnimation());
            outMotion.setMotionDuration(clip.getOutAnimationTime());

            clipTrimLength = clip.getTrimLength();
        }
        // The material type follows the clip: none for no clip, "clip_motion" for the main track,
        // and otherwise by type code, with 2 or 14 giving stickers, 5 or 12 giving text, and
        // anything else giving pip.
        motionAdapter = new MotionAdapter(getContext());
        if (clip == null) {
            motionAdapter.setMaterialType("clip_no_select");
        } else {
            if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                motionAdapter.setMaterialType("clip_motion");
            } else {
                if (clip.getType() == 2 || clip.getType() == 14) {
                    motionAdapter.setMaterialType("sticker_motion");
                } else if (clip.getType() == 5 || clip.getType() == 12) {
                    motionAdapter.setMaterialType("text_motion");
                } else {
                    motionAdapter.setMaterialType("pip_motion");
                }
            }
        }
        motionAdapter.setSelectedId(selectedMotionPath);
        motionAdapter.setOnItemClickListener((position, item) -> onAdapterItemClick(position, item));
        motionRecycler.setAdapter(motionAdapter);
        // Bound to this dialog's lifecycle; each posted clip goes through onClipChanged, so
        // outside edits refresh the holders and the seek bar.
        LiveEventBus.get("event_update_motion", Clip.class).observe(this, this::onMotionClipUpdated);
        // Must run after durationSeekBar and the holders are assigned, because setupSeekBar and
        // the listener callbacks use them.
        initMotionGroups();
        // Runs after the adapter is attached, because the exposure callbacks read items through
        // motionAdapter.
        trackExposure();
    }

    private void onAdapterItemClick(int position, ResourceItem item) {
        // Ignores repeated taps reported by ClickUtil, so one gesture cannot apply or download
        // twice.
        if (ClickUtil.isFastClick()) {
            return;
        }
        onCancelAction(ResourceUtils.getString(R.string.bottom_clip_motion));
        // Position 0 is the leading "none" entry. Applying null name and path clears the current
        // slot, and item may be null here.
        if (position == 0) {
            applyMotionChange(null, null, position);
            motionAdapter.updateSelection(item != null ? item.getPath() : null, position);
        } else {
            // A downloaded item is applied at once with its path and name, then selected and
            // reported to tracking.
            if (item.isDownloaded()) { /*已下载*/
                selectedMotionPath = item.getPath();
                selectedMotionName = item.getName();
                applyMotionChange(selectedMotionName, selectedMotionPath, position);
                motionAdapter.updateSelection(item.getPath(), position);
                trackMotionClick(position);
            } else {
                // If the controller already holds a download list the download starts at once;
                // otherwise the loader asks for one, and onDownload receives it with the same
                // adapter position.
                MarketDownloadController downloadController = item.getDownloadController();
                if (downloadController.hasDownloadList()) {
                    downloadController.startDownload();
                    motionAdapter.notifyItemChanged(position);
                } else {
                    // The group always exists, because currentMotionType only ever holds one of
                    // the three slugs put into motionGroups.
                    String groupId = motionGroups.get(currentMotionType).getId();
                    ResourceLoadTask.requestDownload(motionListener, groupId, item.getItemId(), position);
                }
            }
        }
    }

    @Override
    public void onResumeData() {
        super.onResumeData();
        // Writes the original clip's smart parameter and all six animation fields back onto the
        // live clip, then syncs the timeline. Both early returns skip the sync.
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        if (getOriginalClip() == null) {
            return;
        }
        clip.setSmartParam(getOriginalClip().getSmartParam());
        clip.setInAnimation(getOriginalClip().getInAnimation());
        clip.setInAnimationTime(getOriginalClip().getInAnimationTime());
        clip.setOutAnimation(getOriginalClip().getOutAnimation());
        clip.setOutAnimationTime(getOriginalClip().getOutAnimationTime());
        clip.setAnimation(getOriginalClip().getAnimation());
        clip.setAnimationTime(getOriginalClip().getAnimationTime());
        EditorManager.getEditManager().syncTimeline(true);
    }

    @Override
    public void onClipChanged(Clip<Object> clip) {
        super.onClipChanged(clip);
        // A null clip means the target is gone, so the dialog closes through its close listener
        // instead of refreshing.
        if (clip == null) {
            if (getCloseListener() != null) {
                getCloseListener().onClose();
            }
            return;
        }
        // Works out the seek bar maximum in milliseconds from the new trim length and the frame
        // rate.
        int duration = AppContext.getInstance().getFrameRate();
        long maxDuration = TimeUtils.toMillis(clip.getTrimLength(), duration);
        durationSeekBar.setMaxProgress((int) maxDuration);
        // Stored before setupSeekBar, because the new range listener captures the maximum worked
        // out from clipTrimLength at that moment.
        clipTrimLength = clip.getTrimLength();
        setupSeekBar();
        // Reloads all three holders from the clip, so edits made elsewhere show up in the seek bar
        // and the selection.
        inMotion.setMotionDuration(clip.getInAnimationTime());
        inMotion.setMotionPath(clip.getInAnimation());
        outMotion.setMotionDuration(clip.getOutAnimationTime());
        outMotion.setMotionPath(clip.getOutAnimation());
        comboMotion.setMotionPath(clip.getAnimation());
        comboMotion.setMotionDuration(clip.getAnimationTime());
        updateSeekBarVisibility();
        // The group may be missing only if motionGroups has no entry for the current slug;
        // otherwise the selection positions are matched again and the list scrolls to the chosen
        // item.
        ResourceGroup2 group = motionGroups.get(currentMotionType);
        if (group != null) {
            updateMotionSelections(group);
            selectAdapterItem();
            scrollToPosition(motionAdapter.getSelectedPosition());
        }
    }

    /**
     * 动画更新事件回调
     *
     * @param clip
     */
    private void onMotionClipUpdated(Clip clip) {
        onClipChanged(clip);
    }

    @Override
    public void onDestroyView() {
        releaseListeners();
        super.onDestroyView();
    }

    public final void initMotionGroups() {
        initMotionListener();
        // Each group starts with items found in the template's clips; the loader then adds the
        // market items.
        motionGroups = new HashMap<>();
        /*进入*/
        ResourceGroup2 menuInType = new ResourceGroup2("motion_in_a", "In");
        motionGroups.put(menuInType.getSlug(), menuInType);
        /*走出*/
        ResourceGroup2 menuOutType = new ResourceGroup2("motion_out_a", "Out");
        motionGroups.put(menuOutType.getSlug(), menuOutType);
        /*组合*/
        ResourceGroup2 menuCombType = new ResourceGroup2("motion_combo_a", "Combo");
        motionGroups.put(menuCombType.getSlug(), menuCombType);
        // Registers the seek bar range listener with the current clipTrimLength, which is 0 if
        // initViews found no clip.
        setupSeekBar();
        TimelineEditableTemplateResourceManger templateResourceManger = TimelineEditableTemplateResourceManger.INSTANCE;
        NonLinearEditingDataSource assets = templateResourceManger.getDataSource();
        // These sets stop the same animation path from being listed twice within one group.
        Set<String> inIds = new ArraySet<>();
        Set<String> outIds = new ArraySet<>();
        Set<String> allIds = new ArraySet<>();
        // Counters for generated item names start at 1 and go up only when an item is added, so
        // names are numbered 1, 2, 3 in each group.
        int inIndex = 1;
        int outIndex = 1;
        int allIndex = 1;
        List<ResourceItem> inItems = new ArrayList<>();
        List<ResourceItem> outItems = new ArrayList<>();
        List<ResourceItem> allItems = new ArrayList<>();
        // The empty lists are attached to their groups first and filled by the loop below.
        menuInType.setItems(inItems);
        menuOutType.setItems(outItems);
        menuCombType.setItems(allItems);
        if (assets != null && assets.getClips() != null) {
            String templateId = templateResourceManger.getTemplateId() + "_motion";
            // Text clips are skipped. Each other clip adds at most one item, because of the
            // else-if chain: an in animation takes priority over out, and out over combo.
            for (Clip clip : assets.getClips()) {
                if (clip instanceof TextClip) {
                    continue;
                }
                // The path must be non-null, not already listed, and present as a file.
                if (clip.getInAnimation() != null && !inIds.contains(clip.getInAnimation()) && FileUtils.fileExists(clip.getInAnimation())) {
                    TemplateConfig.ResConfig item = templateResourceManger.getResConfig(clip.getInAnimation());
                    // With no template config for the path, one is built: default thumbnail, slug
                    // equal to the path, name "<templateId>_motion_<n>" (for example "T_motion_2"
                    // for the second new in item of template "T"), this group's id and slug, and
                    // lock mode 1.
                    if (item == null) {
                        item = new TemplateConfig.ResConfig();
                        item.setPath(clip.getInAnimation());
                        item.setItemThumbnail(templateResourceManger.getDefaultThumbnail());
                        item.setItemSlug(clip.getInAnimation());
                        item.setItemName(templateId + "_" + inIndex);
                        item.setGroupId(menuInType.getId());
                        item.setGroupSlug(menuInType.getSlug());
                        item.setLockMode(1);

                    }
                    ResourceItem resourceItem = new ResourceItem(item);
                    resourceItem.setGroupName(menuInType.getName());
                    resourceItem.setGroupSlug(item.getGroupSlug());
                    resourceItem.setItemName(item.getItemName());
                    inItems.add(resourceItem);
                    inIds.add(clip.getInAnimation());
                    inIndex++;
                } else if (clip.getOutAnimation() != null && !outIds.contains(clip.getOutAnimation()) && FileUtils.fileExists(clip.getOutAnimation())) {
                    TemplateConfig.ResConfig item = templateResourceManger.getResConfig(clip.getOutAnimation());
                    if (item == null) {
                        item = new TemplateConfig.ResConfig();
                        item.setPath(clip.getOutAnimation());
                        item.setItemThumbnail(templateResourceManger.getDefaultThumbnail());
                        item.setItemSlug(clip.getOutAnimation());
                        item.setItemName(templateId + "_" + outIndex);
                        item.setGroupId(menuOutType.getId());
                        item.setGroupSlug(menuOutType.getSlug());
                        item.setLockMode(1);

                    }
                    ResourceItem resourceItem = new ResourceItem(item);
                    resourceItem.setGroupName(menuOutType.getName());
                    resourceItem.setGroupSlug(item.getGroupSlug());
                    resourceItem.setItemName(item.getItemName());
                    outItems.add(resourceItem);
                    outIds.add(clip.getOutAnimation());
                    outIndex++;
                } else if (clip.getAnimation() != null && !allIds.contains(clip.getAnimation()) && FileUtils.fileExists(clip.getAnimation())) {
                    TemplateConfig.ResConfig item = templateResourceManger.getResConfig(clip.getAnimation());
                    if (item == null) {
                        item = new TemplateConfig.ResConfig();
                        item.setPath(clip.getAnimation());
                        item.setItemThumbnail(templateResourceManger.getDefaultThumbnail());
                        item.setItemSlug(clip.getAnimation());
                        item.setItemName(templateId + "_" + allIndex);
                        item.setGroupId(menuCombType.getId());
                        item.setGroupSlug(menuCombType.getSlug());
                        item.setLockMode(1);

                    }
                    ResourceItem resourceItem = new ResourceItem(item);
                    resourceItem.setGroupName(menuCombType.getName());
                    resourceItem.setGroupSlug(item.getGroupSlug());
                    resourceItem.setItemName(item.getItemName());
                    allItems.add(resourceItem);
                    allIds.add(clip.getAnimation());
                    allIndex++;
                }
            }
        }
        //加载显示
        ResourceLoadTask.loadGroupItems(motionListener, motionGroups);
    }


    public final void initMotionListener() {
        // Each callback returns early when getView is null, so responses that arrive after the
        // view is destroyed touch no widgets.
        motionListener = new ResourceLoadTask.Callback2() {
            @Override
            public void onGroups(HashMap<String, ResourceGroup2> groups) {
                if (getView() == null) {
                    return;
                }
                // The groups argument is only checked for null; the loop works on this dialog's
                // own motionGroups.
                if (groups == null) {
                    return;
                }
                for (Map.Entry<String, ResourceGroup2> group : motionGroups.entrySet()) {
                    ResourceGroup2 menuGroup = group.getValue();
                    // Matches holder paths against the template items now, then asks for package
                    // detail when the group has a package slug, or for its items otherwise; type 8
                    // is the same value used for getSelectedBean when tracking.
                    updateMotionSelections(menuGroup);
                    if (!TextUtils.isEmpty(menuGroup.getPackageSlug())) {
                        ResourceLoadTask.requestPackageDetail(motionListener, menuGroup, 8);
                    } else {
                        ResourceLoadTask.requestGroupItem(motionListener, menuGroup, 8);
                    }
                }
                // Tabs are built only here, once the groups come back, and selecting one fills the
                // adapter.
                updateTabs();

            }

            @Override
            public void onGroupItem(ResourceGroup2 menuGroup) {
                if (getView() == null) {
                    return;
                }

                if (menuGroup == null) {
                    return;
                }
                // Group items with a package slug lead to a package detail request; groups without
                // one need nothing more here.
                if (!TextUtils.isEmpty(menuGroup.getPackageSlug())) {
                    ResourceLoadTask.requestPackageDetail(motionListener, menuGroup, 8);
                }
            }

            @Override
            public void onPackage(MarketCommonBean response, ResourceGroup2 group) {
                if (getView() == null) {
                    return;
                }
                if (group == null) {
                    return;
                }
                String groupId = group.getSlug();
                // The response group is matched by slug to the dialog's group, and responses for
                // unknown slugs are dropped.
                ResourceGroup2 menuGroup = motionGroups.get(groupId);
                if (menuGroup == null) {
                    return;
                }
                List<ResourceItem> items = group.getItems();

                // The loaded items replace the group's list, but the adapter is refreshed only if
                // that group's tab is showing; other tabs pick up the list when selected.
                menuGroup.setItems(items);
                if (currentMotionType.equals(groupId)) {
                    motionAdapter.setMotionList(menuGroup.getItems());
                    updateMotionSelections(menuGroup);
                    selectAdapterItem();
                    // 滚动到选中项
                    scrollToPosition(motionAdapter.getSelectedPosition());
                }
            }

            @Override
            public void onDownload(String slug, int position, MarkCloudDownListBean downloadListBean) {
                if (getView() == null) {
                    return;
                }
                // The adapter has the "none" entry at position 0, so the item index is one less;
                // for example, position 3 reads items.get(2).
                final int i = position - 1;
                // Uses the group of the tab shown when the response arrives, not the one current
                // when the download was asked for.
                ResourceGroup2 menuGroup = motionGroups.get(currentMotionType);
                if (menuGroup == null) {
                    return;
                }

                List<ResourceItem> items = menuGroup.getItems();
                if (!CollectionUtils.isEmpty(items)) {
                    if ((i < items.size()) && (i >= 0)) {
                        ResourceItem menuItem = items.get(i);

                        MarketDownloadController downloadController = menuItem.getDownloadController();
                        if (downloadController != null) {
                            downloadController.setDownloadListBean(downloadListBean);
                            downloadController.startDownload();
                        }
                        // Redraws the row with the adapter position, not the list index.
                        motionAdapter.notifyItemChanged(position);
                    }
                }
            }
        };
    }

    public void scrollToPosition(int adapterPosition) {
        // A negative position means nothing is selected, so the list does not move.
        if (adapterPosition < 0) {
            return;
        }
        final RecyclerView.LayoutManager layoutManager = motionRecycler.getLayoutManager();
        // The cast relies on initViews having set a LinearLayoutManager.
        final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        final int first = linearLayoutManager.findFirstVisibleItemPosition();
        final int last = linearLayoutManager.findLastVisibleItemPosition();
        // Targets at or before the first visible row, and past the last, use
        // smoothScrollToPosition; a visible target is scrolled by its left edge so it lines up
        // with the start.
        if (adapterPosition <= first) {
            motionRecycler.smoothScrollToPosition(adapterPosition);
        } else if (adapterPosition <= last) {
            // getChildAt counts only attached views from the first visible row; for example,
            // first=2 and target=5 give child 3.
            final int index = adapterPosition - first;
            final View child = motionRecycler.getChildAt(index);
            final int left = child.getLeft();
            motionRecycler.smoothScrollBy(left, 0);
        } else {
            motionRecycler.smoothScrollToPosition(adapterPosition);
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Tab positions follow the order updateTabs adds them: 0 is In, 1 is Out, and anything
        // else is Combo.
        int position = tab.getPosition();
        String tag = null;
        if (position == 0) {
            tag = currentMotionType = "motion_in_a";
        } else if (position == 1) {
            tag = currentMotionType = "motion_out_a";
        } else {
            tag = currentMotionType = "motion_combo_a";
        }
        // The seek bar and adapter selection are updated for the new slot before the list is
        // swapped in, then the list scrolls to the selected position.
        updateSeekBarVisibility();
        selectAdapterItem();
        ResourceGroup2 group = motionGroups.get(tag);
        List<ResourceItem> items = group.getItems();
        motionAdapter.setMotionList(items);
        scrollToPosition(motionAdapter.getSelectedPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * Used by the seek bar callbacks. After applying, it posts a seek from the clip's start to its
     * start plus trim length minus one, so the player covers the whole clip.
     */
    public final void applyMotion(ChangeMotion motion) {
        applyPendingMotion(motion);
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip != null) {
            LiveEventBus.get(SeekToNewPositionEvent.class)
                    .post(new SeekToNewPositionEvent(clip.getPosition(), true, clip.getPosition() + clip.getTrimLength() - 1));
        }
    }

    public final void applyComboMotion(String motionName, String motionPath, int pos) {
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        // Combo excludes in and out, so the clip's in and out animations are cleared and their
        // times set to 0 before the combo is stored.
        clip.clearInAnimation();
        clip.setInAnimationTime(0);
        clip.clearOutAnimation();
        clip.setOutAnimationTime(0);
        comboMotion.setMotionName(motionName);
        comboMotion.setSelectPosition(pos);
        // A null path clears the combo, with duration 0. Otherwise the existing duration is kept,
        // or it defaults to 1 second when it was 0, which gives a combo progress of 1000.
        if (motionPath == null) {
            comboMotion.setMotionDuration(0);
        } else {
            double duration = comboMotion.getMotionDuration();
            comboMotion.setMotionDuration(duration != 0 ? duration : 1);
        }
        int motionTime = (int) (comboMotion.getMotionDuration() * 1000);
        durationSeekBar.setComboProgress(motionTime);
        // The path is set after the duration, so the holder passed to applyPendingMotion carries
        // both.
        comboMotion.setMotionPath(motionPath);
        // Resets the in and out holders and their seek bar handles, matching the clip fields
        // cleared above.
        inMotion.resetMotion();
        durationSeekBar.setInProgress(0);
        durationSeekBar.setOutProgress(0);
        outMotion.resetMotion();
        applyPendingMotion(comboMotion);
    }

    public final void applyInMotion(String motionName, String motionPath, int pos) {
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        // In and combo exclude each other, so the clip's combo animation is cleared first.
        clip.clearAnimation();
        clip.setAnimationTime(0);
        inMotion.setMotionName(motionName);
        inMotion.setSelectPosition(pos);
        if (motionPath == null) {
            inMotion.setMotionDuration(0);
        } else {
            double duration = inMotion.getMotionDuration();
            // Holds the frame rate from AppContext, used to convert clipTrimLength to seconds.
            int milliseconds = AppContext.getInstance().getFrameRate();
            double outDuration = outMotion.getMotionDuration();
            // A new in animation defaults to at most 1 second and to no more than what the out
            // animation leaves; for a 1.5 s clip with 0.8 s out, min(1, 0.7) gives 0.7 s, or 700
            // on the seek bar.
            duration = duration != 0 ? duration :
                    Math.min(1, TimeUtils.toSeconds(clipTrimLength, milliseconds) - outDuration);
            inMotion.setMotionDuration(duration);
        }
        int motionTime = (int) (inMotion.getMotionDuration() * 1000);
        durationSeekBar.setInProgress(motionTime);
        inMotion.setMotionPath(motionPath);
        // Resets the combo holder and its handle so only in and out stay active.
        comboMotion.resetMotion();
        durationSeekBar.setComboProgress(0);
        applyPendingMotion(inMotion);
    }

    public final void applyOutMotion(String motionName, String motionPath, int pos) {
        Clip clip = EditorManager.getEditManager().getClipById(getClipId());
        if (clip == null) {
            return;
        }
        // Mirrors applyInMotion: clears the combo on the clip, and the default length is limited
        // by the in duration instead of the out duration.
        clip.clearAnimation();
        clip.setAnimationTime(0);
        outMotion.setMotionName(motionName);
        outMotion.setSelectPosition(pos);
        if (motionPath == null) {
            outMotion.setMotionDuration(0);
        } else {
            double duration = outMotion.getMotionDuration();
            int milliseconds = AppContext.getInstance().getFrameRate();
            double inDuration = inMotion.getMotionDuration();
            duration = duration != 0 ? duration :
                    Math.min(1, TimeUtils.toSeconds(clipTrimLength, milliseconds) - inDuration);
            outMotion.setMotionDuration(duration);
        }
        int motionTime = (int) (outMotion.getMotionDuration() * 1000);
        durationSeekBar.setOutProgress(motionTime);
        outMotion.setMotionPath(motionPath);
        comboMotion.resetMotion();
        durationSeekBar.setComboProgress(0);
        applyPendingMotion(outMotion);
    }

    public final int getSelectedTabIndex() {
        // The checks run in order in, out, combo, so a later slot with a selection wins: combo
        // over out over in. With no selection the previous index is returned.
        if (inMotion != null && inMotion.getSelectPosition() > 0) {
            selectedTabIndex = 0;
        }
        if (outMotion != null && outMotion.getSelectPosition() > 0) {
            selectedTabIndex = 1;
        }
        if (comboMotion != null && comboMotion.getSelectPosition() > 0) {
            selectedTabIndex = 2;
        }
        return selectedTabIndex;
    }

    public final void updateSeekBarVisibility() {
        // Every call first resets and disables the bar; only the in or out tab with a selected
        // item shows and enables it with that slot's length in milliseconds.
        durationSeekBar.resetProgress();
        durationSeekBar.setEnabled(false);
        int type = -1;
        switch (currentMotionType) {
            case "motion_in_a":
                type = 0;
                break;
            case "motion_out_a":
                type = 1;
                break;
            case "motion_combo_a":
                type = 2;
                break;
            default:
                break;
        }
        switch (type) {
            case 0:
                if (inMotion != null && inMotion.getSelectPosition() > 0) {
                    durationSeekBar.setVisibility(View.VISIBLE);
                    durationSeekBar.setEnabled(true);
                    durationSeekBar.setInProgress((int) (inMotion.getMotionDuration() * 1000));
                }
                break;
            case 1:
                if (outMotion != null && outMotion.getSelectPosition() > 0) {
                    durationSeekBar.setVisibility(View.VISIBLE);
                    durationSeekBar.setEnabled(true);
                    durationSeekBar.setOutProgress((int) (outMotion.getMotionDuration() * 1000));
                }
                break;
            // The combo tab always hides the bar, and INVISIBLE keeps its layout space.
            default:
                durationSeekBar.setVisibility(View.INVISIBLE);
                break;
        }
    }

    public final View createTabView(String tag) {
        // Inflated without a parent; TabLayout attaches it as the tab's custom view.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.tab_bottom_motions, null);
        ((TextView) view.findViewById(R.id.tv_tab_bottom_motion_title)).setText(tag);
        return view;
    }

    /**
     * Pushes the current tab's holder path and selection position into the adapter, so the
     * highlight follows the slot the tab edits.
     */
    public final void selectAdapterItem() {
        if ("motion_in_a".equals(currentMotionType)) {
            if (inMotion != null) {
                motionAdapter.updateSelection(inMotion.getMotionPath(), inMotion.getSelectPosition());
            }
        }
        if ("motion_out_a".equals(currentMotionType)) {
            if (outMotion != null) {
                motionAdapter.updateSelection(outMotion.getMotionPath(), outMotion.getSelectPosition());
            }
        }
        if ("motion_combo_a".equals(currentMotionType)) {
            if (comboMotion != null) {
                motionAdapter.updateSelection(comboMotion.getMotionPath(), comboMotion.getSelectPosition());
            }
        }
    }

    public final void updateTabs() {
        if (motionGroups == null) {
            return;
        }
        ResourceGroup2 menuInType = motionGroups.get("motion_in_a");
        ResourceGroup2 menuOutType = motionGroups.get("motion_out_a");
        ResourceGroup2 menuComType = motionGroups.get("motion_combo_a");
        // Tabs are rebuilt in the order In, Out, Combo, which onTabSelected relies on to map
        // positions to slugs.
        tabLayout.removeAllTabs();
        if (menuInType != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(menuInType.getName())));
        }
        if (menuOutType != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(menuOutType.getName())));
        }
        if (menuComType != null) {
            tabLayout.addTab(tabLayout.newTab().setCustomView(createTabView(menuComType.getName())));
        }
        // Opens the tab of the slot that has a selection, as worked out by getSelectedTabIndex;
        // selecting a tab runs onTabSelected, which loads that group into the adapter.
        TabLayout.Tab tab = tabLayout.getTabAt(getSelectedTabIndex());
        tabLayout.selectTab(tab);
    }

    public final void setupSeekBar() {
        int duration = AppContext.getInstance().getFrameRate();
        // Seek bar progress is in milliseconds, while the holders keep durations in seconds; the
        // listener below compares maxDuration / 1000f with the reported progress.
        long maxDuration = TimeUtils.toMillis(clipTrimLength, duration);
        durationSeekBar.setMaxProgress((int) maxDuration);
        durationSeekBar.setTransformText(1000, 1);
        // Replaces any earlier range listener. The callbacks capture this call's maxDuration, so
        // setupSeekBar runs again after the trim length changes.
        durationSeekBar.setOnRangeListener(new HorizontalSeekBar.OnRangeListener() {
            @Override
            public void onOutProgressChanged(float currentProgress) {
                // Keeps in plus out within the clip. For example, with a 3 s clip and 2 s in,
                // moving out to 1.5 s leaves 1.5 s, so in shrinks to 1.5 s and is applied before
                // the out change.
                if (((maxDuration / 1000f) - currentProgress) < inMotion.getMotionDuration()) {
                    inMotion.setMotionDuration((maxDuration / 1000f) - currentProgress);
                    applyMotion(inMotion);
                }
                outMotion.setMotionDuration(currentProgress);
                applyMotion(outMotion);
            }

            @Override
            public void onRangeChanged(float currentProgress, float currentBigProgress) {
                LogDispatcher.debug(TAG, "low：" + currentProgress + " big:" + currentBigProgress);
                // Every range change calls onCancelAction with the motion label, as an item click
                // does.
                onCancelAction(ResourceUtils.getString(R.string.bottom_clip_motion));
            }

            @Override
            public void onInProgressChanged(float currentProgress) {
                // On the combo tab the in handle sets the combo length; the in and out clamp does
                // not apply.
                if (currentMotionType.equals("motion_combo_a")) {
                    comboMotion.setMotionDuration(currentProgress);
                    applyMotion(comboMotion);
                } else {
                    // The same clamp as for out: the out animation shrinks when the new in length
                    // leaves less room than it has.
                    if (((maxDuration / 1000f) - currentProgress) < outMotion.getMotionDuration()) {
                        outMotion.setMotionDuration((maxDuration / 1000f) - currentProgress);
                        applyMotion(outMotion);
                    }
                    inMotion.setMotionDuration(currentProgress);
                    applyMotion(inMotion);
                }
            }
        });
    }

    public final void applyMotionChange(String motionName, String motionPath, int pos) {
        // Enabled first, but updateSeekBarVisibility at the end resets and disables it again
        // unless the current slot now has a selection.
        durationSeekBar.setEnabled(true);
        // A type other than the three slugs applies nothing.
        if ("motion_in_a".equals(currentMotionType)) {
            applyInMotion(motionName, motionPath, pos);
        } else if ("motion_out_a".equals(currentMotionType)) {
            applyOutMotion(motionName, motionPath, pos);
        } else if ("motion_combo_a".equals(currentMotionType)) {
            applyComboMotion(motionName, motionPath, pos);
        }
        updateSeekBarVisibility();
    }

    public final void trackMotionClick(int position) {
        // No event is sent when the adapter has no tracking bean for the position or the position
        // is negative.
        JSONObject obj = new JSONObject();
        final TrackMaterialBean bean = motionAdapter.toTrackBean(position);
        if (bean == null || position < 0) {
            return;
        }
        try {
            obj.put("is_pro_material", "0");
            obj.put("material_element_loc", bean.material_element_loc);
            obj.put("element_unique_id", bean.element_unique_id);
            obj.put("material_unique_id", bean.material_unique_id);
            obj.put("material_name", bean.material_name);
            obj.put("material_type", bean.material_type);
            MarketSelectedBean select = MarketManager.getInstance().getSelectedBean(8);
            // The channel defaults to "1" when no market selection exists for type 8 or its
            // channel is empty.
            if (select == null || TextUtils.isEmpty(select.getChannle())) {
                obj.put("material_channel", "1");
            } else {
                obj.put("material_channel", select.getChannle());
            }
            TrackEventUtils.trackEvent("material_edit_click", obj);
            // The same payload is also handed to the base dialog through setClickTrackParams.
            setClickTrackParams(obj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final void trackExposure() {
        TrackEventUtils.trackRecyclerExpose(
                motionRecycler,
                "material",
                "material_edit_element_expose",
                "material_edit_element_expose",
                R.id.iv_motion,
                new RecyclerExposeTracker.ExposeListener() {

                    @Override
                    public String getExposeKey(int positionStart) {

                        // The key combines the bean fields with a 1-based position, so the same
                        // item at the same place is counted once; with no bean the key is empty.
                        final TrackMaterialBean bean = motionAdapter.toTrackBean(positionStart);
                        if (bean == null || positionStart < 0) {
                            return "";
                        }
                        return TrackEventUtils.buildKey("material_unique_id", bean.material_unique_id,
                                "element_unique_id", bean.element_unique_id,
                                "material_name", bean.material_name,
                                "material_type", bean.material_type,
                                "material_element_loc", String.valueOf(positionStart + 1));
                    }

                    @Override
                    public JSONObject getExposeJson(int positionStart) {
                        // Holds the same fields as the click event, except that the location is
                        // the 1-based position instead of the bean's own value; with no bean an
                        // empty object is returned.
                        JSONObject json = new JSONObject();
                        final TrackMaterialBean bean = motionAdapter.toTrackBean(positionStart);
                        if (bean == null || positionStart < 0) {
                            return json;
                        }
                        try {
                            json.put("is_pro_material", "0");
                            json.put("material_element_loc", String.valueOf(positionStart + 1));
                            json.put("element_unique_id", bean.element_unique_id);
                            json.put("material_unique_id", bean.material_unique_id);
                            json.put("material_name", bean.material_name);
                            json.put("material_type", bean.material_type);

                            MarketSelectedBean marketSelectedBean = MarketManager.getInstance().getSelectedBean(8);
                            if (marketSelectedBean != null && !TextUtils.isEmpty(marketSelectedBean.getChannle())) {
                                json.put("material_channel", marketSelectedBean.getChannle());
                            } else {
                                json.put("material_channel", "1");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return json;
                    }
                }
        );
    }

    @Override
    public void releaseListeners() {
        // Records the selected item's name as the animation property when it is downloaded, and
        // "none" otherwise or when there is no adapter.
        if (motionAdapter != null) {
            ResourceItem item = motionAdapter.getSelectedItem();
            if (item != null && item.isDownloaded()) {
                TrackEventUtils.trackProperty("Text_Data", "Animation", item.getName());
            } else {
                TrackEventUtils.trackProperty("Text_Data", "Animation", "none");
            }
        } else {
            TrackEventUtils.trackProperty("Text_Data", "Animation", "none");
        }
        // Removes the playback callback and sets it to null, so a pending refresh no longer writes
        // to the clip once the view is gone.
        PlaybackController.getInstance().removeCallbackAsync(playbackListener);
        playbackListener = null;
    }

    public final void applyPendingMotion(final ChangeMotion motion) {
        // Stored before the branches, so the listener applies the most recent motion even when
        // several calls come in before one refresh finishes.
        pendingMotion = motion;
        if (playbackListener == null) {
            playbackListener = new MediaPlayerWrapper.EmptyProgressListener() {
                @Override
                public void onPlayStatusChanged2(long playStatus) {
                    // Only status 103 with pendingSeek set applies the motion, and the flag is
                    // cleared first so each refresh applies it at most once.
                    if (103L == playStatus) {
                        if (pendingSeek) {
                            pendingSeek = false;
                            Clip clip = EditorManager.getEditManager().getClipById(getClipId());
                            if (clip == null || pendingMotion == null) {
                                return;
                            }
                            // A null path means the slot was cleared, so the motion of that type
                            // is removed instead of applied.
                            if (pendingMotion.getMotionPath() == null) {
                                MotionUtils.clearMotionByType(clip, pendingMotion);
                            } else {
                                MotionUtils.applyMotion(clip, pendingMotion);
                            }
                        }
                    }
                }
            };
            PlaybackController.getInstance().setCallback(playbackListener);
        }
        // A prepared player is refreshed asynchronously and the listener applies the motion
        // afterwards; otherwise the motion is written to the clip at once and no refresh is waited
        // for.
        if (PlaybackController.getInstance().isPrepared()) {
            pendingSeek = true;
            // 异步刷新
            PlaybackController.getInstance().refresh();
        } else {
            pendingSeek = false;
            String motionPath = pendingMotion.getMotionPath();
            Clip clip = EditorManager.getEditManager().getClipById(getClipId());
            if (motionPath == null) {
                MotionUtils.clearMotionByType(clip, pendingMotion);
            } else {
                MotionUtils.applyMotion(clip, pendingMotion);
            }
        }
    }

    public final void updateMotionSelections(ResourceGroup2 group) {
        // A null or empty item list leaves the holders unchanged.
        List<ResourceItem> items = group.getItems();
        if (CollectionUtils.isEmpty(items)) {
            return;
        }
        // Only downloaded items can match. The stored position is i + 1 because the adapter has
        // the "none" entry at 0, so the first item is position 1.
        for (int i = 0; i < items.size(); i++) {
            ResourceItem item = group.getItem(i);
            if (item.isDownloaded()) {
                String path = item.getPath();
                // The three checks are independent, so a path shared by several holders updates
                // each one, and a later match in the list overwrites an earlier one.
                if (inMotion != null && ResourceManager.equalStrings(path, inMotion.getMotionPath())) {
                    inMotion.setMotionName(item.getName());
                    inMotion.setSelectPosition(i + 1);
                }
                if (outMotion != null && ResourceManager.equalStrings(path, outMotion.getMotionPath())) {
                    outMotion.setMotionName(item.getName());
                    outMotion.setSelectPosition(i + 1);
                }
                if (comboMotion != null && ResourceManager.equalStrings(path, comboMotion.getMotionPath())) {
                    comboMotion.setMotionName(item.getName());
                    comboMotion.setSelectPosition(i + 1);
                }
            }
        }
    }

}
