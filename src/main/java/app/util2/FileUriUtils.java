package app.util2;

import android.net.Uri;

import androidx.core.content.FileProvider;

import app.ui.base2.AppContext;

import java.io.File;

/**
 * A content Uri that other apps may read (e-mail attachments), through the app's FileProvider.
 */
public final class FileUriUtils {
    public static final String AUTHORITY = "com.cydalin.filmoragolite.phone.fileProvider";

    private FileUriUtils() {
    }

    public static Uri getUri(File file) {
        return FileProvider.getUriForFile(AppContext.getAppContext(), AUTHORITY, file);
    }
}
