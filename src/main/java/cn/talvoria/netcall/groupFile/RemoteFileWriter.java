/*
 * Declares the upload call, which returns the string callers use as the stored file's md5.
 */
package cn.talvoria.netcall.groupFile;

import java.io.File;

/**
 * 远程文件操作外观接口类
 */
public interface RemoteFileWriter {
	public String writeFile(String ip, int port, String database, String username, char[] password, File file, int sendTotal, TransferProgress progress) throws Exception;
}
