/*
 * Decides whether to show a one-time feature dialog and shows it. shouldShow needs an activity, a
 * stored flag below 745 and non-empty text from getFeatureText. show checks a guide gate and
 * stores 745, so later shouldShow calls return false. When the dialog is dismissed, show posts
 * true on the "dialog_manager" bus channel.
 */
package featureDialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import app.config.AppConfig;
import utils.PreferenceUtils;
import app.util2.GuideDisplayGate;

import com.soldaza.R;
import com.jeremyliao.liveeventbus.LiveEventBus;

public class FeatureDialogManager {
	private final static String KEY_VERSION_FEATURE_FLAG = "version_feature_flag";
	
	public FeatureDialogManager() {
	}
	
	public static FeatureDialogManager getInstance() {
		// Holder's static field is created when Holder is first loaded, which happens on the first
		// getInstance call.
		return Holder.getInstance();
	}
	
	public static class Holder {
		public static final FeatureDialogManager INSTANCE = new FeatureDialogManager();
		
		public static FeatureDialogManager getInstance() {
			return INSTANCE;
		}
	}
	
	public boolean shouldShow(Activity activity) {
		return activity != null && PreferenceUtils.getInt(KEY_VERSION_FEATURE_FLAG, 0) < 745 && !TextUtils.isEmpty(getFeatureText(AppConfig.getVersionName(0)));
	}
	
	public final String getFeatureText(String versionName) {
		if (TextUtils.isEmpty(versionName)) {
			return null;
		}
		return null;
	}
	
	public boolean show(Activity activity) {
		if (activity == null) {
			return false;
		}
		// The gate is asked with id 1 and the activity's simple class name; if it refuses, the
		// method returns before the flag is written.
		if (!GuideDisplayGate.getInstance().shouldShowGuide(1, activity.getClass().getSimpleName())) {
			return false;
		}
		// The flag is written before the dialog is built, so it stays set even if building or
		// showing the dialog throws.
		PreferenceUtils.putInt(KEY_VERSION_FEATURE_FLAG, 745);
		String title = AppConfig.getVersionName(0) + " " + activity.getString(R.string.version_features_update);
		String featureText = getFeatureText(AppConfig.getVersionName(0));
		FeatureMessageDialog messageDialog = new FeatureMessageDialog(activity, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				LiveEventBus.get("dialog_manager").post(true);
			}
		});
		// setMessage skips empty values, so a null featureText leaves the layout's own content
		// text in place.
		messageDialog.setMessage(title, featureText);
		messageDialog.show();
		return true;
	}
}
