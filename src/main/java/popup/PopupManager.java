package popup;

import android.app.Activity;

import com.cydalin.message.bean.WGPNotification;
import com.cydalin.message.business.message.WGPMessageCenter;

import message.MessageDialog;

/**
 * In-app pop-ups of the message centre: notifications that came with a pop type are shown once,
 * as a message dialog over the home.
 */
public final class PopupManager {
    private static final PopupManager INSTANCE = new PopupManager();

    private PopupManager() {
    }

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public boolean hasPopup(Activity activity) {
        return activity != null && WGPMessageCenter.INSTANCE.peekPopup() != null;
    }

    /**
     * Shows the oldest waiting pop-up; false when there is none or the activity is gone.
     */
    public boolean showPopup(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        WGPNotification notification = WGPMessageCenter.INSTANCE.pollPopup();
        if (notification == null) {
            return false;
        }
        MessageDialog dialog = new MessageDialog(activity, 1, notification.getNid());
        dialog.setContent(notification.getTitle(), notification.getRemark(), notification.getH5Url());
        dialog.show();
        return true;
    }
}
