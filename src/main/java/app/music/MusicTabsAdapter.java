/*
 * Serves pager fragments and tab headers for the user's own music pages. Fragments and pager
 * titles come from the page entries. Custom tab views instead use two string resources, which are
 * loaded once in the constructor.
 */
package app.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.PageBean;

import pager.BaseFragmentPagerAdapter;

import app.sticker3.ResourceUtils;

import java.util.List;

public class MusicTabsAdapter extends BaseFragmentPagerAdapter {
    public final Context context;
    public final List<PageBean> pages;
    /**
     * Fixed at two entries, independent of how many pages the list holds.
     */
    public final String[] tabTitles;

    public MusicTabsAdapter(FragmentManager fm, Context context, int behavior, List<PageBean> pages) {
        super(fm, behavior);
        this.context = context;
        this.pages = pages;
        tabTitles = new String[] { ResourceUtils.getString(R.string.audio_extracting),
                ResourceUtils.getString(R.string.audio_device) };
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getBaseMvpFragment();
    }

    public View getTabView(final int position) {
        // Clamps into the two-entry title array, so position 5 shows the second title and -1 the
        // first, whatever the page count is.
        final int rightPosition = position < 0 ? 0 : (position >= tabTitles.length ? tabTitles.length - 1 : position);
        final View rootView = LayoutInflater.from(context).inflate(R.layout.tab_resource_music_mine, null);
        final TextView introTV = rootView.findViewById(R.id.tv_tab_content);
        introTV.setText(tabTitles[rightPosition]);
        return rootView;
    }

    @Override
    public int getCount() {
        // The page count comes from the list alone, while tab views read from the two fixed
        // titles.
        return pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pages.get(position).getTitle();
    }
}
