/*
 * Pager adapter over a replaceable list of fragments; setFragments and clearFragments swap the
 * list and notify observers, so linked tabs rebuild to match the new count.
 */
package market.sticker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import pager.BaseFragmentPagerAdapter;

public class StickerTabAdapter extends BaseFragmentPagerAdapter {

    public ArrayList<Fragment> fragments;

    public StickerTabAdapter(FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    @Override
    public Fragment getItem(int position) {
        if (null == fragments) {
            return null;
        }
        if (position >= fragments.size()) {
            position = fragments.size() - 1;
        }
        if (position < 0) {
            position = 0;
        }
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return null == fragments ? 0 : fragments.size();
    }

    public void clearFragments() {
        if (null != fragments) {
            fragments.clear();
        }
        fragments = null;
        notifyDataSetChanged();
    }

    public void setFragments(ArrayList<Fragment> fragments) {
        this.fragments = fragments;
        notifyDataSetChanged();
    }
}
