/*
 * Toggle button that places its text horizontally centred below its icon, as in a toolbar. Every
 * constructor applies this style, either directly or, in the icon-and-selected form, by delegating
 * to the text, icon and selected constructor with null text.
 */
package com.melmelin.util.ui.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

/**
 * A standard JToggleButton styled as in a toolbar.
 * 
 */
public class ToggleToolbarButton extends JToggleButton {

	public ToggleToolbarButton() {
		super();
		setStyle();
	}
	
    public void updateUI() {
    	super.updateUI();
    }
    
	public ToggleToolbarButton(Icon icon) {
		super(icon);
		setStyle();
	}

	public ToggleToolbarButton(Icon icon, boolean selected) {
		this(null, icon, selected);
	}

	public ToggleToolbarButton(String text) {
		super(text);
		setStyle();
	}

	public ToggleToolbarButton(String text, boolean selected) {
		super(text, selected);
		setStyle();
	}

	public ToggleToolbarButton(Action a) {
		super(a);
		setStyle();
	}
	
	/**
	 * The icon is set after the action is applied, so it replaces any icon the action supplied.
	 */
	public ToggleToolbarButton(Action a, Icon icon) {
		super(a);
		setIcon(icon);
		setStyle();
	}

	public ToggleToolbarButton(String text, Icon icon) {
		super(text, icon);
		setStyle();
	}

	public ToggleToolbarButton(String text, Icon icon, boolean selected) {
		super(text, icon, selected);
		setStyle();
	}

	/**
	 * Centring the text horizontally and placing it at the bottom puts the label under the icon.
	 */
	private void setStyle() {
		setHorizontalTextPosition(SwingConstants.CENTER);
		setVerticalTextPosition(SwingConstants.BOTTOM);
	}
}
