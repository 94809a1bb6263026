/*
 * Reads a whole file into one byte array sized to the file.
 */
package cn.talvoria.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

    public static byte[] getFileBytes(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }
}
