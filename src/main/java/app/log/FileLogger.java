/*
 * Writes queued log lines to rotating files in the configured log directory, and separately keeps
 * a static append-only log for a report component. For each formatted entry, write reopens a file
 * whenever needsNewFile finds the stream closed, the file gone or the directory changed.
 * chooseLogFile reuses the newest non-error .log file by name, or starts a timestamp-named one
 * when there is none or the newest has reached 2 MiB. writeLine closes the stream at that size, so
 * the next write rotates. The stream and currentFile are used on the worker thread and by
 * closeStream calls from the config.
 */
package app.log;

import util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileLogger extends BaseLogger {
	public static class FileLoggerHolder {
		public static final  FileLogger INSTANCE = new FileLogger();
		public static FileLogger getInstance() {
			return FileLoggerHolder.INSTANCE;
		}
	}

	public static FileLogger getInstance() {
		return FileLoggerHolder.getInstance();
	}

	public BufferedOutputStream stream;
	public final AtomicReference<File> currentFile = new AtomicReference<>();

	public FileLogger() {
	}

	@Override public void onStart() {
		applyLimits();
		ensureLogDir();
	}

	@Override public void onStop() {
		closeStream();
	}

	@Override public void write(String text) {
		if (text == null) return;
		if (needsNewFile()) {
			openStream(chooseLogFile());
			// openStream leaves stream null when the file cannot be opened, and then this line is
			// dropped.
			if (stream == null) return;
		}
		writeLine(text, currentFile.get());
	}

	/**
	 * An open stream is reused only while its file still exists on disk, in the config's log
	 * directory. Otherwise the stream is closed so that a new file is chosen.
	 */
	public final boolean needsNewFile() {
		if (stream != null && currentFile.get() != null) {
			File file = currentFile.get();
			// The parent path is compared with the configured directory string, so after the log
			// directory changes, the next write moves to a file in the new directory.
			if (file.exists() && file.getParent().equals(LogDispatcher.getConfig().getLogDir())) return false;
			closeStream();
		}
		return true;
	}

	public final void writeLine(String text, File file) {
		try {
			final byte[] data = text.getBytes(StandardCharsets.UTF_8);
			stream.write(data);
			stream.flush();
			// 2097152 is 2 × 1024 × 1024. The check runs after the write, so a file can pass 2 MiB
			// by one line before the stream is closed and the next write rotates.
			if (file.length() >= 2097152L) {
				closeStream();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// currentFile keeps its value here, but a null stream makes needsNewFile choose and
			// open a file on the next write.
			IoUtils.closeQuietly(stream);
			stream = null;
		}
	}


	public final File chooseLogFile() {
		final String logDir = LogDispatcher.getConfig().getLogDir();
		final Stream<File> files = listSortedFiles();
		File file = null;
		if (files!= null) {
			final List<File> list = files.collect(Collectors.toList());
			try {
				// The list is sorted newest first, so the last index is the oldest file.
				final int size = list.size() - 1;
				// The limit here is the literal 50, and at most one file is deleted per call; for
				// example, 52 files leave 51.
				if (list.size() > 50)
					list.get(size).delete();
			} catch (Exception e) {
				System.out.print("delete the "+"oldest log err="+e);
			}
			// The newest file is reused even if it was written before a restart, because streams
			// are opened in append mode.
			file = list.get(0);
		}
		if (file == null || file.length() >= 2097152L) {
			file = new File(logDir, newFileName());
		}
		currentFile.set(file);
		return file;
	}

	public final void ensureLogDir() {
		final File dir = new File(LogDispatcher.getConfig().getLogDir());
		if (!dir.exists()) dir.mkdirs();
	}

	public final void openStream(File file) {
		try {
			stream = new BufferedOutputStream(new FileOutputStream(file, true), 1024);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	public final String newFileName() {
		// The zero-padded timestamp makes names sort in time order, which compareByName relies on.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss_SSS", Locale.US).format(new Date()) + ".log";
	}

	public static int compareByName(File a, File b) {
		String an = a.getName();
		String bn = b.getName();
		// The arguments are reversed so the result is a descending order, newest name first.
		return bn.compareTo(an);
	}

	public Stream<File> listSortedFiles() {
		final File[] listFiles = listLogFiles(LogDispatcher.getConfig().getLogDir());
		// The result is null when the directory is missing, unreadable or holds no matching files.
		if (listFiles == null) return null;
		final Stream<File> files = Arrays.stream(listFiles);
		return files.sorted((file, file1) -> FileLogger.compareByName(file, file1));
	}

	public static File[] listLogFiles(String logDir) {
		File[] files = new File(logDir).listFiles(new FileFilter() {
			@Override public boolean accept(File file) {
				String name = file.getName();
				// Files whose names start with "error" are neither reused nor counted for
				// deletion.
				return name.endsWith(".log") && !name.startsWith("error");
			}
		});
		if (files == null || files.length == 0) return null;
		return files;
	}

	public final void applyLimits() {
		final long maxSize = LogDispatcher.getConfig().getMaxFileSize();
		final int maxCount = LogDispatcher.getConfig().getMaxFileCount();
	}

	public void closeStream() {
		// currentFile is cleared only together with an open stream.
		if (stream != null) {
			IoUtils.closeQuietly(stream);
			stream = null;
			currentFile.set(null);
		}
	}

	@Override public String getIdentifier() {
		return "file";
	}

	@Override public String toString() {
		return "FileLogger";
	}

	/** The stored log files, newest first, or null when there are none. */
	public Stream<File> getLogFiles() {
		return listSortedFiles();
	}

	// The data-report component's own log (sdk.log): one line per message, appended.
	public static volatile File reportLog;

	/** Opens (creates) the log file; 0 when it can be written, -1 otherwise. */
	public static int openLog(String path) {
		File file = new File(path);
		try {
			// An existing file is accepted as is, and a new one is created; a failure leaves any
			// previous reportLog in place.
			if (!file.exists() && !file.createNewFile()) return -1;
		} catch (IOException e) {
			return -1;
		}
		if (!file.canWrite()) return -1;
		reportLog = file;
		return 0;
	}

	public static void info(String msg) {
		appendReportLog("I", msg);
	}

	public static void error(String msg) {
		appendReportLog("E", msg);
	}

	/**
	 * The method is synchronized on the class, so lines from concurrent callers do not interleave,
	 * and each call opens and closes the file. Nothing is written until openLog has succeeded.
	 */
	public static synchronized void appendReportLog(String level, String msg) {
		File file = reportLog;
		if (file == null) return;
		// Each line is the time, then a space, the level letter, a space, the message and a
		// newline, for example "<time> E failed".
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
				+ " " + level + " " + msg + "\n";
		try (FileOutputStream out = new FileOutputStream(file, true)) {
			out.write(line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			System.out.print("report log write err=" + e);
		}
	}
}
