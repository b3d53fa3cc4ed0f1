package com.melmelin.util.ui.swing;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPopupMenu;

/**
 * A button that offers a choice of actions in a popup menu shown under it.
 *  The popup is labelled with the button text.
 */
public class ChoiceButton extends JButton {
	private JPopupMenu popupMenu;
	
	public ChoiceButton(String text, Action[] actions) {
		super(text);
		popupMenu = new JPopupMenu(text);
		for (int i = 0; i < actions.length; i++) {
			popupMenu.add(actions[i]);
		}
		addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				popupMenu.show(ChoiceButton.this, 0, getHeight());
			}
		});
	}
	
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}
}
