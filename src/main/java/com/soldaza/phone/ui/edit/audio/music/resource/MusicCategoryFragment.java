/*
 * newInstance stores the category type and the market and theme flags in the arguments, and
 * onCreateView configures the ExtractMusicAdapter from them. A FAVOURITES type runs
 * LocalMusicLoadTask, whose results arrive in onLoaded. Any other type asks MusicListLoader for
 * its list, which arrives in onResult. Both callbacks replace the adapter's list and keep its
 * selection.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.os.Bundle;
import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jeremyliao.liveeventbus.LiveEventBus;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicItemBean;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.SearchMusicsDataItem;

import java.util.ArrayList;
import java.util.List;

import app.rallerex.ExtractMusicAdapter;

/**
 * One cloud music category of the library: its songs, loaded by MusicListLoader, in
 * ExtractMusicAdapter rows (a song is downloaded, then added). The FAVOURITES page lists the user's
 * hearted songs (LocalMusicLoadTask) instead, loaded again when a heart changes.
 */
public class MusicCategoryFragment extends Fragment implements MusicListLoader.Callback, LocalMusicLoadTask.LocalMusicCallback {
    /**
     * MusicActivity gives its first category page this type value.
     */
    public static final int FAVOURITES = -1;
    public RecyclerView recyclerView;
    public ExtractMusicAdapter adapter;

    public static MusicCategoryFragment newInstance(int type, boolean fromMarket, boolean fromTheme) {
        Bundle args = new Bundle();
        // onCreateView reads these keys back with requireArguments; fragment arguments survive the
        // fragment being recreated.
        args.putInt("music_type", type);
        args.putBoolean("from_market", fromMarket);
        args.putBoolean("from_theme", fromTheme);
        MusicCategoryFragment fragment = new MusicCategoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_music_category, container, false);
        adapter = new ExtractMusicAdapter(requireContext(), requireActivity(), "music");
        adapter.setImportMode(requireArguments().getBoolean("from_market"));
        adapter.setThemeMode(requireArguments().getBoolean("from_theme"));
        recyclerView.setAdapter(adapter);
        if (requireArguments().getInt("music_type") == FAVOURITES) {
            LocalMusicLoadTask.start(this);
            // The observer is tied to the view's lifecycle, so reloads stop once the view is
            // destroyed and a recreated view registers afresh.
            LiveEventBus.get("MusicFavouriteListChange", MusicResource.class).observe(getViewLifecycleOwner(), song -> LocalMusicLoadTask.start(this));
        } else
            MusicListLoader.startPageLoad(this, new ArrayMap<>(), false, requireArguments().getInt("music_type"), 20);
        return recyclerView;
    }

    @Override
    public void onResult(boolean success, List<SearchMusicsDataItem> list, MusicItemBean.PaginationBean pagination) {
        // The cloud items become resources; success and pagination are not read here.
        adapter.updateListKeepSelection(MusicSearchPresenter.toResources(list), "", true);
    }

    @Override
    public void onLoaded(ArrayList<MusicResource> appAudioList) {
        adapter.updateListKeepSelection(appAudioList, "", true);
    }

    /**
     * Left empty: this fragment takes its data from onResult and onLoaded.
     */
    @Override
    public void onList(List<SearchMusicsDataItem> list) {
    }
}
