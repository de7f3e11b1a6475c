/*
 * Holds one shared editing session over a non-linear editing data source: the current data source,
 * the player, an undo manager, an id helper and a clip factory. Edit methods change the data
 * source's clips, tracks and transitions directly, and a later sync call hands the whole data
 * source to the undo manager, which updates the engine and records undo steps. initProject must
 * run before any method that uses the undo manager, id helper or clip factory, and several of
 * those use them without a null check. Most add paths run the same checks in order: a per-type
 * clip count limit, a layout param (level, position, insert type) taken from the playhead, a track
 * overlap limit, then the data source's own add. Undo and redo run on the undo manager's async
 * executor, a pair of name stacks gives each step its toast label, and speed curve changes are
 * queued so each one finishes its sync chain before the next starts.
 */
package app.media3;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.soldaza.R;
import com.soldaza.phone.business.event.EditToastEvent;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
import com.soldaza.phone.lite.ad.AdManager;
import com.soldaza.phone.ui.edit.aibindgroup.manager.AISoldeLixManager;
import com.soldaza.phone.ui.edit.clip.speed.EditorSpeedHelper;
import com.soldaza.phone.ui.edit.cutout.SkyReplaceDispatcher;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.cydalin.mid.ClipFactory;
import com.cydalin.mid.ClipIdHelper;
import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.ClipLayoutParam;
import com.cydalin.mid.base.KeyFrameInfo;
import com.cydalin.mid.base.MultiKeyFrameInfo;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.base.PointF;
import com.cydalin.mid.base.Rational;
import com.cydalin.mid.base.RectF;
import com.cydalin.mid.base.SizeF;
import com.cydalin.mid.base.TimeRange;
import com.cydalin.mid.base.Track;
import com.cydalin.mid.bridge.ClipBridge;
import com.cydalin.mid.bridge.MediaClipBridge;
import com.cydalin.mid.diff.node.DiffNode;
import com.cydalin.mid.media.MediaClip;
import com.cydalin.mid.progress.ProgressClip;
import com.cydalin.mid.project.ProjectUtil;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.transition.ClipTransition;
import com.cydalin.mid.undo.ModifiedClipRecord;
import com.cydalin.mid.undo.UndoManager;
import com.cydalin.mid.utils.ClipDataUtil;
import com.cydalin.mid.utils.CollectionUtils;

import app.chromakey.HumanSegHelper;
import app.check.KeyFrameUtils;
import app.clip2.MotionUtils;
import app.util3.HashUtils;
import app.sticker3.ResourceUtils;
import app.config.StoragePaths;
import app.ui.base2.AppContext;
import app.core.FileUtils;
import app.global.GlobalContext;
import app.log.LogDispatcher;
import app.playback.PlaybackController;
import app.profeature.RemoteFlags;
import app.resource3.ResourceManager;
import app.timeline.transition.ClipLengthUtils;
import app.timeline.transition.TransitionParams;
import app.timeline.transition.TransitionUtils;
import app.util6.ToastUtils;
import app.tree.TreeItem;
import app.tree.TreeNode;
import app.user.ResourceStateManager2;
import app.util2.FileNameUtil;
import app.util2.LocalProjectManager;

import playback2.PlayerControl;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频的剪切。滤镜，音乐，特效，贴图，文字，转场操作管理类【Editor】
 */
public class EditorManager {
    /**
     * The project being edited; null before initProject and after reset, which is why many getters
     * return null, 0 or an empty string first. Several edit methods (toggleMainTrackMute,
     * removeClipInternal, applyTransitionToAll and others) use it without a check.
     */
    private NonLinearEditingDataSource dataSource;
    private PlayerControl player;
    /**
     * Cached transform values keyed by an int: setKeyFrameInfo writes under the id it is given,
     * while getKeyFrameInfo reads under the clip's native ref or mask native ref cast to int.
     * Created on the first write, so a read before any write returns null.
     */
    private SparseArray<KeyFrameInfo> keyFrameInfos;
    /**
     * Both are set by initIdHelper; the factory is built on the helper after its counters have
     * been seeded from the loaded project.
     */
    private ClipIdHelper clipIdHelper;
    private ClipFactory clipFactory;

    /**
     * Labels kept beside the undo manager's steps, used as stacks (push and pop at the head):
     * undoInternal moves the head of undoNames onto redoNames and redoInternal moves it back. Both
     * are created empty by initProject, so pushUndoName before any project was initialised throws
     * a NullPointerException.
     */
    private ArrayDeque<String> redoNames;
    private ArrayDeque<String> undoNames;
    /** Names pushed that no finished sync has taken yet. */
    private int pendingNames;
    /**
     * 1 means normal mode for isNormalMode; initProject overwrites it with the caller's value.
     */
    private int mode = 1;

    /**
     * A selected index stored by setIndex and returned by getIndex; initProject and reset put it
     * back to -1. This class only stores it.
     */
    private int index = -1;

    /**
     * Created per project in initProject with onDataModified as its change callback; it performs
     * the syncs (syn2Nle), holds the undo and redo steps, the async executor and the clip bridges.
     */
    private UndoManager undoManager;

    /**
     * While true, onDataModified does not restart playback; only setSyncing and reset change it.
     */
    private boolean syncing;
    /**
     * Material id of the transition applySmartTransitions places; loaded from the project's saved
     * value or picked and saved, so every pair in a project gets the same one. initProject clears
     * it.
     */
    private String smartTransitionKey = null;
    private Random random;

    public boolean isNormalMode() {
        return mode == 1;
    }

    /**
     * Holder idiom: the JVM initialises the nested class, and with it the one instance, on the
     * first getInstance call, and class initialisation is thread-safe.
     */
    public static class SingletonHolder {

        private static final EditorManager instance = new EditorManager();

        public static EditorManager getInstance() {
            return instance;
        }
    }

    public static EditorManager getEditManager() {
        return EditorManager.SingletonHolder.getInstance();
    }

    private EditorManager() {
    }

    /**
     * Returns false only when the project already holds the limit for the type's group and the
     * user has none of the four unlocking rights; that case also posts event_track_limit. With any
     * of those rights it shows a toast and returns true. Types without a case have no limit. The
     * check runs after each clip, so the method answers at the first clip that brings the group
     * count to the limit.
     */
    public boolean checkTrackLimit(int trackType) {
        int limit;
        switch (trackType) {
            case 1:
            case 7:
                limit = DeviceLimits.getMaxVideoCount();
                break;
            case 9:
            case 16:
                limit = DeviceLimits.getMaxPipCount();
                break;
            case 4:
                limit = DeviceLimits.getMaxAudioCount();
                break;
            case 2:
            case 14:
                limit = DeviceLimits.getMaxStickerCount();
                break;
            case 3:
            case 13:
                // Types 3 and 13 get one slot more than the device effect count; example: an
                // effect count of 5 gives a limit of 6.
                limit = DeviceLimits.getMaxEffectCount() + 1;
                break;
            case 5:
                limit = DeviceLimits.getMaxTextCount();
                break;
            default:
                return true;
        }
        int count = 0;
        //同类型片段数量达到上限后
        List<Clip> clips = dataSource.getClips();
        for (Clip clip : clips) {
            if (isSameTrackType(trackType, clip.getType())) {
                count++;
            }

            if (count >= limit) {

                if (!ResourceStateManager2.getInstance().isVip()
                    && !LocalProjectManager.getInstance().hasUnlimitedTracks()
                    && !ResourceStateManager2.getInstance().hasTrackRights() && !ResourceStateManager2.getInstance().hasProRights()) {
                    LiveEventBus.get("event_track_limit").post(Boolean.TRUE);
                    return false;
                } else {
                    ToastUtils.showTextToast(GlobalContext.getContext(), ResourceUtils.getString(R.string.add_clip_track_limit_max_vip));
                    return true;
                }


            }
        }
        return true;
    }

    /**
     * Types pair into groups: 1 with 7, 2 with 14, 3 with 13, 5 with 12 and 9 with 16; any other
     * type matches only itself. Example: trackType 7 and clipType 1 match, 4 and 4 match, 4 and 6
     * do not.
     */
    public final boolean isSameTrackType(int trackType, int clipType) {
        switch (trackType) {
            case 1:
            case 7:
                return clipType == 1 || clipType == 7;
            case 2:
            case 14:
                return clipType == 2 || clipType == 14;
            case 3:
            case 13:
                return clipType == 3 || clipType == 13;
            case 5:
            case 12:
                return clipType == 5 || clipType == 12;
            case 9:
            case 16:
                return clipType == 9 || clipType == 16;
            default:
                return trackType == clipType;
        }
    }

    /**
     * Counts clips whose level equals the main track level and returns the count as decimal text,
     * the same number getLevel50ClipCount returns as an int; "0" with no data source or no clips.
     */
    public String getEffectCountString() {
        int count = 0;
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return String.valueOf(count);
        }

        List<Clip> clips = dataSource.getClips();
        for (Clip clip : clips) {
            if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                count++;
            }
        }

        return String.valueOf(count);
    }


    /**
     * Order matters: initIdHelper creates the clip factory that initBlurEffect and setClipFactory
     * then receive, so calling them first would hand over the previous project's factory or null.
     * The name stacks and pendingNames are reset so labels left from a previous project never
     * attach to this one's steps.
     */
    public void initProject(NonLinearEditingDataSource dataSource, int projectWidth, int projectHeight, int mode) {
        this.mode = mode;
        index = -1;
        this.dataSource = dataSource;
        undoManager = new UndoManager(this::onDataModified);
        undoManager.init(projectWidth, projectHeight);
        initIdHelper(dataSource);

        this.dataSource.initBlurEffect(clipFactory);

        undoManager.setClipFactory(getClipFactory());
        undoNames = new ArrayDeque<>(20);
        redoNames = new ArrayDeque<>(20);
        pendingNames = 0;

        // onSyncStatus reads undoNames and pendingNames, which are set just above.
        undoManager.setOnSynStatusListener(this::onSyncStatus);
        smartTransitionKey = null;

    }

    /**
     * Swaps in a data source without rebuilding the undo manager, id helper or name stacks, and
     * mirrors it onto the current local project when one is open.
     */
    public void updateDataSource(NonLinearEditingDataSource dataSource) {
        this.dataSource = dataSource;
        if ((LocalProjectManager.getInstance().getCurrentProject()) != null) {
            LocalProjectManager.getInstance().getCurrentProject().setDataSource(this.dataSource);
        }
    }

    public NonLinearEditingDataSource currentDataSource() {
        return dataSource;
    }

    public void setPlayer(PlayerControl player) {
        this.player = player;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public PlayerControl getPlayer() {
        return player;
    }

    /**
     * value is a transparency percentage: alpha = (100 - value) * 255 / 100 with integer division.
     * Example: value 40 gives 60 * 255 / 100 = 153; value 0 gives 255 and value 100 gives 0. Only
     * the first clip of the level-9999 track changes.
     */
    public void setClipAlpha(int value) {
        if (dataSource == null) {
            return;
        }
        Track track = dataSource.getTrackByLevel(9999);
        if (track != null) {
            Clip clip = track.get(0);
            if (clip != null) {
                clip.setAlpha((100 - value) * 0xFF / 100);
            }
        }

        // Synced without pausing so the new alpha reaches the player.
        syncTimeline(false);
    }


    public void setSmartEnabled(boolean enable) {
        if (dataSource == null) {
            return;
        }
        dataSource.setIsOpenSmart(enable);
    }

    public boolean isSmartEnabled() {
        return dataSource != null && dataSource.getIsOpenSmart();
    }

    public boolean hasOverlayClip() {
        if (dataSource == null) {
            return false;
        }
        Track track = dataSource.getTrackByLevel(9999);
        return track != null && track.getClipCount() > 0;
    }

    /**
     * Flips the main track's mute flag and copies the new value to every type-1 clip on it, so the
     * track and its clips agree. There is no data source or track null check, and the method does
     * not sync by itself.
     */
    public void toggleMainTrackMute(){
        Track track = dataSource.getMainTrack();
        boolean mute = !track.getMute();
            track.setMute(mute);

        List<Clip> clips = track.getClip();
        for (Clip clip:clips){
            if(clip.getType() == 1){
                MediaClip mediaClip = (MediaClip) clip;
                mediaClip.setMute(mute);
            }
        }

    }

    /**
     * 重置
     */
    public void reset() {
        // Drops the player and the data source but keeps the undo manager, clip factory and name
        // stacks until the next initProject replaces them. Queued speed tasks are dropped;
        // currentRunnable is left as is.
        if (undoManager != null) {
            undoManager.reset();
        }
        player = null;
        index = -1;
        syncing = false;
        dataSource = null;
        //清空
        if (this.pendingRunnables != null) {
            this.pendingRunnables.clear();
        }
    }

    public void restoreProject() {
        if (undoManager != null) {
            undoManager.restoreProject();
        }
    }


    /**
     * Seeds four id counters from the project: the highest clip mid (counting the text clips
     * nested in text templates), the highest transition mid and transition instance id, and the
     * highest separate-audio number. A null or empty data source seeds zeros.
     */
    public void initIdHelper(NonLinearEditingDataSource dataSource) {
        int clipMaxId = 0, clipTransitionInstanceId = 0, transitionMaxId = 0, separateId = 0;
        clipIdHelper = ClipIdHelper.getInstance();

        if (dataSource != null && !dataSource.getClips().isEmpty()) {
            for (Clip c : dataSource.getClips()) {
                clipMaxId = clipMaxId < c.getMid() ? c.getMid() : clipMaxId;
                if (!(c instanceof TextTemplateClip)) {
                    continue;
                }
                TextTemplateClip textTemplateClip = (TextTemplateClip) c;
                List<Clip> textList =  textTemplateClip.getCombineTextClipList();
                if(textList == null){
                    continue;
                }
                for (Clip textClip : textList) {
                    clipMaxId = clipMaxId < textClip.getMid() ? textClip.getMid() : clipMaxId;
                }
            }
        }
        clipIdHelper.initMid(ClipIdHelper.TYPE_CLIP_MID, clipMaxId);
        new StringBuilder().append("clip MaxId:").append(clipMaxId);
        if (dataSource != null && !dataSource.getOriginalTransitions().isEmpty()) {
            for (ClipTransition c : dataSource.getOriginalTransitions()) {
                transitionMaxId = transitionMaxId < c.getMid() ? c.getMid() : transitionMaxId;
                clipTransitionInstanceId = clipTransitionInstanceId < c.getInstanceId() ? c.getInstanceId() : clipTransitionInstanceId;
            }
        }
        clipIdHelper.initMid(ClipIdHelper.TYPE_TRANSITION_INSTANCE_ID, clipTransitionInstanceId);
        clipIdHelper.initMid(ClipIdHelper.TYPE_TRANSITION_MID, transitionMaxId);
        new StringBuilder().append("transition MaxId:").append(transitionMaxId);

        // 每次初始化Project都需要进行检测 项目内置的des Id，避免出现重复的分离片段Id
        if (dataSource != null && !dataSource.getClips().isEmpty()) {
            for (Clip c : dataSource.getClips()) {
                if (c.getType() == 4) {
                    MediaClip mediaClip = (MediaClip) c;
                    if (mediaClip.getSeparate() && !TextUtils.isEmpty(mediaClip.getDes())) {
                        try {
                            // The separate number is the last space-separated word of des;
                            // example: a des ending in " 12" gives 12. A des whose last word is
                            // not an integer is logged and skipped, leaving separateId as it was.
                            String des = mediaClip.getDes();
                            String[] split = des.split(" ");
                            Integer idStr = Integer.valueOf(split[split.length - 1]);
                            separateId = separateId < idStr ? idStr : separateId;
                        } catch (Exception e) {
                            LogDispatcher.error("EditorManager", "format err des == " + mediaClip.getDes() + ", id == " + mediaClip.getMid());
                            LogDispatcher.error("EditorManager", Log.getStackTraceString(e));
                        }
                    }
                }
            }
        }
        // 更新分离ID
        clipIdHelper.initMid(ClipIdHelper.TYPE_AUDIO_SEPARATE_ID, separateId);

        // Built only after every counter above has been seeded.
        clipFactory = new ClipFactory(clipIdHelper);
    }

    /**
     * Returns null without a player, which makes addClip and addClipAndFit fail. Clips with a
     * parent (father mid above 0) and type 18 get fixed levels at position 0. Otherwise the
     * position starts at the playhead and is adjusted by type: types 1 and 7 snap to a main-track
     * clip edge with insert type 1, types 3, 13 and 15 get insert type 6. A clip that already has
     * a level keeps it; a clip at level 0 gets one from the data source's level search.
     */
    public ClipLayoutParam createLayoutParam(Clip clip) {
        if (player == null) {
            return null;
        }
        int level;
        float position;
        int type = 0;

        if (clip.getFatherMid() > 0) {
            int t = 9901;
            if (clip instanceof TextClip) {
                t = 9902;
            }
            return new ClipLayoutParam(t, 0, 0);
        }
        if(clip.getType() == 18){
            return new ClipLayoutParam(9900, 0, 0);
        }

        position = player.getCurrentPosition();


        int i = clip.getType();
        switch (i) {
            case 1:
            case 7:
                // The player's current index is passed to getClipBy as a clip id; when that clip
                // is missing or not on the main track, the main-track clip under the playhead is
                // used instead.
                Clip targetClip = dataSource.getClipBy(player.getCurrentIndex());
                if (targetClip == null || targetClip.getLevel() != dataSource.getMainTrackLevel()) {
                    // 寻找离position最近的主轨clip
                    targetClip = getClipAtPosition(position);
                }
                if (targetClip == null) {
                    // 主轨上没有clip，强制插到头部
                    position = 0.0f;
                } else {
                    // Example: a target at 100 with trim length 60 has midpoint 130; a playhead at
                    // 130 inserts at 100, a playhead at 131 inserts at 160.
                    if (position <= getClipMidpoint(targetClip)) {
                        // 小于等于中点，插在目标clip开头
                        position = targetClip.getPosition();
                    } else {
                        // 大于中点，插在目标clip结尾
                        position = targetClip.getPosition() + targetClip.getTrimLength();
                    }
                    // 同步到主轨
                    type = 1;
                }
                break;
            case 3:
            case 13:
            case 15:
                type = 6;
                break;
            case 4:
                // For theme projects the audio position becomes the end of the last type-4 clip in
                // the data source's list order, which need not be the latest-ending one.
                if (LocalProjectManager.getInstance().getCurrentProject() != null) {
                    //myTheme 特殊处理
                    if (LocalProjectManager.getInstance().getCurrentProject().isTheme()) {
                        List<Clip> clips = dataSource.getClips();
                        for (Clip c : clips) {
                            if (c.getType() == 4) {
                                position = c.getPosition() + c.getTrimLength();
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
        // Types 1 and 7 get 0.5 added so the long cast below rounds to nearest; others are
        // truncated. Example: 99.6 becomes 100 for type 1 but 99 for type 4; snapped whole
        // positions are unchanged.
        position = (clip.getType() == 1 || clip.getType() == 7) ? position + 0.5f : position;
        if (clip.getLevel() != 0) {
            level = clip.getLevel();
        } else {
            // Only a clip without a level has the computed position written onto it before the
            // level search; a clip with a level keeps its own position, while the returned param
            // still carries the computed one.
            clip.setPosition((long) position);
            level = findTrackLevel(clip);
        }
        return new ClipLayoutParam(level, (long) position, type);
    }

    /**
     * Speed-task queue for applySpeedList: currentRunnable is the task whose sync chain is in
     * flight, pendingRunnables holds the waiting ones, and runNextSpeedTask moves the queue
     * forward.
     */
    private Runnable currentRunnable;
    private LinkedList<Runnable> pendingRunnables;

    /**
     * Clears the trim-lifecycle flag once the speed re-application that follows a trim has
     * finished.
     */
    private static void endTrimLifecycle() {
        ClipDataUtil.setIsInOneTrimLifecycle(false);
    }

    /**
     * Runs on the async executor: converts the clip's UI speed curve into the engine's curve for
     * the current trim and stores it, before restoreSpeedList uses it.
     */
    private static void syncSpeedListToNle(Clip clip) {
        MediaClip mediaClip = (MediaClip) clip;
        TreeMap<Double, Double> nleSpeedList = ClipDataUtil.uiSpeedListToNleSpeedList(mediaClip, mediaClip.getSpeedList(), true);
        mediaClip.setNleSpeedList(nleSpeedList);
    }

    /**
     * Queues the stored engine curve through applySpeedList as an engine list with a full refresh,
     * and ends the trim lifecycle in that task's callback.
     */
    private static void restoreSpeedList(Clip clip) {
        MediaClip mediaClip = (MediaClip) clip;
        getEditManager().applySpeedList(mediaClip, mediaClip.getNleSpeedList(), true, true, () -> {
            EditorManager.endTrimLifecycle();
        });
    }

    private static void applySpeedChange(Clip clip) {
        EditorManager.getEditManager().runAsync(() -> {
            syncSpeedListToNle(clip);
        }, () -> {
            restoreSpeedList(clip);
        });
    }

    /**
     * A clip with a speed curve (other than type 4) is synced first, then its engine curve is
     * recomputed on the async executor and re-applied through the speed queue, ending the trim
     * lifecycle in that task's callback. Without a curve, a pausing full sync runs and the flag is
     * cleared in the async executor's follow-up.
     */
    public static void updateClipSpeed(Clip clip) {
        boolean hasSpeedList = clip instanceof MediaClip
                && clip.getType() != 4
                && ((MediaClip) clip).getSpeedList() != null
                && ((MediaClip) clip).getSpeedList().size() > 0;
        if (hasSpeedList) {
            EditorManager.getEditManager().syncTimelineWithCallback(false, () -> {
                applySpeedChange(clip);
            });
        } else {
            EditorManager.getEditManager().syncAndRefresh();
            EditorManager.getEditManager().runAsync(null, () -> resetTrimLifecycle());
        }
    }

    private static void resetTrimLifecycle() {
        ClipDataUtil.setIsInOneTrimLifecycle(false);
    }

    /**
     * 0 for a null clip; otherwise the data source's search for a level where the clip fits.
     */
    public int findTrackLevel(Clip clip) {
        if (clip == null) {
            return 0;
        }
        return dataSource.searchCanAddTrackLevel(clip);
    }

    /**
     * False when either clip is null; otherwise the data source's own result.
     */
    public boolean replaceClip(Clip oldClip, Clip newClip) {
        if (newClip == null || oldClip == null) {
            return false;
        }
        return dataSource.replaceClip(oldClip, newClip);
    }

    /**
     * Only types 9, 16, 7 and 1 are checked, and a clip is kept when its sky replace info has a
     * non-empty temp path. Null without a data source, otherwise a new list that may be empty.
     */
    public ArrayList<MediaClip> getSkyReplaceClips() {
        if (dataSource == null) {
            return null;
        }
        ArrayList<MediaClip> clips = new ArrayList<>();
        for (Clip clip : dataSource.getClips()) {
            if (clip.getType() != 9 && clip.getType() != 16 && clip.getType() != 7 && clip.getType() != 1) {
                continue;
            }
            MediaClip mediaClip = (MediaClip) clip;
            if (mediaClip.getSkyReplaceInfo() != null
                    && !TextUtils.isEmpty(mediaClip.getSkyReplaceInfo().getSkyReplacePathTemp())) {
                clips.add(mediaClip);
            }
        }
        return clips;
    }

    /**
     * 添加到顶层覆盖轨道，替换原有的覆盖片段
     */
    public Clip addOverlayClip(Clip clip) {
        if (dataSource == null) {
            return null;
        }
        // Only the track's first clip is removed, matching getOverlayClip and setClipAlpha, which
        // also read only the first clip.
        Track track = dataSource.getTrackByLevel(9999);
        if (track != null && track.getClipCount() > 0) {
            removeClip(track.get(0));
        }
        // addClipAt still applies the per-type count limit; isTrackFull passes level 9999 without
        // an overlap check.
        if (addClipAt(clip, new ClipLayoutParam(9999, clip.getPosition(), 0))) {
            syncTimeline(false);
            return clip;
        }
        return null;
    }

    /**
     * Swaps a reversed clip for a copy that points at the stored non-reversed file, with the trim
     * range mirrored and keyframes reversed. Returns false when the clip is not a MediaClip, the
     * file is missing or any step throws.
     */
    public boolean switchToNormal(Clip clip) {
        if (clip instanceof MediaClip == false) {
            return false;
        }
        MediaClip mediaClip = (MediaClip) clip;
        try {
            // 先判断路径是否存在
            if (!FileUtils.exists(mediaClip.getNoReversePath())) {
                return false;
            }
            Clip newClip = clipFactory.copyClip(clip);
            // A clip with a speed curve keeps the copied content range; only one without a curve
            // gets the range (0, -1).
            if ((((MediaClip) clip).getSpeedList() == null || ((MediaClip) clip).getSpeedList().size() == 0))
                newClip.setContentRange(new TimeRange(0, -1));

            newClip.setPath(mediaClip.getNoReversePath());
            TimeRange newClipTimeRange = newClip.getTrimRange();

            // Mirrors the trim range inside the source: start' = length - end - 1 and end' =
            // length - start - 1. Example: length 300 and trim 50..149 give 150..249; the trim
            // length stays 100.
            newClipTimeRange.setStart(clip.getLength() - clip.getTrimRange().getEnd() - 1);
            newClipTimeRange.setEnd(clip.getLength() - clip.getTrimRange().getStart() - 1);
            ClipLayoutParam layoutParam = new ClipLayoutParam(clip.getLevel(), clip.getPosition(), 1);
            LogDispatcher.error("1718test", "replaceReverseToNormal: ");
            // The old clip is removed with removeFromData false, and the copy goes to the same
            // level and position with insert type 1.
            dataSource.removeClip(clip, false);
            dataSource.addClip(newClip, layoutParam);

            reverseKeyFrames(newClip);
            // The copy has a new mid, so the transition after the old clip takes it as its left
            // clip and the one before takes it as its right clip; each call also gives that
            // transition a new instance id.
            updateTransition(clip.getMid(), true, newClip.getMid(), null, null, null);
            updateTransition(clip.getMid(), false, null, newClip.getMid(), null, null);

        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Mirrors keyframes in time: list order is reversed, each relative position p (0..1 along the
     * trim) becomes 1 - p, and the source frame is recomputed as start + round(p * trim length).
     * Example: start 150, trim length 100, p 0.2 becomes 0.8 and the frame becomes (int)(150 +
     * 80.5) = 230. A MediaClip's mask and multi keyframe lists get the same steps.
     */
    public final void reverseKeyFrames(Clip clip) {
        List<KeyFrameInfo> keyFrameInfoList = clip.getKeyFrameInfoList();
        if (!CollectionUtils.isEmpty(keyFrameInfoList)) {
            Collections.reverse(keyFrameInfoList);
            int trimLength = (int) clip.getTrimLength();
            for (KeyFrameInfo info : keyFrameInfoList) {
                info.setTimeLinePos(1.0 - info.getTimeLinePos());
                double delt = info.getTimeLinePos() * trimLength + 0.5;
                info.setOriginalFrame((int) (clip.getStart() + delt));
            }
        }

        if(clip instanceof MediaClip){
            MediaClip mediaClip = (MediaClip) clip;
            List<KeyFrameInfo> maskKeyFrames = mediaClip.getMaskKeyFrameInfoList();
            if (!CollectionUtils.isEmpty(maskKeyFrames)) {
                Collections.reverse(maskKeyFrames);
                int trimLength = (int) clip.getTrimLength();
                for (KeyFrameInfo info : maskKeyFrames) {
                    info.setTimeLinePos(1.0 - info.getTimeLinePos());
                    double delt = info.getTimeLinePos() * trimLength + 0.5;
                    info.setOriginalFrame((int) (clip.getStart() + delt));
                }
            }

            List<MultiKeyFrameInfo> multiKeyFrames = mediaClip.getMultiKeyFrameInfoList();
            if (!CollectionUtils.isEmpty(multiKeyFrames)) {
                Collections.reverse(multiKeyFrames);
                int trimLength = (int) clip.getTrimLength();
                for (MultiKeyFrameInfo info : multiKeyFrames) {
                    info.setTimeLinePos(1.0 - info.getTimeLinePos());
                    double delt = info.getTimeLinePos() * trimLength + 0.5;
                    info.setOriginalFrame((int) (clip.getStart() + delt));
                }
            }
        }


    }


    /**
     * Sorts the main track in place before indexing, so the index follows the track's sort order;
     * an index out of range gives null. Needs a data source.
     */
    public Clip getMainClipAt(int index) {
        Track mainTrack = dataSource.getMainTrack();
        if (mainTrack == null) {
            return null;
        }
        mainTrack.sortClip();
        if (index >= 0 && index < mainTrack.getClipCount()) {
            return mainTrack.get(index);
        }
        return null;
    }

    public List<Clip> getMainTrackClips() {
        if (dataSource == null) {
            return null;
        }
        if (getMainTrack() == null) {
            return null;
        }

        return getMainTrack().getClip();
    }

    /**
     * Finds the transition on the clip's right side (isRight true, the clip is its left clip) or
     * left side, and overwrites only the arguments given: non-null ids and range, a non-empty
     * path. It always takes a new instance id. Returns null and changes nothing when no transition
     * is there.
     */
    public ClipTransition updateTransition(int clipId, boolean isRight, Integer leftId, Integer rightId, String sourcePath, Integer range) {
        ClipTransition transition = dataSource.getTransitionByClipId(clipId, isRight);
        ClipTransition oldTransition = transition;
        if (oldTransition == null) {
            return null;
        }
        if (leftId != null) {
            oldTransition.setLeftClipId(leftId);
        }
        if (rightId != null) {
            oldTransition.setRightClipId(rightId);
        }
        if (!TextUtils.isEmpty(sourcePath)) {
            oldTransition.setSourcePath(sourcePath);
        }
        if (range != null) {
            oldTransition.setRange(range);
        }
        int instanceId = clipIdHelper.getMid(ClipIdHelper.TYPE_TRANSITION_INSTANCE_ID);
        oldTransition.setInstanceId(instanceId);

        return oldTransition;
    }

    /**
     * Refuses ids below 1, a left clip that already has a transition after it, and a right clip
     * that already has one before it, so each clip side holds at most one transition made here.
     * The new transition takes its fields from params and a new instance id, and is added to the
     * original transitions list; nothing is synced.
     */
    public ClipTransition createTransition(int leftId, int rightId, TransitionParams params, int range, String bury) {
        LogDispatcher.debug("EditorManager", "leftId == " + leftId + ", rightId == " + rightId);
        if (leftId < 1 || rightId < 1) {
            LogDispatcher.error("EditorManager", "err id must be greater than 0 !");
            return null;
        }
        ClipTransition existsTrans = dataSource.getTransitionByClipId(leftId, true);
        if (existsTrans != null) {
            LogDispatcher.error("EditorManager", "err has id cannot add transition !");
            return null;
        }
        existsTrans = dataSource.getTransitionByClipId(rightId, false);
        if (existsTrans != null) {
            LogDispatcher.error("EditorManager", "err has id cannot add transition !");
            return null;
        }
        ClipTransition transition = clipFactory.createTransition();
        transition.setLeftClipId(leftId);
        transition.setRightClipId(rightId);
        transition.setRange(range);
        transition.setSourcePath(params.getSourcePath());
        transition.setGroupOnlyKey(params.getGroupOnlyKey());
        transition.setGroupName(params.getGroupName());
        transition.setInstanceId(clipIdHelper.getMid(ClipIdHelper.TYPE_TRANSITION_INSTANCE_ID));
        transition.setBuryPoint(bury);
        transition.setMaterialId(params.getMaterialId());
        transition.setMaterialName(params.getMaterialName());
        transition.setMaterialPro(params.isMaterialPro());
        transition.setName(params.getName());

        dataSource.getOriginalTransitions().add(transition);

        return transition;
    }

    /**
     * Creates or overwrites the cached transform for clipId; an existing entry is updated in
     * place, so anything holding it sees the new values.
     */
    public void setKeyFrameInfo(int clipId, double filterInitX, double filterInitY, double filterInitXScale, double filterInitYScale, double filterInitRotationDgree) {
        if (keyFrameInfos == null) {
            keyFrameInfos = new SparseArray<>();
        }
        KeyFrameInfo info = keyFrameInfos.get(clipId);
        if (info == null) {
            KeyFrameInfo framesInfo = new KeyFrameInfo(filterInitX, filterInitY, filterInitXScale, filterInitYScale, filterInitRotationDgree);
            keyFrameInfos.put(clipId, framesInfo);
        } else {
            info.setX(filterInitX);
            info.setY(filterInitY);
            info.setScaleX(filterInitXScale);
            info.setScaleY(filterInitYScale);
            info.setRotate(filterInitRotationDgree);
        }
    }

    /**
     * Reads the cache and prunes it as a side effect: with isMask, the mask entry is dropped when
     * the clip has no mask keyframes; otherwise the clip's entry is dropped when it has neither
     * keyframes nor an animation. A non-MediaClip with isMask gives null.
     */
    public KeyFrameInfo getKeyFrameInfo(Clip clip, boolean isMask) {
        if (keyFrameInfos == null) {
            return null;
        }
        KeyFrameInfo frameInfo = null;
        if (isMask) {
            if (clip instanceof MediaClip == false) {
                return frameInfo;
            }
            MediaClip mediaClip = (MediaClip) clip;
            if (!CollectionUtils.isEmpty(mediaClip.getMaskKeyFrameInfoList())) {
                // The native refs are cast to int to serve as SparseArray keys.
                frameInfo = keyFrameInfos.get((int) mediaClip.getMaskNativeRef());

            } else {
                keyFrameInfos.remove((int) mediaClip.getMaskNativeRef());
            }
        } else {
            // 没有画面动画和关键帧时，删除缓存的keyframe
            if (CollectionUtils.isEmpty(clip.getKeyFrameInfoList()) && TextUtils.isEmpty(clip.getAnimation())) {
                keyFrameInfos.remove((int) clip.getNativeRef());
            } else {
                frameInfo = keyFrameInfos.get((int) clip.getNativeRef());
            }
        }

        return frameInfo;
    }

    public ClipTransition getTransitionById(int transId) {
        return dataSource.getTransitionById(transId);
    }

    public ClipTransition getTransitionByClipId(int clipId, boolean before) {
        return dataSource.getTransitionByClipId(clipId, before);
    }

    /**
     * Checks run in order: null clip, storage, per-type count limit, layout param (null without a
     * player), overlap limit, then the data source's add; a failed add shows a toast chosen by
     * type. Nothing is synced here.
     */
    public boolean addClip(Clip clip) {

        if (clip == null) {
            return false;
        }

        if (!hasStorageSpace(clip)) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.project_not_enough_storage);
            return false;
        }

        if (!canAddClip(clip)) {
            return false;
        }
        ClipLayoutParam layoutParam = createLayoutParam(clip);

        if (layoutParam == null) {
            return false;
        }

        if (isTrackFull(clip, layoutParam.mLevel)) {
            return false;
        }

        if (dataSource.addClip(clip, layoutParam)) {
            return true;
        }
        showAddFailedToast(clip);
        return false;
    }

    /**
     * With no data source every clip is allowed; a null clip is refused only when a data source
     * exists.
     */
    public final boolean canAddClip(Clip clip) {

        if (dataSource == null) {
            return true;
        }

        if (clip == null) {
            return false;
        }

        return checkTrackLimit(clip.getType());
    }

    /**
     * A single clip goes through the per-type check. Longer lists share one cap on total clips
     * whatever their types: existing plus new must not exceed the max video count + 1. Example: a
     * max of 50 gives 51; 49 clips plus 3 new makes 52, refused with a toast unless the user is
     * VIP and VIP counts are not limited.
     */
    public final boolean canAddClips(List<Clip> clips) {
        if (dataSource == null) {
            return true;
        }
        List<Clip> clips1 = dataSource.getClips();

        if (clips.size() == 1) {
            return canAddClip(clips.get(0));
        }
        if (clips1.size() + clips.size() > (DeviceLimits.getMaxVideoCount() + 1)) {

            if (!RemoteFlags.isVipCountLimited() && ResourceStateManager2.getInstance().isVip()) {
                return true;
            }
            ToastUtils.showTextToast(GlobalContext.getContext(), ResourceUtils.getFormattedString(R.string.clip_max_count_limit_tips, DeviceLimits.getMaxVideoCount()));
            return false;
        }
        return true;
    }

    public final boolean hasStorageSpace(Clip clip) {
        return true;
    }

    /**
     * Undo manager callback: forwards the change to the live data source, restarts playback unless
     * setSyncing marked a sync in progress, and posts undo_redo when the third flag is set.
     * Ignored once reset has cleared the data source.
     */
    private void onDataModified(NonLinearEditingDataSource dataSource, ModifiedClipRecord r, boolean xx) {
        if (this.dataSource == null) {
            return;
        }
        this.dataSource.onDataSourceModified(dataSource, r, xx);

        if (!syncing)
            PlaybackController.getInstance().restart();
        if (xx) {
            LiveEventBus.get("undo_redo").post(null);
        }
    }


    /**
     * Reacts only to a finished, non-cancelled sync; undo tells that it recorded a step. The sync
     * takes one of the names pushed since the last one, and drops it when it recorded nothing; a
     * step recorded with no name pushed gets an empty name, which its undo and redo do not show.
     * So each name stays with the step it was pushed for.
     */
    private void onSyncStatus(boolean start, boolean undo, boolean end, boolean cancel) {
        if (start || !end || cancel) {
            return;
        }
        // A recorded step (the redo steps dropped) changes what undo and redo can do.
        if (undo) {
            LiveEventBus.get("undo_redo_state").post(null);
        }
        // Example: pushUndoName("Copy") then a sync that records a step takes pendingNames from 1
        // to 0 and leaves "Copy" on undoNames; had it recorded nothing, "Copy" would be popped. A
        // recorded step with pendingNames 0 pushes "".
        if (pendingNames > 0) {
            pendingNames--;
            if (!undo && !undoNames.isEmpty()) {
                undoNames.pop();
            }
        } else if (undo) {
            undoNames.push("");
        }
    }

    /**
     * The longest of: the main track's summed trim lengths (positions ignored), and for each other
     * non-empty track except level -9998, its last clip's position plus trim length. Unlike
     * getTimelineDuration it counts level 9999. Example: main clips of 100 and 50 give 150; a side
     * track whose last clip starts at 120 and lasts 60 gives 180, the result.
     */
    public long getTimelineLength() {
        if (dataSource == null) {
            return 0;
        }
        long duration = 0;
        for (int i = 0; i < dataSource.getTrackCount(); i++) {
            Track track = dataSource.getTrackByIndex(i);
            List<Clip> clips = track.getClip();
            // Each track's clip list is locked while it is read.
            synchronized (clips) {
                if(!CollectionUtils.isEmpty(track.getClip()) && track.getLevel() != -9998){
                    if (track.getMainTrack()) {
                        long mainDuration = 0;
                        for(Clip clip : track.getClip()){
                            if(clip == null){
                                continue;
                            }
                            mainDuration += clip.getTrimLength();
                        }
                        duration = (int) Math.max(mainDuration, duration);
                    } else {
                        // Only the track's last clip in list order is measured; a clip with no
                        // trim range counts as its position alone.
                        Clip clip = track.get(track.getClipCount() - 1);
                        if(clip == null){
                            continue;
                        }

                        duration = (int) Math.max(duration, clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength()));
                    }
                }
            }
        }
        return duration;
    }


    /**
     * Same rule as getTimelineLength but also skips level 9999; updateOverlayTrimRange sets the
     * level-9999 clips' range from this value, so their own length never feeds back into it.
     */
    public int getTimelineDuration() {
        if (dataSource == null) {
            return 0;
        }
        long duration = 0;
        for (int i = 0; i < dataSource.getTrackCount(); i++) {
            Track track = dataSource.getTrackByIndex(i);
            List<Clip> clips = track.getClip();
            synchronized (clips) {
                if(!CollectionUtils.isEmpty(track.getClip())
                        && track.getLevel() != -9998
                        && track.getLevel() != 9999){
                    if (track.getMainTrack()) {
                        long mainDuration = 0;
                        for(Clip clip : track.getClip()){
                            if(clip == null){
                                continue;
                            }
                            mainDuration += clip.getTrimLength();
                        }
                        duration = (int) Math.max(mainDuration, duration);
                    } else {
                        Clip clip = track.get(track.getClipCount() - 1);
                        if(clip == null){
                            continue;
                        }

                        duration = (int) Math.max(duration, clip.getPosition() + (clip.getTrimRange() == null ? 0 : clip.getTrimLength()));
                    }
                }
            }
        }


        return (int) duration;
    }


    /**
     * 添加Clip，并按当前位置后的视频片段截断时长
     * @param clip
     * @return
     */
    public boolean addClipAndFit(Clip clip) {
        if (clip == null) {
            return false;
        }

        if (!hasStorageSpace(clip)) {
            ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.project_not_enough_storage);
            return false;
        }

        if (!canAddClip(clip)) {
            return false;
        }
        //寻找新插入素材的位置和分辨率
        try {

            // Shortens the clip to end where the next type-1 track clip after the playhead starts.
            // When the playhead sits inside such a clip, or none starts later, the limit stays at
            // the source frame count.
            List<Track> tracks = dataSource.getTracks();    //所有轨道

            long crtPos = 0;
            if (player != null) {
                crtPos = (long) this.player.getCurrentPosition();   //当前指针位置
            }

            long endTime = dataSource.getSourceFrameCount() - 1;
            long nearestStart = endTime;
            boolean overlapped = false;

            loop:
            for (Track t : tracks) {
                if (t.getTrackType() != 1) {
                    continue;
                }

                List<Clip> cl = t.getClip();
                if (CollectionUtils.isEmpty(cl)) continue;
                for (Clip clip1 : cl) {
                    // 每个clip头尾重合1帧  这里多给一帧的余地
                    long clipStartPos = clip1.getPosition()-1;
                    long clipEndPos = clip1.getPosition() + clip1.getTrimLength()-1;
                    // Example: playhead 200 and a later clip at 260 (start taken as 259): the new
                    // end is min(end, start + 59), 60 frames. A clip covering the playhead sets
                    // overlapped and ends the search at once.
                    if (clipStartPos <= crtPos && clipEndPos >= crtPos) {
                        overlapped = true;
                        break loop;
                    }
                    if(clipStartPos > crtPos){
                        nearestStart = Math.min(nearestStart, clipStartPos);
                    }
                }
            }
            if (!overlapped) {
                endTime = nearestStart;
            }

            // The limit is relative to the clip's source start: start + (endTime - playhead),
            // never past the clip's own end.
            clip.getTrimRange().setEnd(Math.min(clip.getEnd(),(clip.getStart() + endTime - crtPos)));
        } catch (Exception e) {
            e.printStackTrace();
        }

        ClipLayoutParam layoutParam = createLayoutParam(clip);

        if (layoutParam == null) {
            return false;
        }

        if (isTrackFull(clip, layoutParam.mLevel)) {
            return false;
        }
        if (dataSource.addClip(clip, layoutParam)) {
            return true;
        }
        showAddFailedToast(clip);
        return false;
    }

    public final void showAddFailedToast(Clip clip) {
        // Types without a case, such as 11 or 18, show nothing.
        switch (clip.getType()) {
            case 1:
            case 9:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_video_add_failed);
                break;
            case 2:
            case 14:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_sticker_add_failed);
                break;
            case 3:
            case 13:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_effect_add_failed);
                break;
            case 4:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_audio_add_failed);
                break;
            case 5:
            case 12:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_text_add_failed);
                break;
            case 6:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_filter_add_failed);
                break;
            case 7:
            case 16:
                ToastUtils.showToast(AppContext.getInstance().getContext(), R.string.clip_image_add_failed);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the level-9999 clip with a new type-11 clip that spans the whole duration
     * (0..duration - 1), with the given scale and centre and the pro flag set. The clip is
     * returned whatever addClipAt answers, and nothing is synced.
     */
    public Clip addMaterialClip(String path, SizeF scale, PointF center) {
        if (dataSource == null) {
            return null;
        }
        Track track = dataSource.getTrackByLevel(9999);
        if (track != null && track.getClipCount() > 0) {
            removeClip(track.get(0));
        }

        ClipLayoutParam layoutParam = new ClipLayoutParam(9999,0,0);
        Clip t = getEditManager().getClipFactory().createClip(path, 11);
        t.setTrimRange(new TimeRange(0, getTimelineDuration() - 1));
        t.setTransformScale(scale);
        t.setTransformCenter(center);

        t.setMaterialPro(true);

        addClipAt(t, layoutParam);
        return t;
    }

    public Clip getTextClipAtPosition(float timeMs) {
        return dataSource.getTextClipForPositionOnMainTrack(timeMs);
    }

    /**
     * 移除指定的clip
     *
     * @param removeClip 待移除的clip
     * @return true 成功, false 失败
     */
    public boolean removeClip(Clip removeClip) {
        return removeClipInternal(removeClip, true);
    }

    /**
     * A null clip counts as removed. The main track never loses its last clip (false), and a
     * missing track gives false. On the main track the clip's transitions are resolved and every
     * later clip moves left to close the gap. Example: main clips at 0 (length 100), 100 (length
     * 50) and 150 (length 80); removing the middle one moves the third to 100.
     */
    public boolean removeClipInternal(Clip removeClip, boolean removeFromData) {
        if (removeClip == null) {
            return true;
        }
        int level = removeClip.getLevel();
        Track track = dataSource.getTrackByLevel(level);
        if (track == null) {
            return false;
        }
        if (track.getMainTrack()) {
            if (track.getClip().size() <= 1) {
                return false;
            }
            long preClipPos = removeClip.getPosition();
            boolean foundClip = false;
            for (int i = 0; i < track.getClipCount(); i++) {
                Clip clip = track.get(i);
                if (clip == null) {
                    continue;
                }
                if (!foundClip && clip.getMid() == removeClip.getMid()) {
                    ClipTransition trans1 = dataSource.getTransitionByClipId(clip.getMid(), false);
                    ClipTransition trans2 = dataSource.getTransitionByClipId(clip.getMid(), true);
                    // When the transitions before and after the clip share source and range, they
                    // merge: the one before is re-pointed to the next clip and the one after is
                    // deleted, so the neighbours keep that transition. Otherwise both are deleted.
                    if (trans1 != null && trans2 != null && trans1.getSourcePath().equals(trans2.getSourcePath()) && trans1.getRange() == trans2.getRange()) {
                        if (track.get(i + 1) != null) {
                            trans1.setRightClipId(track.get(i + 1).getMid());
                        }
                        dataSource.removeTransitionsById(trans2.getMid());
                        LogDispatcher.debug("LZC", "删除trans1 id=" + trans2.getMid());
                    } else {
                        if (trans1 != null) {
                            LogDispatcher.debug("LZC", "删除trans2 id=" + trans1.getMid());
                            dataSource.removeTransitionsById(trans1.getMid());
                        }
                        if (trans2 != null) {
                            LogDispatcher.debug("LZC", "删除trans3 id=" + trans2.getMid());
                            dataSource.removeTransitionsById(trans2.getMid());
                        }
                    }
                    foundClip = true;
                    continue;
                }
                // preClipPos starts at the removed clip's position, so the first later clip takes
                // it and each next one follows its predecessor's trim length; the shift follows
                // list order.
                if (foundClip) {
                    clip.setPosition(preClipPos);
                    preClipPos += clip.getTrimLength();
                }
            }
        }
        LogDispatcher.debug("LZC", "删除Clip3 id=" + removeClip.getMid());
        dataSource.removeClip(removeClip, removeFromData);
        return true;
    }

    /**
     * Each clip is removed in list order with its own main-track shifting; a refused one is
     * skipped without notice.
     */
    public void removeClips(List<Clip> clips) {
        if (clips == null) {
            return;
        }
        for (Clip clip : clips) {
            removeClipInternal(clip, true);
        }
    }

    /**
     * Puts the given transition between each adjacent main-track pair with enough trim, updating
     * an existing one in place (and clearing its smart flag) or creating one. Returns false only
     * for missing params or fewer than two clips.
     */
    public boolean applyTransitionToAll(TransitionParams transitionParams, int range, String buryPoint) {
        if (transitionParams == null || TextUtils.isEmpty(transitionParams.getSourcePath())) {
            return false;
        }
        Track mainTrack = dataSource.getMainTrack();
        List<Clip> mainClips = mainTrack.getClip();
        if (mainClips.size() < 2) {
            return false;
        }
        for (int i = 0; i < mainClips.size(); i++) {
            if (i == mainClips.size() - 1) {
                continue;
            }
            ClipTransition transition = dataSource.getTransitionByClipId(dataSource.getMainTrack().getClip().get(i).getMid(), true);
            Clip leftClip = mainClips.get(i);
            Clip rightClip = mainClips.get(i + 1);
            if (!ClipLengthUtils.hasEnoughTrim(leftClip, rightClip)) {
                continue;
            }

            // Range = min(requested, 150, half the shorter clip). Example: requested 200 with
            // clips of 120 and 400 gives min(200, 150, 60) = 60.
            int clipRange = (int) Math.min(range, Math.min(150L, Math.min(leftClip.getTrimLength(), rightClip.getTrimLength()) >> 1));
            if (transition != null) {
                //如果有转场  只需要更新
                transition.setBuryPoint(buryPoint);
                transition.setGroupOnlyKey(transitionParams.getGroupOnlyKey());
                transition.setGroupName(transitionParams.getGroupName());
                transition.setMaterialId(transitionParams.getMaterialId());
                transition.setMaterialName(transitionParams.getMaterialName());
                transition.setMaterialPro(transitionParams.isMaterialPro());
                transition.setName(transitionParams.getName());
                updateTransition(leftClip.getMid(), true, null, null, transitionParams.getSourcePath(), clipRange);
                transition.setIsSmart(false);
            } else {
                createTransition(leftClip.getMid(), rightClip.getMid(), transitionParams, clipRange, buryPoint);
            }
        }
        return true;
    }

    /**
     * 移除模板中的水印
     */
    public void removeWaterMark() {
        if (dataSource == null) {
            return;
        }
        dataSource.removeWaterMark();
    }

    /**
     * Empty when there are no clips or every track with clips is a gone track. Throws without a
     * data source.
     */
    public boolean isDataSourceEmpty() {
        if (CollectionUtils.isEmpty(dataSource.getClips())) {
            return true;
        }
        List<Track> tracks = dataSource.getTracks();
        for (Track track : tracks) {
            if (!track.getIsGoneTrack() && !CollectionUtils.isEmpty(track.getClip())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Strips paid content by type: pro filters and removable transitions on 7 and 1; blend mode
     * (when the remote flag marks it pro) and pro filters on 9 and 16; the progress thumbnail on
     * 18; whole clips carrying trail data, and type-11 clips when the user lacks material rights.
     * Removals are collected and done after the loop over the clip list. An undo name is pushed
     * only when something changed; the return value is true whenever clips exist.
     */
    public boolean removeProClips() {
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return false;
        }
        boolean result = false;
        List<Clip> clips = dataSource.getClips();
        List<Integer> removeClipId = new ArrayList<>();

        boolean joinFunctionNeedsPro = RemoteFlags.isBlendModePro();

        for (Clip clip : clips) {
            if(clip == null){
                continue;
            }
            if (clip.getType() == 7 ||
                    clip.getType() == 1) {
                MediaClip mediaClip = ((MediaClip) clip);
                boolean isProAilab = mediaClip.getFilter() != null && !TextUtils.isEmpty(mediaClip.getFilter().getProTrailData());

                //清除滤镜
                if (isProAilab) {
                    mediaClip.setFilter(null);
                    mediaClip.setFilterValue(-1);
                    result = true;
                }
                //清除转场
                ClipTransition t = getTransitionByClipId(clip.getMid(), true);
                // A type 1 or 7 clip without a transition after it, or with a locked one, skips
                // the trail-data reset and the result flag here.
                if (t == null || TransitionUtils.isTransitionLocked(t)) {
                    continue;
                }
                clip.setProTrailData(null);
                removeTransitionsByClip(clip.getMid(), true);
            } else if (clip.getType() == 9 || clip.getType() == 16) {
                if (joinFunctionNeedsPro) {
                    clip.setBlendMode(0);
                    clip.setProTrailData(null);
                    result = true;
                }
                MediaClip mediaClip = ((MediaClip) clip);
                boolean isProAilab =
                        mediaClip.getFilter() != null && !TextUtils.isEmpty(mediaClip.getFilter().getProTrailData());

                //清除滤镜
                if (!isProAilab) {
                    continue;
                }
                mediaClip.setFilter(null);
                mediaClip.setFilterValue(-1);
            } else if (clip.getType() == 18) {
                ProgressClip progressClip = (ProgressClip) clip;
                progressClip.setThumbnailPath("");
                clip.setProTrailData(null);
                // continue skips the result flag, so clearing progress thumbnails alone pushes no
                // undo name.
                continue;
            } else if (!TextUtils.isEmpty(clip.getProTrailData())) {
                removeClipId.add(clip.getMid());
            } else {
                if (clip.getType() != 11 || ResourceStateManager2.getInstance().hasMaterialRights()) {
                    continue;
                }
                removeClipId.add(clip.getMid());
            }
            result = true;
        }

        if (removeClipId.size() > 0) {
            for (Integer clipId : removeClipId) {
                Clip clip = getClipById(clipId);
                removeClip(clip);
            }
            result = true;
        }
        if(result){
            pushUndoName(ResourceUtils.getString(R.string.pro_feature_remove));
        }
        return true;
    }


    public boolean removeAllAudioClips() {
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return false;
        }
        return dataSource.removeAllAudio();
    }

    public void removeAllProgressClips() {
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return;
        }
        dataSource.removeAllProgressClip();
    }

    /**
     * canAddClip runs before the null check; with a data source a null clip is refused there. A
     * main-track copy goes right after the source (position + trim length, insert type 1) once the
     * source's outgoing transition is removed; other copies go to a searched level at the copy's
     * position with insert type 0, subject to the overlap limit. On success an undo name is pushed
     * and human segmentation processing is paused for the pair.
     */
    public Clip duplicateClip(Clip sourceClip) {

        if (!canAddClip(sourceClip)) {
            return null;
        }

        if (sourceClip == null) {
            return null;
        }
        Clip newClip = clipFactory.copyClip(sourceClip);

        Track mainTrack = dataSource.getMainTrack();
        if (mainTrack == null) {
            return null;
        }
        int levelParam;
        long positionParam;
        int indexParam = 1;
        // The copy carries the source's level, so this tells whether the source is on the main
        // track.
        if (mainTrack.getLevel() == newClip.getLevel()) {

            // 主轨复制时先删除原片段后的转场
            removeTransitionsByClip(sourceClip.getMid(), true);

            levelParam = sourceClip.getLevel();
            positionParam = sourceClip.getPosition() + sourceClip.getTrimLength();
        } else {

            levelParam = findTrackLevel(newClip);
            positionParam = newClip.getPosition();
            indexParam = 0;

            if(isTrackFull(sourceClip, levelParam))
                return null;
        }
        ClipLayoutParam clipLayoutParam = new ClipLayoutParam(levelParam,positionParam,indexParam);
        if(dataSource.addClip(newClip, clipLayoutParam)){
            String undoName = ResourceUtils.getString(R.string.edit_operation_copy_clip);
            pushUndoName(undoName);
            HumanSegHelper.INSTANCE.pauseForProcessing1(sourceClip, newClip);
            return newClip;
        }
        return null;
    }

    /**
     * Call before the sync that records the step: onSyncStatus pairs names with steps by count,
     * not by content.
     */
    public void pushUndoName(String name) {
        undoNames.push(name);
        pendingNames++;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Rounds the player's float position to nearest: 12.5 gives 13, 12.4 gives 12; 0 without a
     * player.
     */
    public long getPlayPositionMs() {
        if (player == null) {
            return 0;
        }
        return (long) (player.getCurrentPosition() + 0.5f);
    }

    /**
     * 切分Clip
     *
     * @param clip
     * @return
     */
    public boolean splitClip(Clip clip, long timeline) {
        // timeline is the split point on the timeline; the original keeps the part before it and a
        // copy added at that point keeps the rest. Keyframe snapshots are taken before the trim
        // ranges change, so they still see the whole clip.
        if (clip == null) {
            return false;
        }
        if (!canAddClip(clip)) {
            return false;
        }


        MultiKeyFrameInfo multiKeyFrameInfo = null;
        KeyFrameInfo timeLineKeyFrameInfo = null;
        KeyFrameInfo chromaKeyFrameInfo = null;
        //切分关键帧
        if (KeyFrameUtils.hasKeyFrames(clip)) {
            multiKeyFrameInfo = KeyFrameUtils.captureMultiKeyFrame(clip);
            timeLineKeyFrameInfo = KeyFrameUtils.captureKeyFrame(clip, false);
            if(clip instanceof MediaClip){
                chromaKeyFrameInfo = KeyFrameUtils.captureKeyFrame(clip, true);
            }

        }

        ClipFactory cf = EditorManager.getEditManager().getClipFactory();
        Clip splitClip = cf.copyClip(clip);
        int level = clip.getLevel();

        ClipLayoutParam l = new ClipLayoutParam(level, timeline, 0);
        // Infinite-length clips are trimmed by length: the first part gets timeline - position
        // frames and the copy the rest. Example with start 0: position 100, trim length 300, split
        // at 180; the first ends at 79 (80 frames) and the copy at 300 - 80 - 1 = 219 (220
        // frames).
        if (clip.isInfiniteLength()) {
            long trimLength = clip.getTrimLength();
            TimeRange r1 = clip.getTrimRange();
            r1.setEnd(timeline - clip.getPosition() - 1);

            TimeRange r2 = splitClip.getTrimRange();
            r2.setEnd(trimLength - clip.getTrimLength() - 1);
        } else {
            // Other clips split the source range: the first ends at start + (timeline - position -
            // 1) and the copy starts one frame later, keeping the old end. Example: start 50,
            // position 100, split at 180 gives 50..129 and 130..old end.
            TimeRange r1 = clip.getTrimRange();
            r1.setEnd(clip.getStart() + (timeline - clip.getPosition() - 1));

            TimeRange r2 = splitClip.getTrimRange();
            r2.setStart(clip.getEnd() + 1);
        }
        dataSource.addClip(splitClip, l);

        // On the main track the transition after the clip moves to the copy (its left id becomes
        // the copy), ranged by min(range, 150, half the shorter part); the one before is shortened
        // only if the first part is now too short. Example: range 100, parts of 80 and 220 give
        // min(100, 150, 40) = 40.
        if(clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL){
            ClipTransition inTransition = dataSource.getTransitionByClipId(clip.getMid(), true);
            if(inTransition != null){
                int range = (int) Math.min(inTransition.getRange(), Math.min(150, Math.min(clip.getTrimLength(), splitClip.getTrimLength()) >> 1));
                updateTransition(clip.getMid(), true, splitClip.getMid(),null,null, range);
            }
            ClipTransition outTransition = dataSource.getTransitionByClipId(clip.getMid(), false);
            if(outTransition != null){
                int range = (int) Math.min(outTransition.getRange(), Math.min(150, clip.getTrimLength() >> 1));
                if (range != outTransition.getRange()) {
                    updateTransition(clip.getMid(), false, null, null, null, range);
                }
            }
        }

        //adjust animation motion
        MotionUtils.clampMotionDurations(clip, splitClip, timeline);
        //adjust keyframe
        KeyFrameUtils.splitMultiKeyFrame(clip, splitClip, multiKeyFrameInfo);
        KeyFrameUtils.splitKeyFrame(clip, splitClip, timeLineKeyFrameInfo, false);
        if (chromaKeyFrameInfo != null) {
            KeyFrameUtils.splitKeyFrame(clip, splitClip, chromaKeyFrameInfo, true);
        }
        //adjust change speed
        splitSpeedList(clip, splitClip);
        // Human segmentation is queued for both parts after every range and keyframe change above.
        HumanSegHelper.INSTANCE.queuePausedClip(clip, splitClip);

        return true;
    }

    /**
     * Splits a speed curve over both halves' source spans; must run after the trims are split,
     * since it reads the new ends. spl1..spl2 is the first half's source span and spl2 + 1..spl3
     * the copy's, mapped through renderTimeToSourceTime at the app frame rate. A key k lands at k
     * * total / pre in the first half and (k * total - pre) / next in the copy, kept only inside
     * 0..1; the speed at the split point closes the first and opens the second. Example: pre 40,
     * next 60: key 0.2 gives 0.5 in the first, key 0.7 gives 0.5 in the copy.
     */
    public final void splitSpeedList(Clip clip, Clip splitClip) {
        if (!(clip instanceof MediaClip)) {
            return;
        }
        MediaClip mediaClip = (MediaClip) clip;
        TreeMap<Double, Double> curveSpeedList = mediaClip.getSpeedList();
        boolean isCurveSpeedList = curveSpeedList != null && curveSpeedList.size() != 0;
        if(!isCurveSpeedList){
            return;
        }
        TreeMap<Double, Double> preSpeedList = new TreeMap<>();
        TreeMap<Double, Double> nextSpeedList = new TreeMap<>();
        double spl1 = (clip.renderTimeToSourceTime(1.0 * clip.getStart() / AppContext.getInstance().getFrameRate()) * AppContext.getInstance().getFrameRate());
        double spl2 = (clip.renderTimeToSourceTime(1.0 * (clip.getEnd() + 1) / AppContext.getInstance().getFrameRate()) * AppContext.getInstance().getFrameRate()) - 1.0;
        double spl3 = (clip.renderTimeToSourceTime(1.0 * splitClip.getEnd() / AppContext.getInstance().getFrameRate()) * AppContext.getInstance().getFrameRate());
        double preLen = spl2 - spl1 + 1.0;
        double nextLen = spl3 - (spl2 + 1.0) + 1.0;
        double totalLen = preLen + nextLen;
        double speed = EditorSpeedHelper.getSplitPointSpeed(mediaClip, clip.getEnd(), clip.getStart(), splitClip.getEnd());
        preSpeedList.put(1.0, speed);
        nextSpeedList.put(0.0, speed);


        Map.Entry<Double, Double> entry = curveSpeedList.firstEntry();
        while (entry != null) {
            double d1 = (entry.getKey() * totalLen) / preLen;
            if(d1 >= 0 && d1 <= 1){
                preSpeedList.put(d1, entry.getValue());
            }

            double d2 = (entry.getKey() * totalLen - preLen) / nextLen;
            if(d2 >= 0 && d2 <= 1){
                nextSpeedList.put(d2, entry.getValue());
            }
            entry = curveSpeedList.higherEntry(entry.getKey());
        }

        mediaClip.setSpeedList(preSpeedList);
        MediaClip splitMediaClip = (MediaClip) splitClip;
        splitMediaClip.setSpeedList(nextSpeedList);
    }

    /**
     * Passes callback to the undo manager's read of the clip bridge's mSize; a null clip is logged
     * and the callback never runs.
     */
    public void getClipSize(Clip clip, Runnable callback) {
        if (clip == null) {
            LogDispatcher.error("EditorManager", "clip is null");
            return;
        }
        undoManager.getBridgeClipStatus(clip, "mSize", callback);
    }

    /**
     * Casts without a type check, so a clip that is not a text template throws. Each type-5 child
     * is queried for mFixedArea with the same callback, so it may run once per text child; a null
     * clip or a template without children never calls back.
     */
    public void getTextTemplateClipSize(Clip clip, Runnable callback) {
        if (clip == null) {
            LogDispatcher.error("EditorManager", "clipId is null");
            return;
        }
        TextTemplateClip textTemplateClip = (TextTemplateClip) clip;
        List<Clip> combineTextClipList = textTemplateClip.getCombineTextClipList();
        if(CollectionUtils.isEmpty(combineTextClipList)){
            return;
        }
        for(Clip clip1 : combineTextClipList){
            if(clip1.getType() == 5) {
                TextClip textClip = (TextClip) clip1;

                LogDispatcher.error("1718test", "queryTextTemplateSize: old size == " + textClip.getFixedArea());
                undoManager.getBridgeClipStatus(clip1, "mFixedArea", callback);
                LogDispatcher.error("1718test", "queryTextTemplateSize: new size == " + textClip.getFixedArea());
            }
        }


    }

    /**
     * Index in the track's list by equals; -1 for a null clip, no data source, a missing or empty
     * track, or a clip not on that track.
     */
    public int getClipIndexOnTrack(Clip clip) {
        if (clip == null || dataSource == null) {
            return -1;
        }

        Track track = dataSource.getTrackByLevel(clip.getLevel());
        if (track == null || track.getClipCount() <= 0) {
            return -1;
        }

        return track.getClip().indexOf(clip);

    }

    public Clip getClipAtPosition(float timeMs) {
        return dataSource.getClipForPositionOnMainTrack(timeMs);
    }

    public Clip getClipAtIndexOnMainTrack(int index) {
        return dataSource.getClipForIndexOnMainTrack(index);
    }

    public Clip getClipById(int clipId) {
        return dataSource == null ? null : dataSource.getClipBy(clipId);
    }

    public Clip getClipByType(int type) {
        if (dataSource == null) {
            return null;
        }
        return dataSource.getClipByType(type);
    }

    public ClipFactory getClipFactory() {
        return clipFactory;
    }

    /**
     * -1 before initProject.
     */
    public long getRootId() {
        return undoManager == null ? -1 : undoManager.getRoot();
    }

    /**
     * The undo manager's executor for false; null before initProject.
     */
    public Executor getExecutor() {
        return undoManager == null ? null : undoManager.getExecutor(false);
    }

    public Bitmap getFrameBitmap(Clip clip, int frame, boolean exact) {
        return undoManager.getBitmapFromFrame(clip, frame, exact);
    }

    public List<Clip> getClipsByType(int type) {
        return dataSource == null ? null : dataSource.getClipsByType(type);
    }

    /**
     * Lays a batch out as one run from the playhead: the first clip's position is set to the
     * rounded playhead and its searched level is used for every other clip without a parent. Each
     * clip starts where the previous one ends. Clips with a parent and type 18 get fixed levels at
     * position 0. Empty without a player, which makes addClips fail; the list must not be empty.
     * Keyed by mid, so a repeated mid overwrites the earlier entry.
     */
    public final Map<Integer, ClipLayoutParam> computeLayoutParams(List<Clip> clips) {
        Map<Integer, ClipLayoutParam> layoutParamMap = new HashMap<>();

        if (player == null) {
            return layoutParamMap;
        }

        int type = 0;

        float position = player.getCurrentPosition();
        clips.get(0).setPosition((long)(position + 0.5f));
        int level = findTrackLevel(clips.get(0));

        for (int i = 0; i < clips.size(); i++) {
            Clip clip = clips.get(i);
            if (clip.getFatherMid() > 0) {
                int childLevel;
                if (clip instanceof TextClip) {
                    childLevel = 9902;
                } else {
                    childLevel = 9901;
                }
                layoutParamMap.put(clip.getMid(), new ClipLayoutParam(childLevel, 0, type));
                continue;
            }

            if(clip.getType() == 18){
                layoutParamMap.put(clip.getMid(), new ClipLayoutParam(9900, 0, type));
                continue;
            }

            // Only for the first clip when its level is 50: snap to the start or end of the
            // main-track clip under the playhead, or of the last main clip when none is there;
            // insert type 1 then stays for every following clip. Example: last clip at 300, length
            // 100, midpoint 350, playhead 500: 500 > 350, so the batch starts at 400.
            if (i == 0 && level == 50) {
                // 插入位置为主轨
                Clip targetClip = getClipAtPosition(position);
                if (targetClip == null) {
                    Track mainTrack = dataSource == null ? null : dataSource.getMainTrack();
                    List<Clip> mainTrackClips = mainTrack == null ? null : mainTrack.getClip();
                    // 当前位置没有clip，直接插在尾部
                    if (!CollectionUtils.isEmpty(mainTrackClips)) {
                        targetClip = mainTrackClips.get(mainTrackClips.size() - 1);
                    }
                }
                if (targetClip != null) {
                    if (position <= getClipMidpoint(targetClip)) {
                        // 小于等于中点，插在目标clip开头
                        position = targetClip.getPosition();
                    } else {
                        // 大于中点，插在目标clip结尾
                        position = targetClip.getPosition() + targetClip.getTrimLength();
                    }
                    // 同步到主轨
                    type = 1;
                }
            }



            // +0.5 rounds to the nearest frame while position keeps its fraction, so each
            // following clip rounds from the running float.
            ClipLayoutParam layoutParam = new ClipLayoutParam(level, (long)(position + 0.5f), type);
            layoutParamMap.put(clip.getMid(), layoutParam);
            position += clip.getTrimLength();
        }

        return layoutParamMap;
    }

    /**
     * Integer division: position 100 and length 61 give 130.
     */
    public final long getClipMidpoint(Clip clip) {
        return clip.getPosition() + clip.getTrimLength() / 2;
    }

    /**
     * undoInternal runs on the async executor and postRun after it; success decides whether the
     * undo toast is shown.
     */
    public void runUndo(boolean success, Runnable postRun) {
        runAsync(() -> undoInternal(success), postRun);
    }


    public void undoAsync(Runnable con) {
        runUndo(true, con);
    }

    public void redo(Runnable callback) {
        LogDispatcher.error("1718test", "redo: redo == " + getRedoSize() + ", undo == " + getUndoSize());
        // redoInternal runs on the async executor, callback after it.
        runAsync(this::redoInternal, callback);
    }


    public int getUndoSize() {
        return undoManager.getUndoSize();
    }

    public int getRedoSize() {
        return undoManager.getRedoSize();
    }

    /**
     * The first runnable runs on the undo manager's async engine executor and the second as its
     * follow-up; callers pass null as the first when only the follow-up is needed.
     */
    public void runAsync(Runnable inalControl, Runnable runnable) {
        undoManager.runOnAsyncNLEExecutor(inalControl, runnable);
    }

    public void clearAllTransitions() {
        dataSource.removeAllTransitions();
    }

    /**
     * A reverse file matches when its base name equals the md5 string of the source path.
     */
    private static boolean matchesReverseFile(String mediaName, File file) {
        return mediaName.equals(FileNameUtil.getFileBaseName(file.getName()));
    }

    /**
     * 替换反转视频
     *
     * @param clip
     * @return
     */
    public boolean switchToReversedClip(Clip clip) {
        // Looks in the reverse folder for a file named after the source path's md5 string and
        // swaps in a copy pointing at it, saving the original path as the non-reverse path and
        // mirroring the trim range as switchToNormal does. The first file whose swap does not
        // throw wins; a throwing attempt moves on to the next file. False when the folder cannot
        // be listed or nothing matches.
        if (clip instanceof MediaClip == false) {
            return false;
        }
        String srcMediaPath = clip.getPath();
        String mediaName = HashUtils.md5(srcMediaPath);
        File reverseDir = StoragePaths.getReverseDir();
        File[] files = reverseDir.listFiles((file) -> {
            return matchesReverseFile(mediaName, file);
        });

        if (files == null) {
            return false;
        }
        for (File reverseFile : files) {
            try {
                Clip newClip = clipFactory.copyClip(clip);
                newClip.setPath(reverseFile.getAbsolutePath());
                if(newClip instanceof MediaClip){
                    ((MediaClip) newClip).setNoReversePath(clip.getPath());
                }
                TimeRange newClipTimeRange = newClip.getTrimRange();

                newClipTimeRange.setStart(clip.getLength() - clip.getTrimRange().getEnd() - 1);
                newClipTimeRange.setEnd(clip.getLength() - clip.getTrimRange().getStart() - 1);
                ClipLayoutParam layoutParam = new ClipLayoutParam(clip.getLevel(), clip.getPosition(), 1);
                dataSource.removeClip(clip, false);
                dataSource.addClip(newClip, layoutParam);




                reverseKeyFrames(newClip);

                updateTransition(clip.getMid(), true, newClip.getMid(), null, null, null);
                updateTransition(clip.getMid(), false, null, newClip.getMid(), null, null);
                return true;
            } catch (Exception e) {
                continue;
            }
        }
        return false;
    }

    /**
     * Each clip is added with its param from computeLayoutParams; single add results are not
     * checked and no overlap limit is applied.
     */
    public boolean addClips(List<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            return false;
        }
        if (!canAddClips(clips)) {
            return false;
        }
        Map<Integer, ClipLayoutParam> layoutParamMap = computeLayoutParams(clips);
        if (layoutParamMap.size() == 0) {
            return false;
        }
        for (Clip clip : clips) {
            dataSource.addClip(clip, layoutParamMap.get(clip.getMid()));
        }
        return true;
    }

    public void clearPassUndo() {
        undoManager.clearPassUndoData();
    }

    /**
     * Runs on the async executor: sets a constant speed (100/100 when null), drops every curve,
     * pushes the speed to the clip's bridge and copies back the trim and content ranges the bridge
     * computed, then clamps keyframes to them. Does nothing when the clip has no bridge yet. The
     * binding is updated here only when no later main-track clips need shifting; otherwise
     * moveClipAndSync does it after the shift.
     */
    private static void applySpeed(Clip clip, Rational speed, boolean shiftClip) {
        MediaClipBridge bridge = (MediaClipBridge) getEditManager().getClipBridge2(clip.getMid());
        if (bridge == null) {
            return;
        }
        if (speed == null) {
            ((MediaClip) clip).setSpeed(new Rational(100, 100));
        } else {
            ((MediaClip) clip).setSpeed(speed);
        }
        MediaClip mediaClip = (MediaClip) clip;
        mediaClip.setSpeedList(null);
        mediaClip.setNleSpeedList(null);
        mediaClip.setPresetCurveSpeed(null);
        bridge.setSpeed(mediaClip.getSpeed());
        clip.setTrimRange(bridge.getTrimRange());
        clip.setContentRange(bridge.getContentRange());
        KeyFrameUtils.clampKeyFramesToClip(mediaClip);
        if (!shiftClip) {
            AISoldeLixManager.getInstance().updateBinding(clip);
        }
    }

    /**
     * Captures where the playhead sits relative to the clip before the speed changes, applies the
     * speed on the async executor, then lets moveClipAndSync shift later main-track clips, seek
     * and sync. clearSpeedList is passed on as moveClipAndSync's refresh flag for the sync.
     */
    public boolean changeClipSpeed(int clipId, Rational speed, boolean clearSpeedList) {
        Clip clip = dataSource.getClipBy(clipId);
        if (clip instanceof MediaClip == false) {
            return false;
        }
        //去PlaybackController 中直接取时间
        long play = PlaybackController.getInstance().getCurrentPosition();
        long endPos = clip.getPosition() + clip.getTrimLength();
        long newPosition;
        long offset;
        // Example: clip at 100, trim length 50. Playhead 160 (past the end 150): newPosition 50,
        // offset 0. Playhead 120 with start 0 and speed 2.0: offset (120 - 100 + 0) * 2 = 40.
        // Playhead 90: both 0.
        if (play >= endPos) {
            offset = 0;
            newPosition = clip.getTrimLength();
        } else if (play > clip.getPosition()) {
            long sourceOffset = play - clip.getPosition() + clip.getStart();
            offset = clip.getSpeedFloat() != 1.0f ? (long) (sourceOffset * clip.getSpeedFloat()) : sourceOffset;
            newPosition = 0;
        } else {
            offset = 0;
            newPosition = 0;
        }

        AISoldeLixManager.getInstance().resetBinding();
        //进度同步
        PlaybackController.getInstance().refresh();
        Track track = dataSource.getTrackByLevel(clip.getLevel());
        // True when the clip is on the main track with at least two clips and is not the last one
        // in list order, so later clips must move.
        boolean shiftClip = track.getMainTrack() && track.getClipCount() >= 2
                && track.getClip().get(track.getClipCount() - 1).getMid() != clipId;

        getEditManager().runAsync(() -> {
            applySpeed(clip, speed, shiftClip);
        }, () -> moveClipAndSync(shiftClip, clearSpeedList, clip, play, offset, newPosition, track));
        return true;
    }

    /**
     * 按顺序执行变速任务，前一个完成后再执行下一个
     */
    public void applySpeedList(MediaClip clip, TreeMap<Double, Double> speedList, boolean isNleSpeedList, boolean refreshAll, Runnable callback) {
        // Sets the curve in engine or UI form, syncs, copies the bridge's trim and content ranges
        // back, clamps keyframes, updates the binding and syncs again with refreshAll before
        // runNextSpeedTask starts the next task. When later main-track clips exist, they are
        // shifted between the two syncs and different sync flags are used. The UI-phase flag stays
        // on only until the first sync returns. A missing bridge ends the task early but still
        // advances the queue.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                AISoldeLixManager.getInstance().resetBinding();
                PlaybackController.getInstance().refresh();
                Track track = dataSource.getTrackByLevel(clip.getLevel());
                boolean shiftClip = track.getMainTrack() && track.getClipCount() >= 2
                        && track.getClip().get(track.getClipCount() - 1).getMid() != clip.getMid();
                if (isNleSpeedList) {
                    clip.setNleSpeedList(speedList);
                } else {
                    clip.setSpeedList(speedList);
                }
                clip.setInSetUiSpeedListPhase(!isNleSpeedList);
                if (!shiftClip) {
                    undoManager.syn2Nle(dataSource, false, true, false, false, () -> {
                        clip.setInSetUiSpeedListPhase(false);
                        ClipBridge clipBridge = getEditManager().getClipBridge2(clip.getMid());
                        if (clipBridge == null) {
                            runNextSpeedTask(callback);
                            return;
                        }
                        clip.setTrimRange(clipBridge.getTrimRange());
                        clip.setContentRange(clipBridge.getContentRange());
                        KeyFrameUtils.clampKeyFramesToClip(clip);
                        AISoldeLixManager.getInstance().updateBinding(clip);
                        undoManager.syn2Nle(dataSource, false, true, refreshAll, false, () -> runNextSpeedTask(callback));
                    });
                } else {
                    undoManager.syn2Nle(dataSource, false, false, false, false, () -> {
                        ClipBridge clipBridge = getEditManager().getClipBridge2(clip.getMid());
                        if (clipBridge == null) {
                            clip.setInSetUiSpeedListPhase(false);
                            runNextSpeedTask(callback);
                            return;
                        }
                        clip.setTrimRange(clipBridge.getTrimRange());
                        clip.setContentRange(clipBridge.getContentRange());
                        KeyFrameUtils.clampKeyFramesToClip(clip);
                        long preClipPos = clip.getPosition();
                        Clip preClip = clip;
                        for (Clip c : track.getClip()) {
                            if (c.getPosition() <= clip.getPosition()) {
                                continue;
                            }
                            preClipPos += preClip.getTrimLength();
                            c.setPosition(preClipPos);
                            preClip = c;
                        }
                        AISoldeLixManager.getInstance().updateBinding(clip);
                        clip.setInSetUiSpeedListPhase(false);
                        undoManager.syn2Nle(dataSource, false, false, refreshAll, false, () -> runNextSpeedTask(callback));
                    });
                }
            }
        };
        // While a task's chain is in flight the new one waits; the next starts only from
        // runNextSpeedTask at the end of that chain, so curve changes sync one after another.
        if (currentRunnable == null) {
            currentRunnable = task;
            task.run();
        } else {
            if (pendingRunnables == null) {
                pendingRunnables = new LinkedList<>();
            }
            pendingRunnables.add(task);
        }
    }

    /**
     * Runs the finished task's callback first, then starts the next queued task or clears
     * currentRunnable so the next applySpeedList runs at once.
     */
    private void runNextSpeedTask(Runnable callback) {
        if (callback != null) callback.run();
        if (pendingRunnables != null) {
            currentRunnable = pendingRunnables.pollFirst();
        } else {
            currentRunnable = null;
        }
        if (currentRunnable != null) {
            currentRunnable.run();
        }
    }

    public Track getMainTrack() {
        if (dataSource == null) {
            return null;
        }
        return dataSource.getMainTrack();
    }

    /**
     * Moves the playhead after a trim or speed change. newStart non-zero: newStart / speed - start
     * + position; otherwise newEnd non-zero: clipStartPosition + trim length - newEnd; both zero:
     * no seek. Example: newStart 40, speed 2, start 0, position 100 gives 120.
     */
    public final void seekToClipEdge(Clip clip, long clipStartPosition, long newStart, long newEnd) {
        if (newStart != 0) {
            int relativePosition = (int) (newStart / clip.getSpeedFloat() - clip.getStart() + clip.getPosition());
            PlaybackController.getInstance().restartAt(relativePosition);
            LiveEventBus.get(SeekToNewPositionEvent.class).post(new SeekToNewPositionEvent(relativePosition));
        } else if (newEnd != 0) {
            int relativePosition = (int) (clipStartPosition + clip.getTrimLength() - newEnd);
            PlaybackController.getInstance().restartAt(relativePosition);
            LiveEventBus.get(SeekToNewPositionEvent.class).post(new SeekToNewPositionEvent(relativePosition));
        }
    }

    /**
     * Static entry for code in the same package to reach moveClipAndSync on a given instance.
     */
    static void performClipOperation(EditorManager owner, boolean isMainTrackClip, boolean syncToMainTrack, Clip clip, long clipStartPosition, long newStart, long newEnd, Track track) {
        owner.moveClipAndSync(isMainTrackClip, syncToMainTrack, clip, clipStartPosition, newStart, newEnd, track);
    }

    /**
     * Without clips to shift: one sync, then the seek in its callback. Otherwise every later clip
     * is placed at the end of the one before it, closing gaps or overlaps left by the new length,
     * then the seek, the binding update and a final sync without a callback. Example: the clip at
     * 100 is now 40 long; the next clip moves to 140 and the one after to 140 plus that clip's
     * length.
     */
    private void moveClipAndSync(boolean isMainTrackClip, boolean syncToMainTrack, Clip clip, long clipStartPosition, long newStart, long newEnd, Track track) {

        if (!isMainTrackClip) {
            undoManager.syn2Nle(dataSource, false, true, syncToMainTrack, false, () -> {
                seekAfterTrim(clip, clipStartPosition, newStart, newEnd);
            });

        } else {

            long preClipPos = clip.getPosition();

            Clip preClip = clip;
            for (Clip c : track.getClip()) {
                // Clips at or before this clip's position are skipped; the rest are chained in
                // list order.
                if (c.getPosition() <= clip.getPosition()) {
                    continue;
                }
                preClipPos += preClip.getTrimLength();
                c.setPosition(preClipPos);
                preClip = c;
            }


            seekToClipEdge(clip, clipStartPosition, newStart, newEnd);
            AISoldeLixManager.getInstance().updateBinding(clip);
            undoManager.syn2Nle(dataSource, false, false, syncToMainTrack, false);

        }
    }

    private void seekAfterTrim(Clip clip, long clipStartPosition, long newStart, long newEnd) {
        seekToClipEdge(clip, clipStartPosition, newStart, newEnd);
    }


    public int getIndex() {
        return index;
    }

    /**
     * Counts side tracks busy in the span [start, end]: on each non-main, non-gone track other
     * than level 9999, the first clip in list order that overlaps it and is not exceptMid counts
     * once, and the scan of a track stops at a clip starting after end. Types 9, 16, 2, 3, 13 and
     * 15 also count toward the effect overlap limit. Reaching either device limit returns true;
     * example: with a track limit of 5 the fourth busy track preloads an ad and the fifth returns
     * true.
     */
    public boolean exceedsTrackLimit(int level, long start, long end, int type, List<Track> tracks, int exceptMid) {
        boolean isNew = true;
        int countLevel50 = 0;
        int countSpecial = 0;
        for (Track track : tracks) {
            if (track.getLevel() == 9999 || track.getIsGoneTrack()) {
                continue;
            }
            if (level == track.getLevel()) {
                isNew = false;
            }
            if (track.getMainTrack() || CollectionUtils.isEmpty(track.getClip())) {
                continue;
            }
            for (Clip clip : track.getClip()) {
                if (clip.getPosition() > end) {
                    break;
                }
                if (clip.getPosition() + clip.getTrimLength() <= start) {
                    continue;
                }
                if (clip.getMid() == exceptMid) {
                    continue;
                }
                countLevel50++;
                if (countLevel50 == DeviceLimits.getMaxOverlapTrackCount() - 1) {
                    AdManager.getInstance().preloadAd();
                }
                if (countLevel50 >= DeviceLimits.getMaxOverlapTrackCount()) {
                    return true;
                }
                if (clip.getType() == 9
                        || clip.getType() == 16
                        || clip.getType() == 2
                        || clip.getType() == 3
                        || clip.getType() == 13
                        || clip.getType() == 15) {
                    countSpecial++;
                }
                if (countSpecial >= DeviceLimits.getMaxOverlapEffectCount()) {
                    return true;
                }
                break;
            }
        }
        if (isNew) {
            if (countLevel50 >= DeviceLimits.getMaxOverlapTrackCount()) {
                return true;
            }
            if (type == 9
                    || type == 16
                    || type == 2
                    || type == 3
                    || type == 13
                    || type == 15) {
                if (countSpecial >= DeviceLimits.getMaxOverlapEffectCount()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Levels 50, -9999, -9998 and 9999 are never full. Otherwise the clip's span from its current
     * position is checked against the overlap limits; when exceeded, users with none of the four
     * rights get event_track_limit and true, the others get a long toast and false.
     */
    public boolean isTrackFull(Clip clip, int level) {
        if (clip == null || dataSource == null) {
            return true;
        }
        if (level == 50
                || level == -9999
                || level == -9998
                || level == 9999) {
            return false;
        }
        long start = clip.getPosition();
        long end = clip.getPosition() + clip.getTrimLength();

        if (exceedsTrackLimit(level, start, end, clip.getType(), dataSource.getTracks(), 0)) {

            if (!ResourceStateManager2.getInstance().isVip() && !LocalProjectManager.getInstance().hasUnlimitedTracks()
                    && !ResourceStateManager2.getInstance().hasTrackRights() && !ResourceStateManager2.getInstance().hasProRights()) {
                LiveEventBus.get("event_track_limit").post(Boolean.TRUE);
                return true;
            } else {
                ToastUtils.showLongToast(AppContext.getInstance().getActivityContext(), R.string.trim_clip_track_limit_max_vip);
            }
        }
        return false;
    }

    /**
     * Returns false without enabling smart mode when there is no data source or the remote flag is
     * off. For each type-7 main-track clip it applies a motion preset and tags it; between two
     * consecutive type-7 clips it creates a smart transition from the internal preset family.
     * Returns true when at least one type-7 clip was handled.
     */
    public boolean applySmartTransitions(String projectId) {
        boolean hasGimmickClip = false;
        if (dataSource == null) {
            return hasGimmickClip;
        }

        if (!RemoteFlags.isSmartEditEnabled()) {
            return hasGimmickClip;
        }

        if (TextUtils.isEmpty(smartTransitionKey)) {
            smartTransitionKey = ProjectUtil.getProjectSmartTransition(projectId);
        }


        setSmartEnabled(true);

        List<Clip> motionClips = dataSource.getMainTrack().getClip();
        if (CollectionUtils.isEmpty(motionClips)) {
            return hasGimmickClip;
        }
        int maxRange = 7;
        TreeNode family = null;
        if(motionClips.size() > 1){
            family = ResourceManager.getInstance().getTransitionModule().findResourceById("transition_internal_preset_a");
        }

        for (int i = 0; i < motionClips.size(); i++) {
            Clip motionClip = motionClips.get(i);

            if (motionClip.getType() != 7) {
                continue;
            }
            //自动添加动效
            MotionUtils.applyMotionPreset(motionClip);
            ArrayList<String> params = motionClip.getSmartParam();
            if (params == null) {
                params = new ArrayList<>();
                motionClip.setSmartParam(params);
            }
            params.add("key_smart_param_motion");


            if (i != 0 && motionClips.get(i - 1).getType() == 7) {

                //自动添加转场
                TreeItem item = null;
                if (family != null && !CollectionUtils.isEmpty(family.getChildren())) {
                    TransitionParams transitionParams = new TransitionParams();
                    if (TextUtils.isEmpty(smartTransitionKey)) {
                        item = pickRandomTransition(family);
                        smartTransitionKey = item.getId();
                        ProjectUtil.saveProjectSmartTransition(projectId, smartTransitionKey);
                    } else {
                        // findItem may return null for a saved key; a new item is picked and saved
                        // then.
                        item = family.getItemById(smartTransitionKey);
                        // A saved key the family no longer holds is replaced by a new random pick,
                        // which is saved to the project.
                        if (item == null) {
                            item = pickRandomTransition(family);
                            smartTransitionKey = item.getId();
                            ProjectUtil.saveProjectSmartTransition(projectId, smartTransitionKey);
                        }
                    }

                    transitionParams.setSourcePath(item.getPath());
                    transitionParams.setGroupOnlyKey(item.getGroupOnlyKey());
                    transitionParams.setGroupName(family.getGroupName());
                    transitionParams.setMaterialId(item.getId());
                    transitionParams.setMaterialName(family.getGroupName());
                    transitionParams.setName(item.getName());
                    transitionParams.setMaterialPro(false);

                    // Range = min(7, half the shorter clip); example: clips of 10 and 30 give
                    // min(7, 5) = 5. createTransition returns null when a side is already taken,
                    // and then nothing is marked smart.
                    long timeRange = Math.min(motionClips.get(i - 1).getTrimLength(), motionClips.get(i).getTrimLength()) >> 1;
                    timeRange = Math.min(maxRange, timeRange);

                    ClipTransition clipTransition = createTransition(motionClips.get(i - 1).getMid(), motionClips.get(i).getMid(), transitionParams, (int) timeRange, "");
                    if (clipTransition != null) {
                        clipTransition.setIsSmart(true);
                    }
                }
            }
            hasGimmickClip = true;
        }

        return hasGimmickClip;
    }

    /**
     * Picks one of three fixed ids with equal chance, falling back to the node's first item when
     * the chosen id is absent.
     */
    public final TreeItem pickRandomTransition(TreeNode node) {
        if(random == null) {
            random = new Random();
        }
        TreeItem transitionItem = null;
        int type = random.nextInt(3);
        switch (type) {
            case 0:
                transitionItem = node.getItemById("Transitions_ButterFlyWaveScrawler");
                break;
            case 1:
                transitionItem = node.getItemById("transitions_basic_10");
                break;
            case 2:
            default:
                transitionItem = node.getItemById("Transitions_PageCurl");
        }

        // 找不到时退回到第一个转场
        if (transitionItem == null) {
            transitionItem = node.getItemAt(0);
        }
        return transitionItem;
    }

    public DiffNode diffDataSource(NonLinearEditingDataSource src, NonLinearEditingDataSource dst) {
        return undoManager.compareDataSource(src, dst);
    }

    /**
     * Lets the undo manager check its redo track, then drops every redo label so labels stay
     * paired with the remaining steps.
     */
    public void clearRedo() {
        undoManager.checkRedoTrack();
        LogDispatcher.error("1718test", "clearRedoTrack: mRedoEditOperationNames.size == " + redoNames.size());
        redoNames.clear();
    }

    public void syncNle(boolean pause) {
        syncNleWithCallback(pause, null);
    }

    public void syncTimeline(boolean pause) {
        syncTimelineWithCallback(pause, null);
    }

    public void syncAndRefresh() {
        syncNle(true);
    }

    /**
     * Collects feature tags used in the project and caches the set's toString form, such as
     * "[text, motion]", in editTypes; HashSet order is not fixed. Level -9998 clips are ignored.
     * "motion" is added when any of the three animation fields is not "clean_animation", null
     * included. Types 1, 7, 9 and 16 go on to the MediaClip checks (crop, filter, speed, chroma
     * key, keyframes); the other listed types add only their own tag.
     */
    public String buildEditTypes() {

        if (currentDataSource() == null) {
            return "";
        }
        Set<String> set = new HashSet<>();

        if (!CollectionUtils.isEmpty(currentDataSource().getTransitions())) {
            set.add("transitions");
        }

        List<Clip> clips = currentDataSource().getClips();
        for (Clip clip : clips) {
            if (clip.getLevel() == -9998) {
                continue;
            }

            if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL && clip instanceof MediaClip) {
                if (!TextUtils.isEmpty(((MediaClip) clip).getMaskImage())) {
                    set.add("mask");
                }
            }

            if (!"clean_animation".equals(clip.getInAnimation())
                    || !"clean_animation".equals(clip.getOutAnimation())
                    || !"clean_animation".equals(clip.getAnimation())) {
                set.add("motion");
            }

            switch (clip.getType()) {
                case 1:
                case 7:
                    break;
                case 9:
                case 16:
                    set.add("pip");
                    break;
                case 2:
                    set.add("sticker");
                    continue;
                case 5:
                case 12:
                    set.add("text");
                    continue;
                case 3:
                case 13:
                    set.add("effect");
                    continue;
                case 4:
                    set.add("music");
                    continue;
                case 15:
                    set.add("mosaic");
                    continue;

                default:
                    continue;
            }
            if (clip instanceof MediaClip) {
                // A full-frame crop, 0..1 on both axes, counts as no crop.
                RectF test = new RectF(0, 0, 1.0, 1.0);
                MediaClip mediaClip = ((MediaClip) clip);
                if (!test.equals(mediaClip.getCropRect())) {
                    set.add("crop");
                }
                if (mediaClip.getFilter() != null) {
                    set.add("filter");
                }
                if (!new Rational(1, 1).equals(mediaClip.getSpeed())) {
                    set.add("speed");
                }

                if (mediaClip.getChromaKeyInfo() != null) {
                    set.add("chroma_matting");
                }
                if (!CollectionUtils.isEmpty(clip.getKeyFrameInfoList())) {
                    set.add("keyframe");
                }
            }
        }
        return editTypes = set.toString();
    }

    /**
     * Last result of buildEditTypes; this class only writes it.
     */
    private String editTypes = "";

    /**
     * Differs from syncTimelineWithCallback only in the fourth syn2Nle flag (true here); both
     * first fit the overlay range to the duration and pause the player on request.
     */
    public void syncNleWithCallback(boolean pause, Runnable callback) {
        updateOverlayTrimRange();
        if (pause && player != null) {
            player.pause();
        }
        undoManager.syn2Nle(dataSource, false, false, true, false, callback);
    }

    public void syncTimelineWithCallback(boolean pause, Runnable callback) {
        updateOverlayTrimRange();
        if (pause && player != null) {
            player.pause();
        }

        undoManager.syn2Nle(dataSource, false, false, false, false, callback);
    }

    /**
     * Example: a duration of 300 gives the overlay range 0..299. Every clip of the level-9999 track
     * gets it: the data source keeps the canvas background's picture there beside the blur effect.
     */
    public final void updateOverlayTrimRange() {
        if (dataSource != null && dataSource.getTrackByLevel(9999) != null && dataSource.getTrackByLevel(9999).get(0) != null) {
            // A duration of 0 gives the range 0..-1.
            int newDuration = getTimelineDuration();
            for (Clip c : dataSource.getTrackByLevel(9999).getClip()) c.setTrimRange(new TimeRange(0, newDuration - 1));
        }
    }

    /**
     * Same count as getEffectCountString, as an int.
     */
    public int getLevel50ClipCount() {
        int count = 0;
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return count;
        }

        List<Clip> clips = dataSource.getClips();
        for (Clip clip : clips) {
            if (clip.getLevel() == NonLinearEditingDataSource.MAIN_TRACK_LEVEL) {
                count++;
            }
        }
        return count;
    }


    public List<Clip> getClipsByLevel(int level) {
        return dataSource == null ? null : dataSource.getClipsByLevel(level);
    }

    public Track getTrackByLevel2(int level) {
        return dataSource.getTrackByLevel(level);
    }

    /**
     * Clears the trail data of each clip whose trail JSON has a groupId equal to proTrailId; bad
     * JSON is printed and skipped. Separately, every MediaClip filter marked as pro trial is
     * cleared whatever its group.
     */
    public void clearProTrial(String proTrailId) {
        if (TextUtils.isEmpty(proTrailId)) {
            return;
        }
        for (Clip clip : dataSource.getClips()) {
            if (clip.getProTrailData() != null) {
                try {
                    JSONObject jsonObject = new JSONObject(clip.getProTrailData());
                    String groupId = jsonObject.optString("groupId");
                    if (groupId.equals(proTrailId)) {
                        clip.setProTrailData(null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (clip instanceof MediaClip) {
                MediaClip mediaClip = ((MediaClip) clip);
                if (mediaClip.getFilter() != null && mediaClip.getFilter().isProTrial()) {
                    mediaClip.getFilter().setProTrailData(null);
                    mediaClip.getFilter().setProTrial(false);
                }
            }
        }
    }

    /**
     * Clips at the given level whose father mid equals id; null when there is no data source or no
     * tracks.
     */
    public List<Clip> getChildClips(int id, int level) {
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getTracks()))
            return null;
        List<Clip> clips = new ArrayList<>();
        List<Clip> clipsByLevel = getClipsByLevel(level);
        for (Clip clip : clipsByLevel) {
            if (clip.getFatherMid() == id) {
                clips.add(clip);
            }
        }
        return clips;
    }

    /**
     * Like addClips, plus a storage check on the first clip and a player pause after adding.
     */
    public boolean addClipsWithCheck(List<Clip> clips) {
        if (clips == null || clips.isEmpty()) {
            return false;
        }

        if (!hasStorageSpace(clips.get(0))) {
            return false;
        }

        if (!canAddClips(clips)) {
            return false;
        }
        Map<Integer, ClipLayoutParam> layoutParamMap = computeLayoutParams(clips);
        if (layoutParamMap.size() == 0) {
            return false;
        }
        for (Clip clip : clips) {
            dataSource.addClip(clip, layoutParamMap.get(clip.getMid()));
        }
        if (player != null) {
            player.pause();
        }
        return true;
    }

    /**
     * Uses the caller's layout param as given, still subject to the per-type count and overlap
     * limits; no sync.
     */
    public boolean addClipAt(Clip clip, ClipLayoutParam layoutParam) {
        if (!canAddClip(clip)) {
            return false;
        }

        if (isTrackFull(clip, layoutParam.mLevel)) {
            return false;
        }
        return dataSource.addClip(clip, layoutParam);
    }

    public boolean addAudioClipAtLevel(MediaClip clip, ClipLayoutParam layoutParam) {
        // 只还原外置提取音轨为多轨最底一条。
        List<Clip> needAdjustLevelClips = new ArrayList<>();
        // Non-separate type-4 clips are lifted by max level - their min level + 1, where the max
        // skips the reserved levels, and the new clip takes their old min level below them.
        // Example: non-separate audio at 3 and 4, max 6: offset 4 moves them to 7 and 8 and the
        // new clip goes to 3. With no such clips minLevel stays at Integer.MAX_VALUE and the plain
        // addClipAt path runs.
        int minLevel = Integer.MAX_VALUE;
        int maxLevel = 0;
        for (Clip ci : dataSource.getClips()) {
            if (ci.getType() == 4) {
                MediaClip mediaClip = (MediaClip) ci;
                if (!mediaClip.getSeparate()) {
                    needAdjustLevelClips.add(ci);
                    if (ci.getLevel() < minLevel) {
                        minLevel = ci.getLevel();
                    }
                }
            }
            if (ci.getLevel() > maxLevel
                    && ci.getLevel() != -9999
                    && ci.getLevel() != -9998
                    && ci.getLevel() != 9999
                    && ci.getLevel() != 9997
                    && ci.getLevel() != 9998
                    && ci.getLevel() != 1000) {
                maxLevel = ci.getLevel();
            }
        }
        if (layoutParam.mLevel >= minLevel) {
            if (!canAddClip(clip)) {
                return false;
            }
            if (isTrackFull(clip, maxLevel + 1)) {
                return false;
            }
            int offsetLevel = maxLevel - minLevel + 1;
            for (Clip c : needAdjustLevelClips) {
                c.setLevel(c.getLevel() + offsetLevel);
                c.setUiLevel(c.getUiLevel() + offsetLevel);
            }
            clip.setLevel(minLevel);
            clip.setUiLevel(minLevel);
            // The clip is appended to the list and virtual tracks are recomputed, instead of the
            // data source's addClip.
            dataSource.getClips().add(clip);
            dataSource.computerVirtualTracks();
            return true;
        }

        return addClipAt(clip, layoutParam);
    }

    /**
     * Removes the first separate type-4 clip whose separate id equals clipId, with removeFromData
     * false; false when none matches.
     */
    public boolean removeSeparateAudio(int clipId) {
        List<Clip> clips = getClipsByType(4);
        for (Clip c : clips) {
            if (c instanceof MediaClip == false) {
                continue;
            }
            MediaClip mediaClip = (MediaClip) c;
            if (mediaClip.getSeparateID() == clipId && mediaClip.getSeparate()) {
                removeClipInternal(c, false);
                return true;
            }
        }
        return false;
    }

    public List<Clip> getPipClips() {
        if (dataSource == null) {
            return null;
        }
        List<Clip> clips = new ArrayList<>();
        for (Clip clip : dataSource.getClips()) {
            if (clip.getType() == 9 || clip.getType() == 16) {
                clips.add(clip);
            }
        }
        return clips;
    }


    /**
     * previous true removes the transition after the clip, as duplicateClip uses it.
     */
    public boolean removeTransitionsByClip(int clipId, boolean previous) {
        return dataSource.removeTransitionsByClipId(clipId, previous);
    }

    /**
     * Runs on the async executor. The newest label moves to the redo stack whether or not the
     * toast is shown, so labels stay paired with steps.
     */
    private void undoInternal(boolean success) {
        if (!canUndo()) {
            return;
        }
        undoManager.undo(dataSource);

        if (undoNames.size() > 0) {
            if (success) {
                showEditToast(undoNames.getFirst(), true);
            }
            redoNames.push(undoNames.pop());
        }
    }

    /**
     * Runs on the async executor; unlike undo, the toast is always shown.
     */
    private void redoInternal() {
        if (!canRedo()) {
            return;
        }
        undoManager.redo(dataSource);
        if (redoNames.size() > 0) {
            showEditToast(redoNames.getFirst(), false);
            undoNames.push(redoNames.pop());
        }
    }

    public final void showEditToast(String name, boolean isUndo){
        EditToastEvent editToastEvent = new EditToastEvent();
        int iconRes = isUndo ? R.drawable.ic_undo_small : R.drawable.ic_redo_small;
        editToastEvent.setDrawableStart(iconRes);
        editToastEvent.setMessage(name);
        LiveEventBus.get(EditToastEvent.class).post(editToastEvent);
    }

    /**
     * Level from the data source's level search, the clip's own position and insert type 0, then
     * the bottom-level rule of addAudioClipAtLevel.
     */
    public boolean addAudioClip(MediaClip audio) {
        if (audio != null && hasStorageSpace(audio)) {
            int type = 0;

            int level = findTrackLevel(audio);
            ClipLayoutParam layoutParam = new ClipLayoutParam(level, audio.getPosition(), type);
            return addAudioClipAtLevel(audio, layoutParam);
        }
        return false;
    }


    /**
     * Turns alpha back into a transparency percentage: 100 - alpha * 100 / 255 - 1, never below 0.
     * Example: alpha 153 gives 100 - 60 - 1 = 39; alpha 0 gives 99; alpha 255 gives -1, clamped to
     * 0.
     */
    public int getOverlayOpacity() {
        if (dataSource == null) {
            return 0;
        }
        int result = 0;
        Track track = dataSource.getTrackByLevel(9999);
        if (track != null) {
            Clip clip = track.get(0);
            if (clip != null) {
                result = clip.getAlpha() * 100 / 0xFF;
                result = (100 - result) - 1;
            }
        }
        if (result < 0) {
            result = 0;
        }
        return result;
    }

    public Clip getOverlayClip() {
        if (dataSource == null) {
            return null;
        }
        Track track = dataSource.getTrackByLevel(9999);
        if (track != null) {
            return track.get(0);
        }
        return null;
    }

    /**
     * Under the instance lock, sorts the clip list by the clips' natural order and syncs once;
     * does nothing for a missing or empty project.
     */
    public void loadProjectSync() {
        synchronized (this) {
            if (dataSource == null) {
                return;
            }

            if(!isDataSourceEmpty()){
                LogDispatcher.warn("1718test", "loadProjectSyncNLE: ");
                Collections.sort(dataSource.getClips());

                undoManager.syn2Nle(dataSource, false, false, false, false);
            }
        }
    }

    public int getMaxMid() {
        if (dataSource == null || CollectionUtils.isEmpty(dataSource.getClips())) {
            return -1;
        }
        return dataSource.getMaxMid();
    }

    /**
     * True before initProject, whenever the undo manager can undo or redo, or while a sky
     * replacement runs.
     */
    public boolean isBusy() {

        if (undoManager == null) {
            return true;
        }

        if (canUndo()|| canRedo()) {
            return true;
        }


        // 天空替换执行中，也需要阻止其他操作。
        if(SkyReplaceDispatcher.Companion.getInstance().isReplacing()){
            return true;
        }

        return false;
    }

    public boolean canUndo() {
        return undoManager.canUndo();
    }

    public boolean canRedo() {
        return undoManager.canRedo();
    }

    /**
     * Only shortens: the range becomes min(range, 150, half the shorter neighbour), with a new
     * instance id only when it changes. Example: range 100 with neighbours of 120 and 300 gives
     * min(100, 150, 60) = 60.
     */
    public void updateTransitionRange(int clipId, boolean isRight, Clip leftClip, Clip rightClip) {
        if (leftClip == null || rightClip == null) {
            return;
        }
        ClipTransition transition = dataSource.getTransitionByClipId(clipId, isRight);
        ClipTransition transition1 = transition;
        if (transition1 == null) {
            return;
        }
        int range = (int) Math.min(transition1.getRange(), Math.min(150, Math.min(leftClip.getTrimLength(), rightClip.getTrimLength()) >> 1));
        if (range == transition1.getRange()) {
            return;
        }
        transition1.setRange(range);
        transition1.setInstanceId(clipIdHelper.getMid(ClipIdHelper.TYPE_TRANSITION_INSTANCE_ID));
    }

    public ClipBridge getClipBridge2(int mid) {
        // Null before initProject or while the undo manager has no bridge manager.
        return undoManager == null || undoManager.getBridgeManager() == null ? null : undoManager.getBridgeManager().getClipBridge(mid);
    }

    public void removeWaterMarkIfPresent() {
        removeWaterMark();
    }

    // The names the callers use for the members above.

    public static EditorManager getInstance() {
        return getEditManager();
    }

    public NonLinearEditingDataSource getDataSource() {
        return currentDataSource();
    }

    public NonLinearEditingDataSource getCurrentDataSource() {
        return currentDataSource();
    }

    public void setDataSource(NonLinearEditingDataSource dataSource, int projectWidth, int projectHeight, int mode) {
        initProject(dataSource, projectWidth, projectHeight, mode);
    }

    public void syncStartData() {
        syncNle(false);
    }

    public long getCurrentTime() {
        return getPlayPositionMs();
    }

    public int getTemplateClips() {
        // Throws without a data source or main track, since getMainTrackClips then returns null.
        return getMainTrackClips().size();
    }

    public Clip findClip(int type) {
        return getClipByType(type);
    }

    public Track getPreviewTrack() {
        return getMainTrack();
    }

    public ClipBridge getClipBridge(int mid) {
        return getClipBridge2(mid);
    }

    public Bitmap getBitmapAtFrame(Clip clip, int frame, boolean exact) {
        return getFrameBitmap(clip, frame, exact);
    }

    public Clip getTextClipAt(long time) {
        return getTextClipAtPosition(time);
    }

    public boolean deleteClip(Clip clip) {
        return removeClip(clip);
    }

    public boolean deleteClip(Clip clip, boolean removeFromData) {
        return removeClipInternal(clip, removeFromData);
    }

    public boolean addClipWithoutFit(Clip clip) {
        // The plain add, without the trim to the next track clip that addClipAndFit applies.
        return addClip(clip);
    }

    public void queryTextSize(Clip clip, Runnable callback) {
        getClipSize(clip, callback);
    }

    public void queryTextTemplateSize(Clip clip, Runnable callback) {
        getTextTemplateClipSize(clip, callback);
    }

    public void updatePlayer(boolean pause) {
        syncNle(pause);
    }

    public void refreshPlayer(boolean pause) {
        syncNle(pause);
    }

    public void refreshPreview(boolean pause) {
        syncNle(pause);
    }

    public void refreshAll(boolean pause) {
        syncNle(pause);
    }

    public void refreshPlayerThen(boolean pause, Runnable callback) {
        syncNleWithCallback(pause, callback);
    }

    public void refreshTimeline(boolean pause) {
        // The only refresh alias here that uses the timeline sync instead of the full one.
        syncTimeline(pause);
    }

    public void restoreProjectState() {
        restoreProject();
    }

    public void setKeyFrameIndex(int index) {
        setIndex(index);
    }

    public int getSelectedKeyFrameIndex() {
        return getIndex();
    }

    public void updateClipMotion(int clipRef, double centerX, double centerY, double scaleX, double scaleY, double angle) {
        // clipRef becomes the cache key that getKeyFrameInfo later reads by native ref.
        setKeyFrameInfo(clipRef, centerX, centerY, scaleX, scaleY, angle);
    }

    public void updatePlayerThen(boolean pause, Runnable callback) {
        syncNleWithCallback(pause, callback);
    }

    /** The project's own instance of a clip chosen on the player, which the edit box then moves. */
    public Clip addToTopTrack(Clip clip) {
        NonLinearEditingDataSource dataSource = currentDataSource();
        if (clip == null || dataSource == null) return clip;
        // Looks the clip up by mid so edits reach the instance the data source holds.
        Clip own = dataSource.getClipBy(clip.getMid());
        return own != null ? own : clip;
    }

    /** Puts a removed clip back on the timeline; null when it cannot be added. */
    public Clip restoreClip(Clip clip) {
        // Goes through every check of addClip, so a restore fails without a player or over the
        // type or overlap limits.
        return addClip(clip) ? clip : null;
    }
}
