package com.melmelin.util.ui.swing;

import java.awt.Component;

import javax.swing.JTextPane;

/**
 * A text pane whose long lines scroll instead of wrapping.
 */
public class NoWrapTextPane extends JTextPane {

	public NoWrapTextPane() {
		super();
	}

	/** Fills the viewport only while the text fits; wider text keeps its width and scrolls. */
	public boolean getScrollableTracksViewportWidth() {
		Component parent = getParent();
		return parent == null || getUI().getPreferredSize(this).width <= parent.getSize().width;
	}
}
