/*
 * Shows a pushed message with a title, a body and an optional jump URL, all given through
 * setContent after construction. The confirm button routes the URL by the dialog's type. Type 1
 * opens an http link directly. Type 2 strips a duplicated leading web scheme and passes the result
 * to handleLink, which picks a target from DeepLinkHelper's link type. Close and confirm both
 * dismiss the dialog.
 */
package app.ui2;

import app.log.LogDispatcher;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.soldaza.R;
import com.soldaza.phone.ui.WebViewActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.link.DeepLinkHelper;
import app.ui.base2.AppContext;
import app.util6.ToastUtils;

import ui.dialog.BaseDialog;

public class PushMessageDialog extends BaseDialog {
    public static final String TAG = PushMessageDialog.class.getSimpleName();

    /**
     * Passed to WebViewActivity when an h5 link opens; the constructor that takes a dismiss
     * listener leaves it empty.
     */
    public final String source;
    public final int type;

    public TextView titleView;
    public TextView contentView;
    public String jumpUrl;

    public PushMessageDialog(Context context, int type, DialogInterface.OnDismissListener listener) {
        super(context);
        this.type = type;
        this.source = "";
        // Only the buttons close the dialog; touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        if (listener != null) {
            setOnDismissListener(listener);
        }
        initViews();
    }

    public PushMessageDialog(Context context, int type, String source) {
        super(context);
        this.type = type;
        this.source = source;
        setCanceledOnTouchOutside(false);
        initViews();
    }

    @SensorsDataInstrumented
    private void onCloseClicked(View v) {
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @SensorsDataInstrumented
    private void onConfirmClicked(View v) {
        // Type 1 needs a non-empty URL starting with "http"; any other type, or an empty URL, only
        // dismisses the dialog.
        if (type == 1 && !TextUtils.isEmpty(this.jumpUrl) && this.jumpUrl.startsWith("http")) {
            DeepLinkHelper.openUrl(getContext(), jumpUrl);
        } else if (type == 2 && !TextUtils.isEmpty(this.jumpUrl)) {
            jumpUrl = stripScheme(jumpUrl);
            handleLink(jumpUrl);
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }


    public final void handleLink(String linkUri) {
        // Link type -1 counts as invalid, 0 as an in-app link and 2 as a URL to open; any other
        // value does nothing.
        int linkType = DeepLinkHelper.parseLinkType(linkUri);
        if (linkType == -1) {
            ToastUtils.showText(getContext(), "无效跳转链接!");
            LogDispatcher.debug(TAG, "无效链接!!");
            return;
        }
        if (linkType == 0) {
            Uri uri = Uri.parse(linkUri);
            // For an h5 link the target page and its title come from the "page" and "title" query
            // parameters; without "page" nothing opens.
            if ("h5".equals(uri.getScheme())) {
                String url = uri.getQueryParameter("page");
                if (url != null) {
                    String title = uri.getQueryParameter("title");
                    WebViewActivity.launch(getContext(), url, title,source,"push");
                }
            } else if (DeepLinkHelper.hasLinkActivity(AppContext.getInstance().getContext(), uri.getScheme(), 1)) {
                Intent intent = new Intent("filmora.page.link.INTERLINK", uri);
                getContext().startActivity(intent);
            }
        } else if (2 == linkType) {
            DeepLinkHelper.openUrl(getContext(), linkUri);
        }
    }


    public final String stripScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        if (url.indexOf("://") != url.lastIndexOf("://")) {
            //当链接中出现重复的协议头时，去掉开头的http://或https://
            if (url.startsWith("http://") || url.startsWith("https://")) {
                if (url.startsWith("https://")) {
                    url = url.substring("https://".length());
                } else if (url.startsWith("http://")) {
                    url = url.substring("http://".length());
                }
            }

        }
        return url;
    }

    public final void initViews() {
        setContentView(R.layout.dialog_push_message);
        titleView = findViewById(R.id.tv_message_title);
        contentView = findViewById(R.id.tv_message_content);
        findViewById(R.id.btn_dialog_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.btn_confirm).setOnClickListener(this::onConfirmClicked);
    }

    public void setContent(String title, String content, String url) {
        // An empty title or content leaves the layout's existing text in place.
        if (titleView != null && !TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (contentView != null && !TextUtils.isEmpty(content)) {
            contentView.setText(content);
        }
        // The URL is stored even when it is null or empty; onConfirmClicked then skips navigation.
        this.jumpUrl = url;
    }
}
