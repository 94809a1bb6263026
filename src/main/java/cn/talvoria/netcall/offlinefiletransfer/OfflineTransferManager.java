/*
 * Presents received offline-file requests to the user and queries the proxy service that holds
 * offline files. Image files skip the prompt: a SwingWorker downloads them straight into the
 * download directory and shows them in the chat room once the transfer ends. Other files get an
 * OfflineReceiveMessage component embedded in the chat transcript. The two query methods send the
 * same GET OfflineProxyPacket to the service's proxy subdomain. One waits for the reply; the other
 * leaves it to a packet listener.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import cn.talvoria.smackx.packet.OfflineProxyPacket;

import java.awt.Color;
import java.io.File;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.jivesoftware.resource.Res;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.ChatManager;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.filetransfer.SparkTransferManager;
import org.jivesoftware.spark.ui.ChatRoom;
import org.jivesoftware.spark.ui.ChatRoomClosingListener;
import org.jivesoftware.spark.ui.ContactItem;
import org.jivesoftware.spark.ui.ContactList;
import org.jivesoftware.spark.ui.TranscriptWindow;
import org.jivesoftware.spark.util.SwingWorker;
import org.jivesoftware.spark.util.log.Log;
import org.jivesoftware.sparkimpl.plugin.filetransfer.transfer.Downloads;
import org.jivesoftware.sparkimpl.plugin.transcripts.ChatTranscripts;
import org.jivesoftware.sparkimpl.plugin.transcripts.HistoryFileMessage;

/**
 * @ClassName: OfflineTransferManager
 */
public class OfflineTransferManager {

    /**
     * Dispatches on the file name: images go to handleTransferPicRequest with no prompt. Any other
     * file gets a chat room for the requestor's bare JID through createChatRoom, titled with the
     * contact's display name when the contact is in the roster and with the bare JID otherwise.
     */
    public static void handleTransferRequest(final OfflineFileTransferRequest request) {
        ContactList contactList = SparkManager.getWorkspace().getContactList();
        if (SparkTransferManager.getInstance().isImage(request.getFileName())) {
            handleTransferPicRequest(request, contactList);
            return;
        }
        String requestor = request.getRequestor();
        String bareJID = StringUtils.parseBareAddress(requestor);
        String fileName = request.getFileName();

        ContactItem contactItem = contactList.getContactItemByJID(bareJID);
        ChatRoom chatRoom;
        if (contactItem != null) {
            chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, contactItem.getDisplayName(),
                    contactItem.getDisplayName());
        }
        else {
            chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, bareJID, bareJID);
        }

        final TranscriptWindow transcriptWindow = chatRoom.getTranscriptWindow();
        StyledDocument doc = (StyledDocument) transcriptWindow.getDocument();

        transcriptWindow.insertCustomText(Res.getString("message.file.transfer.chat.window"), true, false, Color.BLACK);

        // Register the style with the document
        Style style = doc.addStyle("StyleName", null);

        // Insert the component
        final OfflineReceiveMessage receivingMessageUI = new OfflineReceiveMessage();
        receivingMessageUI.acceptFileTransfer(request);

        // Closing the chat room cancels the transfer held by the embedded component.
        chatRoom.addClosingListener(new ChatRoomClosingListener() {

            public void closing() {
                receivingMessageUI.cancelTransfer();
            }
        });

        // A Swing style that carries a component makes the document render that component in place
        // of the inserted text, so the string itself is never shown. The following newline keeps
        // later transcript text below the component.
        StyleConstants.setComponent(style, receivingMessageUI);

        try {
            doc.insertString(doc.getLength(), "ignored text", style);
            doc.insertString(doc.getLength(), "\n", null);
        }catch (BadLocationException e) {
            Log.error(e);
        }

        // Counts as an unread message, then fires a notification naming the sender by display
        // name, or by bare JID when the sender is not in the roster.
        chatRoom.increaseUnreadMessageCount();
        chatRoom.scrollToBottom();

        String fileTransMsg = (contactItem == null ? bareJID : contactItem.getDisplayName()) + " "
                + Res.getString("message.file.transfer.short.message") + " " + fileName;
        SparkManager.getChatManager().getChatContainer().fireNotifyOnMessage(chatRoom, true, fileTransMsg,
                Res.getString("message.file.transfer.notification"));

    }

    private static void handleTransferPicRequest(final OfflineFileTransferRequest request, final ContactList contactList) {
        final Downloads downloads = Downloads.getInstance();
        // Only the last path segment of the offered name is used, so the file always lands
        // directly in the download directory.
        final File downloadedFile = new File(downloads.getDownloadDirectory(), baseFileName(request.getFileName()));

        SwingWorker worker = new SwingWorker() {

            OfflineIncomingFileTransfer transfer;
            ChatRoom chatRoom;

            @Override
            public Object construct() {
                // construct drives the whole download. recieveFile returns at once, so the loop
                // below polls the status every 10 ms until it reaches error, complete, cancelled
                // or refused. An XMPPException from recieveFile, raised when the file cannot be
                // created, is only printed.
                transfer = request.accept();
                try {
                    transfer.recieveFile(downloadedFile, request.getMd5());
                }
                catch (XMPPException e) {
                    e.printStackTrace();
                }
                // 如果传输过程出错、拒绝接收、完成或是被取消，则退出当前循环
                FileTransfer.Status status;
                do {
                    try {
                        Thread.sleep(10);
                    }
                    catch (InterruptedException e) {
                        Log.error(e);
                    }
                    status = transfer.getStatus();
                } while (status != FileTransfer.Status.error && status != FileTransfer.Status.complete
                        && status != FileTransfer.Status.cancelled && status != FileTransfer.Status.refused);

                return "OK";
            }

            @Override
            public void finished() {
                String requestor = request.getRequestor();
                String bareJID = StringUtils.parseBareAddress(requestor);

                ContactItem contactItem = contactList.getContactItemByJID(bareJID);

                String nickname = bareJID;
                if (contactItem != null) {
                    nickname = contactItem.getDisplayName();
                }

                // finished reports the final status in the requestor's chat room. A complete
                // transfer is shown as a picture and recorded in the transcript history only if
                // the file is non-empty. Error, refused and cancelled each add a notification line
                // instead.
                chatRoom = SparkManager.getChatManager().createChatRoom(bareJID, nickname, nickname);
                FileTransfer.Status status = transfer.getStatus();
                if (status == FileTransfer.Status.complete) {
                    if (downloadedFile.length() > 0) {
                        SparkTransferManager.getInstance().insertPic2ChatRoom(downloadedFile.getPath(), chatRoom,
                                nickname, ChatManager.FROM_COLOR);
                        // 添加到聊天记录
                        ChatTranscripts.persistFile2Transcript(downloadedFile,
                                HistoryFileMessage.Status.receive_success, bareJID);
                    }
                }
                else if (status == FileTransfer.Status.error) {
                    chatRoom.getTranscriptWindow().insertNotificationMessage("接收图片错误", ChatManager.NOTIFICATION_COLOR);
                    chatRoom.scrollToBottom();
                }
                else if (status == FileTransfer.Status.refused) {
                    chatRoom.getTranscriptWindow().insertNotificationMessage("接收图片拒绝", ChatManager.NOTIFICATION_COLOR);
                    chatRoom.scrollToBottom();
                }
                else if (status == FileTransfer.Status.cancelled) {
                    chatRoom.getTranscriptWindow().insertNotificationMessage("接收图片取消", ChatManager.NOTIFICATION_COLOR);
                    chatRoom.scrollToBottom();
                }
            }
        };
        worker.start();
    }

    private static String baseFileName(String fileName) {
        // Cuts at whichever comes later, the last slash or the last backslash. Example: for
        // dir/sub\pic.png the last '/' is at 3 and the last '\' at 7, so the max is 7 and the
        // result is pic.png. A name with neither gives index -1 and is returned whole.
        int index = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return fileName.substring(index + 1);
    }

    /**
     * 获取离线文件信息，先向服务器发出get请求，服务器进行打包发回结果
     */
    public static OfflineProxyPacket getOfflineFileInfo() {
        OfflineProxyPacket iq = new OfflineProxyPacket();
        // The proxy is addressed as the proxy subdomain of the connected service.
        iq.setTo("proxy." + SparkManager.getConnection().getServiceName());
        iq.setFrom(SparkManager.getConnection().getUser());
        iq.setType(IQ.Type.GET);

        // Ask the proxy server for a list.
        PacketFilter filter = new PacketIDFilter(iq.getPacketID());
        // The collector is created before sending so that a fast reply carrying the same packet ID
        // is not missed.
        PacketCollector collector = SparkManager.getConnection().createPacketCollector(filter);
        SparkManager.getConnection().sendPacket(iq);
        // Waits up to the configured reply timeout; nextResult returns null on timeout, and the
        // method then returns null.
        Packet packet = collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        OfflineProxyPacket result = (OfflineProxyPacket) packet;
        // Cancelling detaches the collector from the connection so that it stops gathering
        // packets.
        collector.cancel();
        return result;
    }

    /**
     * 无需等待结果，直接向服务器发出IQ请求
     */
    public static void sendOfflineFilePacket() {
        // Sends the same GET request as getOfflineFileInfo but does not wait for the reply. The
        // reply has to be handled by a registered packet listener, such as
        // OfflineFileProxyListener, which processes this packet type.
        OfflineProxyPacket iq = new OfflineProxyPacket();
        iq.setTo("proxy." + SparkManager.getConnection().getServiceName());
        iq.setFrom(SparkManager.getConnection().getUser());
        iq.setType(IQ.Type.GET);

        // Ask the proxy server for a list.
        SparkManager.getConnection().sendPacket(iq);
    }
    
}
