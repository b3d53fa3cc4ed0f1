package com.melmelin.util.ui.swing;

import java.awt.Image;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Helper methods reaching the system tray through reflection, so that this class still loads
 * where java.awt.SystemTray is not available.
 * 
 */
public class SystemTrayHelper {

    private static Object systemTray;
    /**
     * initDone is set in finally, so the lookup runs once even if it fails; systemTray then stays
     * null and every method below does nothing.
     */
    private static boolean initDone = false;

    private static Object getSystemTray() {
        if (!initDone) {
            try {
                Class<?> trayClass = Class.forName("java.awt.SystemTray");
                Method isSupportedMethod = trayClass.getMethod("isSupported");
                // isSupported is static, so the receiver passed to invoke is ignored.
                Boolean isSupported = (Boolean) isSupportedMethod.invoke(trayClass);
                if (Boolean.TRUE.equals(isSupported)) {
                    Method getSystemTrayMethod = trayClass.getMethod("getSystemTray");
                    systemTray = getSystemTrayMethod.invoke(trayClass);
                }
            } catch (Throwable t) {
                System.err.println("Error with system tray: " + t.getMessage());
            } finally {
                initDone = true;
            }
        }
        return systemTray;
    }

    /**
     * If the system tray icon was successfully displayed, hides it.
     * 
     * @param trayIcon
     */
    public static void hideSystemTrayIcon(Object trayIcon) {
        // Calling getSystemTray first runs the lazy lookup before the systemTray field is read
        // below.
        if (trayIcon != null && getSystemTray() != null) {
            try {
                // Icons from displaySystemTrayIcon are TrayIcon instances, so looking up by their
                // runtime class finds remove(TrayIcon).
                Method m = systemTray.getClass().getMethod("remove", trayIcon.getClass());
                m.invoke(systemTray, trayIcon);
            } catch (Throwable t) {
                System.err.println("Error with system tray: " + t.getMessage());
            }
        }
    }

    /**
     * Update the system tray icon with the given image and tooltip.
     * 
     * @param trayIcon
     *            The tray icon to update.
     * @param image
     *            The new image to display
     * @param tooltip
     *            The new tooltip text shown when you mousemove over the tray icon.
     */
    public static void updateTrayIcon(Object trayIcon, Image image, String tooltip) {
        if (getSystemTray() != null) {
            try {
                Class<?> trayIconClass = Class.forName("java.awt.TrayIcon");
                Method m = trayIconClass.getMethod("setImage", Image.class);
                // A null trayIcon makes invoke throw, which ends in the printed error rather than
                // an exception to the caller.
                m.invoke(trayIcon, image);
                m = trayIconClass.getMethod("setToolTip", String.class);
                m.invoke(trayIcon, tooltip);
            } catch (Throwable t) {
                System.err.println("Error with system tray: " + t.getMessage());
            }
        }
    }

    /**
     * Displays a new icon in system tray, with associated tooltip text, which is returned by this method.
     * 
     * @param image
     *            the icon to be displayed on system tray.
     * @param tooltip
     *            the tooltip text which will be displayed when one mouseover the icon in system tray.
     * @return the created object, which you can use to update its content or properties
     */
    public static Object displaySystemTrayIcon(Image image, String tooltip) {
        // Stays null when the tray is unsupported or the icon cannot be built; callers pass this
        // value back to the other methods.
        Object trayIcon = null;
        if (getSystemTray() != null) {
            try {
                Class<?> trayIconClass = Class.forName("java.awt.TrayIcon");
                Constructor<?> trayIconConstructor = trayIconClass.getConstructor(Image.class, String.class);
                trayIcon = trayIconConstructor.newInstance(image, tooltip);
                // If add fails, the already built icon is still returned although it is not in the
                // tray.
                Method m = systemTray.getClass().getMethod("add", trayIcon.getClass());
                m.invoke(systemTray, trayIcon);
            } catch (Throwable t) {
                System.err.println("Error with system tray: " + t.getMessage());
            }
        }
        return trayIcon;
    }

    /**
     * Displays a tray message with the given parameters on screen. Following the underlying operating
     * system layout, this message and its icon will be acknowled by a bubble message in system tray area.
     * 
     * @param trayIcon
     *            The tray icon to which message is associated.
     * @param caption
     *            The caption of the message
     * @param text
     *            The text of the message
     * @param messageTypeName
     *            message type name, such as INFO WARNING, ERROR
     */
    public static void showTrayMessage(Object trayIcon, String caption, String text, String messageTypeName) {
        if (getSystemTray() != null) {
            try {
                Class<?> trayIconClass = Class.forName("java.awt.TrayIcon");
                Class<?> messageTypeClass = Class.forName("java.awt.TrayIcon$MessageType");
                Method valueOfMethod = messageTypeClass.getMethod("valueOf", String.class);
                // The name must match a TrayIcon.MessageType constant exactly, such as INFO,
                // WARNING, ERROR or NONE; any other name throws and no message is shown.
                Object messageType = valueOfMethod.invoke(messageTypeClass, messageTypeName);
                Method method = trayIconClass.getMethod("displayMessage", String.class, String.class, messageTypeClass);
                method.invoke(trayIcon, caption, text, messageType);
            } catch (Throwable t) {
                System.err.println("Error with system tray: " + t.getMessage());
            }
        }
    }
}
