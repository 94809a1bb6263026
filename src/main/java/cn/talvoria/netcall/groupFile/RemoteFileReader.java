/*
 * Declares the two download forms a reader must supply: an open stream, or a file saved to a
 * directory with progress reporting.
 */
package cn.talvoria.netcall.groupFile;

import java.io.File;
import java.io.InputStream;

/**
 * 远程文件读取外观接口类
 */
public interface RemoteFileReader {

	public InputStream readFile(String ip, int port, String database,String username, char[] password, String md5, String fileName) throws Exception;
	
	public File readFile(String ip, int port, String database, String username, char[] password, String md5, String outFilePath, String fileName, TransferProgress progress) throws Exception;
}
