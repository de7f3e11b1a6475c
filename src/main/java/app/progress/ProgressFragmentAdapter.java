/*
 * Feeds a ViewPager2 from a caller-supplied array of child fragments: the page count is the array
 * length, and each position returns the fragment already stored at that index instead of building
 * a new one.
 */
package app.progress;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import kotlin.jvm.internal.Intrinsics;

public final class ProgressFragmentAdapter extends FragmentStateAdapter {
    public final Fragment[] fragments;

    public ProgressFragmentAdapter(Fragment fragment, Fragment[] childFragments) {
        super(fragment);
        Intrinsics.checkNotNullParameter(fragment, "fragment");
        Intrinsics.checkNotNullParameter(childFragments, "childFragments");
        this.fragments = childFragments;
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter
    public Fragment createFragment(int position) {
        return this.fragments[position];
    }

    @Override // androidx.viewpager2.adapter.FragmentStateAdapter, androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.fragments.length;
    }
}
