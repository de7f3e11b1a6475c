/*
 * Shows a full-screen, non-cancelable dialog of fixed author terms text. initView inflates the
 * layout, binds the agree and close buttons to static click handlers and fills the title and six
 * paragraphs. Agreeing only forwards to the listener set through setAgreeListener, while the close
 * button and the back key dismiss the dialog. Each click is reported to the analytics tracker
 * after its action runs.
 */
package app.upload.ui;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.dialog.AbstractDialog;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AuthorTermsDialog extends AbstractDialog {

    static {
        // Runs once when the class loads; the Companion it builds holds no state and is not kept
        // in any field.
        new Companion(null);
    }

    /**
     * These view fields are null until initView runs, which assigns each of them.
     */
    public AppCompatImageButton mCloseIb;

    public AppCompatButton mNextBtn;
    /**
     * Read at click time, not when the button is bound, so the listener can be set before or after
     * initView; when it is null, agreeing only logs the click.
     */
    public OnAgreeListener agreeListener;

    public AppCompatTextView mPrivacyTitle;
    public AppCompatTextView mPrivacyContentOne;
    public AppCompatTextView mPrivacyContentTwo;
    public AppCompatTextView mPrivacyContentThree;
    public AppCompatTextView mPrivacyContentFour;
    public AppCompatTextView mPrivacyContentFive;
    public AppCompatTextView mPrivacyContentSix;

    public AuthorTermsDialog(Context context) {
        super(context);
    }

    /**
     * Called from the agree button; this class leaves the dialog open afterwards, so an
     * implementation that wants it closed must dismiss it.
     */
    public interface OnAgreeListener {
        void onAgree();
    }

    @Override
    public void initView() {
        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before setContentView or the window throws.
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(R.layout.dialog_upload_work_privacy);

        // findViewById returns a plain View, so the cast throws ClassCastException if the view
        // with this id is not an AppCompatButton, and a missing id gives null and a
        // NullPointerException on setOnClickListener.
        View agreeView = findViewById(R.id.btn_privacy_agree);
        mNextBtn = (AppCompatButton) agreeView;
        AppCompatButton nextBtn = mNextBtn;
        // The lambda passes this dialog in explicitly because the handlers are static and act only
        // through that argument.
        nextBtn.setOnClickListener(v -> onAgreeClick(this, v));
        View closeView = findViewById(R.id.close_ib);
        mCloseIb = (AppCompatImageButton)closeView;
        AppCompatImageButton closeIb = mCloseIb;
        closeIb.setOnClickListener(v -> onCloseClick(this, v));

        View titleView = findViewById(R.id.content_title_tv);
        mPrivacyTitle = (AppCompatTextView)titleView;
        AppCompatTextView titleTv = mPrivacyTitle;
        // Text set here replaces whatever the layout defines, so changing the wording means
        // editing these strings, not the layout.
        titleTv.setText("Author Terms and Conditions");
        View contentOneView = findViewById(R.id.privacy_content_one_tv);
        mPrivacyContentOne = (AppCompatTextView)contentOneView;
        AppCompatTextView contentOneTv = mPrivacyContentOne;
        contentOneTv.setText("Becoming an author and putting your items up on the ClipNova platform is free but there is a review process. There are a few things you warrant in exchange for the right to be an author, which are outlined hereunder.");
        View contentTwoView = findViewById(R.id.privacy_content_two_tv);
        mPrivacyContentTwo = (AppCompatTextView)contentTwoView;
        AppCompatTextView contentTwoTv = mPrivacyContentTwo;
        contentTwoTv.setText("There are easy steps you follow to sign up as an author, which are outlined on the ClipNova platform page guide. In this page you’ll find instructions and resources to help you get started along with information about the requirements and other important information about being an author.");
        View contentThreeView = findViewById(R.id.privacy_content_three_tv);
        mPrivacyContentThree = (AppCompatTextView)contentThreeView;
        AppCompatTextView contentThreeTv = mPrivacyContentThree;
        contentThreeTv.setText("By becoming an author, you agree that all your uploaded items are available on the ClipNova platform and all the ClipNova platform users can download and use your items for their personal purposes.");
        View contentFourView = findViewById(R.id.privacy_content_four_tv);
        mPrivacyContentFour = (AppCompatTextView)contentFourView;
        AppCompatTextView contentFourTv = mPrivacyContentFour;
        // The embedded newlines put each lettered warranty on its own line within a single text
        // view.
        contentFourTv.setText("As an author you warrant to us and each user of your items that: \n" +
                "a. the item is of acceptable quality and fit for the purpose for which it is used; \n" +
                "b. the item matches the description given by you on the item preview page, as well as any item preview; \n" +
                "c. you will honour any express warranties given to users that are not contained in our Terms; \n" +
                "d. you have rights necessary to license that item on the terms of the applicable license; \n" +
                "e. the user’s use of that item in accordance with the terms of the applicable license does not infringe the intellectual property rights of someone else; \n" +
                "f. the item and its description are not false, inaccurate, misleading, fraudulent, unlawful or defamatory; \n" +
                "g. the item and its description do not violate any applicable law or regulation (including those governing export control, consumer protection, unfair competition, criminal law, pornography, anti-discrimination, trade practices or fair trading); \n" +
                "h. the item does not contain viruses or other computer codes, files or programs which are designed to limit or destroy the functionality of other computer software or hardware; \n" +
                "i. you will process a user’s information in accordance with applicable privacy law and data protection regulations.");
        View contentFiveView = findViewById(R.id.privacy_content_five_tv);
        mPrivacyContentFive = (AppCompatTextView)contentFiveView;
        AppCompatTextView contentFiveTv = mPrivacyContentFive;
        contentFiveTv.setText("Item removal: We have the right to remove an item for any reason, using our reasonable discretion. For example, we may review the libraries to keep the ClipNova platform fresh and full of quality items that meet the latest technical standards and market trends. Also, issues about an item might be brought to our attention such as errors, representations, or even violations. Our goal is always to address these situations with you constructively. We also aim to give you notice before an item is removed, but this is not always feasible or possible, so we can’t guarantee this. We will not be responsible for any loss that you may suffer as a result of your item being removed.");
        View contentSixView = findViewById(R.id.privacy_content_six_tv);
        mPrivacyContentSix = (AppCompatTextView)contentSixView;
        AppCompatTextView contentSixTv = mPrivacyContentSix;
        contentSixTv.setText("You shall indemnity, hold harmless, and defend us and the users from all claims, damages, attorneys' fees, costs, and lawsuits that arise from, or result from you breach of the Terms herein. \n");
        // With cancelable off, the back key and taps outside no longer cancel the dialog, leaving
        // the close button and the onBackPressed override below as this class's ways to close it.
        setCancelable(false);
        Window contentWindow = getWindow();
        if (contentWindow != null) {
            // MATCH_PARENT for both sides is applied after setContentView so the full-screen
            // size is not overwritten by the content's own layout.
            contentWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        }
    }



    /**
     * All setup happens in initView, so this hook has no work.
     */
    @Override
    public void initData() {
    }

    /**
     * Click listeners are bound in initView, so nothing is added here.
     */
    @Override
    public void initListeners() {
    }

    @Override
    public void onBackPressed() {
        // Because the dialog is not cancelable, the base call does not close it; the dismiss that
        // follows is what makes the back key close the dialog.
        super.onBackPressed();
        dismiss();
    }

    public final void setAgreeListener(OnAgreeListener onAgreeListener) {
        this.agreeListener = onAgreeListener;
    }

    /**
     * Notifies the listener first and logs the click after, so a listener that throws skips the
     * tracking call.
     */
    @SensorsDataInstrumented
    public static final void onAgreeClick(AuthorTermsDialog authorTermsDialog, View view) {
        OnAgreeListener onAgreeListener = authorTermsDialog.agreeListener;
        if (onAgreeListener != null) {
            onAgreeListener.onAgree();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Dismisses without calling agreeListener, so closing never counts as agreeing.
     */
    @SensorsDataInstrumented
    public static final void onCloseClick(AuthorTermsDialog authorTermsDialog, View view) {
        authorTermsDialog.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Holds no fields or methods; the marker-taking constructor only delegates to the no-argument
     * one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
