/*
 * Moves group files and screenshots between the chat client and a remote store, and shows received
 * pictures in group rooms. Each operation first asks the server, with an IQ request, for the
 * store's ip, port, database and credentials. It keeps them in a shared map, then calls the
 * RemoteFileHelper singleton to write, read, list, insert or delete. Sending a screenshot uploads
 * it in a background worker, then posts a groupchat message carrying the returned md5 and the
 * store details. The constructor's packet listener picks up such messages, downloads the picture
 * into the local groupfiles directory, and inserts it into the room and its transcript.
 */
package cn.talvoria.netcall.groupFile;

import cn.talvoria.client.FileExistException;
import cn.talvoria.client.SelfDefinedException;
import cn.talvoria.client.StorageNotExist;
import cn.talvoria.client.entity.FileInfo;
import cn.talvoria.client.entity.StorageSpace;
import cn.talvoria.netcall.groupFile.impl.MongoAuthException;
import cn.talvoria.netcall.muc.ChinaGroupManager;
import cn.talvoria.smackx.groupFile.GroupFileSendFilter;
import cn.talvoria.smackx.packet.GroupFileSendPacket;
import cn.talvoria.smackx.packet.GroupFileServerInfoPacket;
import cn.talvoria.smackx.provider.GroupFileSendProvider;
import cn.talvoria.smackx.provider.GroupFileServerInfoProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.spark.ui.rooms.GroupChatRoom;
import org.jivesoftware.spark.util.GraphicUtils;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscript;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryMessage;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

public class GroupFileTranferManager {
	
	/**
	 * Connection details from the latest getMongoDBInfo call, overwritten by every method that
	 * fetches them. deleteGroupFileInfo and sendGroupFileMessage read it without fetching, so they
	 * depend on an earlier successful fetch.
	 */
	private Map<String, String> mongoDBInfoMap;
	/**
	 * Static, and set by each constructor call; getPicFromMongDB and getDefaultDownloadPath read
	 * it, so at least one instance must be built before any download.
	 */
	private static File groupFileDir;
	
	public GroupFileTranferManager() {
		
		GroupFileServerInfoProvider gfsiProvider = new GroupFileServerInfoProvider();
		GroupFileSendProvider gfsProvider = new GroupFileSendProvider(); 
		
		// Both parsers are registered under the ng:iq:groupfile namespace before the listener is
		// added, so incoming groupfilesend extensions arrive as GroupFileSendPacket, which the
		// cast below relies on.
		ProviderManager.getInstance().addIQProvider("serverinfo", "ng:iq:groupfile", gfsiProvider);		
		ProviderManager.getInstance().addExtensionProvider("groupfilesend", "ng:iq:groupfile", gfsProvider);
		
		PacketListener listener = new PacketListener() {
            @Override
			public void processPacket(Packet packet) {
            	final GroupFileSendPacket recePacket = (GroupFileSendPacket) packet.getExtension("groupfilesend","ng:iq:groupfile");		
        		final String groupName = StringUtils.parseBareAddress(packet.getFrom());
        			
        		// The lookup only tests whether the room is open in the chat container; its result
        		// is discarded.
        		try {
					SparkManager.getChatManager().getChatContainer().getChatRoom(groupName);
				} catch (ChatRoomNotFoundException e) {
					// When the room is not open and the tray is in use, the packet is tagged and
					// queued in the tray instead of downloaded. Otherwise, including when the room
					// is open, the download starts at once.
					if(SettingsManager.getLocalPreferences().isUsingTray()) {
						packet.setProperty("messagetype","grouppic");
						SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray().addRecMessage(groupName, packet);
						return;
					}	
				}
				receiveFile(recePacket, groupName);
            }
        };
        
        SparkManager.getConnection().addPacketListener(listener, new GroupFileSendFilter());
        
		// Received pictures are saved under the user directory in groupfiles; mkdirs also creates
		// any missing parent directories.
		groupFileDir = new File(SparkManager.getUserDirectory(),"groupfiles");
        if (!groupFileDir.exists()) {
        	groupFileDir.mkdirs();
        }
	}
	
	public List<FileInfo> getGroupShareInfoHttp(String spaceID) throws ClientProtocolException, IOException, StorageNotExist{
		return null;
	}
	/**
	 * Fetches fresh connection details, then lists the file records matching selectid. On a failed
	 * fetch or an authentication error it returns the empty list created up front.
	 */
	public List<cn.talvoria.netcall.groupFile.entity.FileInfo> getGroupShareInfo(String selectid) {
		List<cn.talvoria.netcall.groupFile.entity.FileInfo> fileInfos = new ArrayList<cn.talvoria.netcall.groupFile.entity.FileInfo>();
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return fileInfos;
		}
		String ip = mongoDBInfoMap.get("ip");
		// A missing or non-numeric port makes parseInt throw NumberFormatException, and a missing
		// password makes toCharArray throw; neither is caught here.
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		
		try {
			fileInfos = RemoteFileHelper.getInstance().getFileInfos(ip,port,database,username,password,selectid);
		} catch (MongoAuthException e) {
			e.printStackTrace();
		}
		
		return fileInfos;
	}
	
	public String sendGroupFileHttp(File file,ChatRoom chatRoom,cn.talvoria.client.TransferProgress progress) throws NoSuchAlgorithmException, IOException, StorageNotExist{
		
		return "";
	}
	
	/**
	 * Uploads a file for a group room and returns the writer's md5. It returns null when the room
	 * is not a GroupChatRoom, the details cannot be fetched or the write throws.
	 */
	public String sendGroupFile(File file,ChatRoom chatRoom,TransferProgress progress) {
		if (!(chatRoom instanceof GroupChatRoom)) {
			return null;
		}
		
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom; 
		
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}
		
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		
		// The room's member count goes to the writer as sendTotal; isImage false selects the files
		// area when the helper uses http.
		int sendTotal = groupRoom.getConferenceRoomInfo().getMemberCount();
		String fileMD5 = null;
		try {
			fileMD5 = RemoteFileHelper.getInstance().writeFile(ip,port,database,username,password,file,sendTotal,false,progress);
		} catch(Exception e) {
			e.printStackTrace();
			Log.error("往mongoDB写文件错误",e);
		}	

		return fileMD5;
	}
	
	/**
	 * Records an uploaded file's metadata for the room; pass the md5 that sendGroupFile returned.
	 * The stored file name is the md5 followed by the real name, so md5 abc and report.doc give
	 * abcreport.doc. It returns false for a non-group room or a failed fetch, and other errors
	 * propagate.
	 */
	public boolean sendGroupFileInfo(File file,ChatRoom chatRoom,String md5) throws Exception{
		if (!(chatRoom instanceof GroupChatRoom)) {
			return false;
		}
		
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom; 
		
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return false;
		}
		
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		cn.talvoria.netcall.groupFile.entity.FileInfo info = new cn.talvoria.netcall.groupFile.entity.FileInfo();
		info.setFilename(md5 + file.getName());
		info.setGroupid(groupRoom.getRoomname());
		info.setMd5(md5);
		info.setRealfilename(file.getName());
		info.setSender(SparkManager.getSessionManager().getBareAddress());
		info.setUpdatetime(new Date());
		info.setFileSize(file.length());
		info.setSenderTruename(SparkManager.getUserManager().getUserName());
		return RemoteFileHelper.getInstance().insertFileInfo(ip,port,database,username,password,info);
	}
	
	/**
	 * Deletes the record identified by md5 and room name. It fetches no details itself, so
	 * mongoDBInfoMap must already be filled by an earlier call, or the lookups below throw
	 * NullPointerException.
	 */
	public boolean deleteGroupFileInfo(ChatRoom chatRoom,String md5) throws MongoAuthException {
		if (!(chatRoom instanceof GroupChatRoom)) {
			return false;
		}
		
		GroupChatRoom groupRoom = (GroupChatRoom) chatRoom; 
	
		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		cn.talvoria.netcall.groupFile.entity.FileInfo info = new cn.talvoria.netcall.groupFile.entity.FileInfo();
		info.setMd5(md5);
		info.setGroupid(groupRoom.getRoomname());
		return RemoteFileHelper.getInstance().deleteFileInfo(ip,port,database,username,password,info);
	}
	
	/**
	 * Uploads a screenshot in a background worker and, when an md5 comes back, posts it to the
	 * room as a groupchat message. The method returns before the upload ends.
	 */
	public void sendGroupScreenshotPic(final File file,ChatRoom chatRoom,final String sender){
		if (!(chatRoom instanceof GroupChatRoom)) {
			return;
		}

		final GroupChatRoom groupRoom = (GroupChatRoom) chatRoom;
		SwingWorker worker = new SwingWorker() {

			@Override
			public Object construct() {

				try {
					mongoDBInfoMap = getMongoDBInfo();
				} catch (XMPPException e) {
					e.printStackTrace();
					return null;
				}

				String ip = mongoDBInfoMap.get("ip");
				int port = Integer.parseInt(mongoDBInfoMap.get("port"));
				String database = mongoDBInfoMap.get("database");
				String username = mongoDBInfoMap.get("username");
				char[] password = mongoDBInfoMap.get("password").toCharArray();
				int sendTotal = groupRoom.getConferenceRoomInfo().getMemberCount();
				String fileMD5 = null;
				try {
					// isImage is true and there is no progress listener; with http this targets
					// the images area.
					fileMD5 = RemoteFileHelper.getInstance().writeFile(ip,port,database,username,password,file,sendTotal,true,null);
				} catch(Exception e) {
					e.printStackTrace();
					Log.error("往mongoDB写文件错误", e);
				}
				return fileMD5;
			}
			
			@Override  
			public void finished() {
				// get returns construct's result, so a failed fetch or write leaves null and no
				// message is sent.
				String fileMD5 = (String) this.get();
				if (fileMD5 != null && fileMD5.length() > 0) {
		    		String groupName = groupRoom.getMultiUserChat().getRoom();
		    		String fileSize = String.valueOf(file.length());
					// sendGroupFileMessage reads mongoDBInfoMap, which construct has just
					// refreshed.
					sendGroupFileMessage(groupName, fileMD5, file.getName(), fileSize, sender);	
				} 
			}
		};
		
		worker.start();
				
	}
	
	/**
	 * Unpacks a raw packet the same way the constructor's listener does, then starts the same
	 * download.
	 */
	public void receiveFile(Packet packet){
		final GroupFileSendPacket recePacket = (GroupFileSendPacket) packet.getExtension("groupfilesend","ng:iq:groupfile");		
		final String groupName = StringUtils.parseBareAddress(packet.getFrom());

		receiveFile(recePacket, groupName);
	}
	
	/**
	 * Downloads the picture in a worker, then shows it in the room and appends it to that room's
	 * transcript.
	 */
	public void receiveFile(final GroupFileSendPacket recePacket,final String groupName){
		SwingWorker worker = new SwingWorker() {

			public Object construct() {
				return getPicFromMongDB(recePacket);
			}
			
			@Override  
			public void finished() {
				File receFile = (File) this.get();
				// The room object comes from ChinaGroupManager's cache, not from the chat
				// container. If the group is not cached or the download produced no file, nothing
				// is shown.
				final GroupChatRoom groupRoom = getGroupChatRoom(groupName);

				if(groupRoom == null || receFile==null) {
					return;
				}
						
				try {
					GroupChatRoom chatRoom = (GroupChatRoom) SparkManager.getChatManager().getChatContainer().getChatRoom(groupName);
				    insertPic2GroupRoom(receFile.getPath(),chatRoom, recePacket.getSender());
				    insertPic2GroupTranscript(chatRoom.getRoomname(),receFile,recePacket.getSender());
				} catch(ChatRoomNotFoundException e) {
					ChatManager chatManager = SparkManager.getChatManager();					
					chatManager.getChatContainer().addChatRoom(groupRoom);
					SparkManager.getChatManager().getChatContainer().activateReceivePicChatRoom(groupRoom);
					insertPic2GroupRoom(receFile.getPath(),groupRoom, recePacket.getSender());
					insertPic2GroupTranscript(groupRoom.getRoomname(),receFile,recePacket.getSender());
				}
			}
		};
		
		worker.start();
			
	}
	
	/**
	 * Appends one history entry marked receive_success, holding the file's name, size and path and
	 * dated now.
	 */
	protected void insertPic2GroupTranscript(String roomname,File file,String sender) {
		ChatTranscript transcript = new ChatTranscript();
		HistoryMessage historyMessage = new HistoryMessage();
		HistoryFileMessage fileMessage = new HistoryFileMessage();
		
		fileMessage.setStatus(HistoryFileMessage.Status.receive_success);
		fileMessage.setFileName(file.getName());
		fileMessage.setFileSize(file.length());
		fileMessage.setFilePath(file.getPath());
		
		historyMessage.setFileMessage(fileMessage);
		
		historyMessage.setFrom(sender);
		historyMessage.setDate(new Date());
		transcript.addHistoryMessage(historyMessage);
		
		ChatTranscripts.appendToTranscript(roomname, transcript);
	}

	/**
	 * Only pictures wider or taller than the transcript pane are shrunk. Each side is clamped to
	 * the pane, then reduced by fixed margins. For example, a 400x300 pane and an 800x200 image
	 * give width 400 and height 200, which are passed as height 180 and width 360.
	 */
	protected void insertPic2GroupRoom(String picPath,ChatRoom room,String sender) {
		GroupChatRoom groupRoom = (GroupChatRoom) room;
		ImageIcon icon = new ImageIcon(picPath);
		int roomWidth = groupRoom.getScrollPaneForTranscriptWindow().getWidth();
		int roomHiegh = groupRoom.getScrollPaneForTranscriptWindow().getHeight();
		
		if (icon.getIconWidth() > roomWidth	|| icon.getIconHeight() > roomHiegh) {
			int iconWidth = Math.min(roomWidth, icon.getIconWidth());
			int iconHeigh = Math.min(roomHiegh, icon.getIconHeight());
			
			icon = GraphicUtils.scaleImageIcon(icon, iconHeigh-20, iconWidth-40);
		}
		
		JLabel iconLabel = new JLabel(icon);
		
		// The label carries the sender's colour and the picture path; the pane then scrolls to the
		// newest entry.
		groupRoom.getTranscriptWindow().addComponent(iconLabel,sender,groupRoom.getColor(sender),picPath);

		groupRoom.scrollToBottom();
	}
	
	protected GroupChatRoom getGroupChatRoom(String groupJId) {
		return ChinaGroupManager.getInstance().getCachedChinaGroups().get(groupJId);
	}
	
	
	/**
	 * Uses the store details carried in the packet itself rather than fetching them. It returns
	 * null when the packet has no server block, the name resolves outside groupFileDir or the read
	 * throws.
	 */
	private File getPicFromMongDB(GroupFileSendPacket recePacket) {
		if (recePacket.getMongodbServer() == null) {
			return null;
		}

		String ip = recePacket.getIp();
		int port = Integer.parseInt(recePacket.getPort());
		String database = recePacket.getMongodbServer().getDatabase();
		String username = recePacket.getMongodbServer().getUserName();
		char[] password = recePacket.getMongodbServer().getPassword().toCharArray();

		String md5 = recePacket.getMd5();
		String outFilePath = groupFileDir.getPath();
		// Only the last path segment of the sent name is kept.
		String fileName = baseFileName(recePacket.getFileName());
		File file = null;

		try {
			if (fileName != null) {
				// The canonical target's parent must be groupFileDir itself, so a name such as ..
				// that resolves elsewhere is refused. A null name skips this check and reaches the
				// reader as null.
				File target = new File(groupFileDir, fileName).getCanonicalFile();
				if (!groupFileDir.getCanonicalFile().equals(target.getParentFile())) {
					Log.error("读取mongoDB文件错误: " + fileName);
					return null;
				}
			}
			// isImage is true, so with http the images area is read.
			file = RemoteFileHelper.getInstance().readFile(ip,port,database,username,password,md5,outFilePath,fileName,true,null);
		} catch(Exception e) {
			e.printStackTrace();
			Log.error("读取mongoDB文件错误", e);
		}	
		
		return file;
		
	}
	
	/**
	 * Returns the part after the later of the last slash and the last backslash. For example, a/b
	 * backslash c.png gives c.png, and a name with neither separator comes back whole because idx
	 * is -1.
	 */
	private static String baseFileName(String fileName) {
		if (fileName == null) {
			return null;
		}
		int idx = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(idx + 1);
	}
	
	/**
	 * Opens a stream on a stored file by its md5 and real name, using freshly fetched details. It
	 * returns null on a failed fetch or read, and the caller is left holding the open stream.
	 */
	public InputStream getInputStreamFromMongoDB(cn.talvoria.netcall.groupFile.entity.FileInfo fi) {
		try {
			mongoDBInfoMap = getMongoDBInfo();
		} catch (XMPPException e) {
			e.printStackTrace();
			return null;
		}

		String ip = mongoDBInfoMap.get("ip");
		int port = Integer.parseInt(mongoDBInfoMap.get("port"));
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		char[] password = mongoDBInfoMap.get("password").toCharArray();
		try {
			return RemoteFileHelper.getInstance().readFile(ip, port, database,
					username, password, fi.getMd5(),
					fi.getRealfilename(), false);
		} catch (Exception e) {
			e.printStackTrace();
			Log.error("读取mongoDB文件错误", e);
		}
		return null;
	}
	
	private Map<String, String> getMongoDBInfo() throws XMPPException {

		// Asks the server's chinagroup service for the store details with an IQ get.
		GroupFileServerInfoPacket infoPacket = new GroupFileServerInfoPacket();
		infoPacket.setTo("chinagroup." + SparkManager.getConnection().getServiceName());
		infoPacket.setType(IQ.Type.GET);

		// The collector is created before the packet is sent, so a fast reply matching the packet
		// ID is not lost. It waits at most 5000 ms and is then cancelled.
		PacketCollector collector = SparkManager.getConnection().createPacketCollector(new PacketIDFilter(infoPacket.getPacketID()));
		SparkManager.getConnection().sendPacket(infoPacket);

		GroupFileServerInfoPacket response = (GroupFileServerInfoPacket) collector.nextResult(5000);
		collector.cancel();

		// A timeout and an error reply both become XMPPException, which every caller here catches
		// and turns into an empty, false or null result.
		if (response == null) {
			throw new XMPPException("No response from the server.");
		} else if (response.getType() == IQ.Type.ERROR) {
			throw new XMPPException(response.getError());
		}

		// Values are stored as received, so missing fields become null entries.
		Map<String, String> mongoMap = new HashMap<String, String>();
		mongoMap.put("ip", response.getIp());
		mongoMap.put("port", response.getPort());
		mongoMap.put("username", response.getUserName());
		mongoMap.put("password", response.getPassword());
		mongoMap.put("database", response.getDatabase());

		return mongoMap;

	}
	
	/**
	 * Builds a groupchat message whose extension carries the store address, md5, file name, size,
	 * sender and database credentials. Receivers pass these to getPicFromMongDB and can download
	 * without a fetch of their own.
	 */
	private void sendGroupFileMessage(String groupName,String md5,String fileName,String fileSize,String sender) {
		Message message = new Message();
		message.setTo(groupName);
		message.setType(Message.Type.groupchat); 
		
		String ip = mongoDBInfoMap.get("ip");
		String port = mongoDBInfoMap.get("port");
		String database = mongoDBInfoMap.get("database");
		String username = mongoDBInfoMap.get("username");
		String password = mongoDBInfoMap.get("password");
		
		GroupFileSendPacket sendFilePacket = new GroupFileSendPacket(ip,port,md5,fileName,fileSize,"",sender);
		
		GroupFileSendPacket.MongoDBServer mongodb = new GroupFileSendPacket.MongoDBServer();
		mongodb.setDatabase(database);
		mongodb.setUserName(username);
		mongodb.setPassword(password);
		sendFilePacket.setMongodbServer(mongodb);
		
		message.addExtension(sendFilePacket);
		
		SparkManager.getConnection().sendPacket(message);
        
	}
	
	protected String getDefaultDownloadPath() {
		return groupFileDir.getPath();
	}
	
	public File downRoomShareFile(final String recordID,File file,cn.talvoria.client.TransferProgress progress) throws ClientProtocolException, FileExistException,IOException {
		return null;
	}
	
	
	public StorageSpace getSpaceInfoByID(String spaceID) throws ClientProtocolException, ParseException, IOException, StorageNotExist{
		return null;
	}
	
	public boolean deleteShareFile(ChatRoom chatRoom,String id) throws ClientProtocolException, ParseException, IOException, SelfDefinedException {
		return false;
	}
}
