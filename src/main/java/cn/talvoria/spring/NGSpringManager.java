/*
 * Process-wide singleton that scans the Openfire home's plugins directory, excluding admin, for
 * Spring configuration. The constructor adds each plugin directory to a shared PluginClassLoader.
 * The first getBeanResources call joins the paths of each plugin's
 * web/WEB-INF/applicationContext*.xml files into one delimited string and caches it. The servlet
 * and the Spring context read both results through getInstance.
 */
package cn.talvoria.spring;

import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import org.jivesoftware.openfire.container.PluginClassLoader;
import org.jivesoftware.util.JiveGlobals;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NGSpringManager {
	
	private static final Logger Log = LoggerFactory.getLogger(NGSpringManager.class);

	public static final String DEFAULT_CONFIG_LOCATION_PREFIX = "/web/WEB-INF";
	
	/**
	 * Any number of these characters are considered delimiters between
	 * multiple context config paths in a single String value.
	 */
	public static final String CONFIG_LOCATION_DELIMITERS = ",;\t\n";
	
	/**
	 * Created lazily by the synchronized getInstance, so concurrent first calls build one
	 * instance.
	 */
	private static NGSpringManager singleton;
	
	private String beanResources;
	
	/** 标志是否已经读取了插件里面的applicationContext*.xml文件 */
	private boolean loaded = false;
	
	/**
	 * Filled with the plugin directories in the constructor, then used as the bean class loader by
	 * the Spring context.
	 */
	private PluginClassLoader pluginClassLoader = new PluginClassLoader();
	
	// 私有构造器来实现单实例模式
	private NGSpringManager() {
		loadPluginClass();
	}

	public static synchronized NGSpringManager getInstance() {
		if(singleton == null) {
			singleton = new NGSpringManager();
		}
		return singleton;
	}
	/**
	 * 获取所有的插件的根目录的类文件加载到插件ClassLoader中 
	 */
	private void loadPluginClass() {
		// 获取所有插件的目录
		File[] dirs = getPluginFileDir();
		// 将所有插件的根目录的类文件加载到插件ClassLoader中 
		for(File file : dirs) {
			this.pluginClassLoader.addDirectory(file, false);
		}
	}
	/**
	 * 获取插件的根目录
	 */
	private File[] getPluginFileDir() {
		// 取得OpenFire的Home目录
		String openfireHome = JiveGlobals.getHomeDirectory();
		// 获取插件目录
		File pluginDir = new File(openfireHome, "plugins");
		// 获取所有插件
		File[] dirs = pluginDir.listFiles(new FileFilter() {
			public boolean accept(File pathname) {
				// 只获取插件目录，不获取文件;不获取Openfire的管理插件
				return pathname.isDirectory() && !"admin".equals(pathname.getName());
			}
		});
		
		return dirs;
	}
	
	/**
	 * 加载各个插件里面的applicationContext配置文件信息到Spring的beans资源。
	 */
	private String loadSpringBeansLocation() {
		// Spring Bean的资源列表
		StringBuffer locations = new StringBuffer();
		// 获取所有插件
		try {
			File[] dirs = getPluginFileDir();
			
			for(File file : dirs) {
				String location = getPluginBeansLocation(file);
				if(location.length() > 0) {
					if(locations.length() > 0) {
						// The whole delimiter string goes in as one separator, and the tokenizer
						// drops the empty tokens between its characters: "a.xml" and "b.xml" split
						// back into exactly those two paths.
						locations.append(CONFIG_LOCATION_DELIMITERS);
					}
					locations.append(location);
				}
				
			}
		} catch(Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage(), e);
			System.out.println("定位spring的beans资源出现错误..");
		}

		// Set even after an exception, so a failed scan is not retried and its partial or empty
		// result stays cached.
		this.loaded = true;
		
		return locations.toString();
	}
	/**
	 * 获取指定插件里面的applicationContext*.xml配置文件路径列表
	 * @param pluginFile 要读取的插件
	 */
	private String getPluginBeansLocation(File pluginFile) {
		StringBuffer beanBuffer = new StringBuffer();
		
		// The prefix resolves under the plugin directory, giving <plugin>/web/WEB-INF; listFiles
		// returns null when that folder is absent, which the check below turns into an empty
		// string.
		File pluginWebFile = new File(pluginFile, DEFAULT_CONFIG_LOCATION_PREFIX);
		// 遍历该Web目录，获取其下的Spring的beans配置文件列表
		File[] beanFiles = pluginWebFile.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				// 只获取applicationContext*.xml文件
				return name.startsWith("applicationContext") && name.endsWith(".xml");
			}
		});
		
		if(beanFiles != null) {
			for(File file : beanFiles) {
				if(beanBuffer.length() > 0) {
					beanBuffer.append(CONFIG_LOCATION_DELIMITERS);
				}
				// getPath keeps the path as built from the Openfire home, so it is absolute only
				// when that home is.
				beanBuffer.append(file.getPath());
			}
		}
		return beanBuffer.toString();
	}
	
	public String getBeanResources() {
		if(loaded == false) {
			this.beanResources = loadSpringBeansLocation();
		}
		return beanResources;
	}
	
	/**
	 * 是否启动Spring容器
	 */
	public boolean isStartSpring() {
		boolean started = false;
		// An empty string means no plugin supplied a bean file, so Spring is not started.
		if(getBeanResources().length() > 0) {
			started = true;
		}
		return started;
	}

	public PluginClassLoader getPluginClassLoader() {
		return pluginClassLoader;
	}
	
	
}
