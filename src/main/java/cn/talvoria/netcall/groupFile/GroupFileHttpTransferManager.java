/*
 * Handles group chat file transfer over HTTP. It fetches the file server's address, port, app key
 * and secret over XMPP and caches them. Screenshots are uploaded on a background SwingWorker, then
 * announced to the room in a groupchat message whose GroupFileSendPacket carries the server
 * details and record id. On receipt, getPicFromHttp reads those details back from the packet,
 * downloads into the default download folder and inserts the picture into the room and its
 * transcript. The share-space methods upload, list, download, query and delete synchronously, and
 * each builds a fresh ServerInfo from the cached server info.
 */
package cn.talvoria.netcall.groupFile;

import cn.talvoria.client.FileClient;
import cn.talvoria.client.FileExistException;
import cn.talvoria.client.SelfDefinedException;
import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.TransferProgress;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.ServerInfo;
import cn.talvoria.client.entity.StorageSpace;
import cn.talvoria.smackx.manager.FileServerManager;
import cn.talvoria.smackx.packet.FileServerInfoPacket;
import cn.talvoria.smackx.packet.GroupFileSendPacket;

import java.io.File;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;

/**
 * 群聊中，基于http的文件传输管理器
 * 
 */
public class GroupFileHttpTransferManager extends GroupFileTranferManager {
	/**
	 * Bound to whatever connection SparkManager returns when this manager is built.
	 */
	private FileServerManager fileServerManager = FileServerManager.getInstance(SparkManager.getConnection());
	private FileClient client = FileClient.getInstance();
	/**
	 * 文件服务器的信息(http)
	 */
	private FileServerInfoPacket fileServerInfo;
	
	public GroupFileHttpTransferManager(){
		init();
	}
	/**
	 * The server info is fetched at construction; if the lookup fails it stays null until
	 * getFileServerInfo looks it up again.
	 */
	private void init(){
		try {
			fileServerInfo = fileServerManager.getFileServerInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The server info, looked up again while an earlier lookup has failed; a failed lookup throws.
	 */
	private FileServerInfoPacket getFileServerInfo() throws IOException {
		if(fileServerInfo == null){
			try {
				fileServerInfo = fileServerManager.getFileServerInfo();
			} catch (XMPPException e) {
				throw new IOException(e);
			}
		}
		return fileServerInfo;
	}
	
	@Override
	public void sendGroupScreenshotPic(final File file,ChatRoom chatRoom, final String sender) {
		// Rooms that are not group rooms are ignored silently, so nothing is uploaded for them.
		if(!(chatRoom instanceof GroupChatRoom)){
			return;
		}
		final GroupChatRoom groupRoom = (GroupChatRoom)chatRoom;
		SwingWorker worker = new SwingWorker() {
			// Written by construct on the worker thread and read by finished afterwards; it stays
			// null when the upload fails, which suppresses the announcement.
			FileInfo fileInfo = null;

			@Override
			public Object construct() {
				try {
					// Going through getFileServerInfo fills the cached field, which
					// sendGroupFileMessage later reads directly.
					FileServerInfoPacket fileServerInfo = getFileServerInfo();
					ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
					// A non-numeric port makes parseInt throw; the catch below logs it and
					// fileInfo stays null.
					info.setPort(Integer.parseInt(fileServerInfo.getPort()));
					String appkey = fileServerInfo.getAppKey();
					String appSecret = fileServerInfo.getAppSecret();
					fileInfo = client.getFilePoolFileOperation().upload(sender, null, 7, appkey,appSecret, file, info);
				} catch (Exception e1) {
					Log.error("httpclient上传文件失败",e1);
				}
				return fileInfo;
			}

			@Override
			public void finished() {
				// Only a successful upload is announced to the room.
				if (fileInfo != null) {								
					String groupName = groupRoom.getMultiUserChat().getRoom();
					sendGroupFileMessage(groupName, sender, fileInfo);
				}
			}
		};
		worker.start();
	}
	/**
	 * The md5, name and size come from the upload result, and the HttpServer extension carries the
	 * app key, secret and record id that getPicFromHttp reads on the receiving side. It reads the
	 * cached field, so it relies on an earlier successful getFileServerInfo.
	 */
	private void sendGroupFileMessage(String groupName ,String sender,FileInfo info){
		Message message = new Message();
		message.setTo(groupName);
		message.setType(Message.Type.groupchat);
		String ip = fileServerInfo.getIp();
		String port = fileServerInfo.getPort();
		String fileSize = String.valueOf(info.getFileSize());
		GroupFileSendPacket sendFilePacket = new GroupFileSendPacket(ip, port,
				info.getMd5(), info.getFileName(), fileSize, "", sender);
		GroupFileSendPacket.HttpServer http = new GroupFileSendPacket.HttpServer();
		http.setAppKey(fileServerInfo.getAppKey());
		http.setAppSecrect(fileServerInfo.getAppSecret());
		http.setFileId(info.getRecordId());
		sendFilePacket.setHttpServer(http);
		message.addExtension(sendFilePacket);
		SparkManager.getConnection().sendPacket(message);
	}

	@Override
	@Deprecated
	public boolean sendGroupFileInfo(final File file, ChatRoom chatRoom, String md5) {
		// Sends nothing and always reports false.
		return false;
	}

	@Override
	public void receiveFile(final GroupFileSendPacket recePacket , final String groupName) {
		SwingWorker worker = new SwingWorker() {
			@Override
			public Object construct() {
				// The download runs off the event thread; null means no HTTP info or a failed
				// download.
				return getPicFromHttp(recePacket);
			}

			@Override
			public void finished() {
				// get() yields the File, or null, that construct returned.
				File receFile = (File)get();
				GroupChatRoom groupRoom = getGroupChatRoom(groupName);
				// Nothing is shown when either the room lookup or the download gave null.
				if(groupRoom != null && receFile != null){
					try {
						// If the room is already open in the chat container the picture goes
						// there; otherwise the ChatRoomNotFoundException branch first adds and
						// activates groupRoom, then inserts the picture.
						GroupChatRoom chatRoom = (GroupChatRoom)SparkManager.getChatManager().getChatContainer().getChatRoom(groupName);
						insertPic2GroupRoom(receFile.getPath(), chatRoom, recePacket.getSender());
						insertPic2GroupTranscript(chatRoom.getRoomname(), receFile, recePacket.getSender());	
					} catch (ChatRoomNotFoundException e) {							
						ChatManager chatManager = SparkManager.getChatManager();
						chatManager.getChatContainer().addChatRoom(groupRoom);
						SparkManager.getChatManager().getChatContainer().activateReceivePicChatRoom(groupRoom);
						insertPic2GroupRoom(receFile.getPath(), groupRoom, recePacket.getSender());
						insertPic2GroupTranscript(groupRoom.getRoomname(), receFile, recePacket.getSender());	
					}
				}
			}			
		};
		worker.start();
	}
	/**
	 * 通过http方式接收图片(未添加到聊天面板)
	 */
	public File getPicFromHttp(GroupFileSendPacket packet){
		//图片未上传时，http服务器信息为空
		if(packet.getHttpServer() == null){
			return null;
		}
		String fileId = packet.getHttpServer().getFileId();
		String appkey = packet.getHttpServer().getAppKey();
		String appSecret = packet.getHttpServer().getAppSecrect();
		ServerInfo info = ServerInfo.createDefaultInfo(packet.getIp());
		info.setPort(Integer.parseInt(packet.getPort()));
		// Sets the server-side download path to "files" for this request.
		info.setDownloadPath("files");
		// The saved name is the file id plus the extension after the last dot of the sent name,
		// e.g. id "a1b2" and "shot.png" give "a1b2.png"; a name with no dot gives the id alone.
		int dotIndex = packet.getFileName().lastIndexOf(".");
		String fileName = fileId + (dotIndex == -1 ? "" : packet.getFileName().substring(dotIndex));
		// The file id and name come from the received packet, so names that would resolve outside
		// the download folder are rejected before any request is made.
		if(!isPlainFileName(fileName)){
			Log.error("通过http下载文件失败: " + fileName);
			return null;
		}
		// On failure the method returns null.
		File file = new File(getDefaultDownloadPath(), fileName);
		try {
			// The client's returned File replaces the local one; any exception turns the result
			// into null.
			file = client.getFilePoolFileOperation().download(fileId,"", file, appkey, appSecret, info);
		} catch (Exception e) {						
			Log.error("通过http下载文件失败",e);
			file = null;
		}
		return file;
	}

	/**
	 * A plain name is non-empty, is neither "." nor "..", has no slash or backslash, and is its
	 * own last path element, e.g. "a1b2.png" passes while "x/y.png" and ".." fail.
	 */
	private static boolean isPlainFileName(String fileName){
		if(fileName.isEmpty() || fileName.equals(".") || fileName.equals("..")
				|| fileName.indexOf('\\') >= 0 || fileName.indexOf('/') >= 0){
			return false;
		}
		return new File(fileName).getName().equals(fileName);
	}

	@Override
	public String sendGroupFileHttp(File file, ChatRoom chatRoom,TransferProgress progress)
			throws NoSuchAlgorithmException, IOException ,StorageNotExist{
		// The caller must pass a GroupChatRoom; any other room type throws ClassCastException
		// here.
		GroupChatRoom groupRoom = (GroupChatRoom)chatRoom;
		// A failed server lookup surfaces to the caller as IOException.
		FileServerInfoPacket fileServerInfo = getFileServerInfo();
		ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
		info.setPort(Integer.parseInt(fileServerInfo.getPort()));
		// The sender is the session JID with its resource stripped.
		String sender = StringUtils.parseBareAddress(SparkManager.getSessionManager().getJID());
		// Uploads go into the storage space attached to the room.
		String storageid = groupRoom.getSpaceInfo().getSpaceID();
		String appkey = fileServerInfo.getAppKey();
		String appSecret = fileServerInfo.getAppSecret();	
		// Progress is reported through the caller's TransferProgress; only the record id is
		// returned.
		FileInfo fileInfo =	client.getUserSpaceFileOperation().upload(sender, storageid, appkey, appSecret, file, info,progress);
		return fileInfo.getRecordId();			
	}

	@Override
	public List<FileInfo> getGroupShareInfoHttp(String spaceID)throws ClientProtocolException, IOException,StorageNotExist {
		FileServerInfoPacket fileServerInfo = getFileServerInfo();
		ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
		info.setPort(Integer.parseInt(fileServerInfo.getPort()));
		String appkey = fileServerInfo.getAppKey();
		String appSecret = fileServerInfo.getAppSecret();	
		// Lists the files stored in the given space using the cached credentials.
		return client.getSpaceOperation().getSpaceFileList(spaceID, appkey, appSecret, info);
	}

	@Override
	public File downRoomShareFile(String recordID, File file,TransferProgress progress) throws ClientProtocolException,FileExistException, IOException {
		FileServerInfoPacket fileServerInfo = getFileServerInfo();
		ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
		info.setPort(Integer.parseInt(fileServerInfo.getPort()));
		String appkey = fileServerInfo.getAppKey();
		String appSecret = fileServerInfo.getAppSecret();	
		// The receiver is the session's bare address, passed along with the record id to the
		// user-space download.
		String receiver = SparkManager.getSessionManager().getBareAddress();
		return client.getUserSpaceFileOperation().download(recordID, receiver, file, appkey, appSecret, info,progress);
	}

	@Override
	public StorageSpace getSpaceInfoByID(String spaceID)
			throws ClientProtocolException, ParseException, IOException, StorageNotExist {
		FileServerInfoPacket fileServerInfo = getFileServerInfo();
		ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
		info.setPort(Integer.parseInt(fileServerInfo.getPort()));
		// Looks up the storage space record for spaceID, which may throw StorageNotExist.
		return FileClient.getInstance().getSpaceOperation().getStorage(spaceID, 
				fileServerInfo.getAppKey(), fileServerInfo.getAppSecret(), info);
	}
	@Override
	public boolean deleteShareFile(ChatRoom chatRoom,String id)
			throws ClientProtocolException, ParseException, IOException,
			SelfDefinedException {
		// As in sendGroupFileHttp, the room must be a GroupChatRoom, since its space id selects
		// where the file is deleted.
		GroupChatRoom groupRoom = (GroupChatRoom)chatRoom;
		FileServerInfoPacket fileServerInfo = getFileServerInfo();
		ServerInfo info = ServerInfo.createDefaultInfo(fileServerInfo.getIp());
		info.setPort(Integer.parseInt(fileServerInfo.getPort()));
		String spaceid = groupRoom.getSpaceInfo().getSpaceID();
		String appkey = fileServerInfo.getAppKey();
		String appSecret = fileServerInfo.getAppSecret();	
		// Returns whatever the client reports for the delete of record id in that space.
		return client.getSpaceOperation().deleteFile(id, spaceid, appkey, appSecret, info);
	}

}
