/*
 * Dialog that shows a title and a message under a top image clipped to rounded corners. It closes
 * on a touch outside it or on its close button, and the dismiss listener passed to the constructor
 * runs in both cases.
 */
package featureDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import outline.RoundedOutlineProvider;
import app.util2.DeviceInfo;

import com.soldaza.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import ui.dialog.BaseDialog;

public class FeatureMessageDialog extends BaseDialog {
	
	public TextView titleView;
	public TextView contentView;
	public ImageView topBgView;
	
	public FeatureMessageDialog(Context context, DialogInterface.OnDismissListener listener) {
		super(context);
		setCanceledOnTouchOutside(true);
		setOnDismissListener(listener);
		// initViews runs inside the constructor, so the view fields are set before any setMessage
		// call.
		initViews();
	}
	
	public final void initViews() {
		setContentView(R.layout.dialog_new_feature_message);
		titleView = findViewById(R.id.tv_message_title);
		contentView = findViewById(R.id.tv_message_content);
		topBgView = findViewById(R.id.im_top_bg);
		// dpToPx turns 8 dp into pixels for the current screen before the corner radius is
		// applied.
		topBgView.setOutlineProvider(new RoundedOutlineProvider(DeviceInfo.dpToPx(8)));
		topBgView.setClipToOutline(true);
		
		AppCompatImageButton closeBtn = findViewById(R.id.btn_dialog_close);
		
		closeBtn.setOnClickListener(v -> {
			dismiss();
			// The click is reported to the analytics helper after the dialog is dismissed.
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
		});
	}
	
	public void setMessage(String title, String content) {
		// Null or empty values are ignored, so the layout's own text stays.
		if (titleView != null && !TextUtils.isEmpty(title)) {
			titleView.setText(title);
		}
		if (contentView != null && !TextUtils.isEmpty(content)) {
			contentView.setText(content);
			
		}
	}
}
