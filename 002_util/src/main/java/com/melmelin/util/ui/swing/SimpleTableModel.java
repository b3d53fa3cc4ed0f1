package com.melmelin.util.ui.swing;

import javax.swing.table.DefaultTableModel;

/**
 * A DefaultTableModel whose columns have fixed names and classes.
 */
public class SimpleTableModel extends DefaultTableModel {

	private Class[] classes;

	public SimpleTableModel(int rowCount, Class[] classes, String[] names) {
		super(names, 0);
		this.classes = classes;
		setRowCount(rowCount);
	}

	public Class getColumnClass(int columnIndex) {
		return classes[columnIndex];
	}
}
