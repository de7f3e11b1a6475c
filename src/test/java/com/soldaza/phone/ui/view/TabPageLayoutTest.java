/*
 * Hosts a TabLayout and a TabPageLayout in a real FragmentActivity and gives the layout two items,
 * each with its own id and arguments. It links the layout to the tabs and checks how pages come
 * and go. The second page is null until its tab is selected. Selecting that tab hides the first
 * page rather than removing it, so the same fragment is kept.
 */
package com.soldaza.phone.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The text panel's tabs (style, colour, border, shadow, ...) rest on TabPageLayout: a tab
 * selection shows that item's page, built from its class with its arguments, and hides the one
 * shown before; the tab ids stay in the item order the panels read them by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabPageLayoutTest {
    /**
     * Public and static with no members, so the layout can build a page from this class alone,
     * through the no-argument constructor that fragments need.
     */
    public static class Page extends Fragment {
    }

    @Test
    public void selectingATabShowsItsPageWithItsArguments() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup so the TabLayout built below takes the app theme's
        // attributes.
        controller.get().setTheme(com.soldaza.R.style.AppTheme);
        FragmentActivity activity = controller.setup().get();
        LinearLayout root = new LinearLayout(activity);
        TabLayout tabs = new TabLayout(activity);
        TabPageLayout pages = new TabPageLayout(activity);
        pages.setId(android.view.View.generateViewId());
        root.addView(tabs);
        root.addView(pages);
        activity.setContentView(root);

        // 2208 and 2211 are the item ids, and each item carries a different colorType, so a built
        // page shows which item it came from.
        pages.setItems(activity.getSupportFragmentManager(), Arrays.asList(
                TabPageLayout.newItem(2208, Page.class, "Color").putArgument("colorType", 1),
                TabPageLayout.newItem(2211, Page.class, "Border").putArgument("colorType", 2)));
        pages.setupWithTabLayout(tabs);
        assertEquals(2, tabs.getTabCount());
        // Before any selection, the second item has no fragment yet.
        assertNull(pages.getFragment(1));

        pages.setCurrentItem(0);
        Fragment first = pages.getCurrentFragment();
        assertEquals(1, first.requireArguments().getInt("colorType"));
        assertFalse(first.isHidden());

        // Selecting through the tab rather than setCurrentItem checks the link that
        // setupWithTabLayout made.
        tabs.getTabAt(1).select();
        Fragment second = pages.getCurrentFragment();
        assertSame(second, pages.getFragment(1));
        assertEquals(2, second.requireArguments().getInt("colorType"));
        assertFalse(second.isHidden());
        assertTrue(first.isHidden());
    }
}
