/*
 * Spring XML web context that reads NGSpringManager's delimited path list as file-system paths and
 * loads bean classes through the plugin class loader.
 */
package cn.talvoria.spring;

import java.io.IOException;

import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.ResourceEntityResolver;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.util.StringUtils;
import org.springframework.web.context.support.XmlWebApplicationContext;

/**
 * 
 * NGXmlWebApplicationContext - 虚拟容器
 *
 */
public class NGXmlWebApplicationContext extends XmlWebApplicationContext {
	
	public void setConfigLocation(String location) {
		// Splits on any of the manager's delimiter characters and drops empty tokens, giving one
		// entry per file.
		setConfigLocations(StringUtils.tokenizeToStringArray(location, NGSpringManager.CONFIG_LOCATION_DELIMITERS));
	}
	/**
	 * 去掉开头的斜杠，按文件系统路径加载资源
	 */
	protected Resource getResourceByPath(String path) {
		// One leading slash is removed unless the path names an existing file (absolute plugin paths).
		if (path != null && path.startsWith("/") && !new java.io.File(path).isFile()) {
			path = path.substring(1);
		}
		// For example, "/web/beans.xml" with no such absolute file becomes "web/beans.xml",
		// resolved against the working directory.
		return new FileSystemResource(path);
	}
	
	protected void loadBeanDefinitions(DefaultListableBeanFactory beanFactory) throws IOException {
		XmlBeanDefinitionReader beanDefinitionReader = new XmlBeanDefinitionReader(beanFactory);
		beanDefinitionReader.setResourceLoader(this);
		// Classes found only in plugin directories can then be instantiated as beans.
		beanDefinitionReader.setBeanClassLoader(NGSpringManager.getInstance().getPluginClassLoader());
		beanDefinitionReader.setEntityResolver(new ResourceEntityResolver(this));

		// The subclass hook runs before loading so it can adjust the reader first.
		initBeanDefinitionReader(beanDefinitionReader);
		loadBeanDefinitions(beanDefinitionReader);
	}
}
