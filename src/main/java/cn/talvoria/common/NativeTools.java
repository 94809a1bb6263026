/*
 * Opens a file with the desktop's default application, using Spark's native manager on non-Mac
 * systems and the macOS open command on Macs; I/O failures are logged.
 */
package cn.talvoria.common;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.util.log.Log;

public class NativeTools {
    public static void openFile(File downloadedFile) {

        try {
            if (!Spark.isMac()) {
                boolean wasOpened = SparkManager.getNativeManager().openFile(downloadedFile);
                // A false result from the native manager shows a simple error dialog over the main
                // window.
                if (!wasOpened) {
                    JOptionPane.showMessageDialog(SparkManager.getMainWindow(), "can not open");
                }
            } else if (Spark.isMac()) {
                Runtime.getRuntime().exec(new String[] {"open", downloadedFile.getCanonicalPath()});
            }
        } catch (IOException e1) {
            Log.error(e1);
        }
    }
    public static void main(String[] args) {
    	
        // Prints both home directories, then tries opening a sample path.
        System.out.println(Spark.getSparkUserHome());
        System.out.println(Spark.getUserHome());
		
		openFile(new File("c:\\test.txt"));
	}
}
