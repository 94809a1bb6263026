/*
 * Static helpers that pass messages and throwables at SEVERE or WARNING level to one shared
 * java.util.logging logger; where they end up depends on the logging configuration.
 */
package org.jivesoftware.spark.util.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The client's log, on java.util.logging (logger "netcall").
 */
public class Log {
	private static final Logger LOGGER = Logger.getLogger("netcall");

	private Log() {
	}

	public static void error(String message) {
		LOGGER.log(Level.SEVERE, message);
	}

	public static void error(Throwable error) {
		// The message is the throwable's toString(), or the text null when error is null.
		LOGGER.log(Level.SEVERE, String.valueOf(error), error);
	}

	public static void error(String message, Throwable error) {
		LOGGER.log(Level.SEVERE, message, error);
	}

	public static void warning(String message) {
		LOGGER.log(Level.WARNING, message);
	}

	public static void warning(String message, Throwable error) {
		LOGGER.log(Level.WARNING, message, error);
	}
}
