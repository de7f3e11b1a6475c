/*
 * Hosts two pagers: one holds the extracted-audio page and the device-scan page, the other holds
 * category pages. The category pager starts with favourites and grows when
 * MusicCollectionsPresenter hands the cloud collections to showCollections. The launch helpers
 * pack the type, category and market flag into the intent; launchForTheme adds a theme flag and
 * waits for a result. Every page built here receives the market and theme flags. Pages close the
 * screen through two LiveEventBus channels, and one of them sets RESULT_OK first.
 */
package com.soldaza.phone.ui.edit.audio.music.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.soldaza.R;
import com.soldaza.phone.ui.edit.audio.music.activity.bean.MusicCollectionsBean;
import com.soldaza.phone.ui.edit.bean.PageBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

import app.music.MusicCategoryTabsAdapter;
import app.music.MusicCollectionView;
import app.music.MusicTabsAdapter;
import app.music.RalleRexFragment;

/**
 * The music library: the user's favourites and the cloud's music categories (tabs over each
 * category's songs, opened on the given category), and a page of audio extracted from videos and a
 * page of the device's music.
 * Adding a music to the project (or to a theme) from a page closes it.
 */
public class MusicActivity extends AppCompatActivity implements MusicCollectionView {
    /**
     * newIntent writes these keys and the getters read them back, with 0, null and false when they
     * are missing.
     */
    public static final String EXTRA_TYPE = "music_type";
    public static final String EXTRA_CATEGORY = "music_category";
    public static final String EXTRA_FROM_MARKET = "music_from_market";
    public static final String EXTRA_FROM_THEME = "music_from_theme";
    /**
     * Request code of launchForTheme, for matching the result in the caller.
     */
    public static final int REQUEST_THEME_MUSIC = 2107;

    public ViewPager viewPager;
    public TabLayout tabLayout;
    public MusicTabsAdapter tabsAdapter;
    public ViewPager categoryPager;
    public TabLayout categoryTabs;
    public MusicCategoryTabsAdapter categoryAdapter;
    /**
     * Grows after the adapter is built: favourites in onCreate, then the collections in
     * showCollections, which notifies the adapter.
     */
    public final List<PageBean> categoryPages = new ArrayList<>();

    public static Intent newIntent(Context context, int type, String category, boolean fromMarket) {
        Intent intent = new Intent(context, MusicActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_CATEGORY, category);
        intent.putExtra(EXTRA_FROM_MARKET, fromMarket);
        return intent;
    }

    public static void start(Context context, int type, String category, boolean fromMarket) {
        Intent intent = newIntent(context, type, category, fromMarket);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, or Android throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void launch(Activity activity, int type, String category, boolean fromMarket) {
        activity.startActivity(newIntent(activity, type, category, fromMarket));
    }

    /** Opens the library for the theme editor: a music added on a page goes to ThemeActivity.openWithMusic. */
    public static void launchForTheme(Activity activity) {
        // With an empty category, showCollections selects only a collection whose id is empty;
        // otherwise selected stays 0, the favourites page.
        Intent intent = newIntent(activity, 0, "", false);
        intent.putExtra(EXTRA_FROM_THEME, true);
        activity.startActivityForResult(intent, REQUEST_THEME_MUSIC);
    }

    public int getMusicType() {
        return getIntent().getIntExtra(EXTRA_TYPE, 0);
    }

    public String getMusicCategory() {
        return getIntent().getStringExtra(EXTRA_CATEGORY);
    }

    public boolean isFromMarket() {
        return getIntent().getBooleanExtra(EXTRA_FROM_MARKET, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_music);
        categoryTabs = findViewById(R.id.tl_music_category);
        categoryPager = findViewById(R.id.vp_music_category);
        tabLayout = findViewById(R.id.tl_music_mine);
        viewPager = findViewById(R.id.vp_music_mine);

        // These flags are read once and passed to each page's newInstance; the category pages turn
        // fromMarket into import mode and fromTheme into theme mode.
        boolean fromMarket = isFromMarket();
        boolean fromTheme = getIntent().getBooleanExtra(EXTRA_FROM_THEME, false);
        List<PageBean> pages = new ArrayList<>();
        // The fragment is built before its PageBean because the tab title comes from its tabName
        // field.
        RalleRexFragment extracted = RalleRexFragment.newInstance(fromMarket, fromTheme);
        pages.add(new PageBean(extracted.tabName, extracted));
        // The title is null; right after setup, this tab gets a custom view from
        // tabsAdapter.getTabView.
        pages.add(new PageBean(null, ScanMusicFragment.newInstance(fromMarket, fromTheme)));
        tabsAdapter = new MusicTabsAdapter(getSupportFragmentManager(), this,
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pages);
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // Must follow setupWithViewPager, which creates the tabs this helper decorates; run
        // earlier, it would find no tabs.
        setTabViews(tabLayout, tabsAdapter::getTabView);
        categoryAdapter = new MusicCategoryTabsAdapter(getSupportFragmentManager(), this,
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, categoryPages);
        // The title comes from the adapter's categories array, so this add follows the adapter's
        // construction; favourites is the first page added, and collections are appended after it.
        categoryPages.add(new PageBean(categoryAdapter.categories[0], MusicCategoryFragment.newInstance(MusicCategoryFragment.FAVOURITES, fromMarket, fromTheme)));
        categoryPager.setAdapter(categoryAdapter);
        // Only the favourites tab exists at this point.
        categoryTabs.setupWithViewPager(categoryPager);
        MusicCollectionsPresenter collections = new MusicCollectionsPresenter();
        collections.attachView(this);
        // Results come back through showCollections.
        collections.loadCollections();
        // A page that handed the music to a theme asks for this screen to close with a result.
        LiveEventBus.get("CloaseMusicActivityForResult", Boolean.class).observe(this, close -> {
            // Only an explicit true closes; false or null events are ignored.
            if (Boolean.TRUE.equals(close)) {
                // RESULT_OK tells the launchForTheme caller that a music was handed over.
                setResult(RESULT_OK);
                finish();
            }
        });
        // A page that added the music to the project (or queued it for import) closes it too.
        LiveEventBus.get("CLOSEMUSICACTIVITY", Boolean.class).observe(this, close -> {
            if (Boolean.TRUE.equals(close)) {
                finish();
            }
        });
    }

    /**
     * Gives each existing tab the custom view the adapter builds for its index and skips null
     * tabs.
     */
    private static void setTabViews(TabLayout tabs, IntFunction<View> tabView) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            if (tab != null)
                tab.setCustomView(tabView.apply(i));
        }
    }

    /** The cloud's categories: a page each, the given category's shown. */
    @Override
    public void showCollections(ArrayList<MusicCollectionsBean> beans) {
        // A null list leaves favourites as the only category.
        if (beans == null) return;
        int selected = 0;
        for (MusicCollectionsBean bean : beans) {
            // Records the index this collection is about to get; with favourites at 0 and the
            // third collection matching, selected becomes 3, and with no match it stays 0.
            if (bean.getId().equals(getMusicCategory())) selected = categoryPages.size();
            // Collection ids must be numeric, since Integer.parseInt throws NumberFormatException
            // otherwise.
            categoryPages.add(new PageBean(bean.getTitle(), MusicCategoryFragment.newInstance(Integer.parseInt(bean.getId()),
                    isFromMarket(), getIntent().getBooleanExtra(EXTRA_FROM_THEME, false))));
        }
        // Notify before setting the tab views again: a TabLayout bound to a ViewPager rebuilds its
        // tabs when the adapter changes, which drops the earlier custom views.
        categoryAdapter.notifyDataSetChanged();
        setTabViews(categoryTabs, categoryAdapter::getTabView);
        // false jumps to the page without a scroll animation.
        categoryPager.setCurrentItem(selected, false);
    }
}
