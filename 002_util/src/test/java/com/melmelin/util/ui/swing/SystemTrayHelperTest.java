package com.melmelin.util.ui.swing;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.awt.SystemTray;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class SystemTrayHelperTest {

    // Where there is no system tray (Xvfb), no icon is made and the other calls, given that
    // missing icon, return quietly.
    @Test
    void withoutTrayEveryCallReturnsQuietly() {
        assumeFalse(SystemTray.isSupported(), "a system tray is present");
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
        Object icon = SystemTrayHelper.displaySystemTrayIcon(image, "tip");
        assertNull(icon);
        SystemTrayHelper.updateTrayIcon(icon, image, "other tip");
        SystemTrayHelper.showTrayMessage(icon, "caption", "text", "INFO");
        SystemTrayHelper.hideSystemTrayIcon(icon);
    }
}
