/*
 * Lets a subclass supply pager pages as FragmentHolders: the base adapter's createPageFragment and
 * getPageItemId hooks forward unchanged to createFragmentHolder and getFragmentItemId, so a
 * subclass implements only those two, by position.
 */
package app.core;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.base2.FragmentHolder;
import app.ui.base2.FragmentPagerAdapter;

/**
 * A ViewPager2 adapter whose pages are FragmentHolders, created and identified by position.
 */
public abstract class FragmentHolderAdapter extends FragmentPagerAdapter {

    public FragmentHolderAdapter(@NonNull FragmentActivity activity, ViewPager2 viewPager) {
        super(activity, viewPager);
    }

    public FragmentHolderAdapter(@NonNull Fragment fragment, ViewPager2 viewPager) {
        super(fragment, viewPager);
    }

    public abstract FragmentHolder createFragmentHolder(int position);

    /**
     * Returned unchanged as the page's item id for the base adapter.
     */
    public abstract long getFragmentItemId(int position);

    @Override
    public FragmentHolder createPageFragment(int position) {
        return createFragmentHolder(position);
    }

    @Override
    public long getPageItemId(int position) {
        return getFragmentItemId(position);
    }
}
