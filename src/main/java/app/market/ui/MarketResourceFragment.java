/*
 * A sticker-market tab fragment that switches to a compact tab look in the lite edition, when
 * hosted by HomePageActivityNewSinceV570.
 */
package app.market.ui;

import android.view.View;

import com.soldaza.R;
import com.soldaza.phone.ui.homepage.HomePageActivityNewSinceV570;
import com.soldaza.phone.ui.view.CustomTabLayout;

import app.util2.DeviceInfo;

import app.check.EditionChecker;

import market.sticker.StickerTabFragment;

public class MarketResourceFragment extends StickerTabFragment {
    public boolean liteMode;

    @Override
    public int getTabItemLayoutId() {
        // liteMode is only set in setupTabLayout, so any earlier call returns the parent's layout.
        return liteMode ? R.layout.tab_market_resource_list_lite : super.getTabItemLayoutId();
    }

    @Override
    public void setupTabLayout(View view) {
        super.setupTabLayout(view);
        // This is computed after the parent has built the tabs, so the lite settings below
        // override the parent's.
        liteMode = EditionChecker.isLiteEdition() && mActivity instanceof HomePageActivityNewSinceV570;
        if (liteMode) {
            CustomTabLayout tabLayout = view.findViewById(R.id.market_sticker_tab_layout);
            // The height is the lite item height plus 5 dp in pixels. It is applied as both the
            // minimum height and the layout height, so neither can keep the bar taller.
            int height = getResources().getDimensionPixelSize(R.dimen.lite_home_tab_item_height)
                    + DeviceInfo.dpToPx(5);
            tabLayout.setMinimumHeight(height);
            tabLayout.getLayoutParams().height = height;
            tabLayout.setClipToPadding(false);
            int padding = getResources().getDimensionPixelSize(R.dimen.lite_home_tab_padding_start);
            tabLayout.setPadding(padding, 0, padding, 0);
            tabLayout.setSelectedTabIndicator(null);
        }
    }

}
