/*
 * Uploads files to a file server and downloads them through FileClient's file pool operation. It
 * uses the address, port, app key and secret from the packet that NewFileTransferPlugin supplied
 * when the singleton was built. Each transfer method rebuilds a ServerInfo from that packet,
 * identifies the user by the session's bare address and reports through the given
 * TransferProgress.
 */
package cn.talvoria.netcall.plugins.fileTransfer;

import cn.talvoria.client.FileClient;
import cn.talvoria.client.FileExistException;
import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.TransferProgress;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.FileUploadResult;
import cn.talvoria.client.entity.ServerInfo;
import cn.talvoria.smackx.packet.FileServerInfoPacket;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class FileManager {

	private static FileManager instance;
	/**
	 * Read only once, in the constructor, so if it was null then, every transfer returns null for
	 * the life of the singleton.
	 */
	private FileServerInfoPacket fileServerInfo;
	/**
	 * Overwritten by each transfer call before use, so it carries no state between calls.
	 */
	private ServerInfo info;

	private FileManager() {
		fileServerInfo = NewFileTransferPlugin.getFileServerInfo();
	}

	public static FileManager getInstance() {
		if (instance == null) {
			instance = new FileManager();
		}
		return instance;
	}

	public File downloadFile(String fileid, File file,
			TransferProgress progress) throws NumberFormatException,
			ClientProtocolException, XMPPException,
			FileExistException, IOException {
		File ret = null;
		if (fileServerInfo != null) { // 没有文件服务器信息时返回 null
			info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
			// The port is held as text in the packet, so a non-numeric value throws
			// NumberFormatException before any network call.
			info.setPort(Integer.parseInt(fileServerInfo.getPort()));
			ret = FileClient.getInstance().getFilePoolFileOperation()
					.download(fileid,
							SparkManager.getSessionManager().getBareAddress(),
							file, fileServerInfo.getAppKey(),
							fileServerInfo.getAppSecret(), info, progress);
		}
		return ret;
	}

	public FileUploadResult uploadFileWithCheck(File file,
			TransferProgress progress) throws NumberFormatException,
			NoSuchAlgorithmException, XMPPException,
			IOException, StorageNotExist {
		FileUploadResult ret = null;
		if (fileServerInfo != null) { // 没有文件服务器信息时返回 null
			info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
			info.setPort(Integer.parseInt(fileServerInfo.getPort()));
			// uploadWithCheck returns a FileUploadResult while upload below returns a FileInfo,
			// and both are passed the same arguments.
			ret = FileClient.getInstance().getFilePoolFileOperation().
					uploadWithCheck(SparkManager.getSessionManager().getBareAddress(),
							null, 7, fileServerInfo.getAppKey(),
							fileServerInfo.getAppSecret(), file, info, progress);
		}
		return ret;
	}

	public FileInfo uploadFile(File file, TransferProgress progress)
			throws NumberFormatException, NoSuchAlgorithmException,
			XMPPException, IOException,
			StorageNotExist {
		FileInfo ret = null;
		if (fileServerInfo != null) { // 没有文件服务器信息时返回 null
			info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
			info.setPort(Integer.parseInt(fileServerInfo.getPort()));
			ret = FileClient.getInstance().getFilePoolFileOperation().upload(
					SparkManager.getSessionManager().getBareAddress(), null,
					7, fileServerInfo.getAppKey(),
					fileServerInfo.getAppSecret(), file, info, progress);
		}

		return ret;
	}
}
