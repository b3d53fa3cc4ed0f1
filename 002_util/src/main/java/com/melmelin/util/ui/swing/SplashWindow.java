/*
 * Shows an icon in a borderless window packed to its size and centred on the screen; both
 * constructors show the window at once, so creating one is enough to display it.
 */
package com.melmelin.util.ui.swing;

import com.melmelin.util.ui.resources.IconUtilities;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A class for showing a small, borderless splash window
 *  centered on the screen.
 */
public class SplashWindow extends JWindow {
	private JLabel label;
	
	public SplashWindow(String filespec) {
		getContentPane().setLayout(new GridLayout(1, 1));
		label = new JLabel();
		label.setIcon(IconUtilities.getIcon(filespec));
		getContentPane().add(label);
		showCenter();
	}
	
	public SplashWindow(Icon icon) {
		getContentPane().setLayout(new GridLayout(1, 1));
		label = new JLabel();
		label.setIcon(icon);
		getContentPane().add(label);
		showCenter();
	}
	
	private void showCenter() {
		pack();
		
		Dimension screenSize =
			Toolkit.getDefaultToolkit().getScreenSize();
		// Centring uses the label's preferred size: a 400x300 image on a 1920x1080 screen lands at
		// (760, 390).
		Dimension labelSize = label.getPreferredSize();
		setLocation((screenSize.width - labelSize.width) / 2,
			(screenSize.height - labelSize.height) / 2);
		
		this.setVisible(true);
	}
}
