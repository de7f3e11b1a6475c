/*
 * Builds the settings screen and wires each row to an action: a purchase query through the
 * presenter, a feedback mail, the privacy dialog, the terms link and the tutorial pages. The
 * presenter gets this activity as its view through live data and answers a restore by calling
 * setPurchased, possibly off the main thread. Tutorials swap the content view to a pager and load
 * categories from the market cloud on an io thread, and back swaps the list in again.
 * Subscriptions are collected so they end with the activity.
 */
package com.soldaza.phone.ui.settings;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.viewpager2.widget.ViewPager2;

import app.settings.FeedbackEmailHelper;
import app.settings.PrivacyDialog;
import app.settings.SettingsPresenter;
import app.settings.SettingsView;
import app.tutorial.CategoryPagerAdapter;
import app.util2.LinkOpener;

import com.soldaza.R;
import com.soldaza.phone.business.api.NewMarketCallFactory;
import com.soldaza.phone.business.api.bean.MarkCloudBaseRes;
import com.soldaza.phone.business.api.bean.MarkCloudCategoryListBean;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Settings: restore purchases, feedback e-mail (with logs), privacy, terms, and the tutorials
 * (the tutorial categories of the market cloud, one page each, then the FAQ).
 */
public class SettingsActivity extends AppCompatActivity implements SettingsView {
    public static final String TUTORIAL_CATEGORY_KEY = "Tutorial_a";
    public static final String PREFS = "settings";
    public static final String KEY_PRIVACY_AGREED = "key_privacy_agreed";

    public final SettingsPresenter presenter = new SettingsPresenter();
    /**
     * Carries this activity to the presenter, which is bound to it in onCreate.
     */
    public final MutableLiveData<SettingsView> viewData = new MutableLiveData<>();
    public final CompositeDisposable disposables = new CompositeDisposable();
    public LinearLayout items;
    public ViewPager2 tutorialPager;
    public CategoryPagerAdapter tutorialAdapter;
    /**
     * True only between a restore tap and the next purchase answer, so answers without a pending
     * tap show no toast.
     */
    public boolean restoring;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The value is set before binding, so it is already present when the presenter receives
        // the live data.
        viewData.setValue(this);
        presenter.bindLiveData(viewData);
        setContentView(R.layout.activity_settings);
        // Kept so that back can put this list back after the tutorial pager has replaced the
        // content.
        items = findViewById(R.id.ll_settings_items);
        findViewById(R.id.tv_settings_restore_purchases).setOnClickListener(v -> restorePurchases());
        findViewById(R.id.tv_settings_feedback).setOnClickListener(v -> FeedbackEmailHelper.sendFeedback(this, true));
        findViewById(R.id.tv_settings_privacy_policy).setOnClickListener(v -> showPrivacy());
        findViewById(R.id.tv_settings_terms_of_use).setOnClickListener(v -> LinkOpener.openUrl(this, getString(R.string.settings_agreement_url)));
        findViewById(R.id.tv_settings_tutorials).setOnClickListener(v -> showTutorials());
    }

    public void restorePurchases() {
        restoring = true;
        presenter.queryPurchases();
    }

    @Override
    public void setPurchased(boolean isPurchased) {
        // Posts to the UI thread, because the toast and the flag are handled there whatever thread
        // the presenter answers on.
        runOnUiThread(() -> {
            // A finishing activity gets no toast, but the flag is still cleared.
            if (restoring && !isFinishing()) {
                Toast.makeText(this, isPurchased ? R.string.market_restore_success : R.string.market_restore_failed, Toast.LENGTH_SHORT).show();
            }
            restoring = false;
        });
    }

    public void showPrivacy() {
        PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onDisagree() {
                // Both answers store the choice under the same key in the private settings prefs
                // before closing the dialog.
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, false).apply();
                dialog.dismiss();
            }

            @Override
            public void onAgree() {
                getSharedPreferences(PREFS, MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply();
                dialog.dismiss();
            }

            @Override
            public void onUserAgreementClick() {
                LinkOpener.openUrl(SettingsActivity.this, getString(R.string.settings_agreement_url));
            }

            @Override
            public void onPrivacyPolicyClick() {
                LinkOpener.openUrl(SettingsActivity.this, getString(R.string.settings_privacy_url));
            }
        });
        dialog.show();
    }

    /**
     * Replaces the list with the tutorial pages once their categories are loaded.
     */
    public void showTutorials() {
        // The pager is inflated once and reused, so repeated taps keep the same adapter.
        if (tutorialPager == null) {
            tutorialPager = (ViewPager2) getLayoutInflater().inflate(R.layout.layout_settings_tutorials, null);
            tutorialAdapter = new CategoryPagerAdapter(this, tutorialPager);
            tutorialPager.setAdapter(tutorialAdapter);
        }
        setContentView(tutorialPager);
        // Each tap reloads the categories. A failure sets an empty list, replacing any pages shown
        // before.
        disposables.add(Observable.fromCallable(this::loadTutorialCategories)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> tutorialAdapter.setCategories(categories),
                        error -> tutorialAdapter.setCategories(new ArrayList<>())));
    }

    public ArrayList<MarkCloudCategoryListBean> loadTutorialCategories() throws Exception {
        // Makes a blocking network call, so it must stay off the main thread, as showTutorials
        // arranges.
        MarkCloudBaseRes<List<MarkCloudCategoryListBean>> res = NewMarketCallFactory.getInstance()
                .getCategoryList(TUTORIAL_CATEGORY_KEY).execute().body();
        ArrayList<MarkCloudCategoryListBean> categories = new ArrayList<>();
        // A missing body or missing data yields an empty list rather than an error.
        if (res != null && res.getData() != null) {
            categories.addAll(res.getData());
        }
        return categories;
    }

    @Override
    public void onBackPressed() {
        // Having a parent means the pager is on screen, so back returns to the list instead of
        // closing.
        if (tutorialPager != null && tutorialPager.getParent() != null) {
            setContentView(items);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops pending tutorial loads so they cannot reach the adapter after destroy.
        disposables.dispose();
        super.onDestroy();
    }
}
