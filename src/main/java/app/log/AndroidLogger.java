/*
 * A log sink that passes only error-level messages to the Android system log under the caller's
 * tag, while verbose, debug, info, warn and flush do nothing. One shared instance is reached
 * through the nested holder class, and its identifier "system" is the word the config file stores
 * for it.
 */
package app.log;

import android.util.Log;

public final class AndroidLogger implements LogSink {
	public static class AndroidLoggerHolder {
		public static final AndroidLogger INSTANCE = new AndroidLogger();
		public static AndroidLogger getInstance() {
			return AndroidLoggerHolder.INSTANCE;
		}
	}

	public static AndroidLogger getInstance() {
		return AndroidLoggerHolder.getInstance();
	}

	public AndroidLogger() {}

	@Override public void verbose(String tag, String msg) {}

	@Override public void debug(String tag, String msg) {}

	@Override public void info(String tag, String msg) {}

	@Override public void warn(String tag, String msg) {}

	/**
	 * Errors are written straight away on the calling thread, with no queue and no worker.
	 */
	@Override public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override public void flush() {}

	@Override public String getIdentifier() {
		return "system";
	}

	@Override public String toString() {
		return "AndroidLogger";
	}
}
