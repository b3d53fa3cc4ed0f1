package com.melmelin.util.ui.swing;

import java.awt.Font;

import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * A text area in the text pane font of the look and feel, so its rows line up with styled text
 * panes shown beside it.
 */
public class JFontTextArea extends JTextArea {

	public JFontTextArea() {
		super();
	}

	public void updateUI() {
		super.updateUI();
		Font font = UIManager.getFont("TextPane.font");
		if (font != null) setFont(font);
	}
}
