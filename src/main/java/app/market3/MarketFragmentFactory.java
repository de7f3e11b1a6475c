/*
 * Picks the detail screen for a market item from the numeric type in CommonParameterBean. Each
 * branch passes the fragment manager, the package flag and the bean to that screen's factory
 * method, and the created fragment is returned.
 */
package app.market3;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soldaza.phone.ui.market.details.CommonParameterBean;

import app.market.detail.FunctionDetailFragment;
import app.market.effectdetail.MarketEffectDetailDialog;
import marketfilter.MarketFilterDialog;
import app.market.font.FontMarketDialogFragment;
import app.marketdetail2.MarketDetailStickerFragment;
import ui.market.transition.TransitionDialog;

public class MarketFragmentFactory {

    public static Fragment createFragment(FragmentManager fm, boolean isPackage, CommonParameterBean bean) {
        Fragment fragment = null;
        // Only types 1, 2, 4, 5, 6 and 19 are mapped; any other type, such as 3, returns null, so
        // callers must handle a null fragment. Type 19 goes through show(...) rather than
        // newInstance(...).
        switch (bean.getType()) {
            case 1:
                fragment = MarketFilterDialog.newInstance(fm, isPackage, bean);
                break;
            case 2:
                fragment = MarketDetailStickerFragment.newInstance(fm, isPackage, bean);
                break;
            case 4:
                fragment = FontMarketDialogFragment.newInstance(fm, isPackage, bean);
                break;
            case 6:
                fragment = FunctionDetailFragment.newInstance(fm, isPackage, bean);
                break;
            case 5:
                fragment = TransitionDialog.newInstance(fm, isPackage, bean);
                break;
            case 19:
                fragment = MarketEffectDetailDialog.show(fm, isPackage, bean);
                break;
        }
        return fragment;
    }
}
