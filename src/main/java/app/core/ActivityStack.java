/*
 * Keeps one static stack of Activity instances that every caller shares, reached through a
 * holder-based singleton. pushActivity adds an activity, removeActivity drops one from the stack
 * and finishes it, and startActivity launches a class with optional extras.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Stack;

public class ActivityStack {
    /**
     * Static, so every instance, including the one getInstance returns, works on this same stack.
     */
    public static Stack<Activity> activities = new Stack<>();

    public ActivityStack() {
    }

    //单例模式
    public static ActivityStack getInstance() {
        return ActivityStack.InstanceHolder.getInstance();
    }

    public static class InstanceHolder {
        public static final ActivityStack instance = new ActivityStack();

        public static ActivityStack getInstance() {
            return ActivityStack.InstanceHolder.instance;
        }
    }

    //把一个activity压入栈中
    public void pushActivity(Activity activity) {
        if (activities == null) {
            activities = new Stack<>();
        }
        activities.add(activity);
    }

    //结束指定的activity
    public void removeActivity(Activity activity) {
        if (activity != null) {
            // The activity is taken off the stack before it is finished, and finish runs even if
            // the activity was never pushed.
            activities.remove(activity);
            activity.finish();
        }
    }

    public void startActivity(final Activity activity, final Class<? extends Activity> clz, final Bundle data) {
        Intent intent = new Intent(activity, clz);
        if (data != null) {
            intent.putExtras(data);
        }
        activity.startActivity(intent);
    }
}
