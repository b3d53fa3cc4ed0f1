/*
 * Adds a display name to a sort directive's column index and direction.
 */
package com.melmelin.util.ui.swing.table;

import com.melmelin.util.ui.sort.SortDirective;

public class NamedDirective extends SortDirective {
	private String name;

	public NamedDirective(String name, int column, int direction) {
		super(column, direction);
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
}
