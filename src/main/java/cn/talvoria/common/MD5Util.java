/*
 * Streams a file through a MessageDigest of the requested algorithm and returns the digest as
 * lower-case hex. That lets a local file's checksum be compared with a stored digest string.
 */
package cn.talvoria.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

    /**
     * Digest of the file's bytes as lower-case hex, the form GridFS gives for its md5.
     */
    public static String calcMDFive(File file, String algorithm) throws NoSuchAlgorithmException, IOException {
        MessageDigest digest = MessageDigest.getInstance(algorithm);
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // Reads in 8 KB pieces, so a large file is never held in memory whole.
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // The & 0xff turns a negative byte into 0-255, so -1 prints as "ff" rather than a
            // sign-extended value.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
