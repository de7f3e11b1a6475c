/*
 * Finds the current process's name by matching Process.myPid() against ActivityManager's running
 * app processes, and returns null when no entry matches.
 */
package activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

public class ProcessUtils {
    public static String getProcessName(Context context) {
        int myPid = Process.myPid();
        // "activity" is the value of Context.ACTIVITY_SERVICE, looked up on the application
        // context.
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : ((ActivityManager) context.getApplicationContext().getSystemService("activity")).getRunningAppProcesses()) {
            if (runningAppProcessInfo.pid == myPid) {
                return runningAppProcessInfo.processName;
            }
        }
        return null;
    }
}
