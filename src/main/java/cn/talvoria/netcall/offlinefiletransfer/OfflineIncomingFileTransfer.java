/*
 * Receives one offline file by negotiating a SOCKS5 stream through the proxy named in an
 * OfflineFileTransferRequest, then copies the data into a local file on a background thread.
 * recieveFile checks the target and starts a transfer thread that calls negotiateStream.
 * negotiateStream runs the negotiation on a second thread and waits at most 15 seconds. Progress
 * is reported only through the inherited status, error and exception fields, so callers poll
 * getStatus until it reaches error, complete, cancelled or refused.
 */
package cn.talvoria.netcall.offlinefiletransfer;

import org.jivesoftware.smackx.filetransfer.FileTransfer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.spark.SparkManager;

public class OfflineIncomingFileTransfer extends FileTransfer {

    /**
     * Supplies every negotiation parameter (proxy address, port, session, server, requestor,
     * dataString); set once in the constructor.
     */
    private OfflineFileTransferRequest req;
    /**
     * Assigned on the transfer thread by negotiateStream and closed there after copying.
     */
    private InputStream inputStream;

    public OfflineIncomingFileTransfer(OfflineFileTransferRequest req) {
        // The requestor becomes the peer of the inherited FileTransfer. No negotiator is passed;
        // negotiateStream does the negotiation instead.
        super(req.getRequestor(), "", null);
        this.req = req;
    }

    /**
     * 处理文件，修改为网信的FileTransfer
     * 
     * @param file 要接收的文件路径
     * @param md5 接收文件的md5
     * @throws XMPPException
     */
    public void recieveFile(final File file, final String md5) throws XMPPException {
        if (file == null) {
            throw new IllegalArgumentException("File cannot be null");
        }

        // A missing file is created first so that canWrite below can test it; failure to create it
        // is reported as XMPPException.
        if (!file.exists()) {
            try {
                file.createNewFile();
            }catch (IOException e) {
                throw new XMPPException("Could not create file to write too", e);
            }
        }

        if (!file.canWrite()) {
            throw new IllegalArgumentException("Cannot write to provided file");
        }

        // Run another thread to write to the file
        final Thread transferThread = new Thread(new Runnable() {
            public void run() {
                // Negotiate the file transfer stream.
                try {
                    // A negotiation failure sets the status to error and ends the thread before
                    // any output file stream is opened.
                    inputStream = negotiateStream(md5);
                }catch (XMPPException e) {
                    handleXMPPException(e);
                    return;
                }

                // Now that the file transfer has been negotiated, let's stream
                // the file data.
                OutputStream outputStream = null;

                try {
                    outputStream = new FileOutputStream(file);
                    setStatus(Status.in_progress);
                    writeToStream(inputStream, outputStream);
                }catch (XMPPException e) {
                    setStatus(Status.error);
                    setError(Error.stream);
                    setException(e);
                }catch (FileNotFoundException e) {
                    // Note: we should never reach this since we always create a
                    // new file if it doesn't exist
                    setStatus(Status.error);
                    setError(Error.bad_file);
                    setException(e);
                }

                // Only a transfer still marked in_progress becomes complete. An error status set
                // above, or a status changed to cancelled during copying, is kept.
                if (getStatus().equals(Status.in_progress)) {
                    setStatus(Status.complete);
                }

                // Close all streams
                if (inputStream != null) {
                    // Close failures are swallowed so that both streams still get a close attempt.
                    try {
                        inputStream.close();
                    }catch (Throwable io) {}
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    }catch (Throwable io) {}
                }
            }
        }, "File Transfer " + streamID);

        // Start the transfer process
        transferThread.start();
    }

    private void handleXMPPException(XMPPException e) {
        setStatus(Status.error);
        setException(e);
    }

    /**
     * Negotiates the file transfer stream. 协商传输流
     */
    private InputStream negotiateStream(final String md5) throws XMPPException {

        setStatus(Status.negotiating_transfer);

        // Negotiate stream.
        setStatus(Status.negotiating_stream);

        // The SOCKS5 handshake runs in a FutureTask on its own thread so that the wait below can
        // be bounded.
        FutureTask<InputStream> streamNegotiatorTask = new FutureTask<InputStream>(
                new Callable<InputStream>() {

                    public InputStream call() throws Exception {
                        OfflineCreateSocks5 socks5 = new OfflineCreateSocks5(SparkManager.getConnection());
                        return socks5.negotiateIncomingStream(req.getProxyIP(),
                                req.getProxyPort(),
                                req.getSession(),
                                SparkManager.getConnection().getUser(),
                                req.getServer(),
                                req.getRequestor(),
                                md5,
                                req.getDataString());
                    }

                });

        new Thread(streamNegotiatorTask, "Offline File Negotiation " + streamID).start();

        InputStream inputStream;

        try {
            // Blocks the transfer thread for up to 15 seconds. Interruption, an exception thrown
            // inside call, or the timeout is each wrapped in XMPPException, which the transfer
            // thread turns into an error status.
            inputStream = streamNegotiatorTask.get(15, TimeUnit.SECONDS);
        }catch (InterruptedException e) {
            throw new XMPPException("Interruption while executing", e);
        }catch (ExecutionException e) {
            throw new XMPPException("Error in execution", e);
        }catch (TimeoutException e) {
            throw new XMPPException("Request timed out", e);
        }finally {
            // Runs on success too, where cancelling an already finished task has no effect; on
            // timeout it interrupts the negotiation thread.
            streamNegotiatorTask.cancel(true);
        }

        setStatus(Status.negotiated);

        return inputStream;

    }

    /**
     * Only sets the status to cancelled, which the polling loop in OfflineTransferManager treats
     * as a final state.
     */
    public void cancel() {
        setStatus(Status.cancelled);

    }

}
