// Stand-in for the GIPHY analytics SDK's configuration (minified uc): the preferences it keeps its ids in.
package uc;

import android.content.Context;
import android.content.SharedPreferences;

import app.ui.base2.AppContext;

public class AnalyticsConfig {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        public SharedPreferences getSharedPreferences() {
            return AppContext.getContext().getSharedPreferences("giphy_analytics_prefs", Context.MODE_PRIVATE);
        }
    }
}
