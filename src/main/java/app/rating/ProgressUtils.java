package app.rating;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.soldaza.R;

import app.store.NpsRecord;

/**
 * The rating prompt: "Rate" opens the app's store page, "Later" closes it. Either way
 * RatingManager records the dismissal, which starts its 30-day wait before the next prompt.
 */
public class ProgressUtils extends Dialog {
    public boolean submitted;

    public ProgressUtils(@NonNull Context context) {
        super(context);
        setContentView(R.layout.dialog_rating);

        findViewById(R.id.btn_rating_rate).setOnClickListener(v -> {
            submitted = true;
            NpsRecord.instance.openInStore(getContext());
            dismiss();
        });
        findViewById(R.id.btn_rating_later).setOnClickListener(v -> dismiss());
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            RatingManager.INSTANCE.onRatingDismiss(submitted);
        }
        super.dismiss();
    }
}
