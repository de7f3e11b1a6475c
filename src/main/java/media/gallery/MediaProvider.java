/*
 * Supplies Giphy Media by position, plus a requestMore hook that takes a Kotlin callback and
 * returns a boolean.
 */
package media.gallery;

import com.giphy.sdk.core.models.Media;

import kotlin.jvm.functions.Function0;

import kotlin.Unit;

public interface MediaProvider {
    Media getMedia(int position);

    boolean requestMore(int index, Function0<Unit> after);
}
