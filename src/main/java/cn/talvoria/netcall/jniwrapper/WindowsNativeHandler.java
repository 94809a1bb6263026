/*
 * Carries out Spark's NativeHandler on Windows through JNIWrapper. The three flash methods queue a
 * native window flash on the Swing event thread with different options. openFile, launchBrowser
 * and launchEmailClient all pass a string to execute, which calls ShellExecute from Shell32 with
 * the open verb and turns its return code into a boolean. handleNotification reports whether Spark
 * is running on Windows.
 */
package cn.talvoria.netcall.jniwrapper;

import com.jniwrapper.Function;
import com.jniwrapper.Int32;
import com.jniwrapper.Parameter;
import com.jniwrapper.Str;
import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.Handle;
import com.jniwrapper.win32.shell.Shell32;
import com.jniwrapper.win32.ui.FlashInfo;
import com.jniwrapper.win32.ui.Wnd;

import java.awt.Window;
import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.SwingUtilities;

import org.jivesoftware.Spark;
import org.jivesoftware.spark.NativeHandler;

/**
 * This is a JNIWrapper class for calling native Window's Shell commands.
 *
 */
public class WindowsNativeHandler implements NativeHandler {
    private static final FunctionName SHELL_EXECUTE = new FunctionName("ShellExecute");

    public void flashWindow(final Window window) {
        // Invoke later
        SwingUtilities.invokeLater(new Runnable() {
            private final Window win = window;

            public void run() {
                Wnd wnd = new Wnd(win);
                FlashInfo.FlashOptions fo = new FlashInfo.FlashOptions();
                // Continuous flashing keeps going until stopFlashing sends its empty options.
                fo.setFlashAll(true);
                fo.setFlashContinuously(true);
                FlashInfo fi = new FlashInfo(wnd, fo, 1L, 0L);
                wnd.flashWindow(fi);
            }
        });
    }

    public void stopFlashing(final Window window) {
        SwingUtilities.invokeLater(new Runnable() {
            private final Window win = window;

            public void run() {
                Wnd wnd = new Wnd(win);
                // Options left empty ask Windows to stop flashing and restore the window.
                FlashInfo.FlashOptions fo = new FlashInfo.FlashOptions();

                FlashInfo fi = new FlashInfo(wnd, fo, 0L, 0L);
                wnd.flashWindow(fi);

            }
        });
    }

    public void flashWindowStopWhenFocused(final Window window) {
        SwingUtilities.invokeLater(new Runnable() {
            private final Window win = window;

            public void run() {
                Wnd wnd = new Wnd(win);
                FlashInfo.FlashOptions fo = new FlashInfo.FlashOptions();
                fo.setFlashAll(true);
                // This flag stops the flashing by itself once the window comes to the foreground,
                // so no stopFlashing call is needed.
                fo.setFlashContinuouslyNoForeground(true);

                FlashInfo fi = new FlashInfo(wnd, fo, 5L, 0L);
                wnd.flashWindow(fi);
            }
        });
    }

    public boolean openFile(File file) {
        String filename = file.getAbsolutePath();
        return execute(filename);
    }

    public boolean launchBrowser(String url) {
        return execute(url);
    }

    public boolean launchEmailClient(String to, String subject) {
        // to and subject are percent-encoded (a space as %20), so characters such as & # ? stay in their part.
        return execute("mailto:" + URLEncoder.encode(to, StandardCharsets.UTF_8).replace("+", "%20").replace("%40", "@")
                + "?subject=" + URLEncoder.encode(subject, StandardCharsets.UTF_8).replace("+", "%20"));
    }

    public boolean execute(String file) {
        // The Shell32 function is looked up by name on every call.
        Function shellExecute = Shell32.getInstance().getFunction(SHELL_EXECUTE.toString());

        // Receives ShellExecute's return value, which is greater than 32 on success.
        Int32 value = new Int32();
        // The final Int32(1) is the show command for a normally shown window.
        shellExecute.invoke(value, new Parameter[]{
                new Handle(),  // ptr, null for desktop
                new Str("open"), // cmd
                new Str(file), // file
                new Str(), // Params
                new Str(), // dir
                new Int32(1)
        });

        // Values 0 to 32 are error codes, e.g. 2 for a file not found; the failure is only printed
        // to stderr and the method returns false.
        if (value.getValue() <= 32L) {
            // error!
            System.err.println("could not execute ShellExecute: " + file + ". Return: " + value.getValue());
        }
        return value.getValue() > 32L;
    }

    /**
     * True only on Windows.
     */
    public boolean handleNotification() {
        return Spark.isWindows();
    }
}
