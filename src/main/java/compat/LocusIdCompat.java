/*
 * Wraps a string id and, on Android Q and later, a platform LocusId built from it. Below Q the
 * locusId field stays null. The platform class is reached only through the nested LocusIdApi
 * helper. Equality and hash code depend on id alone, and toString shows only the id's length, not
 * its text.
 */
package compat;

import android.content.LocusId;
import android.os.Build;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import proxy.util.Checks;

public final class LocusIdCompat {

    public final String id;
    public final LocusId locusId;

    public LocusIdCompat(@NonNull String id) {
        // The id goes through Checks.requireNotEmpty before the LocusId is built from it.
        this.id = Checks.requireNotEmpty(id, "id cannot be empty");
        // Below Q, no LocusId is created and the field holds null.
        this.locusId = Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q ?
                  LocusIdApi.create(id) : null;
    }

    @NonNull
    public String getId() {
        return this.id;
    }

    public final String describeLength() {
        // For example, id "abc" gives "3_chars".
        return this.id.length() + "_chars";
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    @Nullable
    public LocusId getLocusId() {
        return this.locusId;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (!(obj instanceof LocusIdCompat)) {
            return false;
        } else {
            LocusIdCompat other = (LocusIdCompat)obj;
            // Ids are compared by value, and two null ids count as equal.
            if (this.id == null) {
                return other.id == null;
            } else {
                return this.id.equals(other.id);
            }
        }
    }

    @Override
    public int hashCode() {
        // The hash is 31 plus the id's hash, or 31 for a null id, so equal ids always give equal
        // hashes.
        int result = 31 + (this.id == null ? 0 : this.id.hashCode());
        return result;
    }

    @NonNull
    @Override
    public String toString() {
        // For id "abc" this prints "LocusIdCompat[3_chars]".
        return "LocusIdCompat[" + describeLength() + "]";
    }

    @RequiresApi(29)
    public static class LocusIdApi {

        /**
         * Keeps the LocusId constructor call inside this method, so callers that run on older
         * releases do not get it inlined into their own code.
         */
        @DoNotInline
        public static LocusId create(String id) {
            return new LocusId(id);
        }

    }
}
