/*
 * Loader shared by Default, Res and SparkRes. load always returns a Properties object; it is empty
 * when the file is missing or unreadable, and the problem is logged. image turns a key into a
 * classpath path and then into an icon, and logs and returns null when either step finds nothing.
 */
package org.jivesoftware.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.swing.ImageIcon;

import org.jivesoftware.spark.util.log.Log;

/**
 * Reads the resource property files (UTF-8) and the images they name.
 */
final class ResourceLoader {
	private ResourceLoader() {
	}

	static Properties load(String path) {
		Properties props = new Properties();
		// The leading "/" makes the path absolute on the classpath; try-with-resources closes the
		// stream.
		try (InputStream in = ResourceLoader.class.getResourceAsStream(path)) {
			if (in == null) {
				Log.error("Missing resource file " + path);
			} else {
				// Read through a UTF-8 reader, because Properties.load on a raw stream decodes as
				// ISO-8859-1 and would garble non-Latin text.
				props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			}
		} catch (IOException e) {
			Log.error("Cannot read " + path, e);
		}
		return props;
	}

	/** The image the key names (a classpath path), or null for an unknown key. */
	static ImageIcon image(Properties props, String key) {
		String path = props.getProperty(key);
		// The class loader resolves paths from the classpath root without a leading "/", so image
		// paths in the property files are written that way.
		URL url = path == null ? null : ResourceLoader.class.getClassLoader().getResource(path);
		if (url == null) {
			Log.warning("No image for key " + key);
			return null;
		}
		return new ImageIcon(url);
	}
}
