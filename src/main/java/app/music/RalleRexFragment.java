/*
 * Lists extracted audio in a vertical list and lets the user extract audio from picked media. The
 * extract button opens a resource picker. When the picker returns with request code 4 and the
 * importer holds picked items, startExtract runs the importer and drives a progress dialog. On
 * success it builds a music entry from the output file, puts the entry first in the list and sends
 * import analytics. initData shows a loading overlay and asks the presenter for preset music, and
 * showExtractedResources hides the overlay and replaces the list. Event bus events redraw the
 * first row, sync a changed favourite or show the empty state.
 */
package app.music;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mvp.BaseMvpFragment;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.soldaza.phone.lite.track.LiteTrackManager;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResource;
import com.soldaza.phone.ui.edit.audio.music.resource.MusicResourcePresenter;
import com.soldaza.phone.ui.resource.AddResourceActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import app.dialog.ImportProgressDialog;
import app.media4.AudioExtractor;
import app.media4.MediaImporter;
import app.rallerex.ExtractMusicAdapter;
import app.util2.ClickUtil;
import app.util2.TimeFormat;

import app.sticker3.ResourceUtils;

import app.audio2.AudioPlayerManager;

import ui.dialog.CommonTipDialog;

import java.io.File;
import java.util.ArrayList;

public class RalleRexFragment extends BaseMvpFragment<MusicResourcePresenter> implements RalleRexView {
    public Button extractButton;
    public FrameLayout loadingView;
    public TextView emptyText;
    public ImageView emptyIcon;

    public RecyclerView recyclerView;

    /**
     * Backing list handed to the adapter; a successful extraction inserts at index 0 and
     * showExtractedResources replaces the whole content.
     */
    public final ArrayList<MusicResource> resources = new ArrayList<>();

    /**
     * Created in initRecycler, which initContentView calls before the event observers are
     * registered.
     */
    public ExtractMusicAdapter adapter;

    public RalleRexFragment() {
        // Sets the inherited tab label to the extracting string when the fragment is constructed.
        tabName = ResourceUtils.getString(R.string.audio_extracting);
    }

    /**
     * Both flags are read back in initContentView and default to false when the arguments are
     * missing.
     */
    public static RalleRexFragment newInstance(boolean fromMarket, boolean fromTheme) {
        RalleRexFragment fragment = new RalleRexFragment();
        Bundle args = new Bundle();
        args.putBoolean("from_market", fromMarket);
        args.putBoolean("from_theme", fromTheme);
        fragment.setArguments(args);
        return fragment;
    }

    private void onCoverChanged(Boolean state) {
        // Only a true event matters; it redraws the first row, where a new extraction is inserted.
        if(state) {
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    private void onFavouriteChanged(MusicResource resource) {
        // Matches by equals on MusicResource and copies only the favourite data into the list's
        // own object; entries that aren't in the list are ignored.
        int index = resources.indexOf(resource);
        if (index != -1) {
            resources.get(index).favoriteData = resource.favoriteData;
            adapter.notifyItemChanged(index);
        }
    }

    private void onEmptyChanged(Boolean state) {
        // Only shows the empty state; a false event leaves the views as they are.
        if(state) {
            emptyText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Created lazily on the first onStart and reused for later extractions.
     */
    public ImportProgressDialog progressDialog;

    public final void dismissDialog() {
        // Does nothing when the dialog was never created; it is dismissed only if it is showing.
        if (progressDialog == null) return;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Set in onStart and subtracted in onSuccess to measure how long the import took.
     */
    public long lastImportTime;
    /**
     * Starts extraction through the default importer. The callback shows and updates the progress
     * dialog, and on success it adds the output file as a new list entry.
     */
    public final void startExtract() {
        MediaImporter.getDefault().prepareAudioCover(true, new AudioExtractor.Callback2() {
            @Override
            public void onStart() {
                // The start time is recorded before the context check, so timing is kept even when
                // no dialog can be shown.
                lastImportTime = System.currentTimeMillis();
                if (getContext() == null) return;
                if (progressDialog == null) {
                    progressDialog = new ImportProgressDialog(getContext());
                    // Cancelling the dialog cancels the shared extractor instance.
                    progressDialog.setOnCancelListener(dialog -> AudioExtractor.getInstance().cancel());
                }
                // Shows the dialog only if it isn't already up, since the same dialog is reused
                // across extractions.
                if(!progressDialog.isShowing()){
                    progressDialog.show();
                }
            }

            @Override
            public void onCancel() {
                dismissDialog();
            }

            @Override
            public void onSuccess(File result) {
                dismissDialog();
                // A null or missing output file ends here after the dialog has been closed, and
                // nothing is added to the list.
                if(result == null || !result.exists()){
                    return;
                }
                MusicResource resource = new MusicResource();
                String duration = "";
                String mimeType = "";
                // Duration and mime type are read from the file's metadata; either may come back
                // null.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(result.getAbsolutePath());
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mimeType = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                // On newer Android versions release declares IOException; it is ignored because
                // the metadata has already been read.
                try { retriever.release(); } catch (java.io.IOException ignored) { }
                resource.type = 8;

                resource.audioType = 4;
                resource.path = result.getAbsolutePath();
                // Title and cover path come from the file name, so /a/song.mp3 gives title song
                // and cover /a/song.png.
                resource.title = result.getName().replace(".mp3", "");
                resource.cover = result.getAbsolutePath().replace(".mp3", ".png");
                resource.fileSize = 0;
                // If the retriever returns no duration, the duration is left at 0.
                resource.duration = (duration == null || duration.isEmpty()) ? 0 : Long.parseLong(duration);
                resource.resourceTag = mimeType;
                // Play duration starts equal to the full duration, so a value of "183000" sets
                // both to 183000.
                resource.playDuration = resource.duration;

                resource.hasResource = true;
                resource.downloaded = true;
                resource.status = 1;
                // The file's last-modified time, as text, becomes the entry's id.
                resource.resId = "" + result.lastModified();
                // The newest extraction goes to the top, then the adapter is given the whole list
                // again.
                resources.add(0, resource);
                adapter.updateListKeepKeyword(resources, false);

                // The list now holds at least one entry, so the empty state is hidden.
                emptyText.setVisibility(View.GONE);
                emptyIcon.setVisibility(View.GONE);
                // Elapsed milliseconds since onStart, bucketed for the need-time event below.
                long consumeTime = System.currentTimeMillis() - lastImportTime;
                // picNum, videoNum and normal are all 0, so every count event below reports "0".
                int picNum = 0;
                int videoNum = picNum;
                int normal = picNum;
                TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Num", String.valueOf(normal));
                TrackEventUtils.trackLowercaseEvent("import_data", "import_clips_num", String.valueOf(normal));
                // Clip-time events bucket the clip's duration, while the need-time event buckets
                // the elapsed import time.
                TrackEventUtils.trackEvent("Import_Data", "Import_Clips_Time", TimeFormat.getDetailedDurationBucket(resource.duration));
                TrackEventUtils.trackLowercaseEvent("import_data", "import_clips_time", TimeFormat.getDetailedDurationBucket(resource.duration));
                TrackEventUtils.trackEvent("Import_Data", "Import_Video_Num", String.valueOf(videoNum));
                TrackEventUtils.trackLowercaseEvent("import_data", "import_video_num", String.valueOf(videoNum));
                TrackEventUtils.trackEvent("Import_Data", "Import_Pic_Num", String.valueOf(picNum));
                TrackEventUtils.trackLowercaseEvent("import_data", "import_pic_num", String.valueOf(picNum));
                TrackEventUtils.trackEvent("Import_Data", "Import_Need_Time", TimeFormat.getDetailedDurationBucket(consumeTime));
                TrackEventUtils.trackResultEvent("project_import_num_suc", "import_suc", String.valueOf(picNum));
            }

            @Override
            public void onProgress(float percent) {
                if(progressDialog!=null){
                    // Percent arrives as a fraction: 0.456 rounds to 46, and anything above 1.0 is
                    // capped at 100.
                    progressDialog.setProgress(ResourceUtils.getString(R.string.audio_extracting), Math.min(100, (int) (percent * 100 + 0.5f)));
                }
            }

            @Override
            public void onError(String errorMessage) {
                // Errors close the progress dialog and, while a context is still available, show
                // the message in a tip dialog.
                dismissDialog();
                if (getContext() == null) return;
                CommonTipDialog dialog = new CommonTipDialog(getContext());
                dialog.setMessage(errorMessage);
                dialog.show();
                dialog.setOnDismissListener(dialog1 -> {
                });
            }
        });
    }

    @Override
    public MusicResourcePresenter initPresenter() {
        return new MusicResourcePresenter();
    }

    public final void initRecycler(boolean fromMarket, boolean fromTheme) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        // Children are recycled when the list detaches from the window.
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);

        // fromMarket sets the adapter's import mode and fromTheme sets its theme mode.
        adapter = new ExtractMusicAdapter(getContext(), getActivity(), "extract");
        adapter.setImportMode(fromMarket);
        adapter.setThemeMode(fromTheme);
        recyclerView.setAdapter(adapter);
    }

    public final void observeEvents() {
        // Observers are tied to this fragment's lifecycle and map the three events to the
        // first-row redraw, the favourite sync and the empty state.
        LiveEventBus.get("event_audio_cover", Boolean.class).observe(this, this::onCoverChanged);
        LiveEventBus.get("MusicFavouriteListChange", MusicResource.class).observe(this, this::onFavouriteChanged);
        LiveEventBus.get("RalleRexResourceEmpty", Boolean.class).observe(this, this::onEmptyChanged);
    }

    @Override
    public void initContentView(View rootView) {
        boolean fromMarket = false;
        boolean fromTheme = false;
        Bundle args = getArguments();
        if (args != null) {
            fromMarket = args.getBoolean("from_market", false);
            fromTheme = args.getBoolean("from_theme", false);
        }

        loadingView = rootView.findViewById(R.id.v_bottom_extract_loading);
        loadingView.setBackground(null);

        recyclerView = rootView.findViewById(R.id.rv_extract_recyclerview);
        extractButton = rootView.findViewById(R.id.btn_extra_audio);
        emptyText = rootView.findViewById(R.id.tv_none);
        emptyIcon = rootView.findViewById(R.id.iv_none);

        // The recycler and adapter are set up before the observers are registered, because the
        // handlers use the adapter.
        initRecycler(fromMarket, fromTheme);

        observeEvents();

        extractButton.setOnClickListener(v -> {
            // Fast repeat taps are dropped, but every exit path still reports the click to
            // tracking.
            if (ClickUtil.isFastClick()) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            if (getContext() == null) {
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
            }
            LiteTrackManager.getInstance().startTiming("timeline_int_timing");
            TrackEventUtils.trackEvent("Audio_Data", "audio_extract","audio_import");

            Intent intent = new Intent(getContext(), AddResourceActivity.class);
            // Tags the picker with source 4, and the result comes back under request code 4, which
            // onActivityResult checks.
            intent.putExtra("add_resource_from", 4);
            intent.putExtra("extra_key_edit_add_resource_track_value", "music_extract");
            startActivityForResult(intent, 4);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    @Override
    public void initData() {
        // The overlay stays visible until showExtractedResources hides it.
        loadingView.setVisibility(View.VISIBLE);
        mPresenter.loadPresetMusic();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code isn't checked; extraction starts whenever the importer holds at least
        // one item.
        if (requestCode == 4 && MediaImporter.getDefault().getResources() != null) {
            if(MediaImporter.getDefault().getResources().size() > 0){
                startExtract();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The shared audio player is released when the fragment is destroyed and paused when it is
        // paused.
        AudioPlayerManager.getInstance().release();
    }

    @Override
    public void onPause() {
        super.onPause();
        AudioPlayerManager.getInstance().pause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void showExtractedResources(ArrayList<MusicResource> resources) {
        loadingView.setVisibility(View.GONE);

        // The list is always cleared, and the adapter is always updated with the result, even
        // when it is empty.
        this.resources.clear();
        if (resources.size() > 0){
            this.resources.addAll(resources);
        }
        adapter.updateListKeepKeyword(this.resources, true);
        // With 0 entries the empty views are shown; otherwise they are hidden.
        if (this.resources.size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);

        } else {
            emptyText.setVisibility(View.GONE);
            emptyIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragmet_music_extract;
    }

}
