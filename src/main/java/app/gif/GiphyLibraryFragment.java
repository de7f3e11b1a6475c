/*
 * One page of the Giphy pager: position 0 shows trending content, and every other position
 * searches for the label passed to newInstance. The media type comes from the selectedType
 * LiveData, which GiphyPagerAdapter shares across all pages. Loads happen in reload, called on
 * every resume and on type changes made while resumed, and in fetchMore, called when the list
 * reaches its bottom. Both request from the current offset through GifDetailJob. onGifsLoaded
 * replaces or appends the results and advances offset by the number of items received.
 */
package app.gif;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaza.R;
import com.soldaza.phone.business.giphy.bean.GifDetailBean;
import com.cydalin.mid.utils.CollectionUtils;

import glide.GlideHelper;

import java.util.ArrayList;

public class GiphyLibraryFragment extends Fragment implements GifDetailJob.Callback2 {

    public String searchQuery;
    public int position;
    public RecyclerView recyclerView;
    public boolean loading;
    /**
     * offset counts the gifs already shown and is sent as the request offset; loading blocks
     * another fetchMore until onGifsLoaded clears it.
     */
    public int offset = 0;
    public GifListAdapter adapter;
    public int currentType = 0;
    public boolean resumed = false;

    /**
     * This default is replaced by setSelectedType when the page is created by GiphyPagerAdapter,
     * so type changes reach every page.
     */
    public MutableLiveData<Integer> selectedType = new MutableLiveData<>(0);

    public static GiphyLibraryFragment newInstance(String searchQuery, int position) {
        GiphyLibraryFragment fragment = new GiphyLibraryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("search", searchQuery);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setSelectedType(MutableLiveData<Integer> selectedType) {
        this.selectedType = selectedType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchQuery = getArguments().getString("search");
            position = getArguments().getInt("position");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_giphy_library, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // With the type unchanged, reload keeps a non-zero offset, so resuming after 25 items
        // requests from offset 25 and the reply is appended.
        reload();
    }

    public final void setupRecycler() {
        adapter = new GifListAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (adapter == null) {
                    return;
                }

                // The next page is requested only when the list cannot scroll further down, no
                // load is in flight, and fewer than 100 items are loaded. With pages of 25, paging
                // stops after the fourth page. Image requests are resumed here because the early
                // return skips the switch below.
                if (!recyclerView.canScrollVertically(1) && !loading && offset < 100) {
                    fetchMore();
                    GlideHelper.withContext(recyclerView.getContext()).resumeRequests();
                    return;
                }
                // Image loading is paused while a fling settles and resumed in every other scroll
                // state.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        GlideHelper.withContext(recyclerView.getContext()).pauseRequests();
                        break;
                    default:
                        GlideHelper.withContext(recyclerView.getContext()).resumeRequests();
                        break;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.rv_giphy);

        setupRecycler();

        if (selectedType != null) {
            selectedType.observe(getViewLifecycleOwner(), new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    // 类型切换时偏移要清零
                    // 类型没切换，正在翻页中不需要重新加载
                    if (currentType != integer && resumed) {
                        // Changes made while paused are skipped here; the next onResume calls
                        // reload, which compares the type itself and resets the offset.
                        currentType = integer;
                        offset = 0;
                        reload();
                    }
                }

            });
        }

    }

    public final void reload() {
        // The offset is reset only when the type differs from the last one loaded; otherwise
        // loading continues from the current offset.
        int type = (selectedType.getValue() == null) ? 0 : selectedType.getValue();
        if (type != currentType) {
            offset = 0;
        }
        currentType = type;
        if (position == 0) {
            GifDetailJob.loadTrending(this, type, offset);
        } else {
            GifDetailJob.searchGifs(this, type, offset, searchQuery);
        }
    }

    public final void fetchMore() {
        // Set before the request so that scroll events arriving meanwhile do not start a second
        // fetch.
        loading = true;
        int type = (selectedType.getValue() == null) ? 0 : selectedType.getValue();
        currentType = type;
        if (position == 0) {
            GifDetailJob.loadTrending(this, type, offset);
        } else {
            GifDetailJob.searchGifs(this, type, offset, searchQuery);
        }
    }

    @Override
    public void onCategoriesLoaded(boolean success, ArrayList<String> data) {

    }

    @Override
    public void onGifsLoaded(boolean success, String keyword, ArrayList<GifDetailBean> data) {
        // A reply that arrives before onViewCreated has built the adapter is ignored.
        if (adapter == null) {
            return;
        }
        loading = false;
        // A failed load leaves the list as it is, and only loading is cleared. An empty first page
        // clears the grid, while an empty later page changes nothing.
        if (success && CollectionUtils.isEmpty(data) && offset == 0) {
            adapter.updateGifs(null, true);
            return;
        }
        if (success && !CollectionUtils.isEmpty(data)) {
            // Example: at offset 0, 25 items replace the list and offset becomes 25; the next 25
            // are appended and offset becomes 50.
            adapter.updateGifs(data, offset <= 0);
            offset += data.size();
        }
    }

}
