/*
 * Keeps the theme path in use in a LiveData filled from the arguments in onCreate, so pages
 * reading getSelectedTheme() see it from the start. onCreateView only inflates the layout and
 * finds the pager and tab strip. onViewCreated then builds the adapter, attaches it through the
 * tab mediator and starts a category fetch. The fetch's callback replaces the adapter's items with
 * one id and one title per category. The view fields stay null until onCreateView runs, so
 * onViewCreated relies on that order.
 */
package com.soldaza.phone.ui.edit.theme;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.soldaza.R;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;

import java.util.ArrayList;
import java.util.List;

import app.theme.ThemePagerAdapter;
import market.MarketCategoryJob;

/**
 * The theme tab of the theme editor: pages of themes (ThemeFragment), one per theme category of the
 * market, the first with the built-in preset. The theme picked on any page is shared with all pages
 * through getSelectedTheme().
 */
public class ThemeEditFragment extends Fragment {

    public final MutableLiveData<String> selectedTheme = new MutableLiveData<>();
    public ThemePagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public static ThemeEditFragment newInstance(String selectedThemePath) {
        Bundle args = new Bundle();
        args.putString("selected_theme", selectedThemePath);
        ThemeEditFragment fragment = new ThemeEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /** The resource path of the theme in use; pages highlight it. */
    public MutableLiveData<String> getSelectedTheme() {
        return selectedTheme;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both checks are needed: the arguments are null when the fragment is built without
        // newInstance, and with no stored path the LiveData keeps no value, so its observers are
        // not called at all rather than called with null.
        if (getArguments() != null && getArguments().getString("selected_theme") != null) {
            selectedTheme.setValue(getArguments().getString("selected_theme"));
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_theme_edit, container, false);
        viewPager = view.findViewById(R.id.vp_theme_edit);
        tabLayout = view.findViewById(R.id.tl_theme_edit);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pagerAdapter = new ThemePagerAdapter(this);
        // The adapter is reset before it is attached, so the pager shows the adapter's starting
        // set until the fetch completes.
        pagerAdapter.resetToDefault();
        viewPager.setAdapter(pagerAdapter);
        // the pages' titles (their theme categories) as tabs over the pager
        new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> tab.setText(pagerAdapter.titleAt(position))).attach();
        MarketCategoryJob.launch((success, categories) -> {
            // The callback can arrive after the view is destroyed; when there is no view, or the
            // fetch failed, the current pages stay as they are.
            if (!success || getView() == null) {
                return;
            }
            List<String> ids = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            // The ids and titles are filled in the same loop, so index i of each list belongs to
            // the same category; an empty category list hands the adapter two empty lists.
            for (MarkCloudCategoryListBean category : categories) {
                ids.add(category.getOnlyKey());
                titles.add(category.getName());
            }
            pagerAdapter.updateItems(ids, titles);
            // TabLayoutMediator rebuilds its tabs when the adapter reports a change, so this call
            // also refreshes the tab titles.
            pagerAdapter.notifyDataSetChanged();
        }, 23);
    }
}
