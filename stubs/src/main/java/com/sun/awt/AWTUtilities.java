// Stand-in for the JDK 6u10-8 private class com.sun.awt.AWTUtilities, which JDK 17 no longer has.
// It hands on to the public java.awt.Window methods that took its place.
package com.sun.awt;

import java.awt.Shape;
import java.awt.Window;

public class AWTUtilities {

    public static void setWindowShape(Window window, Shape shape) {
        window.setShape(shape);
    }
}
