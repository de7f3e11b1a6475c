/*
 * Inflates a layout for a list item using the given parent, without attaching it.
 */
package ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import kotlin.jvm.internal.Intrinsics;

public final class ViewGroupKt {
    public static final View inflateItemView(ViewGroup $this$getItemView, int layoutResId) {
        Intrinsics.checkParameterIsNotNull($this$getItemView, "$this$getItemView");
        // Passing the parent lets the layout's root take layout parameters from it, while
        // attachToRoot false leaves adding the view to the caller; a null parent fails the check
        // above.
        View inflate = LayoutInflater.from($this$getItemView.getContext()).inflate(layoutResId, $this$getItemView, false);
        Intrinsics.checkExpressionValueIsNotNull(inflate, "LayoutInflater.from(this\u2026layoutResId, this, false)");
        return inflate;
    }
}
