/*
 * Records which media ids have been seen for each response id and reports whether an id is new for
 * that response. The same media id under a different response counts as new.
 */
package media.gallery;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.HashSet;

import kotlin.collections.SetsKt;

public final class ResponseMediaTracker {
    public final HashMap<String, HashSet<String>> mediaIdsByResponse = new HashMap<>();

    public final void clear() {
        mediaIdsByResponse.clear();
    }

    /**
     * Returns true the first time a pair is seen, creating the set for an unseen response, and
     * false for a repeat. Null arguments are rejected by Kotlin's parameter checks.
     */
    public final boolean addUniqueMedia(String mediaId, String responseId) {
        Intrinsics.checkNotNullParameter(mediaId, "mediaId");
        Intrinsics.checkNotNullParameter(responseId, "responseId");
        HashSet<String> ids = mediaIdsByResponse.get(responseId);
        if (ids != null) {
            if (!ids.contains(mediaId)) {
                ids.add(mediaId);
                return true;
            }
        } else {
            mediaIdsByResponse.put(responseId, SetsKt.hashSetOf(new String[]{mediaId}));
            return true;
        }
        return false;
    }
}
