/*
 * Kinds of tray message; JNIWrapperUtil never returns broadcast.
 */
package cn.talvoria.netcall.jniwrapper;

public enum MessageType {
	chat,
	groupchat,
	system,
	broadcast
}
