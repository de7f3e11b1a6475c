package app.market2;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import app.project.HomeView;
import app.project3.ImportPresenter;

import mvp.BaseMvpPresenter;

import com.soldaza.phone.business.promotion.bean.PromotionConfig;

/**
 * Presenter contract for promotion banners; implementations own loading, showing and hiding a
 * promotion and may consume key events and intents.
 */
public abstract class PromotionPresenter extends BaseMvpPresenter<ImportPresenter> implements HomeView {
    public abstract void loadPromotion();

    public abstract void hidePromotion();

    public abstract boolean handleKeyEvent(int keyCode, KeyEvent event);

    public abstract void handleIntent(Intent intent);

    public abstract void showPromotion(Activity activity, PromotionConfig promotionConfig);
}
