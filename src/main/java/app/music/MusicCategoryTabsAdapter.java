/*
 * Supplies pager fragments and tab views for music categories from a list of page entries. Each
 * page's fragment comes from its own entry. Tab views are inflated with the entry's title after
 * the position is clamped into range. The fixed category names set the page count when no list is
 * given, and they also supply the title of the first page.
 */
package app.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.soldaza.R;
import com.soldaza.phone.ui.edit.bean.PageBean;

import java.util.List;

public class MusicCategoryTabsAdapter extends FragmentStatePagerAdapter {
    public final Context context;
    public final List<PageBean> pages;

    /**
     * Eleven fixed names; only the first is read for titles, and the array length is the page
     * count when no list is supplied.
     */
    public final String[] categories = {"Favourite", "Vlog", "Travel", "Fitness", "Rhythm", "Lonely", "Happy" ,"Cure", "Rock and roll", "Warm", "Movie"};

    public MusicCategoryTabsAdapter(FragmentManager fm, Context context, int behavior, List<PageBean> pages) {
        super(fm, behavior);
        this.context = context;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        return pages.get(position).getBaseMvpFragment();
    }

    public View getTabView(final int position) {
        // Clamps the index into 0..size-1, so with 5 pages a position of 7 reads page 4 and -2
        // reads page 0.
        final int rightPosition = position < 0 ? 0 : (position >= pages.size() ? pages.size() - 1 : position);
        final View rootView = LayoutInflater.from(context).inflate(R.layout.tab_resource_music_category, null);
        final TextView introTV = rootView.findViewById(R.id.tv_tab_content);
        final ImageView iconImg = rootView.findViewById(R.id.iv_music_pic);
        introTV.setText(pages.get(rightPosition).getTitle());
        return rootView;
    }

    @Override
    public int getCount() {
        return pages == null ? categories.length : pages.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the list get an empty title instead of an index error.
        if (pages.size() <= position) {
            return "";
        }
        // The first tab always shows the first fixed category name rather than the entry's own
        // title.
        if (position == 0) {
            return categories[0];
        }
       return pages.get(position).getTitle();
    }
}
