package com.soldaza.phone.ui.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.market3.MarketItemDownloader;
import app.media4.ImportView;
import app.media4.MediaImporter;
import app.media4.MediaLoader;
import app.media4.ResourceLoader;
import app.media4.ResourceViewModel;
import app.media4.TemplateImportPresenter;
import app.resource3.ResourceManager;
import app.template2.PresetResourceFactory;
import app.mode.PipModeUtils;
import app.resource.adapter.ResourceAdapter;
import app.util2.LocalProjectManager;
import app.util6.ToastUtils;

import canvas.style.CanvasHelper;

import com.cydalin.mid.base.Size;
import com.cydalin.mid.project.Project;
import com.soldaza.R;
import com.soldaza.phone.business.market.bean.MarketCommonBean;
import com.soldaza.phone.business.market.bean.MarketSelectedBean;
import com.soldaza.phone.ui.edit.MainActivity;
import com.soldaza.phone.ui.edit.theme.ThemeTemplateLoader;
import com.soldaza.phone.ui.resource.bean.AlbumFolder;
import com.soldaza.phone.ui.resource.bean.MediaResourceInfo;
import com.soldaza.phone.ui.resource.bean.TemplateClipInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The media picker: the device's videos and photos (media store), newest first, and the pages of
 * the market's sample clips and of stock photos (Pixabay search); a sample or stock item picked is
 * downloaded first. In a new-project
 * mode the picked media become a new project that opens in the editor; in the other modes the
 * pick goes back to the caller (select_resource_path, select_resource_info, result code = the
 * caller's add_resource_from, 2 when none was given). In template mode the picked media fill the
 * slots of the template handed in, and the filled template opens as a new project.
 */
public class AddResourceActivity extends AppCompatActivity implements ImportView {
    public static final String EXTRA_MODE = "add_resource_mode";
    public static final String EXTRA_FROM = "add_resource_from";
    public static final String EXTRA_TRACK_VALUE = "extra_key_edit_add_resource_track_value";
    public static final String EXTRA_NEW_PROJECT = "add_resource_new_project";
    public static final String EXTRA_PROJECT_SOURCE = "add_resource_project_source";
    public static final String EXTRA_MEDIA_FILTER = "add_resource_media_filter";
    public static final String EXTRA_MARKET_BEAN = "add_resource_market_bean";
    public static final String EXTRA_SELECTED_BEAN = "add_resource_selected_bean";
    public static final String EXTRA_UNLOCKED_BY_AD = "add_resource_unlocked_by_ad";
    public static final String EXTRA_REWARD_DONE = "add_resource_reward_done";
    public static final String EXTRA_TEMPLATE_ID = "add_resource_template_id";
    public static final String EXTRA_TEMPLATE_ONLY_KEY = "add_resource_template_only_key";
    public static final String EXTRA_TEMPLATE_NAME = "add_resource_template_name";
    public static final String EXTRA_TEMPLATE_CATEGORY = "add_resource_template_category";
    public static final String EXTRA_TEMPLATE_MODE = "add_resource_template_mode";
    public static final String EXTRA_TEMPLATE = "add_resource_template";
    public static final String EXTRA_FROM_TYPE = "add_resource_from_type";
    public static final String RESULT_PATH = "select_resource_path";
    public static final String RESULT_INFO = "select_resource_info";

    /** Which media the grid shows. */
    public static final int FILTER_ALL = 0;
    public static final int FILTER_VIDEO = 1;
    public static final int FILTER_PHOTO = 2;

    /** The result code callers wait for when they gave no add_resource_from. */
    public static final int RESULT_PICKED = 2;
    /** Request code of the theme editor's crop dialog (it waits for request and result 2). */
    public static final int REQUEST_PICK = 2;
    /** Project source 13: media imported into a new project. */
    public static final int FROM_IMPORT = 13;

    public final ArrayList<MediaResourceInfo> mediaList = new ArrayList<>();
    public final ArrayList<MediaResourceInfo> sampleList = new ArrayList<>();
    public final ArrayList<MediaResourceInfo> stockList = new ArrayList<>();
    public final ArrayList<MediaResourceInfo> selected = new ArrayList<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public int mode;
    public int filter;
    public boolean newProject;
    public RecyclerView gridView;
    public ResourceAdapter adapter;
    public ResourceAdapter sampleAdapter;
    public ResourceAdapter stockAdapter;
    public LinearLayout pages;
    public EditText searchView;
    public final ResourceLoader resourceLoader = new ResourceLoader();
    public TextView importButton;
    /** Template mode: the template handed in, its installed folder and the slots its clips give. */
    public MarketCommonBean template;
    public String templatePath;
    public List<TemplateClipInfo> templateClips;
    public TemplateImportPresenter templatePresenter;
    /** The samples page's latest fetch: a fetch started before it adds nothing. */
    private int samplesFetch;

    public static Intent intent(Context context, int mode, boolean newProject, int filter) {
        Intent intent = new Intent(context, AddResourceActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        intent.putExtra(EXTRA_NEW_PROJECT, newProject);
        intent.putExtra(EXTRA_MEDIA_FILTER, filter);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    private static void startForPick(Activity activity, int mode, int filter, int requestCode) {
        activity.startActivityForResult(intent(activity, mode, false, filter), requestCode);
    }

    private static void startForPick(Fragment fragment, int mode, int filter, int requestCode) {
        fragment.startActivityForResult(intent(fragment.requireContext(), mode, false, filter), requestCode);
    }

    /** A new project from any media. */
    public static void start(Context context) {
        context.startActivity(intent(context, PipModeUtils.MODE_NORMAL, true, FILTER_ALL));
    }

    /** A new project started from a market item (the item is applied in the editor). */
    public static void start(Context context, MarketCommonBean bean) {
        Intent intent = intent(context, PipModeUtils.MODE_NORMAL, true, FILTER_ALL);
        intent.putExtra(EXTRA_MARKET_BEAN, bean);
        context.startActivity(intent);
    }

    /** A new project for a market item that a reward ad or a purchase may have unlocked. */
    public static void start(Activity activity, MarketSelectedBean bean, boolean unlockedByAd, boolean rewardDone) {
        Intent intent = intent(activity, PipModeUtils.MODE_NORMAL, true, FILTER_ALL);
        intent.putExtra(EXTRA_SELECTED_BEAN, bean);
        intent.putExtra(EXTRA_UNLOCKED_BY_AD, unlockedByAd);
        intent.putExtra(EXTRA_REWARD_DONE, rewardDone);
        activity.startActivity(intent);
    }

    public static void startWithSource(Activity activity, int source) {
        Intent intent = intent(activity, PipModeUtils.MODE_NORMAL, true, FILTER_ALL);
        intent.putExtra(EXTRA_PROJECT_SOURCE, String.valueOf(source));
        activity.startActivity(intent);
    }

    public static void startNewProject(Activity activity, String projectSource, boolean unlockedByAd, boolean rewardDone) {
        Intent intent = intent(activity, PipModeUtils.MODE_NORMAL, true, FILTER_ALL);
        intent.putExtra(EXTRA_PROJECT_SOURCE, projectSource);
        intent.putExtra(EXTRA_UNLOCKED_BY_AD, unlockedByAd);
        intent.putExtra(EXTRA_REWARD_DONE, rewardDone);
        activity.startActivity(intent);
    }

    /** The media of the music library's "extract audio" (set on MediaImporter) go into a new project. */
    public static void launch(Activity activity) {
        start(activity);
    }

    /** Fills a template's slots with picked media. */
    public static void launch(Activity activity, String templateId, String onlyKey, String name, String categoryName,
                              int templateMode, MarketCommonBean template, int fromType, int position,
                              boolean unlockedByAd, boolean rewardDone) {
        Intent intent = intent(activity, PipModeUtils.MODE_TEMPLATE, true, FILTER_ALL);
        intent.putExtra(EXTRA_TEMPLATE_ID, templateId);
        intent.putExtra(EXTRA_TEMPLATE_ONLY_KEY, onlyKey);
        intent.putExtra(EXTRA_TEMPLATE_NAME, name);
        intent.putExtra(EXTRA_TEMPLATE_CATEGORY, categoryName);
        intent.putExtra(EXTRA_TEMPLATE_MODE, templateMode);
        intent.putExtra(EXTRA_TEMPLATE, template);
        intent.putExtra(EXTRA_FROM_TYPE, fromType);
        intent.putExtra(EXTRA_UNLOCKED_BY_AD, unlockedByAd);
        intent.putExtra(EXTRA_REWARD_DONE, rewardDone);
        activity.startActivity(intent);
    }

    public static void startTemplatePicker(Activity activity) {
        activity.startActivity(intent(activity, PipModeUtils.MODE_TEMPLATE, true, FILTER_ALL));
    }

    public static void startQuickPicker(Activity activity) {
        start(activity);
    }

    public static void startVideoPicker(Activity activity) {
        activity.startActivity(intent(activity, PipModeUtils.MODE_NORMAL, true, FILTER_VIDEO));
    }

    public static void startPhotoPicker(Activity activity) {
        activity.startActivity(intent(activity, PipModeUtils.MODE_NORMAL, true, FILTER_PHOTO));
    }

    public static void startMixedPicker(Activity activity) {
        start(activity);
    }

    public static void startClipPicker(Activity activity) {
        start(activity);
    }

    /**
     * A new project with the project source given: the lite home's new project after a launch from
     * the "new project" shortcut (source 11), as the full home's startWithSource.
     */
    public static void startForResult(Activity activity, int source) {
        startWithSource(activity, source);
    }

    /** Picks media for the caller: result code RESULT_PICKED, the picked media on MediaImporter. */
    public static void startForPick(Activity activity, int requestCode) {
        startForPick(activity, PipModeUtils.MODE_NORMAL, FILTER_ALL, requestCode);
    }

    public static void startForPip(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_PIP, FILTER_ALL, REQUEST_PICK);
    }

    public static void startForReplace(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_REPLACE, FILTER_ALL, REQUEST_PICK);
    }

    public static void startForAudio(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_AUDIO, FILTER_VIDEO, REQUEST_PICK);
    }

    public static void startForCutout(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_CUTOUT, FILTER_ALL, REQUEST_PICK);
    }

    public static void startForTemplate(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_TEMPLATE, FILTER_ALL, REQUEST_PICK);
    }

    public static void startForFreeze(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_FREEZE, FILTER_PHOTO, REQUEST_PICK);
    }

    public static void startFromActivity(Activity activity) {
        startForPick(activity, PipModeUtils.MODE_REPLACE, FILTER_PHOTO, REQUEST_PICK);
    }

    public static void startFromFragment(Fragment fragment) {
        startForPick(fragment, PipModeUtils.MODE_REPLACE, FILTER_PHOTO, REQUEST_PICK);
    }

    public static void startForVideo(Fragment fragment) {
        startForPick(fragment, PipModeUtils.MODE_REPLACE, FILTER_VIDEO, REQUEST_PICK);
    }

    public static void startForImage(Fragment fragment) {
        startForPick(fragment, PipModeUtils.MODE_REPLACE, FILTER_PHOTO, REQUEST_PICK);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mode = intent.getIntExtra(EXTRA_MODE, PipModeUtils.MODE_NORMAL);
        filter = intent.getIntExtra(EXTRA_MEDIA_FILTER, FILTER_ALL);
        newProject = intent.getBooleanExtra(EXTRA_NEW_PROJECT, false);
        if (intent.hasExtra(EXTRA_FROM)) {
            // Callers with their own source (sky replace, music extract, progress thumbnail) get one item back.
            mode = PipModeUtils.MODE_REPLACE;
            newProject = false;
        }

        setContentView(R.layout.activity_add_resource);
        pages = findViewById(R.id.ll_add_resource_pages);
        searchView = findViewById(R.id.et_add_resource_search);
        searchView.setOnEditorActionListener((v, action, event) -> searchStock(v.getText().toString()));
        gridView = findViewById(R.id.rv_add_resource_grid);
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new ResourceAdapter(this, mediaList, mode);
        adapter.setOnDownloadFinishedListener(this::onItemClick);
        sampleAdapter = new ResourceAdapter(this, sampleList, mode);
        sampleAdapter.setOnDownloadFinishedListener(position -> onItemClick(sampleList, position));
        stockAdapter = new ResourceAdapter(this, stockList, mode);
        stockAdapter.setOnDownloadFinishedListener(position -> onItemClick(stockList, position));
        findViewById(R.id.tv_add_resource_album).setOnClickListener(v -> showPage(adapter));
        findViewById(R.id.tv_add_resource_samples).setOnClickListener(v -> showSamples());
        findViewById(R.id.tv_add_resource_stock).setOnClickListener(v -> showStock());
        if (filter == FILTER_PHOTO) findViewById(R.id.tv_add_resource_samples).setVisibility(View.GONE);
        if (filter == FILTER_VIDEO) findViewById(R.id.tv_add_resource_stock).setVisibility(View.GONE);
        showPage(adapter);
        ResourceViewModel stock = new ViewModelProvider(this).get(ResourceViewModel.class);
        stock.getPixabayList().observe(this, list -> {
            stockList.clear();
            stockList.addAll(list);
            stockAdapter.notifyDataSetChanged();
        });
        resourceLoader.attachView((infos, total) -> stock.getPixabayList().postValue(infos));
        importButton = findViewById(R.id.tv_add_resource_import);
        importButton.setOnClickListener(v -> onImportClick());
        updateImportButton();
        loadMedia();
        if (mode == PipModeUtils.MODE_TEMPLATE) {
            openTemplate();
        }
    }

    /**
     * Reads the slots of the template handed in from its installed package; a package not yet
     * installed is downloaded (and installed) first.
     */
    public void openTemplate() {
        template = getIntent().getParcelableExtra(EXTRA_TEMPLATE);
        if (template == null) {
            return;
        }
        templatePresenter = new TemplateImportPresenter();
        templatePresenter.attachView(this);
        templatePath = installedTemplatePath();
        if (templatePath != null) {
            templatePresenter.loadTemplateClips(templatePath, template.getId());
            return;
        }
        MarketItemDownloader downloader = new MarketItemDownloader(template);
        downloader.getDirectory().observe(this, progress -> {
            if (progress != null && progress >= 1f && (templatePath = installedTemplatePath()) != null) {
                templatePresenter.loadTemplateClips(templatePath, template.getId());
            }
        });
        downloader.getId();
    }

    /** The folder of the installed template package's project, or null when it is not installed. */
    public String installedTemplatePath() {
        Object installed = ResourceManager.getInstance().getColorModule().findResourceById(template.getOnlyKey());
        if (installed instanceof PresetResourceFactory && !((PresetResourceFactory) installed).getChildren().isEmpty()) {
            return ((PresetResourceFactory) installed).getChildren().get(0).getTargetPath();
        }
        return null;
    }

    @Override
    public void showTemplateClips(List<TemplateClipInfo> mediaList) {
        templateClips = mediaList;
    }

    @Override
    public void showLoadingView(boolean visible) {
    }

    @Override
    public void onTemplateImported(String projectId, int templateType) {
        LocalProjectManager.getInstance().openProjectEditor(this, LocalProjectManager.getInstance().getProjectById(projectId));
        finish();
    }

    /** The picked media fill the template's slots in order, and the filled template becomes a new project. */
    public void importTemplate() {
        ArrayList<TemplateClipInfo> filled = new ArrayList<>();
        for (int i = 0; i < templateClips.size() && i < selected.size(); i++) {
            templateClips.get(i).setMediaResourceInfo(selected.get(i));
            filled.add(templateClips.get(i));
        }
        disposables.add(templatePresenter.importTemplate(templatePath, template.getId(), template.getName(),
                        template.getCustomGXExtraBean() == null ? null : String.valueOf(template.getCustomGXExtraBean().getTemplateType()), filled, getIntent().getIntExtra(EXTRA_FROM_TYPE, 0))
                .subscribe(projectId -> onTemplateImported(projectId, template.getTemplateMode()), error -> {
                    error.printStackTrace();
                    ToastUtils.showToast(this, R.string.network_error_try_again);
                }));
    }

    /** Shows a page's items in the grid; the search box goes with the stock page. */
    public void showPage(ResourceAdapter page) {
        gridView.setAdapter(page);
        searchView.setVisibility(page == stockAdapter ? View.VISIBLE : View.GONE);
    }

    /** The samples page: the clips of the market's sample categories (ResourceLoader), read when first shown. */
    public void showSamples() {
        showPage(sampleAdapter);
        if (sampleList.isEmpty()) {
            int fetch = ++samplesFetch;
            disposables.add(ResourceLoader.fetchCategories().subscribe(category -> {
                if (fetch != samplesFetch) return;
                sampleList.addAll(category.second);
                sampleAdapter.notifyDataSetChanged();
            }, error -> { }));
        }
    }

    /** The stock page: Pixabay's photos for the search typed (all of them before a search). */
    public void showStock() {
        showPage(stockAdapter);
        if (stockList.isEmpty()) searchStock("");
    }

    public boolean searchStock(String text) {
        resourceLoader.searchPixabay(text, 1, 50);
        return true;
    }

    /**
     * Reads the media store in the background: videos, photos or both, newest first.
     */
    public void loadMedia() {
        disposables.add(Observable.fromCallable(this::queryMedia)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    mediaList.clear();
                    mediaList.addAll(list);
                    adapter.notifyDataSetChanged();
                }, error -> adapter.notifyDataSetChanged()));
    }

    public ArrayList<MediaResourceInfo> queryMedia() {
        ArrayList<MediaResourceInfo> result = new ArrayList<>();
        if (filter != FILTER_PHOTO) {
            addAll(result, MediaLoader.getAllVideoAlbums());
        }
        if (filter != FILTER_VIDEO) {
            addAll(result, MediaLoader.getAllImageAlbums());
        }
        Collections.sort(result, (a, b) -> Long.compare(b.lastModifiedTime, a.lastModifiedTime));
        return result;
    }

    private static void addAll(ArrayList<MediaResourceInfo> result, ArrayList<AlbumFolder> albums) {
        // The first album of each list is "all": it holds every file of the other albums.
        if (albums != null && !albums.isEmpty() && albums.get(0).getAlbumFiles() != null) {
            result.addAll(albums.get(0).getAlbumFiles());
        }
    }

    /**
     * Toggles the item in the selection; single-item modes return it at once.
     */
    public void onItemClick(int position) {
        onItemClick(mediaList, position);
    }

    public void onItemClick(List<MediaResourceInfo> list, int position) {
        if (position < 0 || position >= list.size()) {
            return;
        }
        MediaResourceInfo info = list.get(position);
        if (PipModeUtils.isSingleSelectMode(mode) || (!newProject && mode == PipModeUtils.MODE_REPLACE)) {
            returnResult(info);
            return;
        }
        if (selected.remove(info)) {
            info.index = 0;
        } else {
            selected.add(info);
        }
        for (int i = 0; i < selected.size(); i++) {
            selected.get(i).index = i + 1;
        }
        gridView.getAdapter().notifyDataSetChanged();
        updateImportButton();
    }

    private void updateImportButton() {
        importButton.setText(getString(android.R.string.ok) + (selected.isEmpty() ? "" : " (" + selected.size() + ")"));
        importButton.setEnabled(!selected.isEmpty());
    }

    public void onImportClick() {
        if (selected.isEmpty()) {
            return;
        }
        if (template != null && templateClips == null) {
            // the template's slots are still loading
            return;
        }
        if (templateClips != null) {
            importTemplate();
        } else if (newProject) {
            createProject();
        } else {
            MediaImporter.getDefault().setResources(new ArrayList<>(selected));
            returnResult(selected.get(0));
        }
    }

    /**
     * Makes a project sized after the first picked item, hands the picked media to the importer and
     * opens the project in the editor (source 13, import). A market theme's use (MarketListFragment,
     * type 23, the only caller with a market item) makes it a theme project of the picked media
     * under that theme (ThemeTemplateLoader.saveThemeAsProject), opened in the theme editor.
     */
    public Project createProject() {
        MediaResourceInfo first = selected.get(0);
        Size size = CanvasHelper.getMediaSize(first.path);
        String name = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis()));
        Project project = LocalProjectManager.getInstance().createProject(name, size.mWidth, size.mHeight, FROM_IMPORT);
        // a song queued by the music library (type 8) stays with the picked media
        MediaImporter.getDefault().getResources().removeIf(queued -> queued.type != 8);
        MediaImporter.getDefault().getResources().addAll(0, selected);
        if (getIntent().hasExtra(EXTRA_MARKET_BEAN)) {
            ThemeTemplateLoader loader = new ThemeTemplateLoader();
            List<MediaResourceInfo> media = new ArrayList<>(selected);
            disposables.add(loader.observeMarketTheme(getIntent().getParcelableExtra(EXTRA_MARKET_BEAN))
                    .map(theme -> loader.saveThemeAsProject(project, project.getProjectId(), theme, media))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(built -> {
                        LocalProjectManager.getInstance().openProjectEditor(this, project);
                        finish();
                    }, error -> {
                        // a theme not downloaded: told as the market tells it, and the new project goes
                        error.printStackTrace();
                        LocalProjectManager.getInstance().removeProject(project);
                        ToastUtils.showToast(this, R.string.network_error_try_again);
                    }));
            return project;
        }
        MainActivity.startWithFrom(this, project.getProjectId(), FROM_IMPORT);
        finish();
        return project;
    }

    public void returnResult(MediaResourceInfo info) {
        Intent data = new Intent();
        data.putExtra(RESULT_PATH, info.path);
        data.putExtra(RESULT_INFO, info);
        String trackValue = getIntent().getStringExtra(EXTRA_TRACK_VALUE);
        if (!TextUtils.isEmpty(trackValue)) {
            data.putExtra(EXTRA_TRACK_VALUE, trackValue);
        }
        if (getIntent().getIntExtra(EXTRA_FROM, RESULT_PICKED) == 4) {
            // The music extraction reads its media from the importer.
            ArrayList<MediaResourceInfo> one = new ArrayList<>();
            one.add(info);
            MediaImporter.getDefault().setResources(one);
        }
        setResult(getIntent().getIntExtra(EXTRA_FROM, RESULT_PICKED), data);
        finish();
    }

    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
