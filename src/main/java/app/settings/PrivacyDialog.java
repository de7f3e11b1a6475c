/*
 * Shows a consent dialog that cannot be cancelled, with two tappable links in its body text, and
 * reports each of the four user choices to a PrivacyListener. initView binds the views,
 * initListeners wires the buttons and initData builds the styled text, and each step relies on the
 * views bound before it. The listener is read on every click without a null check, so setListener
 * has to be called before the user can interact with the dialog.
 */
package app.settings;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

import app.dialog.AbstractDialog;

public class PrivacyDialog extends AbstractDialog {
    public Button agreeButton;
    public Button disagreeButton;
    public TextView privacyText;
    public PrivacyListener listener;

    public interface PrivacyListener {
        void onDisagree();
        void onAgree();
        void onUserAgreementClick();
        void onPrivacyPolicyClick();
    }

    public PrivacyDialog(Context context) {
        super(context);
    }

    /**
     * Returns this so that creating the dialog and setting the listener can be chained before
     * show.
     */
    public PrivacyDialog setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void initView() {
        setContentView(R.layout.dialog_privacy);
        
        // 初始化视图组件
        disagreeButton = findViewById(R.id.btn_privacy_diss);
        agreeButton = findViewById(R.id.btn_privacy_agree);
        privacyText = findViewById(R.id.tv_privacy_content);

        // 禁止点外部关闭
        setCancelable(false);
    }

    @Override
    public void initListeners() {
        // 设置按钮点击事件
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                listener.onDisagree();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                listener.onAgree();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    public void initData() {
        // 隐私政策内容
        String policyLink = ResourceUtils.getString(R.string.privacy_content_link_1);
        String termLink = ResourceUtils.getString(R.string.privacy_content_link_2);
        String content = ResourceUtils.formatString(R.string.privacy_content, policyLink, termLink);

        // lastIndexOf ties each span to the final occurrence, so if the link text also appears
        // earlier in the body only the later copy becomes tappable; -1 means the formatted text
        // lacks it.
        int policyIndex = content.lastIndexOf(policyLink);
        int termIndex = content.lastIndexOf(termLink);

        SpannableString spannableString = new SpannableString(content);
        ClickableSpan pclick = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                listener.onPrivacyPolicyClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            // Not calling super removes the underline and also skips the default link colouring,
            // which is why a ForegroundColorSpan supplies the colour below.
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan tclick = new ClickableSpan() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View widget) {
                listener.onUserAgreementClick();
                SensorsDataAutoTrackHelper.trackViewOnClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };

        int color = Color.parseColor("#4678CD");

        // The guard matters because setSpan with a negative start throws, so a missing link just
        // stays plain text; link text of length 14 found at index 30 is spanned over 30 to 44.
        if (policyIndex >= 0) {
            spannableString.setSpan(pclick, policyIndex, policyIndex + policyLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, policyIndex, policyIndex + policyLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
        
        if (termIndex >= 0) {
            spannableString.setSpan(tclick, termIndex, termIndex + termLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
            spannableString.setSpan(foregroundColorSpan, termIndex, termIndex + termLink.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        privacyText.setText(spannableString);
        // The ClickableSpans only receive taps once the TextView has LinkMovementMethod installed.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
