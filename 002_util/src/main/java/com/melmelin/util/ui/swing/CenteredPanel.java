package com.melmelin.util.ui.swing;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

/**
 * Keeps the given panel centred at its preferred size.
 */
public class CenteredPanel extends JPanel {
	
	public CenteredPanel(JPanel panel) {
		super(new GridBagLayout());
		setOpaque(false);
		add(panel);
	}
}
