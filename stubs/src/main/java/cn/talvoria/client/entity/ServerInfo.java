// Stand-in for the maker's file-server SDK (not the real product): the file server to use. The
// stand-in keeps each server's files in a folder named by ip and port (see FileClient).
package cn.talvoria.client.entity;

public class ServerInfo {
	private final String ip;
	private int port = 80;

	private ServerInfo(String ip) {
		this.ip = ip;
	}

	public static ServerInfo createDefaultInfo(String ip) {
		return new ServerInfo(ip);
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	/** Changes nothing: the stand-in serves every file from the same folder whatever the path. */
	public void setDownloadPath(String downloadPath) {
	}
}
