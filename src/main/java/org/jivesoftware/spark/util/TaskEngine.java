/*
 * Holds one process-wide executor and one timer, both reached through getInstance(). submit() runs
 * work at once on pooled daemon threads, and schedule() runs a TimerTask later. Neither keeps the
 * JVM alive at exit.
 */
package org.jivesoftware.spark.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * Shared background threads: a pool for tasks and a timer for delayed ones.
 */
public class TaskEngine {
	private static final TaskEngine INSTANCE = new TaskEngine();

	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskEngine");
			t.setDaemon(true);
			return t;
		}
	});
	/**
	 * Every scheduled task shares this one timer thread, so a slow task delays the tasks after it.
	 */
	private final Timer timer = new Timer("TaskEngine-timer", true);

	private TaskEngine() {
	}

	public static TaskEngine getInstance() {
		return INSTANCE;
	}

	public Future<?> submit(Runnable task) {
		// An exception thrown by the task is kept in the returned Future rather than logged.
		return executor.submit(task);
	}

	/** Runs task once after delay milliseconds. */
	public void schedule(TimerTask task, long delay) {
		timer.schedule(task, delay);
	}
}
