/*
 * Passes a media path to the StaticModelRootView it was built with, logging the path first, and
 * ignores the call when that view is null or the path is null or empty.
 */
package melleza.control;

import android.text.TextUtils;

import com.calnonex.component.base.utils.BZLogUtil;
import com.calnonex.component.melleza.view.StaticModelRootView;

public class EditControl {
    public StaticModelRootView rootView;

    public EditControl(StaticModelRootView rootView) {
        this.rootView = rootView;
    }

    public void addMedia(String path) {
        if (rootView != null) {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            BZLogUtil.d("EditControl", "onAddMedia() called with: staticElement = [" + path + "]");
            rootView.addMedia(path);
        }
    }

}
