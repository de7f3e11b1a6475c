package app.rating;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.store.NpsRecord;

/**
 * The rating prompt: "Rate" opens the app's store page, "Later" closes it. Either way
 * RatingManager records the dismissal, which starts its 30-day wait before the next prompt.
 */
public class ProgressUtils extends Dialog {
    public boolean submitted;

    public ProgressUtils(@NonNull Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = Math.round(20 * context.getResources().getDisplayMetrics().density);
        root.setPadding(pad, pad, pad, pad);

        TextView message = new TextView(context);
        message.setText("Enjoying the app? Please rate us on Google Play.");
        root.addView(message);

        Button rate = new Button(context);
        rate.setText("Rate");
        rate.setOnClickListener(v -> {
            submitted = true;
            NpsRecord.instance.openInStore(getContext());
            dismiss();
        });
        root.addView(rate);

        Button later = new Button(context);
        later.setText("Later");
        later.setOnClickListener(v -> dismiss());
        root.addView(later);

        setContentView(root);
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            RatingManager.INSTANCE.onRatingDismiss(submitted);
        }
        super.dismiss();
    }
}
