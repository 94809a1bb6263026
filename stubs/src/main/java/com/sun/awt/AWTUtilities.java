// Stand-in for the JDK 6u10-8 private class com.sun.awt.AWTUtilities, which JDK 17 no longer has.
// It hands on to the public java.awt.Window.setShape that took its place. That method shapes only
// undecorated windows, so a decorated window keeps its plain rectangle here.
package com.sun.awt;

import java.awt.Frame;
import java.awt.Dialog;
import java.awt.Shape;
import java.awt.Window;

public class AWTUtilities {

    public static void setWindowShape(Window window, Shape shape) {
        boolean decorated = window instanceof Frame ? !((Frame) window).isUndecorated()
                : window instanceof Dialog && !((Dialog) window).isUndecorated();
        // Window.setShape throws IllegalComponentStateException on a decorated window, but here
        // such a window is skipped silently.
        if (!decorated) {
            window.setShape(shape);
        }
    }
}
