/*
 * Holds one offered offline file together with the proxy details needed to fetch it, and offers
 * the two outcomes. accept() wraps the request in an OfflineIncomingFileTransfer, which reads
 * these getters during negotiation. reject() notifies both the proxy and the sender. The
 * constructor does not set the session ID, so setSession must be called before accept is used,
 * since negotiation passes getSession() through.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.smackx.packet.FileTransferCancel;

import java.util.Random;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;

public class OfflineFileTransferRequest {

    /**
     * A shared static generator; the listener draws session IDs from it.
     */
    public final static Random randomGenerator = new Random();
    private String fileName;     // 接收文件的名字
    private long fileSize;       // 接收文件的大小
    private String fileDesc;     // 接收文件的描述
    private String initiator;    // 发起者的JID
    private String md5;          // 文件md5
    private String server;       // 代理服务器的JID
    private String proxyIP;      // 代理服务器的ip
    private String proxyPort;    // 代理服务器的port
    private String sessionID;    // 生成的ID
    private String dataString;   // 数据组装成的字符串

    public OfflineFileTransferRequest(String fileName, String fileSize, String fileDesc, String initiator, String md5, String from, String proxyIP, String proxyPort, String dataString) {
        this.fileName = fileName;
        // The size arrives as text; a null or non-numeric value throws NumberFormatException, and
        // no request is created.
        this.fileSize = Long.parseLong(fileSize);
        this.fileDesc = fileDesc;
        this.initiator = initiator;
        this.md5 = md5;
        // The sender of the offer packet is kept as server. reject addresses its cancel IQ there,
        // and negotiation passes it as the server argument.
        this.server = from;
        this.proxyIP = proxyIP;
        this.proxyPort = proxyPort;
        setDataString(dataString);
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public String getDescription() {
        return fileDesc;
    }

    public String getRequestor() {
        return initiator;
    }

    /**
     * 接收请求
     */
    public OfflineIncomingFileTransfer accept() {
        return new OfflineIncomingFileTransfer(this);
    }

    /**
     * 拒绝接收文件
     */
    public void reject() {
        // Rejection sends two packets. First a SET cancel IQ goes to the proxy, identifying the
        // file by name, md5 and dataString. Then a chat message tells the initiator that the file
        // was refused.
        FileTransferCancel cancel = new FileTransferCancel();
        cancel.setTo(this.server);
        cancel.setFrom(SparkManager.getConnection().getUser());
        cancel.setType(IQ.Type.SET);
        cancel.setCancel(true);
        cancel.setFileName(fileName);
        cancel.setMd5(md5);
        cancel.setDataString(dataString);
        SparkManager.getConnection().sendPacket(cancel);

        Message message = new Message();
        // Each rejection notice gets a fresh random six-character thread ID.
        String threadID = StringUtils.randomString(6);
        message.setThread(threadID);
        message.setBody("离线文件 " + fileName + " 被拒绝接收。");
        message.setType(Message.Type.chat);
        message.setTo(getRequestor());
        message.setFrom(SparkManager.getSessionManager().getJID());
        SparkManager.getConnection().sendPacket(message);
    }

    public String getMd5() {
        return md5;
    }

    public String getServer() {
        return server;
    }

    public String getProxyIP() {
        return proxyIP;
    }

    public String getProxyPort() {
        return proxyPort;
    }

    public String getSession() {
        return sessionID;
    }

    /**
     * 设置sessionID,这个用于接收文件时打包消息
     *
     * @param sessionID
     */
    public void setSession(String sessionID) {
        this.sessionID = sessionID;
    }

    public void setDataString(String dataString) {
        this.dataString = dataString;
    }

    public String getDataString() {
        return dataString;
    }

}
