package pager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.base2.FragmentHolder;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * ViewPager2 adapter of FragmentHolder pages with stable page ids (getPageId), the pages it created
 * by position, and the selected page: its position follows the pager and its data is whatever the
 * subclass set for it.
 */
public abstract class BaseFragmentAdapter extends FragmentStateAdapter {
    public final ViewPager2 viewPager;
    public final HashMap<Integer, FragmentHolder> fragments = new HashMap<>();
    private final HashMap<Long, Integer> pageIds = new HashMap<>();
    private int selectedPosition = -1;
    private Object selectedData;
    private final ViewPager2.OnPageChangeCallback pageCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
        }
    };

    public BaseFragmentAdapter(@NonNull Fragment fragment, ViewPager2 viewPager) {
        super(fragment);
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.registerOnPageChangeCallback(pageCallback);
        }
    }

    @NonNull
    public abstract FragmentHolder createPageFragment(int position);

    public abstract long getPageId(int position);

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        FragmentHolder holder = createPageFragment(position);
        fragments.put(position, holder);
        return holder;
    }

    @Override
    public long getItemId(int position) {
        long id = getPageId(position);
        pageIds.put(id, position);
        return id;
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getPageId(i) == itemId) {
                return true;
            }
        }
        return false;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Nullable
    public Object getSelectedData() {
        return selectedData;
    }

    public void setSelectedData(@Nullable Object data) {
        this.selectedData = data;
    }

    @Nullable
    public FragmentHolder getFragment(int position) {
        return fragments.get(position);
    }

    /** The pages created so far (a copy). */
    public ArrayList<FragmentHolder> getFragments() {
        return new ArrayList<>(fragments.values());
    }

    public void onDestroy() {
        fragments.clear();
        pageIds.clear();
        selectedData = null;
    }

    /** Stops following the pager and drops the pages; the adapter is not used after this. */
    public void release() {
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageCallback);
        }
        onDestroy();
    }
}
