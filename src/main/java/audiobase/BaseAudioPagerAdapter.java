package audiobase;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ui.base2.FragmentHolder;

/**
 * ViewPager2 adapter whose pages are FragmentHolders. The current page's arguments can be handed
 * to it again (setCurrentArgs), which reaches the page through updateData.
 */
public abstract class BaseAudioPagerAdapter extends FragmentStateAdapter {
    public final Context context;
    public final Fragment fragment;
    public final ViewPager2 pager;
    public Object currentArgs;

    public BaseAudioPagerAdapter(Fragment fragment, ViewPager2 pager) {
        super(fragment);
        this.fragment = fragment;
        this.pager = pager;
        this.context = fragment.getContext();
    }

    public abstract FragmentHolder createPage(int position);

    public abstract long getPageId(int position);

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return createPage(position);
    }

    @Override
    public long getItemId(int position) {
        return getPageId(position);
    }

    @Override
    public boolean containsItem(long itemId) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getPageId(i) == itemId)
                return true;
        }
        return false;
    }

    public int getCurrentPosition() {
        return pager == null ? -1 : pager.getCurrentItem();
    }

    /**
     * Called when the pages changed: the pager (and its tabs) re-read them, and args go to the page
     * shown now, if it is made already; null only clears them.
     */
    public void setCurrentArgs(Object args) {
        currentArgs = args;
        notifyDataSetChanged();
        int position = getCurrentPosition();
        if (args == null || position < 0 || !fragment.isAdded())
            return;
        // FragmentStateAdapter tags its pages "f" + item id.
        Fragment page = fragment.getChildFragmentManager().findFragmentByTag("f" + getPageId(position));
        if (page instanceof FragmentHolder)
            ((FragmentHolder) page).updateData(args);
    }
}
