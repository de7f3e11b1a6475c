/*
 * Formats log messages with a caller tag and forwards them to an optional LogSink, falling back to
 * Logcat for errors only. The short debug/info/error methods and the static tag-and-message
 * aliases all end in log. log filters by level, prepends the "[ (Class:line)#method ] " prefix
 * built by callerTag, and writes the result.
 */
package app.log2

import android.util.Log
import app.log.LogSink
import com.cydalin.message.bean.WGPLogLevel
import kotlin.math.max

object Logger {


    private var sink: LogSink? = null
    private var level = WGPLogLevel.DEBUG

    fun setSink(s: LogSink?) {
        sink = s
    }

    fun debug(str: String) {
        log(WGPLogLevel.DEBUG, str)
    }

    fun info(str: String) {
        log(WGPLogLevel.INFO, str)
    }

    fun error(str: String) {
        log(WGPLogLevel.ERROR, str)
    }

    fun log(lvl: WGPLogLevel, str: String) {
        // Messages whose level number is above the threshold are dropped; the threshold is fixed
        // at DEBUG here.
        if (lvl.level > level.level) return
        val prefix = callerTag()
        val message = "$prefix$str"
        // Without a sink, only ERROR messages reach Logcat, under the tag WGPLogger; all others
        // are discarded.
        sink?.log(message) ?: run {
            if (lvl == WGPLogLevel.ERROR) {
                Log.e("WGPLogger", message)
            }
        }
    }

    fun callerTag(): String {
        // Skips the frames of getStackTrace and of Logger itself, whichever wrapper was used, to
        // reach the caller.
        val trace = Thread.currentThread().stackTrace
        val self = Logger::class.java.name
        val start = max(0, trace.indexOfFirst { it.className == self })
        // If no non-Logger frame follows, the last frame in the trace is used.
        var element = trace.drop(start).firstOrNull { it.className != self } ?: trace[trace.size - 1]
        var tag = element.className
        val parts =
            tag.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()

        // Example: "com.app.ui.Foo$bar$1" becomes "Foo$bar$1" and then "Foo", and a line number of
        // −1 is shown as 0.
        if (parts.isNotEmpty()) tag = parts[parts.size - 1]
        if (tag.contains("$"))
            tag =
                tag.split("\\$".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        return "[ (${tag}:${max(0, element.lineNumber)})#${element.methodName} ] "
    }

    // The tagged form used by the engine and codec classes: "tag: message" at a level.
    @JvmStatic fun get(): Logger = this

    /**
     * A null name yields just "WGP-".
     */
    @JvmStatic fun createTag(name: String?): String = "WGP-" + (name ?: "")

    @JvmStatic fun verbose(tag: String?, msg: Any?) = tagged(WGPLogLevel.DEBUG, tag, msg)
    @JvmStatic fun v(tag: String?, msg: Any?) = tagged(WGPLogLevel.DEBUG, tag, msg)
    @JvmStatic fun debug(tag: String?, msg: Any?) = tagged(WGPLogLevel.DEBUG, tag, msg)
    @JvmStatic fun d(tag: String?, msg: Any?) = tagged(WGPLogLevel.DEBUG, tag, msg)
    @JvmStatic fun trace(msg: Any?) = tagged(WGPLogLevel.DEBUG, null, msg)
    @JvmStatic fun log(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    @JvmStatic fun info(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    @JvmStatic fun i(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    @JvmStatic fun notice(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    /**
     * warn, w and notice map to INFO, while verbose, v, d and trace map to DEBUG.
     */
    @JvmStatic fun warn(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    @JvmStatic fun w(tag: String?, msg: Any?) = tagged(WGPLogLevel.INFO, tag, msg)
    @JvmStatic fun error(tag: String?, msg: Any?) = tagged(WGPLogLevel.ERROR, tag, msg)
    @JvmStatic fun e(tag: String?, msg: Any?) = tagged(WGPLogLevel.ERROR, tag, msg)

    @JvmStatic fun errorFormat(tag: String?, format: String, vararg args: Any?) =
        tagged(WGPLogLevel.ERROR, tag, String.format(format, *args))

    private fun tagged(lvl: WGPLogLevel, tag: String?, msg: Any?) {
        // A Throwable is logged as its full stack trace, a null message becomes the text "null",
        // and a null tag leaves the text unprefixed.
        val text = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
        log(lvl, if (tag == null) text else "$tag: $text")
    }

}
