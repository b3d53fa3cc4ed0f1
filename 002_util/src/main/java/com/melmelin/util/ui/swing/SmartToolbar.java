/*
 * Lays out user components in a left-aligned flow panel and, each time that panel is resized or
 * the UI is updated, rebuilds a popup menu holding an entry for each child that no longer fits,
 * opened from a ">>" label on the east side. add and remove keep actionTable in step with the
 * panel, and updateToolbar reads it to build each overflow entry, so a component added straight to
 * the content pane gets no menu entry.
 */
package com.melmelin.util.ui.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A toolbar that handles sizing changes.
 *  When the toolbar is resized, the components that don't fit
 *  are offered in an overflow popup menu.
 */
public class SmartToolbar extends JPanel {
	private JLabel popupLabel;
	private JPanel userPanel;
	private JPopupMenu popupMenu;
	/**
	 * Maps each tracked component to its overflow source: a ChoiceButton to itself, a JButton or
	 * JToggleButton to its ButtonAction; other components have no key.
	 */
	private Hashtable actionTable;
	/**
	 * Records whether popupLabel is in the EAST slot, so updateToolbar never adds or removes it
	 * twice.
	 */
	private boolean popupLabelAdded = false;
	
	public SmartToolbar() {
		actionTable = new Hashtable();
		popupMenu = new JPopupMenu();
		this.setLayout(new BorderLayout());
		userPanel = new JPanel();
		userPanel.setOpaque(false);
		userPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 2));
		this.add(userPanel, BorderLayout.CENTER);
		popupLabel = new JLabel(">>");
		// Every layout change of the user panel re-evaluates which children overflow.
		userPanel.addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				updateToolbar();
			}
		});
		popupLabel.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				Dimension d = popupLabel.getSize();
				popupMenu.show(popupLabel, d.width, d.height / 2 - 15);
			}
			
			public void mouseEntered(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			}
			
			public void mouseExited(MouseEvent e) {
				setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		});
	}
	
	/**
	 *  If the component is a ChoiceButton, the tracking object added in the action table is the component itself.
	 *  JButtons and JToggleButtons are tracked by a ButtonAction that mirrors the button, so the button should be
	 *  complete when it is added.
	 */
	public Component add(Component comp) {
		// Components go into userPanel, so this panel's BorderLayout only ever holds userPanel and
		// popupLabel.
		Component result = userPanel.add(comp);
		if (comp instanceof ChoiceButton) {
			ChoiceButton _button = (ChoiceButton) comp;
			actionTable.put(_button, _button);
		} else if (comp instanceof JButton) {
			JButton _button = (JButton) comp;
			// The button text is copied once here, so a label changed later is not shown in the
			// overflow item.
			Action _action = this.new ButtonAction(_button);
			_action.putValue(Action.NAME, _button.getText());
			actionTable.put(_button, _action);
		} else if (comp instanceof JToggleButton) {
			JToggleButton _button = (JToggleButton) comp;
			Action _action = this.new ButtonAction(_button);
			_action.putValue(Action.NAME, _button.getText());
			actionTable.put(_button, _action);
		}
		return result;
	}
	
	public void removeAll() {
		userPanel.removeAll();
		Object _action;
		// Each ButtonAction detaches its property listener from its button before the table is
		// cleared, so the removed buttons stop updating it.
		for (Iterator e = actionTable.values().iterator();
				 e.hasNext();
				) {
			_action = e.next();
			if (_action instanceof ButtonAction) {
				((ButtonAction) _action).resetListening();
			}
		}
		actionTable.clear();
	}
	
	public void remove(Component comp) {
		userPanel.remove(comp);
		Object _action;
		if ((_action = actionTable.get(comp)) instanceof ButtonAction) {
			((ButtonAction) _action).resetListening();
		}
		actionTable.remove(comp);
	}
	
	public JPanel getContentPane() {
		return userPanel;
	}
	
	public void updateUI() {
		super.updateUI();
		// JPanel's constructor calls updateUI before userPanel is assigned, so this check skips
		// the rebuild during construction.
		if (userPanel != null) {
			updateToolbar();
			SwingUtilities.updateComponentTreeUI(userPanel);
		}
	}
	
	private void updateToolbar() {
		Dimension prefSize = userPanel.getPreferredSize();
		Dimension parentSize = userPanel.getSize();
		if (prefSize.width > parentSize.width || prefSize.height < parentSize.height) {
			// A fresh menu on each pass keeps entries from earlier sizes from piling up.
			popupMenu = new JPopupMenu();
			boolean menuNeeded = false;
			for (int i = 0; i < userPanel.getComponentCount(); i++) {
				Component _child = userPanel.getComponent(i);
				Point p = _child.getLocation();
				Dimension d = _child.getPreferredSize();
				// A child overflows when its preferred size at its current location crosses the
				// right or bottom edge; at x=180 with width 40 in a 200-wide panel, 220 > 200 puts
				// it in the menu.
				if (p.x + d.width > parentSize.width || p.y + d.height > parentSize.height) {
					menuNeeded = true;
					Object _action = actionTable.get(_child);
					if (_action instanceof ChoiceButton) {
						ChoiceButton ch = (ChoiceButton) _action;
						JPopupMenu chm = ch.getPopupMenu();
						// A ChoiceButton appears as a submenu copied from its own popup.
						popupMenu.add(getMenu(chm));
					} else if (_action instanceof Action) {
						if ((_action instanceof Action)) {
							Action _buttonAction = (Action) _action;
							if (_buttonAction != null) {
								if (_buttonAction instanceof ButtonAction) {
									if (((ButtonAction) _buttonAction).isToggle())  {
										ButtonAction _toggleAction = (ButtonAction) _buttonAction;
										// Toggle buttons become check box items showing the
										// button's selection at rebuild time; enabled state is
										// likewise copied from the child.
										JCheckBoxMenuItem _toggleMenuItem = new JCheckBoxMenuItem(_buttonAction);
										_toggleMenuItem.setSelected(_toggleAction.isSelected());
										_toggleMenuItem.setEnabled(_child.isEnabled());
										popupMenu.add(_toggleMenuItem);
									} else {
										JMenuItem _menuItem = new JMenuItem(_buttonAction);
										_menuItem.setEnabled(_child.isEnabled());
										popupMenu.add(_menuItem);
									}
								} else {
									JMenuItem _menuItem = new JMenuItem(_buttonAction);
									_menuItem.setEnabled(_child.isEnabled());
									popupMenu.add(_menuItem);
								}
							}
						}
					}
				}
			}
			if (menuNeeded) {
				if (!popupLabelAdded) {
					// super.add bypasses this class's add, so the label is neither tracked nor
					// placed in userPanel; validate lays the panel out again so userPanel gives up
					// room for it.
					super.add(popupLabel, BorderLayout.EAST);
					popupLabelAdded = true;
					this.validate();
				}
			} else {
				if (popupLabelAdded) {
					super.remove(popupLabel);
					popupLabelAdded = false;
				}
			}
		} else {
			if (popupLabelAdded) {
				super.remove(popupLabel);
				popupLabelAdded = false;
			}
		}
		this.repaint();
	}
	
	/**
	 * Builds a JMenu titled with the popup's label, with a new item for the action of each
	 * JMenuItem child; other children are skipped and the new items share the original actions.
	 */
	private JMenu getMenu(JPopupMenu popup) {
		JMenu _menu = new JMenu(popup.getLabel());
		int comps = popup.getComponentCount();
		for (int i = 0; i < comps; i++) {
			Component child = popup.getComponent(i);
			if (child instanceof JMenuItem) {
				JMenuItem jmi = (JMenuItem) child;
				_menu.add(new JMenuItem(jmi.getAction()));
			}
		}
		return _menu;
	}
	
	/**
	 * Stands in for a button in the overflow menu, copying its enabled state on every property
	 * change and replaying menu activations onto the button.
	 */
	private class ButtonAction extends AbstractAction
			implements PropertyChangeListener {
		protected AbstractButton delegate;
		
		public ButtonAction(AbstractButton delegate) {
			this.delegate = delegate;
			delegate.addPropertyChangeListener(this);
		}
		
		public void propertyChange(PropertyChangeEvent evt) {
			setEnabled(delegate.isEnabled());
		}
		
		public void resetListening() {
			delegate.removePropertyChangeListener(this);
		}
		
		public boolean isToggle() {
			return delegate instanceof JToggleButton;
		}
		
		public boolean isSelected() {
			boolean result = false;
			if (isToggle()) {
				result = ((JToggleButton) delegate).isSelected();
			}
			return result;
		}
		
		public void actionPerformed(ActionEvent e) {
			ActionListener[] listeners = delegate.getActionListeners();
			int nl = listeners.length;
			// The toggle flips first, so listeners see the new selection as they would after a
			// real click.
			if (delegate instanceof JToggleButton) {
				JToggleButton toggleButton = (JToggleButton) delegate;
				toggleButton.setSelected(!toggleButton.isSelected());
			}
			// Forward the event to the button's listeners as if it came from the button.
			for (int i = 0; i < nl; i++) {
				// A new event per listener carries the button as source, so handlers checking
				// getSource treat the menu click like a button click.
				ActionEvent passEvent = new ActionEvent(delegate, e.getID(), e.getActionCommand(), e.getWhen(), e.getModifiers());
				listeners[i].actionPerformed(passEvent);
			}
		}
	}
}
