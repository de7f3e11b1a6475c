/*
 * Shows the device music list for the editor and lets the user add more files through a scan
 * dialog. initData first asks MusicLocalStore for a saved list and shows it if there is data;
 * otherwise MusicListPresenter queries the device, and the result is shown and saved. All changes
 * go through the shared musicList, which the ExtractMusicAdapter renders and the count label
 * reflects. Favourite-change events from the event bus update matching entries in place, and
 * pausing the fragment pauses the shared audio player.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.track.TrackEventUtils;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import app.audio2.AudioPlayerManager;
import app.sticker3.ResourceUtils;
import app.rallerex.ExtractMusicAdapter;
import base.BaseFragment;
import music.local.MusicLocalStore;

/**
 * 扫描本地音乐
 */
public class ScanMusicFragment extends BaseFragment<MusicListPresenter> {

    /**
     * Final and only ever cleared or appended to, never replaced.
     */
    public final ArrayList<MusicResource> musicList = new ArrayList<>();
    public RecyclerView recyclerView;
    public TextView tvScan;
    public TextView tvScanCount;
    public ExtractMusicAdapter adapter;
    public Context mContext;

    /**
     * The two flags are read back in initContentView and switch the adapter into import or theme
     * mode.
     */
    public static ScanMusicFragment newInstance(boolean fromMarket, boolean fromTheme) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("from_market", fromMarket);
        bundle.putBoolean("from_theme", fromTheme);
        ScanMusicFragment fragment = new ScanMusicFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public final void showMusicList(List<MusicResource> list) {
        // A null or empty list clears the screen and shows a count of 0.
        musicList.clear();
        if (list != null && list.size() > 0) {
            musicList.addAll(list);
        }
        adapter.updateListKeepSelection(musicList, "", true);
        tvScanCount.setText(ResourceUtils.getString(R.string.songs_have_been_scanned, musicList.size()));
        adapter.notifyDataSetChanged();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_resource_devices;
    }

    @Override
    public MusicListPresenter initPresenter() {
        return new MusicListPresenter();
    }

    @Override
    public void initContentView(View view) {
        recyclerView = view.findViewById(R.id.rv_list);
        tvScan = view.findViewById(R.id.tv_btn_scan);
        tvScanCount = view.findViewById(R.id.tv_result_scan_count);
        // Captured before the adapter is built because the adapter takes it as its context.
        mContext = getContext();
        boolean fromMarket = false;
        boolean fromTheme = false;
        Bundle args = getArguments();
        if (args != null) {
            fromMarket = args.getBoolean("from_market", false);
            fromTheme = args.getBoolean("from_theme", false);
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        layoutManager.setRecycleChildrenOnDetach(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ExtractMusicAdapter(mContext, getActivity(), "local");
        adapter.setImportMode(fromMarket);
        adapter.setThemeMode(fromTheme);
        recyclerView.setAdapter(adapter);
        // Both hookups use the views and adapter assigned above.
        observeFavouriteChanges();
        bindScanButton();
    }

    public final void observeFavouriteChanges() {
        // Registered with this fragment as lifecycle owner, so events are tied to the fragment's
        // lifecycle.
        LiveEventBus.get("MusicFavouriteListChange", MusicResource.class).observe(this, this::onFavouriteChanged);
    }

    public final void bindScanButton() {
        tvScan.setOnClickListener(this::showScanDialog);
    }

    private void onFavouriteChanged(MusicResource musicResource) {
        // indexOf relies on MusicResource.equals, which compares resId, so the event object need
        // not be the same instance; an entry not in the list is ignored.
        int position = musicList.indexOf(musicResource);
        if (position != -1) {
            MusicResource inner = musicList.get(position);
            // Only the favourite record is copied into the listed entry, so its other state, such
            // as selection, is kept.
            inner.favoriteData = musicResource.favoriteData;
            adapter.notifyItemChanged(position);
        }
    }

    private void applyScanResult(boolean hasData, List<MusicResource> list) {
        // hasData comes from MusicLocalStore.load; without saved data the device is queried
        // instead.
        if (hasData) {
            showMusicList(list);
        } else {
            // bindToLifecycle ends the subscription when the fragment's lifecycle ends, so a late
            // result is not applied.
            mPresenter.loadMusicList()
                    .compose(this.bindToLifecycle())
                    .subscribe(this::onListLoaded);
        }
    }

    private void onListLoaded(ArrayList<MusicResource> list) throws Exception {
        // Goes through updateMusicList so that the queried list is also saved for the next load.
        updateMusicList(list);
    }

    @Override
    public void initData() {
        MusicLocalStore.load(this::applyScanResult);
        TrackEventUtils.trackEvent("Audio_Data", "audio_music_scan_local", "1");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops preview playback when the page leaves the foreground.
        AudioPlayerManager.getInstance().pause();
    }

    private void showScanDialog(View view) {
        ScanMusicFileDialog dialog = new ScanMusicFileDialog();
        // The current list is handed to the dialog as its selected set before it opens.
        dialog.updateSelectedPaths(musicList);
        dialog.setSelectionListener(this::onFilesScanned);
        // showNow adds the dialog synchronously.
        dialog.showNow(getChildFragmentManager(), "ScanMusicFileActivity");
    }

    private void onFilesScanned(ArrayList<MusicResource> appAudioList) {
        // An empty scan result changes nothing; otherwise only the newly scanned items are passed
        // to save, then appended to the list.
        if (appAudioList.size() > 0) {
            MusicLocalStore.save(appAudioList);
            musicList.addAll(appAudioList);
            tvScanCount.setText(ResourceUtils.getString(R.string.songs_have_been_scanned, musicList.size()));
            adapter.notifyDataSetChanged();
        }
    }

    public void updateMusicList(ArrayList<MusicResource> list) {
        showMusicList(list);
        // Empty results are shown but not saved.
        if (list != null && list.size() > 0) {
            MusicLocalStore.save(list);
        }
    }
}
