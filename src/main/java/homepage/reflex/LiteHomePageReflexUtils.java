/*
 * Creates instances of three classes by name at run time and returns them as PromotionPresenter,
 * StickerBaseFragment or StickerTabFragment. Each getter loads its class with Class.forName and
 * builds it through its no-argument constructor. It returns the object only when it has the
 * expected type, otherwise null. A failure while loading or building is logged through
 * LogDispatcher and turned into a null return, so callers must handle null. The getters share no
 * state and can be called in any order.
 */
package homepage.reflex;

import app.log.LogDispatcher;

import app.market2.PromotionPresenter;

import kotlin.Result;

import market.sticker.StickerBaseFragment;
import market.sticker.StickerTabFragment;

import results.ResultUtils;

public final class LiteHomePageReflexUtils {
    /**
     * Single shared instance; the getters are static and do not use it.
     */
    public static final LiteHomePageReflexUtils INSTANCE = new LiteHomePageReflexUtils();

    public static final PromotionPresenter getEditFragment2() {
        try {
            PromotionPresenter promotionPresenter = null;
            try {
                // If the class is not present, forName throws and the catch below returns null.
                Class<?> editFragmentClass = Class.forName("giftbox.HomeEditFragmentLite");
                Result.Companion companion = Result.Companion;
                // newInstance needs an accessible no-argument constructor, and it also passes on
                // any exception that constructor throws; both end in the catch below.
                Object instance = editFragmentClass.newInstance();
                // An object of another type gives null, the value of the local, instead of a
                // ClassCastException.
                return instance instanceof PromotionPresenter ? (PromotionPresenter) instance : promotionPresenter;
            } catch (Throwable exception) {
                Result.Companion companion2 = Result.Companion;
                Throwable throwable = exception;
                // The failure is passed through ResultUtils before logging, and a message is
                // written only when that yields a non-null throwable.
                Throwable throwable2 = ResultUtils.exceptionOrNull(ResultUtils.wrap(throwable));
                if (throwable2 != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getEditFragment(), onFailure: ");
                    stringBuilder.append((Object) throwable2);
                    LogDispatcher.error("LiteHomePageReflexUtils", stringBuilder.toString());
                }
                // Each failure in loading or building ends here, so the caller decides what to
                // show without the class.
                return null;
            }
        } catch (Throwable undeclared) {
            // Reached only if the inner handler itself throws, since the inner try catches every
            // Throwable; the error is passed on unchanged.
            throw rethrow(undeclared);
        }
    }

    /**
     * Same steps as getEditFragment2 for the market fragment class: a missing class, a throwing
     * constructor or a wrong type gives null.
     */
    public static final StickerBaseFragment getMarketFragment2() {
        try {
            StickerBaseFragment stickerBaseFragment = null;
            try {
                Class<?> marketFragmentClass = Class.forName("app.homepage.HomeMarketLiteFragment");
                Result.Companion companion = Result.Companion;
                Object instance = marketFragmentClass.newInstance();
                return instance instanceof StickerBaseFragment ? (StickerBaseFragment) instance : stickerBaseFragment;
            } catch (Throwable exception) {
                Result.Companion companion2 = Result.Companion;
                Throwable throwable = exception;
                Throwable throwable2 = ResultUtils.exceptionOrNull(ResultUtils.wrap(throwable));
                if (throwable2 != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getMarketFragment(), onFailure: ");
                    stringBuilder.append((Object) throwable2);
                    LogDispatcher.error("LiteHomePageReflexUtils", stringBuilder.toString());
                }
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /**
     * Same steps again for the market tab class, returning null unless the created object is a
     * StickerTabFragment.
     */
    public static final StickerTabFragment getMarketListTabFragment2() {
        try {
            StickerTabFragment stickerTabFragment = null;
            try {
                Class<?> marketTabFragmentClass = Class.forName("app.market.ui.MarketResourceFragment");
                Result.Companion companion = Result.Companion;
                Object instance = marketTabFragmentClass.newInstance();
                return instance instanceof StickerTabFragment ? (StickerTabFragment) instance : stickerTabFragment;
            } catch (Throwable exception) {
                Result.Companion companion2 = Result.Companion;
                Throwable throwable = exception;
                Throwable throwable2 = ResultUtils.exceptionOrNull(ResultUtils.wrap(throwable));
                if (throwable2 != null) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("getMarketListTabFragment(), onFailure: ");
                    stringBuilder.append((Object) throwable2);
                    LogDispatcher.error("LiteHomePageReflexUtils", stringBuilder.toString());
                }
                return null;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is erased, so the cast does no run-time check and the original object is thrown.
        // Callers write throw rethrow(...) only so their method type-checks, since this never
        // returns.
        throw (T) thrown;
    }
}
