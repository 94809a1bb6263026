/*
 * Servlet that owns a Spring web application context for its lifetime: init starts it only when
 * NGSpringManager reports plugin bean files, destroy closes it, and every request is rejected.
 */
package cn.talvoria.spring;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.ContextLoader;

/**
 * 
 * NGContextLoaderServlet - 载入Spring容器的Servlet封装
 *
 */
public class NGContextLoaderServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private ContextLoader contextLoader;

	@Override
	public void init() throws ServletException {
		// The first call to the manager scans the plugin directories; with no applicationContext
		// files, contextLoader stays null and no context starts.
		if(NGSpringManager.getInstance().isStartSpring()) {
			this.contextLoader = createContextLoader();
			this.contextLoader.initWebApplicationContext(getServletContext());
		}
	}
	
	protected ContextLoader createContextLoader() {
		return new NGContextLoader();
	}

	public ContextLoader getContextLoader() {
		return this.contextLoader;
	}
	
	@Override
	public void destroy() {
		// Null when init skipped startup, so there is nothing to close.
		if (this.contextLoader != null) {
			this.contextLoader.closeWebApplicationContext(getServletContext());
		}
	}

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Requests are only logged and answered with 400; the servlet is used for its lifecycle
		// callbacks.
		getServletContext().log(
			"Attempt to call service method on ContextLoaderServlet as [" +
			request.getRequestURI() + "] was ignored");
		response.sendError(HttpServletResponse.SC_BAD_REQUEST);
	}

	public String getServletInfo() {
		return "ContextLoaderServlet for Servlet API 2.3 (deprecated in favor of " +
				"ContextLoaderListener for Servlet API 2.4)";
	}
}
