/*
 * Feeds a fixed list of fragments and their titles to a ViewPager through FragmentPagerAdapter, so
 * page i shows fragments.get(i) with the title titles.get(i). Both lists are kept as given, so
 * titles needs at least as many entries as fragments or getPageTitle throws. The behavior flag
 * goes straight to the superclass.
 */
package app.resource.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentAdapter extends FragmentPagerAdapter {

    public final List<Fragment> fragments;
    public final List<String> titles;

    public TabFragmentAdapter(final FragmentManager fragmentManager, final int behavior, final List<Fragment> fragments, final List<String> titles) {
        super(fragmentManager, behavior);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(final int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
