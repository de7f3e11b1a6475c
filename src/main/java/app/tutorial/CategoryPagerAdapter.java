/*
 * Supplies the pages of a ViewPager2: one tutorial editing page per category given to
 * setCategories, then a final FAQ page. Each editing page receives its position and the whole
 * list, and picks its own category from them.
 */
package app.tutorial;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;

import app.ui.base2.FragmentHolder;
import app.ui.base2.FragmentPagerAdapter;

import java.util.ArrayList;

public final class CategoryPagerAdapter extends FragmentPagerAdapter {

    @Nullable
    public ArrayList<MarkCloudCategoryListBean> mCategories;

    public CategoryPagerAdapter(FragmentActivity fragmentActivity, ViewPager2 viewPager2) {
        super(fragmentActivity, viewPager2);
    }

    public final void setCategories(@Nullable ArrayList<MarkCloudCategoryListBean> categories) {
        mCategories = categories;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list gives no pages. Otherwise one extra page is added for the FAQ, so 3
        // categories give 4 pages and an empty list gives only the FAQ page.
        return mCategories == null ? 0 : mCategories.size() + 1;
    }

    @Override
    public long getPageItemId(int position) {
        return position;
    }

    @Override
    public FragmentHolder createPageFragment(int position) {
        if (position == getItemCount() - 1) {
            //FAQ page.
            return new TutorialFaqFragment();
        } else {
            return TutorialEditFragment.FACTORY.newInstance(position, mCategories);
        }
    }
}
