/*
 * Builds share chooser intents for a video or image file, optionally aimed at one package, and
 * checks whether a package is installed.
 */
package app.util2;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.check.EditionChecker;
import app.ui.base2.AppContext;

import java.io.File;

public class ShareUtil {

    public static boolean isAppInstalled(String appPackageName) {
        if (appPackageName != null && appPackageName.isEmpty()) {
        }
        // A package counts as installed only when getPackageInfo succeeds; NameNotFoundException
        // is printed and gives false.
        PackageInfo info = null;
        try {
            info = AppContext.getInstance().getContext().getPackageManager().getPackageInfo(appPackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info != null;
    }

    public static Intent createVideoShareIntent(String filePath, @Nullable String target, String subject) {
        // Always uses the video MIME type; the three-argument createShareIntent also ends up here.
        return createShareIntent(filePath, target, subject, true);
    }

    public static Intent createShareIntent(String filePath, @Nullable String target, String subject) {
        return createVideoShareIntent(filePath, target, subject);
    }

    public static Intent createShareIntent(String filePath, @Nullable String target, String subject, boolean isVideo) {
        // Wildcard MIME types, so receivers of any video or image subtype can match.
        String type = isVideo ? "video/*" : "image/*";
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);

        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            Uri fileUri;
            //如果SDK版本>=24，即：Build.VERSION.SDK_INT >= 24  
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (EditionChecker.isFullEdition()) {
                    fileUri = FileProvider.getUriForFile(AppContext.getInstance().getAppContext(), "com.cydalin.soldaza.phone.fileProvider", file);
                } else {
                    fileUri = FileProvider.getUriForFile(AppContext.getInstance().getAppContext(), "com.cydalin.filmoragolite.phone.fileProvider", file);
                }
            } else {
                fileUri = Uri.fromFile(file);
            }
            // Read permission is granted to target only when a target package is given.
            if (!TextUtils.isEmpty(target)) {
                AppContext.getInstance().getAppContext().grantUriPermission(target, fileUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        }

        // The subject extra is always the fixed hashtag; the subject parameter only becomes the
        // chooser title.
        intent.putExtra(Intent.EXTRA_SUBJECT, "#SoldaZa");
        if (!TextUtils.isEmpty(target)) {
            // Restricts the inner intent to that package; it is still wrapped in a chooser.
            intent.setPackage(target);
        }
        return Intent.createChooser(intent, subject);
    }
}
