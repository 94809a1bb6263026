package cn.talvoria.netcall.jniwrapper;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.filetransfer.FileTransferRequest;

/**
 * Lets a file transfer request travel wherever a Packet is expected.
 */
public class WrapperRequestPacket extends Packet {

    private FileTransferRequest request;
    private Packet streamInitiation;

    public WrapperRequestPacket() {
        super();
    }

    public WrapperRequestPacket(FileTransferRequest request) {
        this.request = request;
        // Kept so that toXML can serialize the stream initiation.
        streamInitiation = request.getStreamInitiation();
    }

    public FileTransferRequest getRequest() {
        return request;
    }

    @Override
    public String toXML() {
        // Needs an instance built with a request. The no-argument constructor leaves
        // streamInitiation null.
        return streamInitiation.toXML();
    }
}
