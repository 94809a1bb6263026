// Stand-in for the JNIWrapper Windows native-API library (not the real product): no native calls are made;
// shell32. "ShellExecute" opens its file argument with java.awt.Desktop where the platform has it
// (mailto: -> mail client, other URIs -> browser, else the file's default application) and returns
// a ShellExecute-style code: above 32 on success, 31 (no association) when Desktop cannot do it,
// 2 (not found) when the open fails. Every other function is a no-op.
package com.jniwrapper.win32.shell;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Str;

public class Shell32 {
	private static final Shell32 INSTANCE = new Shell32();

	public static Shell32 getInstance() {
		return INSTANCE;
	}

	public Function getFunction(String name) {
		if (!"ShellExecute".equals(name)) {
			return new Function();
		}
		return new Function() {
			@Override
			public void invoke(Parameter returnValue, Parameter... args) {
				// Only the file argument is read; the Win32 ShellExecute also uses the verb,
				// parameters, working directory and show command passed beside it, but these are
				// ignored here.
				int code = execute(((Str) args[2]).getValue());
				if (returnValue instanceof Int32) {
					((Int32) returnValue).setValue(code);
				}
			}
		};
	}

	private static int execute(String target) {
		if (!Desktop.isDesktopSupported()) {
			return 31;
		}
		Desktop desktop = Desktop.getDesktop();
		try {
			// A scheme of two or more letters is a URI; "C:\..." and plain paths are files.
			if (target.matches("^[a-zA-Z][a-zA-Z0-9+.-]+:.*")) {
				URI uri;
				try {
					uri = new URI(target);
				} catch (URISyntaxException e) {
					// e.g. an unencoded "mailto:a@b?subject=x y"
					int colon = target.indexOf(':');
					uri = new URI(target.substring(0, colon), target.substring(colon + 1), null);
				}
				boolean mail = "mailto".equalsIgnoreCase(uri.getScheme());
				if (!desktop.isSupported(mail ? Desktop.Action.MAIL : Desktop.Action.BROWSE)) {
					return 31;
				}
				if (mail) {
					desktop.mail(uri);
				} else {
					desktop.browse(uri);
				}
			} else {
				if (!desktop.isSupported(Desktop.Action.OPEN)) {
					return 31;
				}
				desktop.open(new File(target));
			}
			return 42;
		} catch (Exception e) {
			return 2;
		}
	}
}
