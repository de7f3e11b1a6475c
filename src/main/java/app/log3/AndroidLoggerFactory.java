/*
 * Implements the SLF4J logger factory for Android. Each logger name is shortened to a tag of at
 * most 23 characters, and one AndroidLoggerAdapter is cached per tag, so names that shorten to the
 * same tag share a logger.
 */
package app.log3;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;
import org.slf4j.impl.AndroidLoggerAdapter;

// AndroidLoggerFactory is an implementation of {@link ILoggerFactory} returning
// the appropriately named {@link AndroidLoggerAdapter} instance.
public class AndroidLoggerFactory implements ILoggerFactory {

    public final ConcurrentMap<String, Logger> loggers = new ConcurrentHashMap<>();

    /**
     * Keeps the part after the last dot when it fits in 23 characters, otherwise '*' plus the last
     * 22 characters. Callers pass tags longer than 23 characters, which keeps len - 22 a valid
     * index.
     */
    public static String shortTagName(String tag) {
        final int len = tag.length();
        final int lastDot = tag.lastIndexOf('.');
        if (lastDot != -1) {
            final int start = lastDot + 1;
            if ((len - start) <= 23) {
                return tag.substring(start);
            }
        }
        return '*' + tag.substring(len - 23 + 1);
    }

    /**
     * Short names pass through unchanged; longer ones abbreviate every dotted segment but the last
     * to its first letter plus '*'. E.g. "org.example.sub.ClassName" (25 chars) →
     * "o*.e*.s*.ClassName" (18 chars).
     */
    public static String toAndroidTag(String tag) {
        if (tag == null) {
            return "null";
        }
        final int len = tag.length();
        if (len <= 23) {
            return tag;
        } else {
            final StringBuilder buf = new StringBuilder(26);
            int start = 0;
            int bufLen = 0;
            int pos;
            while ((pos = tag.indexOf('.', start)) != -1) {
                // One-letter segments are copied without '*', e.g. "a.b." stays "a.b.".
                buf.append(tag.charAt(start));
                final int end = pos - start;
                if (end > 1) {
                    buf.append('*');
                }
                buf.append('.');
                start = pos + 1;
                bufLen = buf.length();
                if (bufLen > 23) {
                    return shortTagName(tag);
                }
            }
            // bufLen is 0 when the name has no dot, which sends it straight to shortTagName.
            if (bufLen != 0 && (bufLen + (len - start)) <= 23) {
                return buf.append(tag, start, len).toString();
            }
            return shortTagName(tag);
        }
    }

    @Override
    public Logger getLogger(String name) {
        final String tag = toAndroidTag(name);
        Logger log = loggers.get(tag);
        if (log == null) {
            log = new AndroidLoggerAdapter(tag);
            // putIfAbsent makes concurrent callers with the same tag share one adapter; a thread
            // that loses the race drops its own adapter and returns the stored one.
            Logger old = loggers.putIfAbsent(tag, log);
            if (old == null) {
                return log;
            } else {
                return old;
            }
        }
        return log;
    }
}
