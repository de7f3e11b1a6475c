/*
 * Keeps recent search keywords in SharedPreferences as one comma-terminated string, oldest first,
 * such as a,b,c,. init must run before any other method, because each of them reads the static
 * context set there, and it returns the single shared instance. addHistory moves a repeated
 * keyword to the end, removeHistory cuts one whole entry out, getHistory splits the string and
 * returns at most the newest ten, and clearHistory empties the store.
 */
package app.media2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;

@TargetApi(9)
public class SearchHistory {

    public static final SearchHistory instance = new SearchHistory();
    public static SharedPreferences sharedPreferences = null;
    public static Context context = null;

    /**
     * context is replaced on every call, while sharedPreferences is opened only on the first call.
     */
    public static SearchHistory init(Context content) {
        context = content;
        if (sharedPreferences == null) {
            sharedPreferences = content.getApplicationContext().getSharedPreferences("maigoo", Context.MODE_PRIVATE);
        }

        return instance;

    }


    public void clearHistory() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
    }


    public String[] getHistory() {
        //创建
        SharedPreferences sp = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        //拿到值
        String historyString = sp.getString("history", "");
        // String.split drops trailing empty strings, so a,b, gives two entries. With nothing
        // stored, the result is one empty string rather than an empty array.
        String[] split = historyString.split(",");
        // Keeps the newest ten, since addHistory appends new entries at the end: with 12 stored
        // entries the two oldest are dropped.
        if (split.length > 10) {
            String[] limited = new String[10];
            System.arraycopy(split, split.length - 10, limited, 0, 10);
            split = limited;
        }

        return split;
    }

    public void removeHistory(String keywords) {
        //创建
        SharedPreferences sp = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        //拿到值
        String old = sp.getString("history", "");
        String newstring = old;
        StringBuilder addstring = new StringBuilder(keywords).append(",");
        // The keyword is matched as a whole entry wherever it is stored (a leading comma marks the
        // entry's start); with no match the history is kept as it is.
        int index = ("," + old).indexOf("," + addstring);
        if (index >= 0) {
            // Removing b from a,b,c,: the index of ,b, in ,a,b,c, is 2, so a, and c, are joined
            // into a,c,.
            newstring = old.substring(0, index) + old.substring(index + addstring.length());
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("history", newstring);
        edit.apply();
    }

    public void addHistory(String keywords) {
        //创建
        SharedPreferences sp = context.getSharedPreferences("search_history", Context.MODE_PRIVATE);
        //拿到值
        String old = sp.getString("history", "");
        StringBuilder stringBuilder = new StringBuilder();
        // contains also matches substrings, but the rebuild below drops only exact entries. For
        // example, adding b to ab, keeps ab and gives ab,b,.
        if (old.contains(keywords + ",")) {
            String[] splitHistory = old.split(",");
            for (int i = 0; i < splitHistory.length; i++) {
                if (!keywords.equals(splitHistory[i])) {
                    stringBuilder.append(splitHistory[i]).append(",");
                }
            }
        } else {
            stringBuilder.append(old);
        }
        // The keyword always ends up last, which getHistory relies on to keep the newest entries.
        String newstring = stringBuilder.append(keywords + ",").toString();
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("history", newstring);
        edit.apply();
    }
}
