/*
 * Shows one promotion's pop-up picture, loaded with Glide from the local path that
 * PromotionManager gives for the image URL. The config arrives as a Serializable intent extra put
 * there by start. If that extra or its pop_config is missing, the page finishes before it inflates
 * any layout. A tap first records the click with the current time, then tries to open jump_url
 * with ACTION_VIEW, and finishes only if an activity was started.
 */
package com.soldaza.phone.business.promotion.adv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.soldaza.R;
import com.soldaza.phone.business.promotion.bean.PromotionConfig;

import app.promotion.PromotionManager;

/**
 * The advertising pop-up page (pop_type 2): the picture of the promotion; tapping it records the
 * click and opens the promotion's link, the close button leaves.
 */
public class AdvActivity extends AppCompatActivity {
    /**
     * The key shared by start and onCreate; both must use it, or the config reads back as null.
     */
    public static final String EXTRA_PROMOTION = "extra_promotion_config";

    public PromotionConfig promotionConfig;

    /** Opens the advertising page for the given promotion. */
    public static void start(Activity activity, PromotionConfig config) {
        Intent intent = new Intent(activity, AdvActivity.class);
        intent.putExtra(EXTRA_PROMOTION, config);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promotionConfig = (PromotionConfig) getIntent().getSerializableExtra(EXTRA_PROMOTION);
        // Checking pop_config here lets the code below use pop without further null checks.
        if (promotionConfig == null || promotionConfig.getPop_config() == null) {
            finish();
            return;
        }
        PromotionConfig.PopConfigBean pop = promotionConfig.getPop_config();
        setContentView(R.layout.activity_adv);

        ImageView imageView = findViewById(R.id.iv_adv);
        // With an empty image URL nothing is loaded, and the ImageView stays as the layout draws
        // it.
        if (!TextUtils.isEmpty(pop.getImg_url())) {
            Glide.with(this).load(PromotionManager.getInstance().getLocalImagePath(pop.getImg_url())).into(imageView);
        }
        imageView.setOnClickListener(v -> onAdvClick(pop.getJump_url()));

        findViewById(R.id.btn_adv_close).setOnClickListener(v -> finish());
    }

    public final void onAdvClick(String jumpUrl) {
        // The click is recorded before the link check, so a tap counts even when there is no link
        // to open.
        PromotionManager.getInstance().recordClick(promotionConfig, System.currentTimeMillis());
        if (TextUtils.isEmpty(jumpUrl)) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jumpUrl)));
            // Reached only if startActivity did not throw; when it throws, the catch skips finish
            // and the page stays open.
            finish();
        } catch (ActivityNotFoundException ignored) {
            // No app on the device opens the link; the page stays.
        }
    }
}
