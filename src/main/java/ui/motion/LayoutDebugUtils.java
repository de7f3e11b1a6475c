/*
 * Static helpers for debug logging. Some turn resource ids into entry names, each with its own
 * fallback for unset or unknown ids. Others describe call sites by reading the current thread's
 * stack through a new Throwable.
 */
package ui.motion;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.constraintlayout.motion.widget.MotionLayout;

/**
 * 布局调试工具类
 */
public class LayoutDebugUtils {
    
    /**
     * 获取当前调用位置的文件名和行号
     */
    public static String getCallerLocation() {
        // Frame 0 is this method itself, so frame 1 is the code that called it; the result looks
        // like ".(Foo.java:42)".
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        return ".(" + caller.getFileName() + ":" + caller.getLineNumber() + ")";
    }
    
    /**
     * 安全获取资源ID对应的资源名称
     */
    public static String getResourceName(Context context, int resId) {
        try {
            // An id of -1 gives "UNKNOWN"; a failed lookup gives "?" followed by the id, such as
            // "?42".
            return resId != -1 ? context.getResources().getResourceEntryName(resId) : "UNKNOWN";
        } catch (Exception e) {
            return "?" + resId;
        }
    }
    
    /**
     * 获取View的ID对应的资源名称
     */
    public static String getViewResourceName(View view) {
        try {
            // Any failure, such as a view with no id or an id missing from resources, yields
            // "UNKNOWN".
            return view.getContext().getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "UNKNOWN";
        }
    }
    
    /**
     * 获取布局ID对应的资源名称，处理特殊值
     */
    public static String getLayoutResourceName(MotionLayout motionLayoutRoot, int layoutId) {
        if (layoutId == -1) {
            return "UNDEFINED";
        }
        // Unlike the helpers above, there is no catch here, so an id other than -1 that is missing
        // from resources throws to the caller.
        return motionLayoutRoot.getContext().getResources().getResourceEntryName(layoutId);
    }

    public static void logStackTrace(String TAG, String pre, int maxDepth) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 is this method, so frames 1 to stackDepth are logged. For example, maxDepth 3 on
        // a 10-frame stack logs frames 1 to 3, and a maxDepth of 0 or less logs nothing.
        int stackDepth = Math.min(maxDepth, stack.length - 1);
        String prefix = " ";
        for (int i = 1; i <= stackDepth; i++) {
            StackTraceElement element = stack[i];
            String location = ".(" + stack[i].getFileName() + ":" + stack[i].getLineNumber() +")"  + " " +stack[i].getMethodName();
            // The prefix gains one space per frame, so deeper callers are indented further in the
            // log.
            prefix = prefix + " ";
            String logMessage = pre + prefix + location + prefix;
            Log.v(TAG, logMessage);
        }
    }
}
