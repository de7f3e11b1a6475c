/*
 * Queues log entries from any thread and writes them on one background worker thread, leaving the
 * actual output to subclasses through write, onStart and onStop. Each level call adds an entry
 * with level 0 to 4 to a shared queue, and the worker formats each entry as it takes it. Starting
 * replaces any running worker. A new worker first waits for the worker it replaced to end, so the
 * old worker's onStop work runs before the new worker's onStart.
 */
package app.log;

import android.util.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BaseLogger implements LogSink {
	public static class LogEntry {
		public final int level;
		public final String tag;
		public final String message;

		public LogEntry(int level, String tag, String message) {
			this.level = level;
			this.tag = tag;
			this.message = message;
		}

		@Override public String toString() {
			// Formatting happens here on the worker thread, so the timestamp records when the
			// entry is written, not when it was queued.
			return LogDispatcher.getConfig().formatLog(level, tag, message);
		}
	}

	/**
	 * The capacity is Integer.MAX_VALUE, so add fails only in extreme cases, and the catch in
	 * enqueue logs any such failure to the system log.
	 */
	public final BlockingQueue<LogEntry> queue = new LinkedBlockingQueue<>(Integer.MAX_VALUE);
	public LogWorker worker;
	private LogWorker lastWorker;

	public abstract void write(String text);
	public abstract void onStart();
	public abstract void onStop();

	@Override
	public void verbose(String tag, String msg) {
		enqueue(0, tag, msg);
	}

	@Override
	public void debug(String tag, String msg) {
		enqueue(1, tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		enqueue(2, tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		enqueue(3, tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		enqueue(4, tag, msg);
	}

	@Override
	public void flush() {

	}

	public void start() {
		startWorker();
	}

	public void stop() {
		stopWorker();
	}

	/**
	 * Levels are the indexes into LogConfig.LEVEL_NAMES, from 0 for verbose to 4 for error.
	 */
	public final void enqueue(int level, String tag, String message) {
		try {
			queue.add(new LogEntry(level, tag, message));
		} catch (Exception e) {
			Log.e("SpLogger", e+" when add");
		}
	}

	/**
	 * Calling this while a worker runs stops that worker first, so at most one worker is taken
	 * from the queue by each start.
	 */
	public final void startWorker() {
		if (worker != null) {
			stopWorker();
		}
		worker = new LogWorker();
		worker.start();
	}

	/**
	 * This only signals the worker and returns; it does not wait for the thread to finish.
	 */
	public void stopWorker() {
		if (worker != null) {
			lastWorker = worker;
			worker.running = false;
			worker.interrupt();
		}
		worker = null;
	}

	public class LogWorker extends Thread {
		public volatile boolean running = true;
		/**
		 * This is captured when the worker is constructed, so it holds the worker that stopWorker
		 * retired just before.
		 */
		private Thread previous = lastWorker;

		private void awaitPrevious() {
			boolean interrupted = false;
			while (previous != null && previous.isAlive()) {
				try {
					// A join interrupted here is retried until the previous thread has died, and
					// the interrupt is restored afterwards.
					previous.join();
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			previous = null;
			if (interrupted) Thread.currentThread().interrupt();
		}

		@Override public void run() {
			awaitPrevious();
			onStart();
			while (running) {
				try {
					LogEntry entry = queue.take();
					write(entry.toString());
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					if (!running) return;
				}
			}
			// The loop ends only after stop clears running. Entries still queued at that point are
			// discarded before onStop closes the output, unless a newer worker now owns the queue.
			if (worker == null) queue.clear();
			onStop();
		}
	}
	public static BlockingQueue getQueue(BaseLogger logger) {
		return logger.queue;
	}
}
