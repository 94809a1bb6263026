// Stand-in for the maker's IM server core (not the real product): class loader over plugin folders
// (<plugin>/classes and <plugin>/lib/*.jar).
package org.jivesoftware.openfire.container;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {

	public PluginClassLoader() {
		super(new URL[0], PluginClassLoader.class.getClassLoader());
	}

	public void addDirectory(File directory, boolean developmentMode) {
		try {
			File classes = new File(directory, "classes");
			if (classes.isDirectory()) {
				addURL(classes.toURI().toURL());
			}
			File[] jars = new File(directory, "lib").listFiles((dir, name) -> name.endsWith(".jar"));
			if (jars != null) {
				for (File jar : jars) {
					addURL(jar.toURI().toURL());
				}
			}
		} catch (MalformedURLException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
