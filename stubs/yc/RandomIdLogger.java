// Stand-in for the GIPHY analytics SDK's debug logger (minified yc): writes the random id to the log.
package yc;

import android.util.Log;

public class RandomIdLogger {
    public static void log(String randomId) {
        Log.d("GiphyRandomId", "randomId: " + randomId);
    }
}
