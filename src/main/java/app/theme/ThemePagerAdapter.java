/*
 * Backs a ViewPager2 of theme pages with three parallel lists: titles, ids and ThemeFragment
 * pages. The page count follows the fragment list, and createFragment returns the stored fragment
 * for a position. resetToDefault replaces titles and fragments with a single "hot" page and leaves
 * ids unchanged. When pages already exist, updateItems keeps only the first fragment and points it
 * at the first new id. It then appends a title, id and page for each later id.
 */
package app.theme;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.soldaza.phone.ui.edit.theme.ThemeFragment;
import com.cydalin.mid.utils.CollectionUtils;

import java.util.LinkedList;
import java.util.List;

public class ThemePagerAdapter extends FragmentStateAdapter {
    public List<String> titles = new LinkedList<>();
    public List<String> ids = new LinkedList<>();
    public List<ThemeFragment> fragments = new LinkedList<>();

    public ThemePagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // An out-of-range position gets a new blank ThemeFragment instead of throwing.
        return (position < fragments.size() && position >= 0) ? fragments.get(position) : new ThemeFragment();
    }

    @Override
    public int getItemCount() {
        return fragments == null ? 0 : fragments.size();
    }

    /**
     * Returns the position of the first stored id equal to targetId, or -1 when none matches.
     */
    public int indexOfId(String targetId) {
        for (String id : ids) {
            if (id.equals(targetId)) {
                return ids.indexOf(id);
            }
        }
        return -1;
    }

    public String titleAt(int position) {
        return (position < titles.size() && position >= 0) ? titles.get(position) : "";
    }

    @SuppressLint("NotifyDataSetChanged")
    public void resetToDefault() {
        titles.clear();
        titles.add("hot");
        fragments.clear();
        fragments.add(ThemeFragment.newInstance("", true));
        // Tells ViewPager2 to rebind every page, since both lists were replaced wholesale.
        notifyDataSetChanged();
    }

    public void setFragmentText(int position, String text) {
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        ThemeFragment fragment = fragments.get(position);
        if (fragment == null) {
            return;
        }
        fragment.setText(text);
    }

    public void updateItems(List<String> ids, List<String> titles) {
        // Mismatched list sizes, or an id list that CollectionUtils.isEmpty reports as empty,
        // leave the adapter unchanged.
        if (titles.size() != ids.size() || CollectionUtils.isEmpty(ids)) {
            return;
        }
        if (!CollectionUtils.isEmpty(this.titles) && !CollectionUtils.isEmpty(fragments)) {
            this.titles.clear();
            this.titles.add(titles.get(0));
            // ids is reset together with titles, and fragments after the first are dropped.
            this.ids.clear();
            this.ids.add(ids.get(0));
            fragments.subList(1, fragments.size()).clear();
            fragments.get(0).setResourceId(ids.get(0));
        }
        // Starts at 1 because index 0 is handled by the reused first fragment. For example, ids
        // [a,b,c] point the existing fragment at a and add new pages for b and c.
        for (int i = 1; i < ids.size(); i++) {
            this.titles.add(titles.get(i));
            this.ids.add(ids.get(i));
            this.fragments.add(ThemeFragment.newInstance(ids.get(i), false));
        }
    }
}
