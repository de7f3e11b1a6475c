/*
 * Shows a dialog whose texts and button behaviour depend on a user type number set through
 * updateTexts. The constructor inflates the layout and wires the contact links. Callers then set
 * the type and, for type 1, the product details with setSkuDetails before the button is tapped.
 * For type 1 the button copies a code string to the clipboard and starts a purchase through
 * BillingManager for the stored product; for type 3 it only closes the dialog.
 */
package app.subscribe;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.billingclient.api.SkuDetails;
import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.sticker3.ResourceUtils;

import app.ui.base2.AppContext;

import app.billing4.BillingManager;

import app.config.AppConfig;

import app.util6.ToastUtils;

public class OldUserDialog extends Dialog implements View.OnClickListener {

    public final Activity activity;
    public AppCompatButton actionButton;

    public TextView tipTitle;

    public TextView tipContent;

    public TextView contractText;

    public int userType;


    public SkuDetails skuDetails;

    public OldUserDialog(Activity activity) {
        this(activity, R.style.DialogStyle);
    }

    public OldUserDialog(Activity activity, int style) {
        super(activity, style);
        this.activity = activity;
        // A transparent window background leaves only the layout's own shapes visible, without the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Views are looked up here in the constructor, so they exist as soon as the dialog object
        // is built.
        initViews();
    }

    public final void copyVerifyCode() {
        // The clipboard service comes from the application context, so copying does not depend on
        // this dialog's window.
        ClipboardManager cm = (ClipboardManager) AppContext.getInstance().getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is only a description for the clip; the copied text is the verify_code string
        // resource.
        ClipData cd = ClipData.newPlainText("verifyCode", ResourceUtils.getString(R.string.verify_code));
        cm.setPrimaryClip(cd);
        ToastUtils.show(AppContext.getInstance().getContext(), ResourceUtils.getString(R.string.copy_tips));
    }

    public void initViews() {
        // This must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.dialog_old_user);

        actionButton = findViewById(R.id.btn_user_action);
        tipTitle = findViewById(R.id.tv_tip_title);
        tipContent = findViewById(R.id.tv_tip_content);
        contractText = findViewById(R.id.tv_contract_us);
        setupContractLinks();
        actionButton.setOnClickListener(this);
    }


    public final void setupContractLinks() {
        // If the layout has no contact view, the links are skipped.
        if (contractText == null) {
            return;
        }
        String appContractUs = ResourceUtils.getString(R.string.contract_us);
        String twitter = ResourceUtils.getString(R.string.twitter_addr);
        // The contact address from AppConfig is formatted into the email_to pattern to form the
        // first link's target.
        String email = ResourceUtils.formatString(R.string.email_to, AppConfig.getContactEmail());
        // Links are placed over fixed character ranges of the contact text
        SpannableString s = new SpannableString(appContractUs);
        URLSpan emailKey = new URLSpan(email);
        // setSpan throws if an index passes the text's end, so the contact_us string must have at
        // least 9 characters in every language.
        s.setSpan(emailKey, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BackgroundColorSpan emailBg = new BackgroundColorSpan(Color.TRANSPARENT);
        s.setSpan(emailBg, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        URLSpan twitterKey = new URLSpan(twitter);
        s.setSpan(twitterKey, 9, appContractUs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        BackgroundColorSpan twitterBg = new BackgroundColorSpan(Color.TRANSPARENT);
        s.setSpan(twitterBg, 5, appContractUs.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contractText.setText(s);
        // Without LinkMovementMethod, taps on the URLSpans would not open their targets.
        contractText.setMovementMethod(LinkMovementMethod.getInstance());
    }


    public void setSkuDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /**
     * Other values only store the type and leave every text as it is; type 1 also keeps the button
     * text from the layout.
     */
    public void updateTexts(int userType) {
        this.userType = userType;
        // 1 shows the old-user texts, 3 the not-old-user texts
        if (userType == 1) {
            tipTitle.setText(R.string.old_user_title);
            tipContent.setText(R.string.old_user_content);
        } else if (userType == 3) {
            tipTitle.setText(R.string.old_user_not_title);
            tipContent.setText(R.string.old_user_not_content);
            actionButton.setText(R.string.try_it_now);
        }
    }


    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.btn_user_action) {
            // If type 1 has no product details, the tap does nothing and the dialog stays open.
            if (userType == 1 && skuDetails != null) {
                if (skuDetails != null) {
                    copyVerifyCode();
                    BillingManager.getInstance().launchBillingFlow2(skuDetails, activity);
                }
            } else if (userType == 3) {
                dismiss();
            }
        }
        // This runs after every branch, so each click is reported to analytics.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
