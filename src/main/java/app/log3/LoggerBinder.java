/*
 * Holds a single LoggerBinder whose getLoggerFactory hands out one shared AndroidLoggerFactory,
 * along with that factory's class name and an API version string.
 */
package app.log3;

import org.slf4j.ILoggerFactory;

public class LoggerBinder {

    public static final LoggerBinder instance = new LoggerBinder();

    public static String apiVersion = "1.6.99";

    public static LoggerBinder getInstance() {
        return instance;
    }

    public final ILoggerFactory loggerFactory = new AndroidLoggerFactory();

    public ILoggerFactory getLoggerFactory() {
        return loggerFactory;
    }

    public static final String factoryClassName = AndroidLoggerFactory.class.getName();

    public String getFactoryClassName() {
        return factoryClassName;
    }
}
