/*
 * Runs a ContentResolver query that can be cancelled through a CancelToken. From API 16 on, the
 * token's signal goes into the six-argument query, and a platform OperationCanceledException is
 * rethrown as the androidx type. On older releases the token is checked once, and then the
 * five-argument query runs.
 */
package compat;

import support.cancel.CancelToken;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class CursorQueryCompat {
    @Nullable
    public static Cursor query(@NonNull ContentResolver resolver, @NonNull Uri uri,
                               @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs,
                               @Nullable String sortOrder, @Nullable CancelToken cancelToken) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                // A null token gives a null signal, so the query runs without cancellation.
                // Otherwise getSignal's result is cast to the platform CancellationSignal.
                CancellationSignal signal = (CancellationSignal) (cancelToken != null ? cancelToken.getSignal() : null);
                return resolver.query(uri, projection, selection, selectionArgs, sortOrder, signal);
            } catch (Exception ex) {
                // Callers only need to catch the androidx exception, whatever the API level.
                if (ex instanceof OperationCanceledException) {
                    throw new androidx.core.os.OperationCanceledException();
                }
                // Any other exception passes through unchanged.
                throw ex;
            }
        }
        // Below API 16, cancellation is honoured only before the query starts. A cancel during the
        // query has no effect.
        if (cancelToken != null)
            cancelToken.throwIfCanceled();
        return resolver.query(uri, projection, selection, selectionArgs, sortOrder);
    }
}
