package cn.talvoria.netcall.jniwrapper;

import cn.talvoria.netcall.offlinefiletransfer.OfflineFileTransferRequest;

import org.jivesoftware.smack.packet.Packet;

/**
 * Lets an offline file transfer request travel wherever a Packet is expected.
 */
public class WrapperOfflineRequestPacket extends Packet {

    private OfflineFileTransferRequest request;

    public WrapperOfflineRequestPacket() {
        super();
    }

    public WrapperOfflineRequestPacket(OfflineFileTransferRequest request) {
        this.request = request;
    }

    public OfflineFileTransferRequest getOfflineRequest() {
        return request;
    }

    /**
     * There is no XML form, so this always returns an empty string.
     */
    @Override
    public String toXML() {
        return "";
    }

}
