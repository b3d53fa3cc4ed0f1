/*
 * Gives floating toolbars a frame that re-packs itself whenever it is validated, so the window
 * follows the toolbar's preferred size. BasicToolBarUI calls createFloatingWindow when a toolbar
 * is torn off, and this class routes that call to the custom frame.
 */
package com.melmelin.util.ui.lookandfeel;

import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolBarUI;

/**
 * Toolbar UI whose floating frame resizes itself to its content.
 */
public class ExtendedToolBarUI extends BasicToolBarUI {
	public static ComponentUI createUI(JComponent c) {
		return new ExtendedToolBarUI();
	}

	/**
	 * Floating frame creation that re-packs the frame on validation to enable
	 * auto-resize.
	 */

	protected JFrame createFloatingFrame(JToolBar toolbar) {
		Window window = SwingUtilities.getWindowAncestor(toolbar);
		// The frame uses the owner window's graphics configuration if the toolbar already sits in
		// a window; otherwise it gets the default screen.
		JFrame frame = new JFrame(toolbar.getName(), window != null ? window
				.getGraphicsConfiguration() : null) {
			protected JRootPane createRootPane() {
				JRootPane rootPane = new JRootPane() {
					// Guards against re-entry: pack() validates the root pane again, which would
					// call this validate and recurse without the flag.
					private boolean packing = false;

					public void validate() {
						super.validate();
						if (!packing) {
							packing = true;
							pack();
							packing = false;
						}
					}
				};
				rootPane.setOpaque(true);
				return rootPane;
			}
		};
		// Attaching the UI's frame listener keeps BasicToolBarUI's closing behaviour for the
		// floating window.
		frame.addWindowListener(createFrameListener());
		return frame;
	}

	protected RootPaneContainer createFloatingWindow(JToolBar toolbar) {
		return createFloatingFrame(toolbar);
	}

}
