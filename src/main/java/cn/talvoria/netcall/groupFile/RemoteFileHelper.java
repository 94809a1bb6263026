/*
 * Routes remote file reads, writes and metadata operations to either an http or a mongodb
 * implementation, all held in one shared instance. The chosen method fixes the reader, writer and
 * info handler at construction. With http, the database argument is replaced by the images or
 * files area according to isImage; with mongodb it is passed through unchanged.
 */
package cn.talvoria.netcall.groupFile;

import cn.talvoria.netcall.groupFile.entity.FileInfo;
import cn.talvoria.netcall.groupFile.impl.HttpInfoHanderImpl;
import cn.talvoria.netcall.groupFile.impl.HttpReaderImpl;
import cn.talvoria.netcall.groupFile.impl.HttpWriterImpl;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.groupFile.impl.MongodbInfoHandlerImpl;
import cn.talvoria.netcall.groupFile.impl.MongodbReaderImpl;
import cn.talvoria.netcall.groupFile.impl.MongodbWriterImpl;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * 远程文件处理帮助类
 */
public class RemoteFileHelper {
	
	/**读取文件方式(http,mongodb)**/
	private RemoteFileMethod method;	
	/**
	 * Shared by both getInstance methods; whichever ran last decides what every later caller gets.
	 */
	private static RemoteFileHelper instance = null;	
	private RemoteFileReader reader = null;
	private RemoteFileWriter writer = null;
	private RemoteInfoHandler handler = null;
	
	public enum RemoteFileMethod{
		http,mongodb
	}
	
	/**
	 * method must not be null, because equals is called on it.
	 */
	private RemoteFileHelper(RemoteFileMethod method) {
		this.method = method;
		if (method.equals(RemoteFileMethod.http)) {
			reader = new HttpReaderImpl();
			writer = new HttpWriterImpl();
			handler = new HttpInfoHanderImpl();
		} else if (method.equals(RemoteFileMethod.mongodb)) {
			reader = new MongodbReaderImpl();
			writer = new MongodbWriterImpl();
			handler = new MongodbInfoHandlerImpl();
		}
	}
	
	private RemoteFileHelper(){
		this(RemoteFileMethod.mongodb); 
	}
	
	/**
	 * Replaces the shared instance whenever a different method is asked for; objects obtained
	 * earlier keep their old method.
	 */
	public static synchronized RemoteFileHelper getInstance(RemoteFileMethod method){
		if (instance == null || instance.method != method) {
			instance = new RemoteFileHelper(method);
		}
		return instance;
	}
	
	/**
	 * Creates a mongodb helper only if none exists. An existing instance is returned whatever its
	 * method, so an earlier http choice stays in force.
	 */
	public static synchronized RemoteFileHelper getInstance() {
		if (instance == null) {
			instance = new RemoteFileHelper();
		}
		return instance;
	}
	
	public RemoteFileMethod getMethod() {
		return method;
	}
	
	/**
	 * Stream variant: with http, isImage true reads from images and false from files; with mongodb
	 * the given database is used and isImage is ignored.
	 */
	public InputStream readFile(String ip,int port,String database,String username,char[] password,String md5,String fileName,boolean isImage) throws Exception{
		if (method.equals(RemoteFileMethod.http)&&isImage) {
			return reader.readFile(ip, port, "images", username, password, md5, fileName);
		} else if (method.equals(RemoteFileMethod.http)&&!isImage) {
			return reader.readFile(ip, port, "files", username, password, md5, fileName);
		} else {
			return reader.readFile(ip, port, database, username, password, md5, fileName);
		}
	}
	
	/**
	 * Same routing as the stream variant, passing the output directory, name and progress listener
	 * on to the reader, which returns the resulting File.
	 */
	public File readFile(String ip, int port, String database, String username,
			char[] password, String md5, String outFilePath,String fileName, boolean isImage, TransferProgress progress)
			throws Exception {
		if (method.equals(RemoteFileMethod.http)&&isImage) {
			return reader.readFile(ip, port, "images", username, password, md5,
					outFilePath, fileName, progress);
		} else if (method.equals(RemoteFileMethod.http)&&!isImage) {
			return reader.readFile(ip, port, "files", username, password, md5,
					outFilePath, fileName, progress);
		} else {
			return reader.readFile(ip, port, database, username, password,
					md5, outFilePath, fileName, progress);
		}
	}

	/**
	 * Same routing for uploads; sendTotal and progress go to the writer unchanged, and callers
	 * treat its returned string as the md5.
	 */
	public String writeFile(String ip,int port,String database,String username,char[] password, File file,int sendTotal,boolean isImage,TransferProgress progress)throws Exception{
		if (method.equals(RemoteFileMethod.http)&&isImage) {
			return writer.writeFile(ip, port, "images", username, password, file, sendTotal,progress);
		} else if (method.equals(RemoteFileMethod.http)&&!isImage){
			return writer.writeFile(ip, port, "files", username, password, file, sendTotal,progress);
		} else {
			return writer.writeFile(ip, port, database, username, password, file, sendTotal,progress);
		}
	}
	
	/**
	 * Metadata calls go straight to the handler chosen at construction, with no area substitution.
	 */
	public List<FileInfo> getFileInfos(String ip, int port, String database, String username, char[] password, String selectid) throws MongoAuthException {
		return handler.getFileInfos(ip, port, database, username, password, selectid);
	}
	
	public boolean insertFileInfo(String ip, int port, String database, String username, char[] password, FileInfo info) throws Exception {
		return handler.insertFileInfo(ip, port, database, username, password, info);
	}
	
	public boolean deleteFileInfo(String ip, int port, String database, String username, char[] password, FileInfo fileInfo) throws MongoAuthException {
		return handler.deleteFileInfo(ip, port, database, username, password, fileInfo);
	}
		
}
