/*
 * An HTTP request body that streams a file in 4 KB pieces. After each piece is written, it adds
 * that piece's length to a shared TransferProgress, so a progress display can follow the upload.
 */
package cn.talvoria.netcall.groupFile.impl;

import cn.talvoria.netcall.groupFile.TransferProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.FileEntity;

/**
 * A file request body that adds the bytes it has written to the progress counter.
 */
public class ProgressFileEntity extends FileEntity {
	private final TransferProgress progress;

	@SuppressWarnings("deprecation")
	public ProgressFileEntity(File file, String contentType, TransferProgress progress) {
		super(file, contentType);
		this.progress = progress;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		try (InputStream in = new FileInputStream(file)) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				// Adds to the current count rather than replacing it, so bytes the progress object
				// already holds are kept in the total.
				progress.setTransferBytes(progress.getTransferBytes() + n);
			}
			out.flush();
		}
	}
}
