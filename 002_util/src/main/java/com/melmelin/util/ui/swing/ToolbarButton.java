/*
 * Push button that places its text horizontally centred below its icon, as in a toolbar. Every
 * constructor applies this style, and the no-argument one starts from empty text and no icon.
 */
package com.melmelin.util.ui.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;

/**
 * A standard JButton styled as in a toolbar.
 * 
 *
 */
public class ToolbarButton extends JButton {
	
	public ToolbarButton() {
		this("", null);
		setStyle();
	}
	
	public ToolbarButton(String text, Icon icon) {
		super(text, icon);
		setStyle();
	}

	public ToolbarButton(String text) {
		super(text);
		setStyle();
	}

	public ToolbarButton(Icon icon) {
		super(icon);
		setStyle();
	}

	public ToolbarButton(Action a) {
		super(a);
		setStyle();
	}

	/**
	 * The icon is set after the action is applied, so it replaces any icon the action supplied.
	 */
	public ToolbarButton(Action a, Icon icon) {
		super(a);
		setIcon(icon);
		setStyle();
	}


	private void setStyle() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
	}
	
}
