/*
 * Turns an offline-file offer from the proxy into one OfflineFileTransferRequest for each listed
 * file. Each request goes either into a chat room that is already open or into the system tray.
 * The proxy address and port are read once from the packet's HostInfo and shared by every file in
 * the list. The packet's sender becomes each request's server. A packet without HostInfo is
 * ignored entirely.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import cn.talvoria.netcall.jniwrapper.WrapperOfflineRequestPacket;
import cn.talvoria.smackx.packet.OfflineProxyPacket;
import cn.talvoria.smackx.packet.OfflineProxyPacket.FileInfo;
import cn.talvoria.smackx.packet.OfflineProxyPacket.HostInfo;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.ui.ChatRoomNotFoundException;
import org.jivesoftware.sparkimpl.settings.local.SettingsManager;

/**
 * 离线文件获取监听器
 */
public class OfflineFileProxyListener implements PacketListener {

    public void processPacket(Packet packet) {
        // The cast assumes the listener is registered only for OfflineProxyPacket; any other
        // packet type throws ClassCastException here.
        OfflineProxyPacket info = (OfflineProxyPacket) packet;
        String proxyIP = "";
        String proxyPort = "";
        String proxyJID = "";
        String from = info.getFrom();
        HostInfo hostinfo = info.getHostInfo();
        if(hostinfo!=null){
            proxyJID = hostinfo.getProxyJID();
            proxyIP = hostinfo.getProxyIP();
            proxyPort  = hostinfo.getProxyPort();
            
            for(FileInfo fi : info.getList()){
                String fileName = fi.getFileName();
                String fileSize = fi.getFileSize();
                String fileDesc = fi.getFileDesc();
                String initiator = fi.getInitiator();
                String md5 = fi.getMd5();
                String dataString = fi.getDataString();

                OfflineFileTransferRequest request = new OfflineFileTransferRequest(fileName, fileSize, fileDesc, initiator, md5, from, proxyIP, proxyPort, dataString);
                // Each file gets its own session ID, which is later passed as the session during
                // SOCKS5 negotiation. The prefix plus a random long keeps IDs distinct across
                // files of the same packet.
                request.setSession("jsi_" + Math.abs(OfflineFileTransferRequest.randomGenerator.nextLong()));
                String bareJID = "";
                try {
                    bareJID = StringUtils.parseBareAddress(initiator);
                    // The result is discarded; the call serves as a test. getChatRoom throws
                    // ChatRoomNotFoundException when no room is open for the initiator, which
                    // moves the request to the catch branch instead of the in-room prompt.
                    SparkManager.getChatManager().getChatContainer().getChatRoom(bareJID);
                    OfflineTransferManager.handleTransferRequest(request);
                }catch (ChatRoomNotFoundException e) {
                    // We are not in a chat session with this user, so the offline file transfer
                    // message is shown from within the traybar if it is used.
                    if (SettingsManager.getLocalPreferences().isUsingTray()) {
                        // bareJID is already set here, because parseBareAddress runs before the
                        // lookup that throws. When the tray is not in use, nothing is shown for
                        // this file.
                        Packet requestPacket = new WrapperOfflineRequestPacket(request);
                        requestPacket.setProperty("messagetype", "offlinefile");
                        SparkManager.getWorkspace().getJNIWrapperPlugin().getSystemTray()
                                .addRecMessage(bareJID, requestPacket);

                    }
                }
            }
        }
    }
}
