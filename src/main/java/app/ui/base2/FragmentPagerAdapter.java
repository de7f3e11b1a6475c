/*
 * Adapts FragmentHolder pages made by a subclass to ViewPager2, with the subclass supplying each
 * page and its stable id. getItemId records every id it hands out against its position, and
 * containsItem answers from that record. createFragment caches each new page by position so it can
 * be reached later. refreshCurrentFragment ties these together: it forgets the recorded ids,
 * signals a data change and passes new data to the cached page at the current position.
 */
package app.ui.base2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class FragmentPagerAdapter extends FragmentStateAdapter {
    public FragmentActivity activity;
    public ViewPager2 viewPager;
    public HashMap<Long, Integer> itemIdToPosition = new HashMap<>();
    public HashMap<Integer, FragmentHolder> positionToFragment = new HashMap<>();

    public FragmentPagerAdapter(@NonNull FragmentActivity fragmentActivity, ViewPager2 viewPager) {
        super(fragmentActivity);
        activity = fragmentActivity;
        this.viewPager = viewPager;
    }

    public FragmentPagerAdapter(@NonNull Fragment fragment, ViewPager2 viewPager) {
        super(fragment);
        // getActivity returns null when the fragment is not attached yet, leaving activity null.
        activity = fragment.getActivity();
        this.viewPager = viewPager;
    }

    @Override
    public boolean containsItem(long itemId) {
        return itemIdToPosition.get(itemId) != null;
    }

    @NonNull
    public abstract FragmentHolder createPageFragment(int position);

    @Override
    public Fragment createFragment(int position) {
        FragmentHolder holder = createPageFragment(position);
        // A page recreated at the same position replaces the earlier entry, so the map holds at
        // most one page per position.
        positionToFragment.put(position, holder);
        return holder;
    }

    @Override
    public long getItemId(int position) {
        final long itemId = getPageItemId(position);
        itemIdToPosition.put(itemId, position);
        return itemId;
    }

    public abstract long getPageItemId(int position);

    /**
     * 刷新后重新加载当前页面
     */
    public void refreshCurrentFragment(Object data) {
        // With the record cleared, an id counts as present again only after getItemId is called
        // for it.
        itemIdToPosition.clear();
        notifyDataSetChanged();
        // Looks up the cache by position, so this reaches the page last created there, or null if
        // none was created.
        FragmentHolder currentFragment = positionToFragment.get(viewPager.getCurrentItem());
        if (currentFragment != null) {
            currentFragment.updateData(data);
        }
    }

    /**
     * 获取所有缓存的fragment
     * @return clone list
     */
    public ArrayList<FragmentHolder> getCachedFragments() {
        return new ArrayList<>(positionToFragment.values());
    }

    /**
     * 获取当前页面position
     */
    public int getCurrentPosition() {
        return viewPager.getCurrentItem();
    }

    /**
     * 获取Position对应的缓存的fragment
     */
    @Nullable
    public FragmentHolder getFragmentAt(int position) {
        return positionToFragment == null ? null : positionToFragment.get(position);
    }

    /**
     * 清除缓存的fragment
     */
    public void clearFragmentCache() {
        if (positionToFragment != null) {
            positionToFragment.clear();
            // After this the map is empty and stays usable by createFragment,
            // refreshCurrentFragment and getCachedFragments.
            positionToFragment = new HashMap<>();
        }
    }
}
