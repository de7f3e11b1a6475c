package com.soldaza.phone.ui.edit.theme;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cydalin.mid.base.Clip;
import com.cydalin.mid.base.NonLinearEditingDataSource;
import com.cydalin.mid.export.ExportCallBack;
import com.cydalin.mid.project.Project;
import com.cydalin.mid.text.TextClip;
import com.cydalin.mid.text.TextTemplateClip;
import com.cydalin.mid.utils.CollectionUtils;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicActivity;
import com.soldaza.phone.ui.edit.fragment.PlayFragment;
import com.soldaza.phone.ui.edit.fragment.PreviewPlayerControl;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;

import java.util.ArrayList;
import java.util.List;

import app.export2.ExportManager;
import app.media3.EditorManager;
import app.media4.MediaImporter;
import app.resource.adapter.ItemDragCallback;
import app.theme.ClipInfo;
import app.theme.ThemeEditContext;
import app.util2.LocalProjectManager;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The theme (MV) slideshow editor: the project's photos and videos played under a theme, with its
 * music and texts. The theme tab (ThemeEditFragment) picks the theme; a pick rebuilds the project
 * from the same media with the new theme (ThemeTemplateLoader) and reloads the player.
 */
public class ThemeActivity extends AppCompatActivity {

    public static final String EXTRA_PROJECT_ID = "project_id";
    public static final String EXTRA_MUSIC_PATH = "music_path";
    public static final String EXTRA_MUSIC_COVER = "music_cover";
    public static final String EXTRA_MUSIC_NAME = "music_name";
    public static final String EXTRA_MUSIC_DURATION = "music_duration";
    public static final String EXTRA_MUSIC_START = "music_start_us";
    public static final String EXTRA_MUSIC_END = "music_end_us";
    public static final String TEXT_INPUT_TAG = "theme_text_input";
    /** Request code of the picker opened by a clip's add button. */
    public static final int REQUEST_ADD_CLIP = 3;
    /** A theme's export source (ExportStatsReporter, EditPresenter.trackExportEvent). */
    public static final int FROM_TYPE = 1204;

    public ThemeTemplateLoader loader = new ThemeTemplateLoader();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public ThemeEditContext editContext;
    public ThemeDownloadObserver currentTheme;
    public ClipInfo music;
    public PlayFragment playFragment;
    public ThemeEditFragment themeFragment;
    public ThemeClipAdapter clipAdapter;
    public RecyclerView clipList;
    public RecyclerView musicList;
    public ThemeMusicAdapter musicAdapter;
    public boolean playerReady;
    public int selectedTextIndex = -1;
    public int themeContainerId;
    /** The clip whose add button opened the picker; the picked media go after it. */
    public int addPosition = -1;
    public ItemTouchHelper clipDragHelper;
    public TextView exportButton;

    public static void launch(Context context, String projectId) {
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, projectId);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the current project's theme editor with the given music in place of the theme's. The
     * music page's duration, start and end are milliseconds (an end of 0 is the song's end); the
     * theme (ThemeTemplateLoader) takes microseconds.
     */
    public static void openWithMusic(Context context, String path, String coverUrl, String name, long durationMs, long startMs, long endMs) {
        Project project = LocalProjectManager.getInstance().getCurrentProject();
        Intent intent = new Intent(context, ThemeActivity.class);
        intent.putExtra(EXTRA_PROJECT_ID, project == null ? null : project.getProjectId());
        intent.putExtra(EXTRA_MUSIC_PATH, path);
        intent.putExtra(EXTRA_MUSIC_COVER, coverUrl);
        intent.putExtra(EXTRA_MUSIC_NAME, name);
        intent.putExtra(EXTRA_MUSIC_DURATION, durationMs * 1000L);
        intent.putExtra(EXTRA_MUSIC_START, startMs * 1000L);
        intent.putExtra(EXTRA_MUSIC_END, (endMs > 0 ? endMs : durationMs) * 1000L);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        exportButton = findViewById(R.id.btn_export);
        exportButton.setOnClickListener(v -> MainActivity.onExportClick(this, this::exportTheme));
        clipList = findViewById(R.id.rv_theme_clip);
        musicList = findViewById(R.id.rv_theme_music);
        themeContainerId = R.id.fl_theme_zone;
        music = readMusic(getIntent());
        String projectId = getIntent().getStringExtra(EXTRA_PROJECT_ID);
        if (TextUtils.isEmpty(projectId)) {
            finish();
            return;
        }
        disposables.add(loader.observeThemeBundles(projectId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onBundlesLoaded, e -> {
                    e.printStackTrace();
                    finish();
                }));
    }

    public static ClipInfo readMusic(Intent intent) {
        String path = intent.getStringExtra(EXTRA_MUSIC_PATH);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        ClipInfo info = new ClipInfo();
        // Not enabled: the theme's own music is replaced by this track (ThemeTemplateLoader).
        info.enabled = false;
        info.path = path;
        info.cover = intent.getStringExtra(EXTRA_MUSIC_COVER);
        info.name = intent.getStringExtra(EXTRA_MUSIC_NAME);
        info.duration = intent.getLongExtra(EXTRA_MUSIC_DURATION, 0L);
        info.startUs = intent.getLongExtra(EXTRA_MUSIC_START, 0L);
        info.endUs = intent.getLongExtra(EXTRA_MUSIC_END, info.duration);
        return info;
    }

    /**
     * [0] is the project with its media, [1] the default theme with the project's music. A project
     * without a built theme gets the default one.
     */
    @SuppressWarnings("rawtypes")
    public void onBundlesLoaded(List bundles) {
        ThemeEditContext projectBundle = (ThemeEditContext) bundles.get(0);
        ThemeEditContext defaultBundle = (ThemeEditContext) bundles.get(1);
        if (projectBundle.project == null) {
            finish();
            return;
        }
        editContext = projectBundle;
        currentTheme = projectBundle.theme != null && !TextUtils.isEmpty(projectBundle.theme.resourcePath)
                ? projectBundle.theme : defaultBundle.theme;
        if (music == null) {
            music = projectBundle.clip != null ? projectBundle.clip : defaultBundle.clip;
        }
        if (projectBundle.project.getDataSource() == null || music != projectBundle.clip) {
            applyTheme(currentTheme);
        }
        openEditor();
    }

    /** Rebuilds the project from its media with theme (and the chosen music). */
    public void applyTheme(ThemeDownloadObserver theme) {
        if (editContext == null || theme == null) {
            return;
        }
        ClipInfo keptMusic = music;
        if (keptMusic != null) {
            theme.music = keptMusic;
        }
        // A loader keeps the theme parts it has read (ThemeTemplateLoader.parseTemplateJson): each
        // build reads this theme's own file with a new one.
        loader = new ThemeTemplateLoader();
        ThemeEditContext built = editContext.project.getDataSource() == null
                ? loader.applyThemeFromMedia(editContext.project, editContext.mediaResources, theme)
                : loader.applyThemeToProject(editContext.project, editContext.mediaResources, theme, keptMusic, null);
        built.mediaResources = editContext.mediaResources;
        built.clip = keptMusic;
        editContext = built;
        currentTheme = theme;
    }

    public void openEditor() {
        if (!loadProject()) {
            finish();
            return;
        }
        if (playFragment == null) {
            playFragment = new PlayFragment();
            // A theme preview: it plays by itself once ready and its text box opens the text input.
            playFragment.enableThemeMode();
            playFragment.setPlayer(new PreviewPlayerControl());
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_player_zone, playFragment).commitNowAllowingStateLoss();
        }
        if (themeFragment == null) {
            themeFragment = ThemeEditFragment.newInstance(currentTheme == null ? null : currentTheme.resourcePath);
            getSupportFragmentManager().beginTransaction().replace(themeContainerId, themeFragment).commitNowAllowingStateLoss();
        }
        clipAdapter = new ThemeClipAdapter(this, editContext.mediaResources == null ? new ArrayList<>() : editContext.mediaResources,
                new ThemeClipAdapter.OnClipActionListener() {
                    @Override
                    public void onClipAdd(int position) {
                        addPosition = position;
                        AddResourceActivity.startForPick(ThemeActivity.this, REQUEST_ADD_CLIP);
                    }

                    @Override
                    public void onClipSelect(int position) {
                    }

                    @Override
                    public void onClipDelete(int position) {
                        if (editContext.mediaResources != null && position >= 0 && position < editContext.mediaResources.size()
                                && editContext.mediaResources.size() > 1) {
                            editContext.mediaResources.remove(position);
                            onThemeSelected(currentTheme);
                        }
                    }

                    @Override
                    public void onClipMoved(int fromPosition, int toPosition) {
                        onThemeSelected(currentTheme);
                    }

                    @Override
                    public void onClipDragStart() {
                    }
                });
        clipList.setAdapter(clipAdapter);
        // A clip held and dragged reorders the photos (the adapter's ItemDragCallback.DragListener).
        if (clipDragHelper != null) {
            clipDragHelper.attachToRecyclerView(null);
        }
        clipDragHelper = new ItemTouchHelper(new ItemDragCallback(clipAdapter));
        clipDragHelper.attachToRecyclerView(clipList);
        showMusics();
    }

    /** Hands the built project to the editor and the player; false when it has no timeline. */
    public boolean loadProject() {
        Project project = editContext.project;
        NonLinearEditingDataSource dataSource = project.getDataSource();
        if (dataSource == null) {
            return false;
        }
        LocalProjectManager.getInstance().setCurrentProject(project);
        EditorManager.getEditManager().initProject(dataSource, project.getOriginalWidth(), project.getOriginalHeight(), 1);
        EditorManager.getEditManager().loadProjectSync();
        return true;
    }

    /**
     * The music row (ThemeMusicAdapter): [0] no music (chosen when the project has none), [1] the
     * theme's music, [2] the music library, which hands the music picked there back through
     * openWithMusic.
     */
    public void showMusics() {
        List<ClipInfo> musics = new ArrayList<>();
        ClipInfo none = new ClipInfo();
        none.index = R.drawable.ic_none;
        musics.add(none);
        ClipInfo own = music != null && !TextUtils.isEmpty(music.path) ? music : new ClipInfo();
        own.index = R.drawable.shape_background_theme_music;
        // Without a song of the user's own, [1] is the song of the theme built last (its file's musicClip).
        if (TextUtils.isEmpty(own.path) && !CollectionUtils.isEmpty(loader.musicClips)) {
            own.enabled = true;
            own.path = loader.musicClips.get(0).getPath();
        }
        // The theme's own song is named as the theme built last names it (ThemeTemplateLoader.copyThemeInfo).
        if (own.enabled) {
            own.name = editContext.project.getThemeMusicName();
            own.cover = editContext.project.getThemeMusicCover();
        }
        musics.add(own);
        ClipInfo library = new ClipInfo();
        library.index = R.drawable.ic_clip_music_add;
        library.name = getString(R.string.bottom_audio_add_music);
        musics.add(library);
        musicAdapter = new ThemeMusicAdapter(this, musics, new ThemeMusicAdapter.OnMusicItemListener() {
            @Override
            public void onNoneSelected() {
                // A music without a track: the theme is rebuilt (and saved) without music.
                onMusicSelected(new ClipInfo());
            }

            @Override
            public void onMusicSelected(ClipInfo info) {
                music = info;
                applyTheme(currentTheme);
                loadProject();
            }

            @Override
            public void onEditRequested() {
                MusicActivity.launchForTheme(ThemeActivity.this);
            }
        });
        musicAdapter.setSelectedPosition(music == null || TextUtils.isEmpty(music.path) ? 0 : 1);
        musicList.setAdapter(musicAdapter);
    }

    /** Media picked for a clip's add button go after that clip, and the project is rebuilt with them. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == MusicActivity.REQUEST_THEME_MUSIC && resultCode == RESULT_OK) {
            finish();
        }
        if (requestCode != REQUEST_ADD_CLIP || resultCode != AddResourceActivity.RESULT_PICKED || editContext == null
                || editContext.mediaResources == null) {
            return;
        }
        List<MediaResourceInfo> picked = MediaImporter.getDefault().getResources();
        if (picked == null || picked.isEmpty()) {
            return;
        }
        int at = Math.max(0, Math.min(addPosition + 1, editContext.mediaResources.size()));
        editContext.mediaResources.addAll(at, new ArrayList<>(picked));
        onThemeSelected(currentTheme);
    }

    /** A theme picked in the theme tab: the project is rebuilt with it and the player reloaded. */
    public void onThemeSelected(ThemeDownloadObserver theme) {
        if (theme == null || editContext == null) {
            return;
        }
        applyTheme(theme);
        if (themeFragment != null) {
            themeFragment.getSelectedTheme().setValue(theme.resourcePath);
        }
        openEditor();
    }

    /** The editor's export (EditPresenter's, ExportManager) of the slideshow, then sharing as a theme's export. */
    public void exportTheme() {
        if (editContext == null) {
            return;
        }
        Project project = editContext.project;
        String path = MainActivity.proFeaturesAllowed(this)
                ? loader.prepareExport(this, project, project.getOriginalWidth(), project.getOriginalHeight(), false) : "";
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ExportManager.getInstance().setExportCallback(new ExportCallBack() {
            @Override
            public void onStatusChange(int status) {
            }

            @Override
            public void onProgress(long time) {
            }

            @Override
            public void onSuccess(long time) {
                exportButton.post(() -> {
                    ExportManager.getInstance().release();
                    MainActivity.share(ThemeActivity.this, project, path, FROM_TYPE);
                });
            }

            @Override
            public void onFail() {
                exportButton.post(() -> ExportManager.getInstance().release());
            }
        });
        ExportManager.getInstance().startExport2();
    }

    public void onPlayerReady() {
        playerReady = true;
    }

    public void selectTextIndex(int index) {
        selectedTextIndex = index;
        TextInputFragment input = (TextInputFragment) getSupportFragmentManager().findFragmentByTag(TEXT_INPUT_TAG);
        if (input != null && input.isAdded()) {
            input.showClipText(index);
        }
    }

    /** Opens the text input over the editor for clip's text (the selected text index when fromPlayer). */
    public void showTextEdit(Clip clip, boolean fromPlayer) {
        if (clip == null) {
            return;
        }
        TextInputFragment input = TextInputFragment.newInstance(clip.getMid(), null);
        input.setListener(new TextInputFragment.TextInputListener() {
            @Override
            public void onTextChanged2(String newText) {
                applyText(clip, newText);
            }

            @Override
            public void onDismiss() {
            }
        });
        getSupportFragmentManager().beginTransaction()
                .replace(themeContainerId, input, TEXT_INPUT_TAG)
                .addToBackStack(TEXT_INPUT_TAG)
                .commitAllowingStateLoss();
        if (fromPlayer && selectedTextIndex >= 0) {
            getSupportFragmentManager().executePendingTransactions();
            input.showClipText(selectedTextIndex);
        }
    }

    /** Writes text typed in the text input into the clip's selected text and saves the project. */
    public void applyText(Clip clip, String text) {
        if (clip instanceof TextTemplateClip) {
            TextTemplateClip templateClip = (TextTemplateClip) clip;
            templateClip.setText(Math.max(templateClip.getTextIndex(), 0), text);
        } else if (clip instanceof TextClip) {
            ((TextClip) clip).setText(text);
        } else {
            return;
        }
        EditorManager.getEditManager().refreshPlayer(false);
        LocalProjectManager.getInstance().saveCurrentProject();
    }

    @Override
    protected void onDestroy() {
        disposables.clear();
        // An export still running ends with the screen (as the editor's): its result is posted to
        // a view that is gone, and the export manager would stay busy for every later export.
        if (ExportManager.getInstance().isExporting()) {
            ExportManager.getInstance().cancelExport();
            ExportManager.getInstance().release();
        }
        super.onDestroy();
    }
}
