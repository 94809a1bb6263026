/*
 * Opens the address through Desktop browse when the platform supports it, and otherwise runs the
 * platform's open command.
 */
package org.jivesoftware.spark.util;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.jivesoftware.Spark;

/**
 * Opens a web address in the user's browser.
 */
public final class BrowserLauncher {
	private BrowserLauncher() {
	}

	public static void openURL(String url) throws IOException {
		if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
			try {
				Desktop.getDesktop().browse(new URI(url));
				return;
			} catch (URISyntaxException e) {
				// A malformed address becomes an IOException with the syntax error as cause.
				throw new IOException("Bad URL: " + url, e);
			}
		}
		// Windows uses rundll32, macOS uses open, anything else xdg-open; exec starts the process
		// without waiting for it.
		String[] command = Spark.isWindows() ? new String[] {"rundll32", "url.dll,FileProtocolHandler", url}
				: Spark.isMac() ? new String[] {"open", url} : new String[] {"xdg-open", url};
		Runtime.getRuntime().exec(command);
	}
}
