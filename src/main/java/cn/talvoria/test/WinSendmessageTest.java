/*
 * Launches Notepad, finds its window by exact title, sets its text with SendMessage, then closes
 * it and waits for the process to exit. The three static wrappers look up a User32 export by name
 * through JNIWrapper, pass Java values wrapped as native parameter objects, and read the native
 * return value back from an output object. The two fixed sleeps in main stand in for any readiness
 * check, so the window lookup relies on Notepad having opened its window within two seconds.
 */
package cn.talvoria.test;

import com.jniwrapper.Bool;
import com.jniwrapper.Function;
import com.jniwrapper.Int;
import com.jniwrapper.Parameter;
import com.jniwrapper.Pointer;
import com.jniwrapper.Str;
import com.jniwrapper.UInt;
import com.jniwrapper.win32.FunctionName;
import com.jniwrapper.win32.IntPtr;
import com.jniwrapper.win32.ui.User32;
import com.jniwrapper.win32.ui.Wnd;

/**
 * Main demonstration class creating an instance of win32 Notepad and showing the example of sending message
 * to program using SendMessage Win32 API.
 */
public class WinSendmessageTest
{
    // win32 function SetDlgItemText
    public static final FunctionName
            FUNCTION_SetDlgItemText = new FunctionName("SetDlgItemText");
    // win32 function GetDlgItemText
    public static final FunctionName
            FUNCTION_GetDlgItemText = new FunctionName("GetDlgItemText");

    // win32 function SendMessage
    public static final FunctionName
            FUNCTION_SendMessage = new FunctionName("SendMessage");


    /**
     * Calls win32 SendMessage function.
     *
     * @param wnd     window where to send message
     * @param msg     message code
     * @param wParam  first Windows parameter (nullable)
     * @param lParam  second Windows parameter (nullable)
     * @return result of the call
     */
    public static long sendMessage(
            Wnd wnd, int msg, Parameter wParam, Parameter lParam)
    {
        // The export is looked up on every call rather than cached, so each call pays for one
        // function lookup.
        Function sendMessage =
                User32.getInstance().getFunction(FUNCTION_SendMessage.toString());

        // The IntPtr receives the native return value and is pointer-sized, which is why the
        // result is widened to a Java long.
        IntPtr result = new IntPtr();
        // A fresh IntPtr stands in for a missing wParam or lParam, so the native call always
        // receives all four arguments.
        sendMessage.invoke(result, wnd, new UInt(msg),
                wParam != null ? wParam: new IntPtr(),
                lParam != null ? lParam: new IntPtr());

        return result.getValue();
    }

    /**
     * Sets text of control items in Dialog program.
     *
     * @param wnd         window handle
     * @param idDlgItem   id of control item
     * @param string      string to pass
     * @return  succeed flag
     */
    public static boolean setDlgItemText(Wnd wnd, int idDlgItem, String string) {
        Function function =
                User32.getInstance().getFunction(FUNCTION_SetDlgItemText.toString());
        Bool result = new Bool();
        // The Java string is copied into a native Str and passed by pointer; the returned Bool
        // carries the native success flag.
        function.invoke(result, wnd, new Int(idDlgItem), new Pointer(new Str(string)));

        return result.getValue();
    }

    /**
     * Gets text of control item in Dialog.
     *
     * @param wnd        window handler
     * @param idDlgItem  id of item in Dialog program
     * @return text of item
     */
    public static String getDlgItemText(Wnd wnd, int idDlgItem) {
        Function function =
                User32.getInstance().getFunction(FUNCTION_GetDlgItemText.toString());

        // Fixed capacity in characters, passed both to the buffer and to the native call so longer
        // control text is cut off at the buffer size.
        int maxCount = 512;

        Bool result = new Bool();
        // Allocates a native buffer of maxCount characters for the native call to fill.
        Str resultString = new Str(maxCount);

        function.invoke(result, wnd, new Int(idDlgItem), new Pointer(resultString),
                new Int(maxCount));

        // The text is read back from the buffer that the native call filled; the Bool result is
        // not consulted.
        return resultString.getValue();

    }

    /**
     * Order matters: the window must exist before it is looked up, WM_SETTEXT goes before
     * WM_CLOSE, and waitFor blocks until Notepad has actually exited.
     */
    public static void main(String[] args) throws Exception
    {
        // Start new process
        final com.jniwrapper.win32.process.Process notepadProcess = new com.jniwrapper.win32.process.Process("notepad");
        // Wait a bit for notepad start
        Thread.sleep(2000);

        // Find the untitled Notepad window by its title
        Wnd notepadWindow = Wnd.findWindowByName("无标题 - 记事本");

        //set text to Notepad client area
        // 12 means the WM_SETTEXT
        sendMessage(notepadWindow, 12, null, new Pointer(new Str("Hello, World!")));

        //Waiting a bit to show the result
        Thread.sleep(2000);
        //Close notepad without saving
        //16 means the WM_CLOSE
        sendMessage(notepadWindow, 16, null, null);
        //Wait until the notepad closed
        notepadProcess.waitFor();

        // Reached only after waitFor returns, i.e. once the Notepad process has ended.
        System.out.println("Done.");
    }
}
