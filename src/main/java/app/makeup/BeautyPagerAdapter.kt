/*
 * Supplies a caller-given list of BeautyListFragment pages to the pager base class, and uses each
 * page's position as its item id.
 */
package app.makeup

import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import app.ui.base2.FragmentHolder
import app.ui.base2.FragmentPagerAdapter

class BeautyPagerAdapter(fragment: Fragment, viewPager2: ViewPager2) :
    FragmentPagerAdapter(fragment, viewPager2) {

    private var items: ArrayList<BeautyListFragment>? = null

    fun setItems(data: ArrayList<BeautyListFragment>) {
        items = data
    }

    /**
     * setItems must run before the pager asks for the count or a page, because both force-unwrap
     * items.
     */
    override fun getItemCount(): Int = items!!.size

    override fun createPageFragment(position: Int): FragmentHolder {
        return items!![position]
    }

    override fun getPageItemId(position: Int): Long {
        return position.toLong()
    }
}
