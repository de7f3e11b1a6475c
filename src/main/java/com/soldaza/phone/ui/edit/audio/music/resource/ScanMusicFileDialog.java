/*
 * A full-screen dialog for browsing external storage, choosing files or folders and scanning them
 * for audio. A horizontal breadcrumb list (menuFolders) records the path from the storage root,
 * and the vertical list (listFiles) shows the subfolders and audio files of the last folder
 * opened. Scanning runs on an io thread: it walks the checked entries recursively, reads metadata
 * and builds MusicResource items. After the user dismisses a tip showing the count, items whose
 * paths appear in the selectedPaths field are dropped and the rest go to the SelectionListener.
 * The caller sets selectedPaths through updateSelectedPaths.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.rallerex.ScanFileListAdapter;
import app.rallerex.ScanMenuFileAdapter;
import app.ui.base2.BaseDialogFragment;
import app.player.LoadingDialog;
import app.log.LogDispatcher;
import app.media4.MediaLoader;
import app.ui.base2.BaseObserver;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import ui.dialog.CommonTipDialog;
import app.util3.HashUtils;
import app.sticker3.ResourceUtils;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.cydalin.mid.utils.CollectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ScanMusicFileDialog extends BaseDialogFragment {
    public static final String logTag = ScanMusicFileDialog.class.getSimpleName();

    public AppCompatImageButton closeButton;
    public RecyclerView fileMenuView;
    public RecyclerView fileListView;
    public TextView scanButton;
    public LinearLayout selectAllLayout;
    public ImageView checkIcon;

    /**
     * Filled on the first isAudioFile call; entries are lowercase and include the leading dot.
     */
    public HashSet<String> audioExtensions;

    /**
     * menuFolders is the breadcrumb path from the storage root to the open folder; listFiles holds
     * that folder's visible entries.
     */
    public ArrayList<File> menuFolders;
    public ArrayList<File> listFiles;

    public ScanMenuFileAdapter fileMenuAdapter;
    public ScanFileListAdapter fileListAdapter;

    /**
     * Set in onCreateView and used later to build the loading and tip dialogs.
     */
    public Context hostContext;

    /**
     * Paths the caller already holds, used only to filter scan results before delivery. This is
     * separate from the checked entries that onScanClick reads from the list adapter.
     */
    public HashSet<String> selectedPaths;

    public interface SelectionListener {
        void onSelected(ArrayList<MusicResource> selected);
    }

    public SelectionListener selectionListener;

    public int getLayoutId() {
        return R.layout.activity_scan_music_file;
    }

    @SuppressLint("NotifyDataSetChanged")
    public final void loadFolderContents(File folder) {
        // Replaces the visible entries with the folder's subdirectories and audio files. If
        // listFiles returns null (an unreadable folder) or the folder is empty, the list is left
        // empty, and the adapter is notified in every case so the cleared list is redrawn.
        File[] files = folder.listFiles();
        listFiles.clear();
        ArrayList<File> allFiles = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                if (file.isDirectory() || isAudioFile(file.getPath())) {
                    allFiles.add(file);
                }
            }

            if (allFiles.size() > 0) {
                listFiles.addAll(allFiles);
            }
        }

        fileListAdapter.notifyDataSetChanged();
    }

    public final boolean addMenuFolder(File folder) {
        // Accepts anything that is not null and not a regular file, so directories pass and
        // tapping an audio file does not open it; returns whether the breadcrumb grew.
        if (folder != null && !folder.isFile()) {
            menuFolders.add(folder);
            fileMenuAdapter.notifyItemInserted(menuFolders.size() - 1);
            return true;
        }
        return false;
    }

    @SensorsDataInstrumented
    private void onScanClick(View view) {
        // The adapter's checked entries decide what is scanned, not the selectedPaths field.
        HashSet<String> selectedPaths = fileListAdapter.getSelectedPaths();
        startScan(selectedPaths);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onCloseClick(View view) {
        dismissAllowingStateLoss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @SensorsDataInstrumented
    private void onSelectAllClick(View view) {
        // Toggles from the icon's current state; the scan button is enabled only while everything
        // is selected, matching onSelectionChanged.
        boolean isAllSelect = !checkIcon.isSelected();
        fileListAdapter.selectAll(isAllSelect);
        checkIcon.setSelected(isAllSelect);
        scanButton.setEnabled(isAllSelect);
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void navigateToMenuLevel(int position) {
        // Trims the breadcrumb back to the tapped entry and reloads it; for example, with root,
        // Music, Album, tapping position 1 leaves root, Music and shows Music.
        File targetFolder = menuFolders.get(position);
        //remove all sub-level folder
        List<File> folders = new ArrayList<>(menuFolders).subList(0, position + 1);
        menuFolders.clear();
        menuFolders.addAll(folders);
        fileMenuAdapter.notifyDataSetChanged();
        loadFolderContents(targetFolder);
    }

    public boolean isAudioFile(String filename) {
        // Without a dot there is no extension, so the file is not audio.
        int lastIndexDot = filename.lastIndexOf(".");
        if (lastIndexDot == -1)
            return false;
        // Only the text from the last dot is compared, in lowercase, so song.MP3 matches .mp3. A
        // path whose last dot sits in a folder name, such as /a.b/file, yields .b/file and fails.
        String fileExtension = filename.substring(lastIndexDot).toLowerCase();
        if (audioExtensions == null) {
            audioExtensions = new HashSet<>();
            audioExtensions.add(".mp3");
            audioExtensions.add(".m4a");
            audioExtensions.add(".wma");
            audioExtensions.add(".aac");
            audioExtensions.add(".flac");
            audioExtensions.add(".mka");
            audioExtensions.add(".mp2");
            audioExtensions.add(".ogg");
            audioExtensions.add(".ac3");
            audioExtensions.add(".aif");
            audioExtensions.add(".aiff");
            audioExtensions.add(".amr");
            audioExtensions.add(".ape");
            audioExtensions.add(".au");
            audioExtensions.add(".wav");
        }
        return audioExtensions.contains(fileExtension);
    }

    public void startScan(HashSet<String> selectedPaths) {
        // The loading dialog is shown before the scan is subscribed and is closed in either onNext
        // or onError.
        LoadingDialog loadingDialog = new LoadingDialog(hostContext);
        loadingDialog.showLoadingWithText("Scanning", null);
        loadingDialog.show();

        // scanFiles runs on the io scheduler, and its single emitted list is observed on the main
        // thread, where the dialogs are shown.
        Observable.<ArrayList<MusicResource>>create(emitter -> scanFiles(selectedPaths, emitter))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ArrayList<MusicResource>>() {
                    @Override
                    public void onNext(ArrayList<MusicResource> result) {
                        loadingDialog.dismiss();
                        int count = result.size();
                        LogDispatcher.debug(logTag, "result size" + count);
                        CommonTipDialog tipDialog = new CommonTipDialog(hostContext);
                        tipDialog.setMessage(ResourceUtils.getString(R.string.songs_have_been_scanned, count));
                        // Filtering and delivery wait for the tip dialog to be dismissed, so the
                        // caller gets the list only after the count has been shown.
                        tipDialog.setOnDismissListener(dialog -> {
                            // drop files that are already in the caller's list
                            if (ScanMusicFileDialog.this.selectedPaths != null){
                                ArrayList<MusicResource> removedItems = new ArrayList<>();
                                for (MusicResource musicResource: result) {
                                    if(ScanMusicFileDialog.this.selectedPaths.contains(musicResource.path)){
                                        removedItems.add(musicResource);
                                    }
                                }
                                result.removeAll(removedItems);
                            }

                            // Without a listener, the results are dropped and this dialog stays
                            // open.
                            if (selectionListener != null){
                                selectionListener.onSelected(result);
                                ScanMusicFileDialog.this.dismiss();
                            }
                        });
                        tipDialog.show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed scan only closes the loading dialog and logs; nothing is
                        // delivered and no message is shown.
                        loadingDialog.dismiss();
                        LogDispatcher.debug(logTag, "result error");
                    }
                });
    }

    private void scanFiles(HashSet<String> selectedPaths, ObservableEmitter<ArrayList<MusicResource>> emitter) throws Exception {
        ArrayList<File> totalFiles = new ArrayList<>();
        // Each selected path that exists is walked recursively; paths that do not exist are
        // skipped.
        for (String targetPath: selectedPaths) {
            ArrayList<File> resultFiles = new ArrayList<>();
            File target = new File(targetPath);
            if (target.exists())
                collectAudioFiles(target, resultFiles);
            if (resultFiles.size() > 0) {
                totalFiles.addAll(resultFiles);
            }
        }

        ArrayList<MusicResource> results = new ArrayList<>();
        for (File file : totalFiles) {
            // Files for which no metadata map comes back are skipped. The map is then read with
            // the retriever's mime-type and duration keys.
            HashMap<Integer, String> meta = MediaLoader.extractMetadata(file.getPath(), 12, 9);
            if (meta == null)
                continue;
            String mimeType = meta.get(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            String durationStr = meta.get(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Duration stays 0 when the key is missing or, through the catch below, not a number.
            long duration = 0;
            if (durationStr != null) {
                try {
                    duration = Long.parseLong(durationStr);
                } catch (NumberFormatException ignored) {
                    // An unparseable duration is treated like a missing one.
                    LogDispatcher.debug(logTag, "bad duration " + file.getPath());
                }
            }
            // The mime type together with the path decides support; unsupported files are left out
            // of the results.
            if (MediaLoader.isSupportedAudio(mimeType, file.getPath())) {
                MusicResource mediaItem = new MusicResource();
                // The id is derived from the path alone, so it follows the file's location.
                mediaItem.resId = HashUtils.hash(file.getPath());
                mediaItem.hasResource = true;
                mediaItem.downloaded = true;
                mediaItem.type = 8;
                mediaItem.audioType = 1;
                mediaItem.path = file.getPath();
                String fileName = file.getName();
                // Collected files always passed isAudioFile, so their names contain a dot; for
                // example, My Song.live.mp3 gives the title My Song.live.
                if (!TextUtils.isEmpty(fileName))
                    fileName = fileName.substring(0, fileName.lastIndexOf("."));
                mediaItem.title = fileName;
                mediaItem.resourceTag = mimeType;
                mediaItem.duration = duration;
                mediaItem.playDuration = duration;
                results.add(mediaItem);
            }
        }

        // All results are emitted as one list. An empty list is still emitted, so onNext reports a
        // count of 0.
        emitter.onNext(results);
    }

    /**
     * Depth-first walk that adds each audio file under root to results. A directory whose listing
     * is null or empty adds nothing, and the extension check uses the absolute path.
     */
    public void collectAudioFiles(File root, ArrayList<File> results) {
        if (root.isDirectory()) {
            File[] allFiles = root.listFiles();
            if (allFiles != null && allFiles.length > 0) {
                for (File file : allFiles) {
                    collectAudioFiles(file, results);
                }
            }
        } else {
            String fileName = root.getAbsolutePath();
            if (isAudioFile(fileName)) {
                results.add(root);
                LogDispatcher.info(logTag, fileName);
            }
        }
    }

    public void updateSelectedPaths(ArrayList<MusicResource> musicResources){
        // A new set replaces the old one every time, so null or empty input leaves an empty set
        // and the later filter removes nothing.
        selectedPaths = new HashSet<>();
        if (CollectionUtils.isEmpty(musicResources)){
            return;
        }
        for (MusicResource musicResource: musicResources) {
            selectedPaths.add(musicResource.path);
        }
    }

    public void setSelectionListener(SelectionListener listener) {
        this.selectionListener = listener;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Strips the title, zeroes the decor padding and sizes the window to match its parent,
        // with the app background colour. hostContext is captured here for the dialogs that
        // startScan creates later.
        Dialog dialog = getDialog();
        hostContext = getContext();
        if (dialog != null) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Window window = dialog.getWindow();
            if (window != null) {
                View decorView = window.getDecorView();
                decorView.setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
                window.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(hostContext, R.color.background)));
            }
        }

        View view = inflater.inflate(getLayoutId(), null);
        // initContentView must run before initData, which uses the adapters and lists it creates.
        initContentView(view);
        initData();
        return view;
    }

    public void initContentView(View rootView) {
        closeButton =  rootView.findViewById(R.id.iv_music_close);
        fileMenuView = rootView.findViewById(R.id.rv_file_menu);
        fileListView = rootView.findViewById(R.id.rv_file_list);
        scanButton = rootView.findViewById(R.id.tv_scan_music);
        selectAllLayout = rootView.findViewById(R.id.ll_select_all);
        checkIcon = rootView.findViewById(R.id.iv_check_state);

        // The lists are created before the adapters that are built from them; the notify calls in
        // loadFolderContents, addMenuFolder and navigateToMenuLevel follow each change to them.
        menuFolders = new ArrayList<>();
        listFiles = new ArrayList<>();

        fileMenuAdapter = new ScanMenuFileAdapter(menuFolders);
        fileMenuView.setAdapter(fileMenuAdapter);
        fileMenuView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Tapping a breadcrumb entry trims the path back to that folder.
        fileMenuAdapter.setOnItemClickListener(this::navigateToMenuLevel);

        fileListAdapter = new ScanFileListAdapter(listFiles);
        fileListView.setAdapter(fileListAdapter);
        fileListView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fileListAdapter.setSelectionListener(new ScanFileListAdapter.FileSelectionListener() {
            @Override
            public void onSelectionChanged(boolean isAllSelected) {
                scanButton.setEnabled(isAllSelected);
            }

            @Override
            public void onItemClick(int position) {
                // Positions outside the current list are ignored. Only entries that addMenuFolder
                // accepts are opened and added to the breadcrumb.
                if (position < 0 || position >= listFiles.size())
                    return;
                File targetFile = listFiles.get(position);
                if (addMenuFolder(targetFile)) {
                    loadFolderContents(targetFile);
                }
            }
        });

        selectAllLayout.setOnClickListener(this::onSelectAllClick);
        scanButton.setOnClickListener(this::onScanClick);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    public void initData() {
        // Browsing starts at the external storage root, which becomes the first breadcrumb entry.
        File rootPath = Environment.getExternalStorageDirectory();
        if (addMenuFolder(rootPath)) {
            loadFolderContents(rootPath);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onHiddenChanged(boolean hidden) {
        // This lifecycle override, like the ones below, calls super first and then reports the
        // event to the analytics tracking helper.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SensorsDataAutoTrackHelper.onFragmentViewCreated(this, view, savedInstanceState);
    }

    @Override
    @SensorsDataInstrumented
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        SensorsDataAutoTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser);
    }


}
