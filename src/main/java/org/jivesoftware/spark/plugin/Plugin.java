/*
 * Declares the lifecycle calls a client part implements: setup, shutdown, a shutdown check, and
 * removal.
 */
package org.jivesoftware.spark.plugin;

/**
 * A part of the client that is created and initialized once after login. The classes are listed in
 * the resource plugins.txt.
 */
public interface Plugin {

	void initialize();

	void shutdown();

	boolean canShutDown();

	void uninstall();
}
