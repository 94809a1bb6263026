package cn.talvoria.netcall.groupFile;

import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;

import java.util.List;

/**
 * Stores and looks up file records for a group on a remote server. The HTTP implementation ignores
 * database, username and password, while the Mongo one uses all of them.
 */
public interface RemoteInfoHandler {
	
	/**
	 * 获取文件信息列表
	 * @param ip
	 * @param port
	 * @param database
	 * @param username
	 * @param password
	 * @param selectid
	 * @return
	 * @throws MongoAuthException 
	 */
	List<FileInfo> getFileInfos(String ip, int port, String database,String username,
			char[] password,String selectid) throws MongoAuthException;
	
	/**
	 * 保存信息
	 * @param ip
	 * @param port
	 * @param database
	 * @param username
	 * @param password
	 * @param info
	 */
	boolean insertFileInfo(String ip, int port, String database,String username,
			char[] password, FileInfo info) throws Exception;
	
	/**
	 * 删除文件信息
	 * @param ip
	 * @param port
	 * @param database
	 * @param username
	 * @param password
	 * @param info
	 * @return
	 */
	boolean deleteFileInfo(String ip, int port, String database,String username,
			char[] password,FileInfo info) throws MongoAuthException;
}
