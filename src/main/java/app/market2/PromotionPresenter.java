/*
 * Abstract base for MVP presenters that also act as a HomeView and load, hide and show promotions.
 * handleKeyEvent forwards to onKeyDown, and showPromotion does nothing unless a subclass overrides
 * it.
 */
package app.market2;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import app.project.HomeView;
import app.project3.ImportPresenter;

import mvp.BaseMvpPresenter;

import com.soldaza.phone.business.promotion.bean.PromotionConfig;

public abstract class PromotionPresenter<P extends ImportPresenter> extends BaseMvpPresenter<P> implements HomeView {
    public abstract void loadPromotion();

    public abstract void hidePromotion();

    public boolean handleKeyEvent(int keyCode, KeyEvent event) { return onKeyDown(keyCode, event); }

    public abstract void handleIntent(Intent intent);

    public void showPromotion(Activity activity, PromotionConfig promotionConfig) { }
}
