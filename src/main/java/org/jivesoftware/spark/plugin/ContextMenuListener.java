package org.jivesoftware.spark.plugin;

/**
 * Listener type for context menus of the client's lists. The only user keeps a list of them and
 * calls no method, so none is declared.
 */
public interface ContextMenuListener {
}
