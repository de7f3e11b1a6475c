package com.soldaza.phone.ui.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.link.DeepLinkHelper;
import app.market2.PromotionPresenter;

import com.soldaza.R;

import giftbox.HomeEditFragmentLite;
import homepage.reflex.LiteHomePageReflexUtils;

/**
 * The launcher and home screen: the edit tab (HomeEditFragmentLite) and the market tab
 * (HomeMarketLiteFragment) above a two-item bottom bar. Intents, key events, permission and
 * activity results go on to the edit tab.
 */
public class HomePageActivityNewSinceV570 extends AppCompatActivity implements DeepLinkHelper.LinkCallback {
    public static final String EXTRA_LINK = "key_home_link";
    public static final String EXTRA_BANNER_TYPE = "key_home_banner_type";

    public PromotionPresenter editFragment;
    public Fragment marketFragment;
    public FrameLayout container;
    public ViewStub buyGuideStub;
    public TextView editTab;
    public TextView marketTab;
    public int currentTab = -1;

    /**
     * Opens the home for a link that none of the link's own targets took; the link goes along as
     * an extra only, not as a deep link again (the edit tab would hand an INTERLINK intent back to
     * DeepLinkHelper, which would open the home again, without end).
     */
    public static void launchWithLink(Activity activity, String link, int bannerType) {
        Intent intent = new Intent(activity, HomePageActivityNewSinceV570.class);
        intent.putExtra("key_from_type", bannerType);
        intent.putExtra(EXTRA_LINK, link);
        intent.putExtra(EXTRA_BANNER_TYPE, bannerType);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page_new_sincev570);
        container = findViewById(R.id.fl_home_fragment_container);
        buyGuideStub = findViewById(R.id.vs_home_buy_guide);
        editTab = findViewById(R.id.tv_home_tab_edit);
        marketTab = findViewById(R.id.tv_home_tab_market);
        editTab.setOnClickListener(v -> selectTab(0));
        marketTab.setOnClickListener(v -> selectTab(1));
        editFragment = (PromotionPresenter) getSupportFragmentManager().findFragmentByTag("home_edit");
        marketFragment = getSupportFragmentManager().findFragmentByTag("home_market");
        if (editFragment == null) {
            editFragment = LiteHomePageReflexUtils.getEditFragment2();
            marketFragment = LiteHomePageReflexUtils.getMarketFragment2();
            if (editFragment instanceof HomeEditFragmentLite) {
                // The push extras of the launch intent are read from here in initData.
                ((HomeEditFragmentLite) editFragment).setPendingIntent(getIntent());
            }
            androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragmet_buy_guide_dialog, getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), "com.soldaza.phone.ui.operation.BuyGuideDialog"));
            if (editFragment != null) {
                transaction.add(R.id.fl_home_fragment_container, editFragment, "home_edit");
            }
            if (marketFragment != null) {
                transaction.add(R.id.fl_home_fragment_container, marketFragment, "home_market");
                transaction.hide(marketFragment);
            }
            transaction.commitNow();
        }
        selectTab(0);
    }

    /**
     * Shows the edit tab (0) or the market tab (1).
     */
    public void selectTab(int index) {
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment show = index == 0 ? editFragment : marketFragment;
        Fragment hide = index == 0 ? marketFragment : editFragment;
        if (hide != null) {
            transaction.hide(hide);
        }
        if (show != null) {
            transaction.show(show);
        }
        transaction.commitNowAllowingStateLoss();
        editTab.setSelected(index == 0);
        marketTab.setSelected(index == 1);
    }

    /**
     * Shows the buy guide (a BuyGuideDialog fragment in the view R.id.fragmet_buy_guide_dialog, put
     * over the home in onCreate, hidden) and hands the stub and the guide's parent to the listener.
     */
    public void inflateBuyGuide(ViewStub.OnInflateListener listener) {
        View guide = findViewById(R.id.fragmet_buy_guide_dialog);
        if (listener != null && guide != null) {
            listener.onInflate(buyGuideStub, (View) guide.getParent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectTab(0);
        if (editFragment != null) {
            editFragment.handleIntent(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && currentTab != 0) {
            selectTab(0);
            return true;
        }
        if (editFragment != null && !editFragment.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Requests made with this activity (DeepLinkHelper: 1, 2, 11) are answered by the edit tab.
        if (editFragment != null && editFragment.isAdded()) {
            editFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activities started for a result with this activity answer the edit tab.
        if (editFragment != null && editFragment.isAdded() && (requestCode & 0xffff0000) == 0) {
            editFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
