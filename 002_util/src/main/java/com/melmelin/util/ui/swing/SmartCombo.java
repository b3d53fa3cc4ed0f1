package com.melmelin.util.ui.swing;

import com.melmelin.util.files.ChoiceProvider;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

/**
 * A text field that proposes completions in a popup menu based on the currently typed
 *  contents.
 *  The ChoiceProvider supplies the proposals for the characters entered so far.
 */
public class SmartCombo extends JTextField {
	private ChoiceProvider choiceProvider;
	private JPopupMenu choiceMenu = new JPopupMenu();
	
	public SmartCombo(int columns, ChoiceProvider choiceProvider, boolean useLightWeightPopup) {
		super(columns);
		choiceMenu.setLightWeightPopupEnabled(useLightWeightPopup);
		this.choiceProvider = choiceProvider;
		this.addKeyListener(new KeyAdapter() {
			// Watch for text being entered.
			public void keyReleased(KeyEvent e) {
				int keyCode = e.getKeyCode();
				// On Enter.
				if (keyCode == KeyEvent.VK_ENTER && choiceMenu.isVisible()) {
					selectChoice();
					
				// On backspace or delete, hide the proposals.
				} else if ((keyCode == KeyEvent.VK_BACK_SPACE || keyCode == KeyEvent.VK_DELETE) &&
							 e.getModifiers() == 0) {
					choiceMenu.setVisible(false);
				} else if ((keyCode == KeyEvent.VK_LEFT || keyCode == KeyEvent.VK_RIGHT) &&
							       e.getModifiers() == 0) {
					//Don't do anything here.
				} else if ((keyCode == KeyEvent.VK_UP || keyCode == KeyEvent.VK_DOWN) &&
							       e.getModifiers() == 0) {
					//Don't do anything here.
				} else {
					checkNewProposals();
				}
				
			}
		});
	}
	
	protected void onChoiceChanged(String newChoice) {
		setText(newChoice);
		setCaretPosition(newChoice.length());
	}
	
	protected String getStartString() {
		return getText().substring(0, getCaretPosition());
	}
	
	private void selectChoice() {
		JMenuItem selectedItem = null;
		for (int i = 0; i < choiceMenu.getComponentCount() && selectedItem == null; i++) {
			JMenuItem item = (JMenuItem) choiceMenu.getComponent(i);
			if (item.isArmed()) {
				selectedItem = item;
			}
		}
		if (selectedItem != null) {
			onChoiceChanged(selectedItem.getText());
			choiceMenu.setVisible(false);
		}
	}
	
	private void checkNewProposals() {
		choiceMenu.setVisible(false);
		String startString = getStartString();
		if (startString.length() > 0 ) {
			String[] choices=choiceProvider.getStringsLike(startString);
			if (choices.length==0) {
				// No proposal: the text stays as typed, the caret where it is.
				int caret = getCaretPosition();
				onChoiceChanged(getText());
				setCaretPosition(caret);
			} else {
				choiceMenu.removeAll();
				// Populate with new choices.
				for (int i = 0; i < choices.length; i++) {
					JMenuItem item = new JMenuItem(choices[i]);
					item.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							// Update the text with the newly selected choice.
							onChoiceChanged(item.getText());
						}
					});
					choiceMenu.add(item);
				}
				// Popup the menu under this text editor.
				choiceMenu.setPreferredSize(null);
				Dimension d = choiceMenu.getPreferredSize();
				int containerWidth = getSize().width;
				if (containerWidth > d.width) {
					d.width = containerWidth;
				}
				choiceMenu.setPopupSize(d);
				choiceMenu.show(this, 0, getSize().height);
				// Ensure that this text entry remains as the current focus.
				this.requestFocusInWindow();
			}
		}
	}
}
