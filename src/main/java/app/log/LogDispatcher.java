/*
 * Static front end that filters log calls through the shared LogConfig and passes them to every
 * registered sink, calling flush after each message. init creates and loads a config for each
 * context, and every level method returns at once until a config exists and is enabled. Debug,
 * warn and error messages get the caller's source file and line as a prefix, while verbose and
 * info pass through unchanged. sinks is a copy-on-write list, so a dispatch loop walks a snapshot
 * even while sinks are added or removed.
 */
package app.log;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArrayList;

public final class LogDispatcher {
	public static LogConfig config;
	public static final CopyOnWriteArrayList<LogSink> sinks = new CopyOnWriteArrayList<>();

	/**
	 * This is true only when BaseLogger's runtime class name does not contain "BaseLogger", and
	 * then every location prefix is empty.
	 */
	public static boolean skipLocation = !BaseLogger.class.getName().contains("BaseLogger");

	public static LogConfig getConfig() {
		return config;
	}


	/** The config of this Application (a new one, as in each Robolectric test, gets its own). */
	public static LogConfig init(Context context) {
		// Contexts are compared by reference, so a different context object replaces the config
		// and reloads it from that context's file.
		if (config == null || config.context != context) {
			config = new LogConfig(context);
			config.loadConfig();
		}
		return config;
	}

	public static synchronized void addSink(LogSink sink) {
		sinks.add(sink);
	}

	public static synchronized void removeSink(LogSink sink) {
		sinks.remove(sink);
	}

	public static boolean hasSink(LogSink sink) {
		return sinks.contains(sink);
	}

	public static void verbose(String tag, String msg) {
		if (config == null || !config.isEnabled()) return;
		// For example, with logLevel 1 verbose returns here, while debug at level 1 passes its own
		// check.
		if (config.logLevel > 0) return;
		for (LogSink sink : sinks) {
			sink.verbose(tag, msg);
			sink.flush();
		}
	}

	public static void debug(String tag, String msg) {
		if (config == null || !config.isEnabled()) return;
		if (config.logLevel > 1) return;
		final String text = callerLocation() + "-----" + msg;
		for (LogSink sink : sinks) {
			sink.debug(tag, text);
			sink.flush();
		}
	}

	public static void info(String tag, String msg) {
		if (config == null || !config.isEnabled()) return;
		if (config.logLevel > 2) return;
		for (LogSink sink : sinks) {
			sink.info(tag, msg);
			sink.flush();
		}
	}

	public static void warn(String tag, String msg) {
		if (config == null || !config.isEnabled()) return;
		if (config.logLevel > 3) return;
		final String text = callerLocation() + "-----" + msg;
		for (LogSink sink : sinks) {
			sink.warn(tag, text);
			sink.flush();
		}
	}

	public static void error(String tag, String msg) {
		if (config == null || !config.isEnabled()) return;
		if (config.logLevel > 4) return;
		final String text = callerLocation() + "-----" + msg;
		for (LogSink sink : sinks) {
			sink.error(tag, text);
			sink.flush();
		}
	}

	public static String callerLocation() {
		if (skipLocation){
			return "";
		}
		final StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if (trace == null) return null;
		// The first frame that is not native and not in Thread or LogDispatcher is the caller.
		// Calls through d, logDebug or e therefore report their own caller.
		for (StackTraceElement element : trace) {
			if (element.isNativeMethod()
				|| element.getClassName().equals(Thread.class.getName())
				|| element.getClassName().equals(LogDispatcher.class.getName())) {
				continue;
			}
			// "at(<文件名>:<行号>)"
			return "at(" +element.getFileName()+ ":" +element.getLineNumber()+ ")";
		}
		// A null result is joined as the text "null" in the prefix of the message.
		return null;
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		debug(tag, msg);
	}

	public static void log(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}
}
