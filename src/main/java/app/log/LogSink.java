package app.log;

/**
 * An output target for logged messages. getIdentifier names the target in the stored
 * log_output_type list.
 */
public interface LogSink {
	void verbose(String tag, String msg);
	void debug(String tag, String msg);
	void info(String tag, String msg);
	void warn(String tag, String msg);
	void error(String tag, String msg);
	void flush();
	String getIdentifier();

	/** One line of the engine's logger (app.log2.Logger), at info level. */
	default void log(String msg) {
		info("WGPLogger", msg);
	}
}
