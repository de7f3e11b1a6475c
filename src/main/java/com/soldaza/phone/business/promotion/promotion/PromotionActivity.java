/*
 * Shows a promotion's pop-up with its picture, title and a countdown of remaining_seconds, all
 * taken from a Serializable config passed in by start. Unlike AdvActivity, the page stays open
 * without pop_config and simply shows no picture. The buy button records the click and shows
 * SubscribeDialog over this page, which stays open beneath it. The CountDownTimer finishes the
 * page at zero and is cancelled in onDestroy, so it does not tick after the page is gone.
 */
package com.soldaza.phone.business.promotion.promotion;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;

import java.util.Locale;

import app.promotion.PromotionManager;
import app.subscribe.SubscribeDialog;

/**
 * The promotion pop-up page (pop_type 1): the promotion's picture, its title, the time left, and
 * a button that records the click and opens the subscribe page on top of this one.
 */
public class PromotionActivity extends AppCompatActivity {
    public static final String EXTRA_PROMOTION = "extra_promotion_config";

    public PromotionConfig promotionConfig;
    public TextView countdownView;
    public CountDownTimer countDownTimer;

    /** Opens the promotion page for the given promotion. */
    public static void start(Activity activity, PromotionConfig config) {
        Intent intent = new Intent(activity, PromotionActivity.class);
        intent.putExtra(EXTRA_PROMOTION, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promotionConfig = (PromotionConfig) getIntent().getSerializableExtra(EXTRA_PROMOTION);
        if (promotionConfig == null) {
            finish();
            return;
        }
        setContentView(R.layout.activity_promotion);

        ImageView imageView = findViewById(R.id.iv_promotion);
        PromotionConfig.PopConfigBean pop = promotionConfig.getPop_config();
        if (pop != null && !TextUtils.isEmpty(pop.getImg_url())) {
            Glide.with(this).load(PromotionManager.getInstance().getLocalImagePath(pop.getImg_url())).into(imageView);
        }

        TextView titleView = findViewById(R.id.tv_promotion_title);
        titleView.setText(promotionConfig.getTitle());

        countdownView = findViewById(R.id.tv_promotion_countdown);

        findViewById(R.id.btn_promotion_buy).setOnClickListener(v -> onBuyClick());
        findViewById(R.id.btn_promotion_close).setOnClickListener(v -> finish());

        // Called only after countdownView is found, since onTick writes into it.
        startCountdown(promotionConfig.getRemaining_seconds());
    }

    public final void onBuyClick() {
        PromotionManager.getInstance().recordClick(promotionConfig, System.currentTimeMillis());
        // The page itself is not finished, so closing the dialog returns to the promotion.
        SubscribeDialog.newInstance(null).show(getSupportFragmentManager(), SubscribeDialog.TAG);
    }

    /** Shows the time the promotion still runs as hh:mm:ss, and closes the page when it ends. */
    public final void startCountdown(long remainingSeconds) {
        // Zero or negative time closes the page at once, before any timer exists; countDownTimer
        // then stays null, and onDestroy skips the cancel.
        if (remainingSeconds <= 0) {
            finish();
            return;
        }
        // Seconds are turned into milliseconds, with one tick each second; 3725 seconds gives a
        // 3725000 ms timer.
        countDownTimer = new CountDownTimer(remainingSeconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // With 3725000 ms left, s is 3725, which shows 01:02:05. Hours do not wrap at a
                // day, so 90000 seconds shows 25:00:00.
                long s = millisUntilFinished / 1000L;
                countdownView.setText(String.format(Locale.US, "%02d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60));
            }

            @Override
            public void onFinish() {
                // Closes the page when the countdown reaches its end without having been
                // cancelled.
                finish();
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
