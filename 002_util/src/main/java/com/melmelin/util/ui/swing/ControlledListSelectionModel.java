package com.melmelin.util.ui.swing;

import javax.swing.DefaultListSelectionModel;

/**
 * A selection model that can hold back its events. While setIsAdjusting(true) is in force, changes
 * are only recorded; setIsAdjusting(false) then sends one event covering all of them. The sorters
 * use it so that listeners never see the selection cleared while a sort puts it back.
 */
public class ControlledListSelectionModel extends DefaultListSelectionModel {

	private boolean isAdjusting = false;
	private boolean held = false;
	private int firstHeld;
	private int lastHeld;

	public void setIsAdjusting(boolean isAdjusting) {
		this.isAdjusting = isAdjusting;
		if (!isAdjusting && held) {
			held = false;
			super.fireValueChanged(firstHeld, lastHeld, getValueIsAdjusting());
		}
	}

	protected void fireValueChanged(int firstIndex, int lastIndex, boolean isAdjusting) {
		if (this.isAdjusting) {
			firstHeld = held ? Math.min(firstHeld, firstIndex) : firstIndex;
			lastHeld = held ? Math.max(lastHeld, lastIndex) : lastIndex;
			held = true;
		} else {
			super.fireValueChanged(firstIndex, lastIndex, isAdjusting);
		}
	}
}
