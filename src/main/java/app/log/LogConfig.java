/*
 * Holds the logging settings for one Android context and keeps them as Java properties in
 * logger.cfg under the app's files directory. loadConfig fills the fields from that file, or
 * writes defaults when the file is absent, then resolves the log directory and registers sinks
 * with LogDispatcher according to log_output_type. configure and setSaveInInternal later rewrite
 * single keys in the same file. The sinks are the shared AndroidLogger and FileLogger instances,
 * and enabling the file sink also starts its worker. formatLog turns a level, tag and message into
 * the line that BaseLogger entries write.
 */
package app.log;

import android.content.Context;
import android.text.TextUtils;

import app.core.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

public final class LogConfig {
	public final Context context;
	/**
	 * The dispatcher drops calls whose level index is below this value; the default 1 drops
	 * verbose and lets debug through.
	 */
	public int logLevel = 1;
	public static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};
	/**
	 * This starts false and loadConfig does not set it, so nothing is logged until
	 * setEnabled(true) is called.
	 */
	public boolean enabled;
	public String logDir;
	public ArrayList<String> extraTags = new ArrayList<>();
	public boolean saveInInternal;
	public List<String> outputTypes;
	public long maxFileSize = 1024*1024 * 2;
	public int maxFileCount = 50;
	public final File configFile;

	public LogConfig(Context context) {
		this.context = context;
		configFile = new File(context.getFilesDir(), "logger.cfg");
	}

	public LogConfig setEnabled(boolean on) {
		enabled = on;
		return this;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String formatLog(int level, String tag, String msg) {
		// Levels 5 and above give null, which FileLogger.write skips.
		if (level >= LEVEL_NAMES.length) {
			return null;
		}
		String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.US).format(new Date());
		// For example, level 2, tag "Net" and message "ok" give "<time>: I/Net: ok" followed by
		// CRLF.
		return String.format("%s: %s/%s: %s\r\n", time, LEVEL_NAMES[level], tag, msg);
	}

	public LogConfig enableFileLogger() {
		// Each call restarts the worker, because startWorker stops any running one first;
		// addLogSink then avoids registering the sink twice.
		BaseLogger logger = FileLogger.getInstance();
		logger.start();
		return addLogSink(logger);
	}

	public void disableFileLogger() {
		// The sink is removed before its worker stops, so the dispatcher stops queueing new
		// entries first.
		removeLogSink(FileLogger.getInstance());
		FileLogger.getInstance().stop();
	}

	public LogConfig enableAndroidLogger() {
		return addLogSink(AndroidLogger.getInstance());
	}

	public void disableAndroidLogger() {
		removeLogSink(AndroidLogger.getInstance());
	}

	public final LogConfig addLogSink(LogSink sink) {
		// A sink that is already in the list is not added again.
		if (!LogDispatcher.hasSink(sink)) LogDispatcher.addSink(sink);
		return this;
	}

	public final void removeLogSink(LogSink sink) {
		LogDispatcher.removeSink(sink);
	}

	public LogConfig setLogLevel(int level) {
		logLevel = level;
		return this;
	}

	public int getMaxFileCount() {
		return maxFileCount;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public boolean isFileLoggerAdded() {
		return LogDispatcher.hasSink(FileLogger.getInstance());
	}

	public boolean isAndroidLoggerAdded() {
		return LogDispatcher.hasSink(AndroidLogger.getInstance());
	}

	public void setSaveInInternal(boolean saveInInternal) {
		if (this.saveInInternal == saveInInternal) return;
		this.saveInInternal = saveInInternal;
		// resolveLogDir can force internal storage when the write permission is missing, and the
		// stored value is the one that results.
		resolveLogDir();
		// Closing the stream makes FileLogger choose a file in the new directory on its next
		// write.
		FileLogger.getInstance().closeStream();
		try {
			final Properties config = new Properties();
			// If the config file cannot be read, the IOException skips the store and the setting
			// is not kept.
			try (FileInputStream in = new FileInputStream(configFile)) {
				config.load(in);
			}
			config.setProperty("log_saved_in_internal_storage", Boolean.toString(this.saveInInternal));
			try (FileOutputStream out = new FileOutputStream(configFile)) {
				config.store(out, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void configure(boolean enableFileLogger, boolean enableAndroidLogger) {
		// When file logging is off, the Android sink is always kept, so at least one sink stays
		// registered.
		if (enableFileLogger && enableAndroidLogger) {
			if (!isFileLoggerAdded()) enableFileLogger();
			if (!isAndroidLoggerAdded()) enableAndroidLogger();
		} else if (enableFileLogger) {
			if (!isFileLoggerAdded()) enableFileLogger();
			if (isAndroidLoggerAdded()) disableAndroidLogger();
		} else {
			if (isFileLoggerAdded()) disableFileLogger();
			if (!isAndroidLoggerAdded()) enableAndroidLogger();
		}
		// Identifiers are joined in list order, for example "file,system", and the result replaces
		// log_output_type.
		final List<LogSink> sinks = LogDispatcher.sinks;
		String types = "";
		for (int i = 0; i < sinks.size(); i++) {
			if (i == 0) {
				types = sinks.get(i).getIdentifier();
			} else {
				types = types + "," + sinks.get(i).getIdentifier();
			}
		}
		try {
			final Properties config = new Properties();
			try (FileInputStream in = new FileInputStream(configFile)) {
				config.load(in);
			}
			config.setProperty("log_output_type", types);
			try (FileOutputStream out = new FileOutputStream(configFile)) {
				config.store(out, "");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String getLogDir() {
		return logDir;
	}

	public void loadConfig() {
		final boolean exists = configFile.exists();
		if (!exists) LayerParam.createFile(configFile);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		String tmpTagTypes = "";
		String tmpExtraTags = "";
		// These defaults apply when the file is new; values read from an existing file replace
		// them.
		String logOutputType = "system";
		maxFileSize = 1024*1024*2;
		maxFileCount = 50;
		saveInInternal = true;
		try {
			final Properties config = new Properties();
			if (!exists) {
				config.setProperty("log_output_type", "system");
				config.setProperty("log_tag_type", "");
				config.setProperty("log_extra_tags", "");
				config.setProperty("log_file_size", ""+maxFileSize);
				config.setProperty("log_file_number", ""+maxFileCount);
				config.setProperty("log_saved_in_internal_storage", Boolean.toString(saveInInternal));
				fos = new FileOutputStream(configFile);
				config.store(fos, "");
			} else {
				fis = new FileInputStream(configFile);
				config.load(fis);
				// A missing key gives null, and applyOutputTypes then falls back to "system" when
				// split throws.
				logOutputType = config.getProperty("log_output_type");
				tmpTagTypes = config.getProperty("log_tag_type");
				tmpExtraTags = config.getProperty("log_extra_tags");
				maxFileSize = loadFileSize(config, configFile);
				maxFileCount = loadFileCount(config, configFile);
				// Only the exact text "true" selects internal storage; any other value, or a
				// missing key, selects external storage.
				saveInInternal = "true".equals(config.getProperty("log_saved_in_internal_storage"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		resolveLogDir();
		applyOutputTypes(logOutputType);
		parseExtraTags(tmpTagTypes);
		// log_extra_tags is split on "-" and replaces outputTypes, while log_tag_type fills
		// extraTags through parseExtraTags.
		if (!TextUtils.isEmpty(tmpExtraTags)) {
			List<String> addTypes = Arrays.asList(tmpExtraTags.split("-"));
			outputTypes = addTypes;
		}
	}
	public final void resolveLogDir() {
		// Without external write permission, the setting is forced to internal storage whatever
		// was stored.
		if (!PermissionUtils.hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
			saveInInternal = true;
		}
		// When external storage is unavailable, the log also goes to the internal path, files
		// directory plus "log".
		if (saveInInternal || context.getExternalFilesDir("log") == null) {
			logDir = context.getFilesDir().getAbsolutePath() + File.separator + "log";
		} else {
			final File externalFilesDir = context.getExternalFilesDir("log");
			externalFilesDir.mkdirs();
			logDir = externalFilesDir.getAbsolutePath();
		}
		isUsablePath(logDir);
	}
	public static boolean isUsablePath(String path) {
		if (!LayerParam.isFileExists(path)) {
			return LayerParam.createDir(path);
		}
		return true;
	}

	public final void applyOutputTypes(String logOutputType) {
		String[] types = null;
		try {
			types = logOutputType.split(",");
			StringBuilder s = new StringBuilder();
			List<String> param = new ArrayList<>();
			Collections.addAll(param, logOutputType);
			s = s.append("get ")
				 .append("types=").append(param);
		} catch (Exception e) {
			// A null input makes split throw, which leaves only the Android sink.
			types = new String[]{"system"};
		}
		for (String type : types) {
			switch (type) {
			case "system":
				enableAndroidLogger();
				break;
			case "file":
				enableFileLogger();
				break;
			// Any unrecognised type enables the file sink; for example, "system,db" enables both
			// sinks, and an empty string gives one "" entry, which selects the file sink.
			default:
				enableFileLogger();
			}
		}
	}
	public final void parseExtraTags(String logExtraTags) {
		String[] tags = null;
		extraTags.clear();
		// The list is cleared before this check, so an empty or missing value leaves no extra
		// tags.
		if (logExtraTags == null || logExtraTags.isEmpty()) {
			return;
		}
		try {
			tags = logExtraTags.split(",");
		} catch (Exception e) {
			tags = new String[]{"SpLogger"};
		}
		for (String tag : tags) {
			extraTags.add(tag);
		}
	}


	public final long loadFileSize(Properties configValue, File configFile) {
		FileOutputStream fos = null;
		long strMaxFileSize;
		try {
			// A missing or non-numeric value such as "abc" throws here. The default 2097152 is
			// then written back to the config file and returned.
			strMaxFileSize = Long.valueOf(configValue.getProperty("log_file_size"));
		} catch (Exception e) {
			e.printStackTrace();
			configValue.setProperty("log_file_size", "2097152");
			try {
				fos = new FileOutputStream(configFile);
				configValue.store(fos, "");
			} catch (IOException e2) {
				e2.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			strMaxFileSize = 1024 * 1024 * 2;
		}
		return strMaxFileSize;
	}

	public final int loadFileCount(Properties configValue, File configFile) {
		FileOutputStream fos = null;
		int strMaxFileCount;
		try {
			// As with the file size, a bad or missing value is replaced by 50 both in the file and
			// in the result.
			strMaxFileCount = Integer.valueOf(configValue.getProperty("log_file_number"));
		} catch (Exception e) {
			e.printStackTrace();
			configValue.setProperty("log_file_number", "50");
			try {
				fos = new FileOutputStream(configFile);
				configValue.store(fos, "");
			} catch (IOException e2) {
				e2.printStackTrace();
			} finally {
				try {
					if (fos != null) fos.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
			strMaxFileCount = 50;
		}
		return strMaxFileCount;
	}
}
