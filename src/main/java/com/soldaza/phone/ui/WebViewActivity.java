/*
 * Shows one web page in a WebView with JavaScript and DOM storage on, under a title bar whose back
 * button walks the page history before leaving. launch packs the url, the title and two caller
 * tags into the Intent; onCreate reads the url and title back and finishes at once when there is
 * no url.
 */
package com.soldaza.phone.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.soldaza.R;

/**
 * Shows a web page (banners, push messages) under a title bar with a back button.
 */
public class WebViewActivity extends AppCompatActivity {
    public static final String EXTRA_URL = "key_web_url";
    public static final String EXTRA_TITLE = "key_web_title";
    public static final String EXTRA_SOURCE = "key_web_source";
    public static final String EXTRA_FROM = "key_web_from";

    public WebView webView;
    public TextView titleView;

    /**
     * Opens url; source names what opened it (a banner type, a message id), from the kind of entry.
     */
    public static void launch(Context context, String url, String title, String source, String from) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_SOURCE, source);
        intent.putExtra(EXTRA_FROM, from);
        // A context that is not an Activity has no task for the page to join, so
        // FLAG_ACTIVITY_NEW_TASK is added for it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Passes activityId on as the source extra.
     */
    public static void start(Context context, String url, String title, String activityId, String from) {
        launch(context, url, title, activityId, from);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findViewById(R.id.iv_web_back).setOnClickListener(v -> onBackPressed());
        titleView = findViewById(R.id.tv_web_title);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The page's title fills the bar only while the bar is empty, so a title from the
                // Intent wins; once a page title is shown, later pages in the same view don't
                // replace it.
                if (TextUtils.isEmpty(titleView.getText())) {
                    titleView.setText(title);
                }
            }
        });

        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String url = intent.getStringExtra(EXTRA_URL);
        // With no url there is nothing to show, so the activity closes before anything loads.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the pages visited inside the view and leaves the activity only
        // when there is no earlier page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Destroys the WebView's internal state when the activity goes; the null check covers
            // an onCreate that never reached the view.
            webView.destroy();
        }
        super.onDestroy();
    }
}
