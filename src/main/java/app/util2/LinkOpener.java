package app.util2;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens a web address in the browser (or the app that handles it).
 */
public final class LinkOpener {
    private LinkOpener() {
    }

    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    /**
     * Like openUrl; an address without a scheme ("www.instagram.com/x") is opened as https.
     */
    public static boolean openLink(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return false;
        }
        return openUrl(context, link.contains("://") ? link : "https://" + link);
    }
}
