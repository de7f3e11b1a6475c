/*
 * Wraps Android logging behind one switch: each log and timer method first asks isLoggingDisabled,
 * which is true only while DebugFlags is off and the disabled field is false. Error methods write
 * through Log.e. logObject serializes with JsonUtils and indents the text with formatJson. The
 * timer pair measures elapsed milliseconds per tag in the shared timers map and reports through
 * logInfo.
 */
package app.util6;

import android.util.Log;

import java.util.HashMap;

/**
 * 封装关键打印日志操作。注意，此类可以控制是否关闭日志打印
 * <p>
 * 如需要打印不同等级的日志，可自己另加方法
 *
 */
public class Logger {

    /**
     * Start time in milliseconds per tag. An entry lives from startTimer to the matching
     * stopTimer, which removes it.
     */
    public static HashMap<String, Long> timers = new HashMap<String, Long>();
    /**
     * 为 true 时，即使调试关闭也打印日志
     */
    public static boolean disabled;

    public static void appendIndent(StringBuilder sb, int indent) {
        for (int i = 0; i < indent; i++) {
            sb.append('\t');
        }
    }

    public static void logObject(String tag, Object content) {
        if (isLoggingDisabled()) {
            return;
        }
        // Null content is skipped before serialization.
        if (content == null)
            return;

        String json = JsonUtils.toJson2(content);

        Log.i(tag, formatJson(json));
    }

    public static void logInfo(String tag, String content) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
    }

    public static void logException(String tag, Exception e) {
        if (isLoggingDisabled()) {
            return;
        }
        // Only the exception's message is passed on, so an exception with a null or empty message
        // writes nothing.
        logError(tag, e.getMessage());

    }

    public static void logError(String tag, String content) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
        Log.e(tag, content);
    }

    public static void logErrorFormat(String tag, String content, Object... args) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // args is null only when a null array is passed explicitly. An empty array still goes
        // through String.format, so a lone %% becomes %.
        if (args != null) {
            content = String.format(content, args);
        }
        Log.e(tag, content);
    }

    /**
     * Tracks whether the scan is inside a string, toggled by each quote not preceded by a
     * backslash. Outside strings, { and [ add a newline and one more tab, } and ] get a newline at
     * one tab less before them, and commas start a new line at the current depth. So {"a":[1,2]}
     * becomes six lines: {, then "a":[ at one tab, 1, and 2 at two tabs, ] at one tab, and }.
     */
    public static String formatJson(String json) {
        if (json == null || "".equals(json))
            return "";
        StringBuilder sb = new StringBuilder();
        char last = '\0';
        char current = '\0';
        int indent = 0;
        boolean isInQuotationMarks = false;
        for (int i = 0; i < json.length(); i++) {
            last = current;
            current = json.charAt(i);
            switch (current) {
                case '"':
                    if (last != '\\') {
                        isInQuotationMarks = !isInQuotationMarks;
                    }
                    sb.append(current);
                    break;
                case '{':
                case '[':
                    sb.append(current);
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent++;
                        appendIndent(sb, indent);
                    }
                    break;
                case '}':
                case ']':
                    if (!isInQuotationMarks) {
                        sb.append('\n');
                        indent--;
                        appendIndent(sb, indent);
                    }
                    sb.append(current);
                    break;
                case ',':
                    sb.append(current);
                    if (last != '\\' && !isInQuotationMarks) {
                        sb.append('\n');
                        appendIndent(sb, indent);
                    }
                    break;
                default:
                    sb.append(current);
            }
        }
        return sb.toString();
    }

    public static void logWarning(String tag, String content) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
    }

    /**
     * With debug off and disabled false this gives true and calls return early. Turning DebugFlags
     * on or setting disabled to true enables logging.
     */
    public static boolean isLoggingDisabled() {
        return DebugFlags.isDisabled() && !disabled;
    }

    public static void startTimer(String tag) {
        if (isLoggingDisabled()) {
            return;
        }
        // A second start for a running tag keeps the first start time.
        if (timers.containsKey(tag)) {
            return;
        }
        long currentTime = System.currentTimeMillis();
        timers.put(tag, currentTime);
    }

    public static void stopTimer(String tag) {
        if (isLoggingDisabled()) {
            return;
        }
        if (!timers.containsKey(tag)) {
            return;
        }
        long currentTime = System.currentTimeMillis();

        Long lastTime = timers.get(tag);
        // Removing the entry lets the same tag be timed again after this stop.
        timers.remove(tag);

        if (lastTime == null) {
            return;
        }

        long delta = currentTime - lastTime.longValue();

        logInfo(tag, tag + " cost " + delta + "ms");
    }

    public static void logFormatted(String tag, String content, Object... args) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // With no arguments, nothing is formatted or passed on.
        if (args == null || args.length <= 0) {
            return;
        }
        content = String.format(content, args);
        logInfo(tag, content);
    }

    public static void logDebug(String tag, String content) {
        if (isLoggingDisabled()) {
            return;
        }
        if (StringUtils.isEmpty(content)) {
            return;
        }
        logInfo(tag, content);
    }

}
