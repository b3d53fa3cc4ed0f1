/*
 * Stand-in for the Windows-only JDK class com.sun.java.swing.plaf.windows.WindowsScrollBarUI,
 * which the JDK ships only on Windows. It lets 002_util compile and run elsewhere: it behaves as
 * the plain BasicScrollBarUI.
 */
package com.sun.java.swing.plaf.windows;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class WindowsScrollBarUI extends BasicScrollBarUI {

	public static ComponentUI createUI(JComponent c) {
		return new WindowsScrollBarUI();
	}
}
