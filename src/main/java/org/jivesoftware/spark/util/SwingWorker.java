/*
 * Runs one background computation per instance. start() launches the thread built in the
 * constructor, which stores construct()'s result in a shared field and then queues finished() on
 * the event dispatch thread, where get() can read that field.
 */
package org.jivesoftware.spark.util;

import java.awt.EventQueue;

import org.jivesoftware.spark.util.log.Log;

/**
 * Runs construct() on its own thread, then finished() on the event dispatch thread. When
 * construct() throws, the error is logged and finished() is not called.
 */
public abstract class SwingWorker {
	/**
	 * Volatile so that get(), called on the event dispatch thread or any other thread, sees the
	 * value the worker thread wrote.
	 */
	private volatile Object value;
	private final Thread thread;

	public SwingWorker() {
		thread = new Thread(new Runnable() {
			public void run() {
				try {
					value = construct();
				} catch (Throwable t) {
					Log.error("Background task failed", t);
					// Returning here skips finished(), and get() keeps returning null.
					return;
				}
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, "SwingWorker");
		// A daemon thread does not keep the JVM alive, so unfinished work never holds up exit.
		thread.setDaemon(true);
	}

	/** Work done on the worker thread; its result is what get() returns. */
	public abstract Object construct();

	/** Called on the event dispatch thread after construct() returned. */
	public void finished() {
	}

	/** The value construct() returned (null before it returned). */
	public Object get() {
		return value;
	}

	public void start() {
		// Thread.start throws IllegalThreadStateException on a second call, so each instance can
		// run only once.
		thread.start();
	}
}
