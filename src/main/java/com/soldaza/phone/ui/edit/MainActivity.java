package com.soldaza.phone.ui.edit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.media.MediaClip;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.soldaza.phone.business.event.EditToastEvent;
import com.soldaza.phone.business.event.SeekToNewPositionEvent;
import com.soldaza.phone.business.event.ToSelectNewClipEvent;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextBorder;
import com.cydalin.mid.text.TextShadow;
import com.cydalin.ui.ClipView;
import com.cydalin.ui.TimeLineView;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.alvara.AlvaRaPanel;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.edit.bean.BottomMenu;
import com.soldaza.phone.ui.edit.bean.ChangeMotion;
import com.soldaza.phone.ui.edit.fragment.PlayFragment;
import com.soldaza.phone.ui.export.ExportParams;
import com.soldaza.phone.ui.export.ExportStatsReporter;
import com.soldaza.phone.ui.homepage.ShareActivity;
import com.soldaza.phone.ui.guide.GuideManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.edit.presenter.EditBottomMenuView;
import app.edit.presenter.EditPresenter;
import app.edit.util.ButtonTrackHelper;
import app.edit.util.MainActivityCallback;
import app.chromakey.BottomCutoutFragment;
import app.audio.effect.AudioEffectDialog;
import app.clip.BottomEffectDialog;
import app.check.KeyFrameUtils;
import app.clip.menu.ClipMenuActions;
import app.timeline.volume.VolumeDialog;
import app.clip.speed.CurveSpeedMenuDialog;
import clip.reverse.ReverseDialog;
import app.clip.speed.SpeedAdjustDialog;
import app.clip2.BottomMotionFragment;
import app.dialog.BaseBottomDialog2;
import app.dialog.BaseBottomFragment;
import app.textedit.LayerParam;
import app.textedit.TimeUtils;
import app.editmenu.EditMenuAdapter;
import app.export2.ExportConfirmDialog;
import app.export2.ExportManager;
import app.media3.WaveformCache;
import app.selectcover.SelectCoverDialog;
import app.billing4.PayViewModel;
import app.filter.FilterAdjustDialog;
import app.blend.BlendFragment;
import app.bravinix.BraviNixDialog;
import app.ui.base2.AppContext;
import app.mask.BottomMaskPanel;
import app.mosaic.MosaicPanel;
import app.opacity.OpacityDialog;
import app.profeature.ProFeatureDialog;
import app.profeature.ProFeatureManager;
import app.progress.ProgressDialog;
import app.recording.RecordController;
import app.sticker4.StickerBottomFragment;
import app.textedit.TextDetailFragment;
import app.timeline2.BottomFadeDialog;
import app.timeline.transition.TransitionPanel;
import app.timeline.gesture.ClipDragEndHandler;
import app.timeline.gesture.ClipTrimHandler;
import canvas.style.CanvasBackgroundDialog;
import canvas.style.CanvasFormatDialog;
import canvas.style.CanvasHelper;
import app.media3.EditorManager;
import app.media3.TimelineDataProvider;
import app.media4.MediaImporter;
import app.videocache.FrameCacheManager;
import app.mode.PipModeUtils;
import app.playback.PlaybackController;
import playback2.PlayerControl;
import app.user.ResourceStateManager2;
import app.util2.LocalProjectManager;
import app.util2.ShareHelper;

/**
 * The timeline editor: the player (PlayFragment) over the timeline, with the bottom menu that
 * EditPresenter fills. Opened with a project id (drafts) or a project path (new projects).
 */
public class MainActivity extends AppCompatActivity implements EditBottomMenuView, PlayerControl {

    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String EXTRA_PROJECT_PATH = "project_path";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_TYPE = "from_type";
    public static final String BOTTOM_FRAGMENT_TAG = "bottom_fragment_tag";
    public static final String EXPORT_SETTINGS_TAG = "ExportConfirmDialog";
    public static final String COVER_TAG = "SelectCoverDialog";

    public EditPresenter presenter;
    public Project project;
    public PlayFragment playFragment;
    /** The clip the replace picker was opened for (-1: the picker adds PIP clips). */
    private int replaceClipId = -1;
    public TimeLineView timeLineView;
    public TimelineDataProvider timelineDataProvider;
    public EditMenuAdapter menuAdapter;
    public RecyclerView menuList;
    public FrameLayout panelContainer;
    public ProgressBar loadingView;
    /** The export button over the player; while exporting it shows the progress. */
    public TextView exportButton;
    /** The file the running export writes. */
    public String exportPath;
    public MainActivityCallback callback;
    /** Menu ids from the main toolbar down to the sub-menu shown now. */
    public final ArrayList<Integer> menuStack = new ArrayList<>();
    public List<BottomMenu> mainMenus = new ArrayList<>();
    public boolean watermarkEditMode;
    public boolean effectEditMode;
    public boolean textEditMode;
    public boolean keyFrameButtonHidden;
    public List<Integer> trackTypeFilter;
    public List<Integer> clipTypeFilter;
    public String editText;
    public int fromType;
    /** The voice-over recorder of the music menu's record entry. */
    public final RecordController recordController = new RecordController();
    /** The media picked for a new project are being imported (see importPickedMedia). */
    public boolean importingPickedMedia;

    public static void launch(Context context, String projectId, String from) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        intent.putExtra(EXTRA_FROM, from);
        start(context, intent);
    }

    /**
     * from: 11 shortcut, 12 camera, 13 import.
     */
    public static void startWithFrom(Context context, String projectPath, int from) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PROJECT_PATH, projectPath);
        intent.putExtra(EXTRA_FROM_TYPE, from);
        start(context, intent);
    }

    public static void start(Context context, String projectPath) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(EXTRA_PROJECT_PATH, projectPath);
        start(context, intent);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * How the lite home opens the editor on the project it just made from shared or picked media
     * (HomeEditFragmentLite.showTip): from is 12 (shared to the app) or 13 (imported), as startWithFrom.
     */
    public static void showMessage(Activity activity, String projectId, int from) {
        startWithFrom(activity, projectId, from);
    }

    /**
     * A short message for the user; type 12 is an error, 13 a notice.
     */
    private static void toast(Activity activity, String tip, int type) {
        if (activity == null || activity.isFinishing() || TextUtils.isEmpty(tip)) {
            return;
        }
        Toast.makeText(activity, tip, type == 12 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        callback = new MainActivityCallback(this);
        presenter = new EditPresenter();
        presenter.attachView(this);
        fromType = getIntent().getIntExtra(EXTRA_FROM_TYPE, 0);
        if (!openProject()) {
            toast(this, getString(R.string.project_path_invalidate_tip), 12);
            finish();
            return;
        }
        // The timeline's and the cover picker's frame queries go through the frame cache's thread.
        FrameCacheManager.getInstance().start3();
        // the timeline redraws as its clips' thumbnails are decoded
        FrameCacheManager.getInstance().addCallback(timeLineView);
        // and as its sound clips' waveforms are read
        WaveformCache.getInstance().addListener(timeLineView);
        // The pro features the project already uses (and the lite edition's trial ones) are read
        // from the opened project; a purchase seen by the view model clears them.
        ProFeatureManager.getInstance().bind(EditorManager.getEditManager().currentDataSource(),
                new ViewModelProvider(this).get(PayViewModel.class));
        timelineDataProvider = new TimelineDataProvider(EditorManager.getEditManager().currentDataSource());
        timeLineView.setAdapter(timelineDataProvider);
        timeLineView.trimListener = new ClipTrimHandler(timelineDataProvider);
        timeLineView.dragListener = new ClipDragEndHandler(timelineDataProvider, new Rect());
        timeLineView.setOnTimelineListener(new TimeLineView.OnTimelineListener() {
            @Override
            public void onClipSelected(ClipView clipView) {
                selectClip(clipView == null ? null : clipView.getClip());
            }

            @Override
            public void onScrollFrame(int frame, boolean fromUser) {
                if (fromUser) {
                    // The paused preview shows the frame under the playhead.
                    PlaybackController.getInstance().restartAt(frame);
                }
                updateKeyFrameIndex();
            }

            @Override
            public void onTransitionClick(int leftClipId, int rightClipId) {
                openTransitionPanel(leftClipId, rightClipId);
            }
        });
        EditorManager.getEditManager().setPlayer(this);
        if (savedInstanceState == null) {
            playFragment = new PlayFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_player_zone, playFragment).commitNow();
        } else {
            playFragment = (PlayFragment) getSupportFragmentManager().findFragmentById(R.id.fl_player_zone);
        }
        playFragment.setPlayer(this);
        playFragment.setTimelineView(timeLineView);
        presenter.showMainToolbar(false);
        MediaImporter.getDefault().addListener2(importListener);
        LiveEventBus.get(ToSelectNewClipEvent.class).observe(this, event -> onNewClip(event.getClip()));
        // After a timeline edit (split) the core asks the player for a seek: the timeline shows the edit.
        // A panel's preview (motion, transition) then plays on up to the event's end (seekTo plays until).
        LiveEventBus.get(SeekToNewPositionEvent.class).observe(this, event -> {
            refresh();
            PlaybackController.getInstance().restartAt((int) event.getPosition());
            if (event.isPlayToEnd()) {
                PlaybackController.getInstance().seekTo((int) event.getEndPosition());
            }
        });
        // Undo and redo put copies of the clips back: the selection (and what its menu edits) follows to the copy.
        LiveEventBus.get("undo_redo", Object.class).observe(this, event -> {
            if (presenter.getCurrentClip() != null) {
                selectClip(EditorManager.getEditManager().getClipById(presenter.getCurrentClip().getMid()));
            }
        });
        // Undo, redo and apply-to-all name their step; the editor's toast takes text only, so the icon is not shown.
        LiveEventBus.get(EditToastEvent.class).observe(this, event -> toast(this, event.getMessage(), 13));
        importPickedMedia();
        timeLineView.post(this::showGuides);
    }

    /**
     * Media picked for the new project (the home and the picker hand them to MediaImporter before
     * opening the editor) are imported; they go onto the timeline in onImportComplete.
     */
    public void importPickedMedia() {
        if (!MediaImporter.getDefault().getResources().isEmpty()) {
            importingPickedMedia = true;
            setLoading(true);
            MediaImporter.getDefault().importResources(true, PipModeUtils.MODE_NORMAL);
        }
    }

    /**
     * The editor adds what the importer has ready: new-project media, PIP picks. A transcode ends
     * on the transcoder's thread: the timeline takes the media on the main thread.
     */
    public final MediaImporter.MediaImportListener importListener = new MediaImporter.MediaImportListener() {
        @Override
        public void onImportComplete(boolean saveRecent, int importType) {
            runOnUiThread(this::addImported);
        }

        public void addImported() {
            setLoading(false);
            if (MediaImporter.getDefault().addToProject(true, true, null)) {
                EditorManager.getEditManager().syncNle(false);
                if (importingPickedMedia) {
                    // The media a new project starts with are its first state, not an edit to undo.
                    EditorManager.getEditManager().clearPassUndo();
                }
                LocalProjectManager.getInstance().saveCurrentProject();
            }
            importingPickedMedia = false;
            refresh();
        }

        @Override
        public void onImportFinished(boolean saveRecent, int importType) {
            onImportComplete(saveRecent, importType);
        }

        @Override
        public void onCancelled() {
            setLoading(false);
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(boolean transcoding, int progress, String taskId, String message, String orgPath, String outPath) {
        }
    };

    /**
     * Loads the project named by the intent (id, or a project path whose last part is its id),
     * makes it current and hands its data source to the editor.
     */
    public boolean openProject() {
        String projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        String projectPath = getIntent().getStringExtra(EXTRA_PROJECT_PATH);
        if (TextUtils.isEmpty(projectId) && !TextUtils.isEmpty(projectPath)) {
            projectId = new File(projectPath).getName();
        }
        LocalProjectManager manager = LocalProjectManager.getInstance();
        project = TextUtils.isEmpty(projectId) ? manager.getCurrentProject() : manager.getProjectById(projectId);
        if (project == null) {
            return false;
        }
        NonLinearEditingDataSource dataSource = project.getDataSource() != null ? project.getDataSource() : manager.loadProject(project);
        if (dataSource == null) {
            return false;
        }
        project.setDataSource(dataSource);
        manager.setCurrentProject(project);
        EditorManager.getEditManager().initProject(dataSource, project.getOriginalWidth(), project.getOriginalHeight(), 1);
        EditorManager.getEditManager().loadProjectSync();
        return true;
    }

    /** Looks up the editor's views and sets their actions. */
    private void initViews() {
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(v -> onExportClick());
        findViewById(R.id.btn_cover).setOnClickListener(v -> openCoverPicker());
        // The clip actions over the timeline: split at the playhead, delete, copy.
        findViewById(R.id.btn_split).setOnClickListener(v -> splitCurrentClip());
        findViewById(R.id.btn_delete).setOnClickListener(v -> deleteCurrentClip());
        findViewById(R.id.btn_copy).setOnClickListener(v -> copyCurrentClip());
        timeLineView = findViewById(R.id.timeline_view);
        loadingView = findViewById(R.id.pb_loading);
        panelContainer = findViewById(R.id.fl_panel_container);
        menuList = findViewById(R.id.rv_edit_menu);
        menuList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        menuAdapter = new EditMenuAdapter(0, new ArrayList<>());
        menuAdapter.setOnItemClickListener((adapter, view, position) -> onMenuClick(menuAdapter.getItem(position)));
        menuList.setAdapter(menuAdapter);
    }

    /**
     * A top-level or sub-menu entry: rotate/mirror/flip act at once, entries with sub-menus open
     * them, the others open their panel.
     */
    public void onMenuClick(BottomMenu menu) {
        if (menu == null || menu.getMenuState() == -2) {
            return;
        }
        int type = menu.getType();
        ButtonTrackHelper.trackButtonClick(type);
        switch (type) {
            case 3001:
                presenter.rotateRight(true);
                return;
            case 3002:
                presenter.rotateLeft(true);
                return;
            case 3003:
                presenter.mirrorClip();
                return;
            case 3004:
                presenter.flipClip();
                return;
            case 2011:
            case 2511:
                openCropDialog();
                return;
            case 2008:
            case 2512:
                if (presenter.getCurrentClip() != null) {
                    reverseClip(presenter.getCurrentClip().getMid());
                }
                return;
            case 2024:
            case 2119:
            case 2519:
                // Denoise is switched on or off at once; the entry shows it on (state 3).
                if (presenter.getCurrentClip() instanceof MediaClip) {
                    MediaClip clip = (MediaClip) presenter.getCurrentClip();
                    presenter.setUiDenoiseEnable2(clip, !presenter.isDenoiseEnabled(clip.getMid()), false);
                    if (!menuStack.isEmpty()) {
                        presenter.updateMenus(menuStack.get(menuStack.size() - 1));
                    }
                }
                return;
            case 2117:
                // Music menu: mute switches the clip's sound off or back on at once (an undo step).
                presenter.setClipMuted(!presenter.isClipSupported());
                return;
            case 2005:
            case 2507:
            case 2007:
            case 2510:
            case 6006:
            case 2105:
                menuStack.add(type);
                presenter.showSubMenu(type);
                return;
            case 2501:
                // PIP menu: the picked media come back in onActivityResult and are imported as PIP clips.
                AddResourceActivity.startForPip(this);
                return;
            case 2022:
            case 2517:
                // Replace: the one picked item comes back in onActivityResult and takes the selected clip's place.
                replaceClipId = getClipId();
                AddResourceActivity.startForReplace(this);
                return;
            case 2021:
                // Clip menu: the video's audio is extracted to an audio clip, or put back once extracted.
                Clip current = presenter.getCurrentClip();
                if (current instanceof MediaClip && ((MediaClip) current).getSeparate()) {
                    presenter.restoreAudioClip();
                } else if (current != null) {
                    String name = new File(current.getPath()).getName();
                    presenter.extractClipAudio(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
                }
                return;
            case 2106:
                if (!menuStack.isEmpty() && menuStack.get(menuStack.size() - 1) == 2105) {
                    // The record sub-menu's button starts or stops the voice-over, once recording is allowed.
                    presenter.requestRecordPermission(1);
                    return;
                }
            case 2104:
                // Music menu: add music / extract audio open the music library, whose pages add the picked audio to this project.
                MusicActivity.launch(this, type, "", false);
                return;
            default:
                break;
        }
        Fragment panel = createPanel(type);
        if (panel != null) {
            // The add entries (text, sticker, mosaic) edit the clip they add, not the clip selected before:
            // their cancel takes that new clip off and puts back nothing.
            showPanel(panel, type == 22011 || type == 6001 || type == 10131 ? null : presenter.getCurrentClip());
            if (type == 22011) {
                // Add text: the clip starts with the panel's placeholder text; the panel edits it, its cancel removes it.
                TimeUtils.addTextClip(TimeUtils.defaultFontPath, LayerParam.getLayerText(LayerParam.DEFAULT_LAYER), false);
            }
            return;
        }
        menuStack.add(type);
        presenter.updateMenus(type);
    }

    /**
     * Crop: BraviNixDialog shows the selected clip's source (its trimmed part, from the playhead)
     * with its crop, in corner coordinates; the crop and ratio it hands back go on the clip as an
     * undo step.
     */
    public BraviNixDialog openCropDialog() {
        if (!(presenter.getCurrentClip() instanceof MediaClip)) {
            return null;
        }
        MediaClip clip = (MediaClip) presenter.getCurrentClip();
        float msPerFrame = 1000f / AppContext.getInstance().getFrameRate();
        long frame = Math.max(clip.getStart(), Math.min(clip.getEnd(), clip.getStart() + timeLineView.getCurrentFrame() - clip.getPosition()));
        BraviNixDialog dialog = BraviNixDialog.newInstance(clip.getPath(), clip.getStart() * msPerFrame, clip.getEnd() * msPerFrame,
                frame * msPerFrame, clip.getCropRect() == null ? null : clip.getCropRect().copy(), clip.getIsImage());
        dialog.setCropCallback((rect, formatX, formatY) -> {
            rect.formatX = formatX;
            rect.formatY = formatY;
            clip.setCropRect(rect);
            EditorManager.getEditManager().pushUndoName(getString(R.string.bottom_clip_crop));
            EditorManager.getEditManager().syncAndRefresh();
        });
        dialog.show(getSupportFragmentManager(), "clip_crop");
        return dialog;
    }

    /**
     * Reverse: a clip whose reversed file is made already (or a reversed clip) is switched at once;
     * otherwise the clip is still on the timeline and ReverseDialog makes the reversed file first.
     */
    public void reverseClip(int clipId) {
        if (!presenter.reverseClip(clipId)) {
            return;
        }
        if (EditorManager.getEditManager().getClipById(clipId) != null) {
            ReverseDialog dialog = new ReverseDialog(clipId, this);
            dialog.setResultCallback(success -> refresh());
            dialog.show();
        } else {
            // Switched at once: the timeline shows the clip that took the removed one's place.
            refresh();
        }
    }

    /**
     * The bottom panel a menu entry opens, or null when the entry opens a sub-menu instead.
     */
    public Fragment createPanel(int type) {
        switch (type) {
            case 22011:
            case 22012:
            case 2212:
            case 2206:
            case 2201:
            case 2217:
            case 2213:
                return TextDetailFragment.newInstance(2200, type, false);
            case 6001:
            case 6008:
                return StickerBottomFragment.newInstance();
            case 2701:
            case 2702:
                // Add (2701) puts a new effect clip on the timeline, replace (2702) swaps the selected one.
                BottomEffectDialog effects = BottomEffectDialog.newInstance();
                effects.setSelectedClip(presenter.getCurrentClip(), type);
                return effects;
            case 10131:
            case 10132:
                MosaicPanel mosaicPanel = new MosaicPanel();
                // Replace (10132) edits the selected mosaic clip: the panel loads it instead of adding one.
                mosaicPanel.setNeedsInit(type == 10132);
                return mosaicPanel;
            case 1016:
            case 5001:
                // The panel shows, and on close puts back, the format the canvas has now.
                CanvasFormatDialog format = new CanvasFormatDialog();
                format.setFormatCode(CanvasHelper.getFormatByRatio());
                return format;
            case 1017:
            case 5002:
                return new CanvasBackgroundDialog();
            case 1018:
                View player = findViewById(R.id.fl_player_zone);
                ProgressDialog progress = ProgressDialog.newInstance(0, player.getWidth(), player.getHeight(), timeLineView.getId());
                // The project's bar and its labels (9902) and marks (9901): the panel puts them back when it resumes.
                Clip bar = EditorManager.getEditManager().getClipByType(18);
                if (bar instanceof com.cydalin.mid.progress.ProgressClip) {
                    progress.setProgressClip((com.cydalin.mid.progress.ProgressClip) bar);
                    progress.setPrimaryClips((List) EditorManager.getEditManager().getChildClips(bar.getMid(), 9902));
                    progress.setSecondaryClips((List) EditorManager.getEditManager().getChildClips(bar.getMid(), 9901));
                }
                return progress;
            case 2010:
            case 2508:
            case 6007:
                return new BottomMotionFragment();
            case 20071:
            case 2116: // a music clip's speed (constant only: no curve sub-menu)
                return new SpeedAdjustDialog();
            case 20072:
                return new CurveSpeedMenuDialog();
            case 2012:
            case 2514:
                return new BottomMaskPanel();
            case 2018:
                return new OpacityDialog();
            case 2004:
            case 2506:
            case 2115:
                return new VolumeDialog();
            case 2505:
                return new BlendFragment();
            case 2019:
            case 2515:
                return new BottomCutoutFragment();
            case 2006:
            case 2509:
            case 2114:
                return new BottomFadeDialog();
            case 2023:
                return new AlvaRaPanel();
            case 2103:
                return AudioEffectDialog.createDefault();
            case 2013:
            case 2513:
            case 2014:
                // The filter page (tab 0) and the adjust page (tab 1) live in FilterAdjustDialog.
                FilterAdjustDialog filterAdjust = new FilterAdjustDialog();
                filterAdjust.setSelectedTab(type == 2014 ? 1 : 0);
                return filterAdjust;
            default:
                return null;
        }
    }

    /**
     * The transition panel for the cut between two main-track clips, showing the transition
     * already there, if any.
     */
    public void openTransitionPanel(int leftClipId, int rightClipId) {
        TransitionPanel panel = TransitionPanel.newInstance();
        panel.setTrackAndClip(leftClipId, rightClipId);
        panel.setTransition(EditorManager.getEditManager().getTransitionByClipId(leftClipId, true));
        showPanel(panel);
    }

    /** A clip was just added (text, sticker): it becomes the current clip, and the open panel edits it. */
    public void onNewClip(Clip clip) {
        presenter.setCurrentClip(clip);
        Fragment panel = getSupportFragmentManager().findFragmentByTag(BOTTOM_FRAGMENT_TAG);
        if (panel instanceof BaseBottomDialog2) {
            ((BaseBottomDialog2) panel).updateCurrentClip(clip);
        }
        refresh();
    }

    /** Selects clip (or clears with null) and shows the menus for it. */
    public void selectClip(Clip clip) {
        presenter.setCurrentClip(clip);
        if (clip == null) {
            menuStack.clear();
            presenter.showMainToolbar(false);
            refresh();
        } else {
            updateClip(clip, true);
        }
    }

    /** The player's keyframe button removes the selected clip's keyframe at the playhead (index >= 0) or adds one (-1). */
    private void updateKeyFrameIndex() {
        Clip<?> clip = presenter.getCurrentClip();
        if (playFragment == null || clip == null) {
            return;
        }
        playFragment.onKeyFrameIndexChanged(-1);
        int frame = KeyFrameUtils.getRenderFrame(clip);
        if (clip.getKeyFrameInfoList() != null && clip.getKeyFrameInfoList().stream().anyMatch(info -> info.getOriginalFrame() == frame)) {
            playFragment.onKeyFrameIndexChanged(frame);
        }
    }

    public void splitCurrentClip() {
        trimCurrentClip();
    }

    public boolean deleteCurrentClip() {
        Clip clip = presenter.getCurrentClip();
        if (clip == null) {
            return false;
        }
        boolean deleted = presenter.deleteClip(clip.getMid(), getString(R.string.menu_delete_tip));
        if (deleted) {
            selectClip(null);
        }
        return deleted;
    }

    public void copyCurrentClip() {
        Clip clip = presenter.getCurrentClip();
        if (clip != null) {
            ClipMenuActions.copyClip(clip.getMid());
            presenter.copyClip2(clip.getMid());
        }
    }

    /** Cuts the selected clip at the playhead, when the playhead lies inside it (past its first frame). */
    public void trimCurrentClip() {
        Clip clip = presenter.getCurrentClip();
        int frame = timeLineView.getCurrentFrame();
        if (clip != null && frame > clip.getPosition() && frame < clip.getPosition() + clip.getTrimLength()) {
            presenter.trimClip(clip.getMid(), frame);
        }
    }

    public void undo() {
        if (EditorManager.getEditManager().canUndo()) {
            EditorManager.getEditManager().undoAsync(this::refresh);
        }
    }

    public void redo() {
        if (EditorManager.getEditManager().canRedo()) {
            EditorManager.getEditManager().redo(this::refresh);
        }
    }

    /**
     * Shows a bottom panel (one at a time) under the tag the guides check.
     */
    public void showPanel(Fragment fragment) {
        showPanel(fragment, presenter.getCurrentClip());
    }

    /** Shows the bottom panel on clip, the clip it edits (null: none yet). */
    public void showPanel(Fragment fragment, Clip clip) {
        if (fragment instanceof BaseBottomDialog2) {
            BaseBottomDialog2 panel = (BaseBottomDialog2) fragment;
            trackTypeFilter = panel.getSelectedIds();
            clipTypeFilter = panel.getLockedIds();
            panel.setClip(clip);
            panel.setCurrentClip(clip);
            panel.setCompleteListener(new BaseBottomDialog2.CompleteListener() {
                @Override
                public void onClose() {
                    dismiss();
                }

                @Override
                public void onComplete() {
                    dismiss();
                }
            });
        }
        if (fragment instanceof TextDetailFragment) {
            // The text panel's pages (font, colour, border, shadow, format) edit its clip through the editor.
            ((TextDetailFragment) fragment).setCallback(new TextPanelCallback((TextDetailFragment) fragment));
        }
        if (fragment instanceof BaseBottomFragment) {
            // The clip panels (cutout) edit the selected timeline clip itself.
            BaseBottomFragment panel = (BaseBottomFragment) fragment;
            panel.updateClip(clip);
            panel.setClip(clip);
            panel.setOnCompleteListener(new BaseBottomFragment.CompleteListener() {
                @Override
                public void onClose() {
                    dismiss();
                }

                @Override
                public void onComplete() {
                    dismiss();
                }
            });
        }
        panelContainer.setVisibility(View.VISIBLE);
        getSupportFragmentManager().beginTransaction().replace(panelContainer.getId(), fragment, BOTTOM_FRAGMENT_TAG).commitNowAllowingStateLoss();
        if (fragment instanceof StickerBottomFragment && clip != null) {
            // Replace: the sticker panel's clip controller takes the sticker it opens on, so a pick replaces it.
            ((StickerBottomFragment) fragment).updateCurrentClip(clip);
        }
        if (fragment instanceof BottomCutoutFragment) {
            // The chroma key eyedropper works on the player's cutout overlay over the clip's box.
            playFragment.attachCutoutView((BottomCutoutFragment) fragment);
        }
    }

    public void showGuides() {
        if (isFinishing()) {
            return;
        }
        GuideManager guideManager = GuideManager.getInstance();
        if (fromType == 11 || fromType == 12 || fromType == 13) {
            guideManager.showDiscoverFunctionsGuideDelayed(timeLineView, timeLineView.getSelectedClipView());
        } else if (!guideManager.showTransitionGuide(timeLineView, false)) {
            guideManager.showDragTrimGuideDelayed(timeLineView);
        }
    }

    public void showLoading(boolean show) {
        setLoading(show);
    }

    public boolean isWatermarkEditMode() {
        return watermarkEditMode;
    }

    public boolean isEffectEditMode() {
        return effectEditMode;
    }

    public boolean isTextEditMode() {
        return textEditMode;
    }

    public boolean isKeyFrameButtonHidden() {
        return keyFrameButtonHidden;
    }

    public List<Integer> getTrackTypeFilter() {
        return trackTypeFilter;
    }

    public List<Integer> getClipTypeFilter() {
        return clipTypeFilter;
    }

    /**
     * Leaves watermark editing; the watermark clip (level 9999) is no longer edited here.
     */
    public void removeWatermark() {
        watermarkEditMode = false;
        refresh();
    }

    public void openWatermarkSetting(String from) {
        watermarkEditMode = true;
        menuStack.add(1011);
        presenter.updateMenus(1011);
    }

    public void updateEditText(String text) {
        editText = text;
    }

    /**
     * Opens the bottom menu at menu, then its entry sub; menu 2200 is text editing, where sub is
     * the text panel's page and fromSubtitle is passed on to it.
     */
    public void openBottomMenu(int menu, int sub, boolean fromSubtitle) {
        menuStack.clear();
        menuStack.add(menu);
        presenter.updateMenus(menu);
        if (menu == 2200) {
            textEditMode = true;
            showPanel(TextDetailFragment.newInstance(menu, sub, fromSubtitle));
        } else if (sub != 0) {
            onMenuClick(new BottomMenu(sub, 0, 0));
        }
    }

    public int getClipId() {
        Clip clip = presenter == null ? null : presenter.getCurrentClip();
        return clip == null ? -1 : clip.getMid();
    }

    @Override
    public void onBackPressed() {
        Fragment panel = getSupportFragmentManager().findFragmentByTag(BOTTOM_FRAGMENT_TAG);
        if (panel != null) {
            dismiss();
        } else if (playFragment != null && playFragment.exitFullscreenIfNeeded()) {
            // Back first takes the player out of fullscreen.
        } else if (isMenuShown()) {
            // Back leaves the menus of the selected clip as a tap beside the clips does: the
            // toolbar's entries no longer edit that clip.
            timeLineView.setSelectedClipView(null);
            selectClip(null);
        } else {
            LocalProjectManager.getInstance().saveCurrentProject();
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Clip replaced = requestCode == AddResourceActivity.REQUEST_PICK && replaceClipId >= 0
                ? EditorManager.getEditManager().getClipById(replaceClipId) : null;
        if (replaced != null && resultCode == AddResourceActivity.RESULT_PICKED) {
            // The replace picker hands back its item; the importer swaps it in at the clip's place, which stays selected.
            ArrayList<MediaResourceInfo> picked = new ArrayList<>();
            picked.add((MediaResourceInfo) data.getSerializableExtra(AddResourceActivity.RESULT_INFO));
            MediaImporter.getDefault().setResources(picked);
            if (MediaImporter.getDefault().replaceClip(replaceClipId)) {
                for (Clip clip : EditorManager.getEditManager().currentDataSource().getClipsByLevel(replaced.getLevel())) {
                    if (clip.getPosition() == replaced.getPosition()) {
                        selectClip(clip);
                    }
                }
            }
        } else if (requestCode == AddResourceActivity.REQUEST_PICK && resultCode == AddResourceActivity.RESULT_PICKED) {
            // The PIP picker hands its picks to the importer; importListener puts them on a PIP track.
            MediaImporter.getDefault().importResources(false, PipModeUtils.MODE_PIP);
        }
        if (requestCode == AddResourceActivity.REQUEST_PICK) {
            replaceClipId = -1;
        }
    }

    @Override
    protected void onDestroy() {
        if (recordController.isRecording()) {
            recordController.stop(false);
        }
        MediaImporter.getDefault().removeListener(importListener);
        WaveformCache.getInstance().removeListener(timeLineView);
        if (EditorManager.getEditManager().getPlayer() == this) {
            EditorManager.getEditManager().setPlayer(null);
        }
        if (timelineDataProvider != null) {
            timelineDataProvider.release();
        }
        if (presenter != null) {
            presenter.release();
        }
        FrameCacheManager.getInstance().release();
        // An export still running (the project's, a reverse's) ends with the editor: its result
        // would be posted to no screen, and the export manager would stay busy for every later export.
        if (ExportManager.getInstance().isExporting()) {
            ExportManager.getInstance().cancelExport();
            ExportManager.getInstance().release();
        }
        ProFeatureManager.getInstance().unbind();
        // The player lets the closed project's timeline go: the next editor loads its own into it.
        PlaybackController.getInstance().release();
        super.onDestroy();
    }

    // EditBottomMenuView

    @Override
    public void setBottomMenus(List<BottomMenu> items) {
        mainMenus = new ArrayList<>(items);
        menuStack.clear();
        menuAdapter.setModeAndMenus(0, new ArrayList<>(items));
    }

    @Override
    public void setPanelVisible(boolean visible) {
        panelContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isMenuShown() {
        return !menuStack.isEmpty();
    }

    /** Back to the main toolbar. */
    @Override
    public void hideMenu() {
        menuStack.clear();
        menuAdapter.setModeAndMenus(0, new ArrayList<>(mainMenus));
    }

    @Override
    public void updateClip(Clip clip, boolean updateTab) {
        presenter.setCurrentClip(clip);
        if (updateTab && clip != null) {
            // On the main track a picture has its own menu (10011: picture play instead of speed, volume, reverse).
            boolean picture = clip instanceof MediaClip && ((MediaClip) clip).getIsImage();
            int menu = clip.getLevel() == TimeLineView.MAIN_TRACK_LEVEL ? (picture ? 10011 : 10010) : menuForClipType(clip.getType());
            menuStack.clear();
            menuStack.add(menu);
            presenter.updateMenus(menu);
        }
        refresh();
    }

    public int menuForClipType(int type) {
        switch (type) {
            case 4:
                return 2110;
            case 5:
            case 12:
                return 1003;
            case 2:
            case 14:
                return 1004;
            case 3:
            case 13:
                // Effect clips; 13 is a video effect (BraviNixHelper2.addClip), replaced from 1007 too.
                return 1007;
            case 15:
                return 1013;
            default:
                return 1006;
        }
    }

    /**
     * Shows items as the sub-menu of menu id targetIndex (the id the presenter passes).
     */
    @Override
    public void insertMenus(int targetIndex, List<BottomMenu> items) {
        menuAdapter.setModeAndMenus(targetIndex, new ArrayList<>(items));
    }

    @Override
    public void refresh() {
        if (timelineDataProvider != null) {
            timelineDataProvider.notifyChanged();
        }
        // The player's keyframe button and edit box follow the selected clip.
        if (playFragment != null && presenter != null) {
            playFragment.setCurrentClip(presenter.getCurrentClip());
        }
        if (timeLineView != null && presenter != null && presenter.getCurrentClip() != null) {
            timeLineView.selectClipById(presenter.getCurrentClip().getMid());
        }
    }

    @Override
    public void setSpeed(float speed) {
        refresh();
    }

    /** The presenter asks for these permissions before recording (type 1); granted, the recording toggles. */
    @Override
    public void applyFiles(String[] permissions, int type) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, type);
                return;
            }
        }
        if (type == 1) {
            toggleRecording();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            toggleRecording();
        }
    }

    /** Starts the voice-over (a growing audio clip at the playhead) or stops and saves it. */
    public void toggleRecording() {
        recordController.start(new RecordController.RecordCallback() {
            @Override
            public void onProgress(int progress) {
                refresh();
            }

            @Override
            public void onClipUpdated(Clip clip) {
                onNewClip(clip);
            }
        }, project.getProjectId());
    }

    @Override
    public void setLoading(boolean loading) {
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void showMessage(String title, String message) {
        toast(this, TextUtils.isEmpty(message) ? title : message, 13);
    }

    @Override
    public void selectMenu(int targetIndex) {
        menuAdapter.setSelectedType(targetIndex);
    }

    @Override
    public void replaceMenus(int targetIndex, List<BottomMenu> items) {
        menuAdapter.setModeAndMenus(targetIndex, new ArrayList<>(items));
    }

    public void onExportClick() {
        onExportClick(this, this::exportProject);
    }

    /**
     * An export button (the editor's, the theme editor's): the first tap drops the export settings
     * (resolution, frame rate) down under it; with them shown, a tap (or their continue button) exports.
     */
    public static void onExportClick(AppCompatActivity host, Runnable export) {
        if (ExportManager.getInstance().isExporting()) {
            return;
        }
        Fragment settings = host.getSupportFragmentManager().findFragmentByTag(EXPORT_SETTINGS_TAG);
        if (settings == null) {
            ExportConfirmDialog dialog = ExportConfirmDialog.newInstance(1);
            dialog.setListener(new ExportConfirmDialog.ExportConfirmListener() {
                @Override
                public void onContinue(String from, boolean isToDraft) {
                    dialog.dismissAllowingStateLoss();
                    export.run();
                }

                @Override
                public void onQualitySelected(ExportParams params) {
                }
            });
            dialog.show(host.getSupportFragmentManager(), EXPORT_SETTINGS_TAG);
            return;
        }
        ((DialogFragment) settings).dismissAllowingStateLoss();
        export.run();
    }

    /**
     * The cover button: the cover picker shows the player's view while it is open (a frame of it
     * becomes the cover); the view goes back to the player when it closes.
     */
    public void openCoverPicker() {
        SelectCoverDialog dialog = new SelectCoverDialog();
        dialog.setCoverTextureView(playFragment.detachPlayerView());
        dialog.setDismissListener(d -> playFragment.attachPlayerView());
        dialog.show(getSupportFragmentManager(), COVER_TAG);
    }

    /** The presenter prepares the export at the picked settings, the pro features allowing. */
    public void exportProject() {
        if (proFeaturesAllowed(this)) {
            presenter.startExport(this, project, project.getOriginalWidth(), project.getOriginalHeight(), false);
        }
    }

    /**
     * Pro features tried without the right to them (1080p and up, no watermark, more tracks) go to
     * the pro-feature dialog first (false).
     */
    public static boolean proFeaturesAllowed(AppCompatActivity host) {
        if (!ProFeatureManager.getInstance().canUseAllFeatures()) {
            new ProFeatureDialog(host, ProFeatureManager.getInstance().getGroups()).show(host.getSupportFragmentManager(), "ProFeatureDialog");
            return false;
        }
        return true;
    }

    /** The presenter has prepared the export (path, encoder settings): run it. */
    @Override
    public void onExportStart(String exportPath, String projectId) {
        this.exportPath = exportPath;
        ExportManager.getInstance().setExportCallback(exportCallBack);
        setLoading(true);
        if (!ExportManager.getInstance().startExport2()) {
            onExportFailed();
        }
    }

    @Override
    public void onExportFailed() {
        setLoading(false);
        exportButton.setText(R.string.export_confirm_continue);
    }

    /** Progress on the export button; the finished file goes to the gallery and to sharing. */
    public final ExportCallBack exportCallBack = new ExportCallBack() {
        @Override
        public void onStatusChange(int status) {
        }

        @Override
        public void onProgress(long time) {
            exportButton.post(() -> exportButton.setText(getString(R.string.exporting_progress) + " " + time / 10 + "%"));
        }

        @Override
        public void onSuccess(long time) {
            exportButton.post(() -> onExportSuccess());
        }

        @Override
        public void onFail() {
            exportButton.post(() -> {
                ExportManager.getInstance().release();
                onExportFailed();
            });
        }
    };

    public void onExportSuccess() {
        String path = exportPath;
        ExportManager.getInstance().release();
        setLoading(false);
        exportButton.setText(R.string.export_confirm_continue);
        share(this, project, path, fromType);
    }

    /** The exported file of project goes to the gallery, is counted as an export of fromType and shared. */
    public static void share(Activity host, Project project, String path, int fromType) {
        ShareHelper.addToMediaStore(path, "video/mp4");
        ExportStatsReporter reporter = new ExportStatsReporter();
        reporter.notifyMediaScanner(host, path);
        reporter.reportExportSuccess(fromType, ResourceStateManager2.getInstance().isVip());
        ShareActivity.launch(host, null, project.getName(), path);
    }

    @Override
    public void onStorageNotEnough() {
        setLoading(false);
        toast(this, getString(R.string.export_not_enough_rom), 12);
    }

    /** Closes the open bottom panel. */
    @Override
    public void dismiss() {
        Fragment panel = getSupportFragmentManager().findFragmentByTag(BOTTOM_FRAGMENT_TAG);
        if (panel != null) {
            getSupportFragmentManager().beginTransaction().remove(panel).commitNowAllowingStateLoss();
        }
        panelContainer.setVisibility(View.GONE);
        trackTypeFilter = null;
        clipTypeFilter = null;
        textEditMode = false;
        effectEditMode = false;
        Clip current = presenter.getCurrentClip();
        if (current != null && EditorManager.getEditManager().getClipById(current.getMid()) == null) {
            // A cancelled add (text, sticker) took its new clip off again: the selection goes with it.
            selectClip(null);
        }
        refresh();
    }

    // PlayerControl: what the player (PlayFragment) and the editor core ask of the screen.

    /** The playhead, in timeline frames. */
    @Override
    public float getCurrentPosition() {
        return timeLineView.getCurrentFrame();
    }

    @Override
    public boolean isPlaying() {
        return PlaybackController.getInstance().isPlaying();
    }

    @Override
    public void pause() {
        PlaybackController.getInstance().pause();
    }

    /** A player event (100 renderer ready, 104 playing, 107 end ...): the timeline follows in setVolume. */
    @Override
    public void seekTo(int event) {
    }

    /** The player moved to frame (playback progress, or a seek the editor asks for): the timeline follows. */
    @Override
    public void setVolume(float frame) {
        timeLineView.scrollToFrame((int) frame, false);
    }

    /** A clip was picked in the preview: it becomes the selected clip. */
    @Override
    public void setTrackMuted(int clipId, boolean muted) {
        Clip clip = EditorManager.getEditManager().getClipById(clipId);
        if (clip != null && clip != presenter.getCurrentClip()) {
            updateClip(clip, true);
        }
    }

    /** Open bottom panels; the key-frame button shows only while none is open. */
    @Override
    public int getTotalCount() {
        return getSupportFragmentManager().findFragmentByTag(BOTTOM_FRAGMENT_TAG) == null ? 0 : 1;
    }

    /** The id of the selected clip, -1 without one. */
    @Override
    public int getCurrentIndex() {
        return getClipId();
    }

    @Override
    public void onRendererInited() {
        refresh();
    }

    /**
     * Hands the text panel's edits on to the presenter's text setters, for the clip the panel edits;
     * present marks the last change of a drag (an undo step).
     */
    private final class TextPanelCallback implements TextDetailFragment.TextEditCallback {
        private final TextDetailFragment panel;

        TextPanelCallback(TextDetailFragment panel) {
            this.panel = panel;
        }

        /** The font page sends the font's engine name. */
        @Override
        public void setText(String fontName, boolean present) {
            presenter.setTextFont(fontName, panel.getClipId(), present);
        }

        @Override
        public void setShadow(TextShadow shadow, boolean present) {
            presenter.setTextShadow(shadow, panel.getClipId(), present);
        }

        /** The position page sends its preset type, the menu's text id and the clip's centre. */
        @Override
        public void setTransform(int positionType, int menuId, double centerX, double centerY, boolean present) {
            presenter.setTextPosition(positionType, panel.getClipId(), menuId, centerX, centerY, present);
        }

        /** The fill colour. */
        @Override
        public void setAlignment(int color) {
            presenter.setTextFillColor(color, panel.getClipId());
        }

        /** The text alignment of the format page. */
        @Override
        public void setOption(int align) {
            presenter.setTextAlign(align, panel.getClipId());
        }

        /** The character spacing of the format page. */
        @Override
        public void setSize(double charSpace, boolean present) {
            presenter.setCharSpacing(charSpace, panel.getClipId(), present);
        }

        /** The label (background) colour. */
        @Override
        public void setSpacing(int color) {
            presenter.setTextBackgroundColor(color, panel.getClipId());
        }

        @Override
        public void setBorder(TextBorder border, boolean present) {
            presenter.setTextBorder(border, panel.getClipId(), present);
        }

        /** The line spacing of the format page. */
        @Override
        public void setRatio(double lineSpace, boolean present) {
            presenter.setTextLineSpacing(lineSpace, panel.getClipId(), present);
        }

        /** The text size of the style page's slider. */
        @Override
        public void setEnabled(int textSize, boolean present) {
            presenter.setTextSize(textSize, panel.getClipId(), present);
        }

        @Override
        public void setMotion(ChangeMotion motion) {
            presenter.applyMotion(motion);
        }

        @Override
        public void setKeyboardVisible(boolean visible) {
        }
    }
}
