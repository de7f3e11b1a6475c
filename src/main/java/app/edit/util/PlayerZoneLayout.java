/*
 * Switches the editor screen between preview and edit layouts by rewriting ConstraintSet rules on
 * the root layout.
 */
package app.edit.util;

import android.app.Activity;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.soldaza.R;

import util.ScreenUtils;

public class PlayerZoneLayout {
    public static void applyPlayerLayout(Activity activity, ConstraintLayout root, boolean previewMode, boolean fullScreen) {
        ScreenUtils.setFullScreen(activity, fullScreen);
        // Cloning the root's current constraints first means only the rules changed below differ
        // when the set is applied back.
        ConstraintSet cs = new ConstraintSet();
        cs.clone(root);

        if (previewMode) {
            cs.constrainMinHeight(R.id.fl_player_zone, 100);
            // Vertical weight is relative to the other weighted views in the chain: 1 in preview
            // against 5.5 in edit mode.
            cs.setVerticalWeight(R.id.fl_player_zone, 1f);
            cs.setVisibility(R.id.fl_timeline_container, ConstraintSet.GONE);
            cs.setVisibility(R.id.btn_export, ConstraintSet.GONE);
        } else {
            cs.constrainMinHeight(R.id.fl_player_zone, 0);
            cs.setVerticalWeight(R.id.fl_player_zone, 5.5f);
            cs.setVisibility(R.id.fl_timeline_container, ConstraintSet.VISIBLE);
            cs.setVisibility(R.id.btn_export, ConstraintSet.VISIBLE);
        }
        cs.applyTo(root);
    }
}
