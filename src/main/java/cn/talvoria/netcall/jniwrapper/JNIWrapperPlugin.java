/*
 * Sets up Windows-specific integration when Spark starts the plugin. It registers a
 * WindowsNativeHandler with Spark's native manager and constructs SystemIdleListener,
 * WindowsSystemTray and WindowsRegistryHandler. It then deletes leftover entries whose names start
 * with jniwrapper from the user's plugins folder. The tray object is kept so other code can fetch
 * it through getSystemTray.
 */
package cn.talvoria.netcall.jniwrapper;

import java.io.File;
import java.io.FilenameFilter;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.SparkManager;
import org.jivesoftware.spark.plugin.Plugin;

/**
 * JNIWrapperPlugin Entry point for the JNI Wrapper
 *
 */
public class JNIWrapperPlugin implements Plugin {

    /**
     * Stays null until initialize runs, so getSystemTray returns null before then.
     */
    WindowsSystemTray systemTray = null;

    public void initialize() {

        SparkManager.getNativeManager().addNativeHandler(new WindowsNativeHandler());
        new SystemIdleListener();
        systemTray = new WindowsSystemTray();
        new WindowsRegistryHandler();
        
        deleteOldJNIWrapperPlugin();
    }

    /**
     * 清理早先残留无用的jniwrapper插件
     */
    private void deleteOldJNIWrapperPlugin() {
		String sparkHomePath = Spark.getSparkUserHome();
		File pluginFile = new File(sparkHomePath,"/plugins");
		
		if (pluginFile.exists()) {
			// The match is on the name prefix only, so any file or folder in plugins named
			// jniwrapper... is selected.
			File[] oldFiles = pluginFile.listFiles(new FilenameFilter() {
				public boolean accept(File dir, String name) {
					return name.startsWith("jniwrapper");
				}});
			
			for (File file:oldFiles) {
				if (file.exists()) {
					file.delete();
				}
			}
		}
	}

	public void shutdown() {
        // No need to shutdown.

    }

    public boolean canShutDown() {
        // False tells Spark the plugin cannot be shut down.
        return false;

    }

    public void uninstall() {
    }

    /**
     * 取得系统的托盘对象
     */
    public WindowsSystemTray getSystemTray(){
        return systemTray;
    }
}
