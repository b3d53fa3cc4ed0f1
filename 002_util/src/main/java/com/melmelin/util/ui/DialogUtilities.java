package com.melmelin.util.ui;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

public class DialogUtilities {

    /**
     * Places the window over its parent (on the screen when the parent is null or hidden), then
     * shows it; a modal dialog blocks here.
     */
    public static void centerWindow(Window w, Window parent) {
        if (parent == null || !parent.isShowing()) {
            centerOnScreen(w);
            return;
        }
        place(w, parent.getBounds());
    }

    public static void centerOnScreen(Window w) {
        place(w, GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
    }

    private static void place(Window w, Rectangle area) {
        Dimension size = w.getSize();
        w.setLocation(Math.max(0, area.x + (area.width - size.width) / 2),
                Math.max(0, area.y + (area.height - size.height) / 2));
        w.setVisible(true);
    }
}
