/*
 * Makes Spring's web ContextLoader build an NGXmlWebApplicationContext whose bean definitions come
 * from NGSpringManager's bean resources, replacing any location set earlier.
 */
package cn.talvoria.spring;

import javax.servlet.ServletContext;

import org.springframework.web.context.ConfigurableWebApplicationContext;
import org.springframework.web.context.ContextLoader;

/**
 * 
 * NGContextLoader - 用插件里面的applicationContext*.xml创建一个Spring容器
 *
 */
public class NGContextLoader extends ContextLoader {

	@Override
	protected Class<?> determineContextClass(ServletContext servletContext) {
		// The class is fixed, so a contextClass parameter in the servlet context has no effect.
		return NGXmlWebApplicationContext.class;
	}

	@Override
	protected void customizeContext(ServletContext servletContext, ConfigurableWebApplicationContext wac) {
		super.customizeContext(servletContext, wac);
		// Runs after the superclass's customizing, so this is the last config location set before
		// the context is refreshed.
		wac.setConfigLocation(NGSpringManager.getInstance().getBeanResources());
	}
}
