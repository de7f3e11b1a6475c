package highlight;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Brings a view forward as a highlighted card: a rounded background of one colour with padding,
 * shown fully opaque inside the given host view.
 */
public final class HighlightBuilder {

    public final Activity activity;
    public int cornerRadius;
    public int padding;
    public int color;

    private HighlightBuilder(Activity activity) {
        this.activity = activity;
    }

    public static HighlightBuilder with(Activity activity) {
        return new HighlightBuilder(activity);
    }

    public HighlightBuilder setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public HighlightBuilder setPadding(int padding) {
        this.padding = padding;
        return this;
    }

    public HighlightBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public Highlight build() {
        return new Highlight(this);
    }

    public static final class Highlight {
        public final HighlightBuilder config;
        public View host;

        Highlight(HighlightBuilder config) {
            this.config = config;
        }

        public Highlight attachTo(View host) {
            this.host = host;
            return this;
        }

        /**
         * Gives target the rounded background and padding and shows it; the host, when attached,
         * is brought to the front of its parent first.
         */
        public void highlight(View target) {
            if (target == null) {
                return;
            }
            float density = target.getResources().getDisplayMetrics().density;
            GradientDrawable background = new GradientDrawable();
            background.setColor(config.color);
            background.setCornerRadius(config.cornerRadius * density);
            target.setBackground(background);
            target.setPadding(config.padding, config.padding, config.padding, config.padding);
            if (host != null) {
                host.bringToFront();
            }
            target.setVisibility(View.VISIBLE);
            target.setAlpha(1.0F);
        }
    }
}
