/*
 * Hosts one fragment per TabItem inside this FrameLayout and switches between them when a
 * TabLayout tab is selected. Call setItems first: it records the FragmentManager and looks up any
 * fragments already held under each page's tag. setupWithTabLayout then adds the tabs and listens
 * for selection. Tab events and setCurrentItem lead to showPage. showPage gets or creates the page
 * through obtainFragment, hides every other added page and shows this one in a single immediate
 * transaction. Each page is added hidden under a tag built from this view's id and its index.
 */
package com.soldaza.phone.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one fragment page per tab item in this layout and switches them with a TabLayout: each
 * item names its tab id, its fragment class, its title and the page's arguments. Pages are
 * created when first shown (or all at once, see setupWithTabLayout) and then hidden/shown.
 */
public class TabPageLayout extends FrameLayout implements TabLayout.OnTabSelectedListener {
    /**
     * items and fragments are parallel lists: fragments[i] holds the page for items[i], or null
     * until that page is found by tag or created.
     */
    private final List<TabItem> items = new ArrayList<>();
    private final List<Fragment> fragments = new ArrayList<>();
    private FragmentManager fragmentManager;
    private TabLayout tabLayout;
    /**
     * -1 means that no page has been shown since the last setItems.
     */
    private int currentIndex = -1;

    public TabPageLayout(Context context) {
        this(context, null);
    }

    public TabPageLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Describes one page: its id, its fragment class, its tab title and its arguments. putArgument
     * returns the item, so calls can be chained. getId and getTabId both return the same id.
     */
    public static final class TabItem {
        private final int id;
        private final Class<? extends Fragment> fragmentClass;
        private final String title;
        /**
         * obtainFragment gives each fragment a copy of this Bundle, so putArgument calls made
         * after the page exists do not reach it.
         */
        private final Bundle arguments = new Bundle();

        TabItem(int id, Class<? extends Fragment> fragmentClass, String title) {
            this.id = id;
            this.fragmentClass = fragmentClass;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public int getTabId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public TabItem putArgument(String key, int value) {
            arguments.putInt(key, value);
            return this;
        }

        public TabItem putArgument(String key, String value) {
            arguments.putString(key, value);
            return this;
        }

        public TabItem putArgument(String key, boolean value) {
            arguments.putBoolean(key, value);
            return this;
        }

        public Bundle getArguments() {
            return arguments;
        }
    }

    public static TabItem newItem(int id, Class<? extends Fragment> fragmentClass, String title) {
        return new TabItem(id, fragmentClass, title);
    }

    /**
     * Same result as newItem.
     */
    public static TabItem createItem(int id, Class<? extends Fragment> fragmentClass, String title) {
        return newItem(id, fragmentClass, title);
    }

    /** Takes the pages; fragments of an earlier set that the manager still holds are reused by tag. */
    public void setItems(FragmentManager fragmentManager, List<TabItem> items) {
        this.fragmentManager = fragmentManager;
        this.items.clear();
        this.items.addAll(items);
        fragments.clear();
        for (int i = 0; i < items.size(); i++) {
            // Looking pages up by tag lets fragments the manager kept, for example across
            // recreation, be reused instead of added twice. The tag contains getId(), so the
            // lookup only matches while the view id is the same as when the page was added.
            fragments.add(fragmentManager.findFragmentByTag(tagOf(i)));
        }
        currentIndex = -1;
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        setupWithTabLayout(tabLayout, true);
    }

    /**
     * Adds one tab per item to the tab layout and follows its selection. With lazy false every page
     * is created now, so pages that listen for clip changes get them before they are shown.
     */
    public void setupWithTabLayout(TabLayout tabLayout, boolean lazy) {
        // Detaches from any previous TabLayout so that it no longer switches pages here.
        if (this.tabLayout != null) {
            this.tabLayout.removeOnTabSelectedListener(this);
        }
        this.tabLayout = tabLayout;
        tabLayout.removeAllTabs();
        for (TabItem item : items) {
            // Tabs are added unselected, so setup fires no selection and shows no page until
            // setCurrentItem is called or a tab is tapped.
            tabLayout.addTab(tabLayout.newTab().setText(item.getTitle()), false);
        }
        tabLayout.addOnTabSelectedListener(this);
        if (!lazy) {
            for (int i = 0; i < items.size(); i++) {
                // Creates and adds each missing page, still hidden.
                obtainFragment(i);
            }
        }
    }

    public int getSize() {
        return items.size();
    }

    /** Selects the tab (when there is one) and shows its page. */
    public void setCurrentItem(int index) {
        // Indexes outside the item list are ignored.
        if (index < 0 || index >= items.size()) {
            return;
        }
        if (tabLayout != null && index < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            // Selecting the tab fires onTabSelected, which calls showPage. The early return keeps
            // the page from being shown twice. If the tab is already selected or no tab exists,
            // showPage is called directly.
            if (tab != null && !tab.isSelected()) {
                tab.select();
                return;
            }
        }
        showPage(index);
    }

    public void setPage(int index) {
        setCurrentItem(index);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return getFragment(currentIndex);
    }

    @Nullable
    public Fragment getFragment(int index) {
        // Returns null for an index out of range and for a page not yet created.
        return index < 0 || index >= fragments.size() ? null : fragments.get(index);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        showPage(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        // Reselecting runs showPage again, which hides the other pages and shows this one again.
        showPage(tab.getPosition());
    }

    private void showPage(int index) {
        // Does nothing before setItems has supplied a FragmentManager, or for an index outside the
        // items.
        if (fragmentManager == null || index < 0 || index >= items.size()) {
            return;
        }
        Fragment page = obtainFragment(index);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Only added fragments are hidden, so slots that were never created or were found but not
        // added are skipped.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment != page && fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        transaction.show(page);
        // Committing now applies the change before currentIndex is updated, so getCurrentFragment
        // matches what is on screen. The state-loss variant lets the commit run even after the
        // activity has saved its state.
        transaction.commitNowAllowingStateLoss();
        currentIndex = index;
    }

    private Fragment obtainFragment(int index) {
        Fragment fragment = fragments.get(index);
        if (fragment == null) {
            TabItem item = items.get(index);
            // The manager's FragmentFactory builds the page from its class name.
            fragment = fragmentManager.getFragmentFactory().instantiate(getContext().getClassLoader(), item.getFragmentClass().getName());
            fragment.setArguments(new Bundle(item.getArguments()));
            fragments.set(index, fragment);
            // The layout needs an id to act as a fragment container, so one is generated if
            // missing. Tags made before this point used the old id.
            if (getId() == NO_ID) {
                setId(generateViewId());
            }
            // The page is added hidden, so eager creation in setupWithTabLayout shows nothing.
            // showPage reveals exactly one page.
            fragmentManager.beginTransaction().add(getId(), fragment, tagOf(index)).hide(fragment).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    private String tagOf(int index) {
        // For example, view id 42 and index 2 give "tab_page_42_2".
        return "tab_page_" + getId() + "_" + index;
    }
}
