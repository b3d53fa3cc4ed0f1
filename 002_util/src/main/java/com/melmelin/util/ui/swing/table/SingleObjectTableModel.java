/*
 * Keeps one object per row in a list and asks each column to derive its cell from that object;
 * column -1 returns the object itself. The add and remove methods change the list and then fire
 * the matching table event, while the protected helpers change the list alone.
 */
package com.melmelin.util.ui.swing.table;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class SingleObjectTableModel extends AbstractTableModel {
	protected ArrayList objects;
	private SingleObjectTableColumn[] columns;

	public SingleObjectTableModel() {
		this.objects = new ArrayList();
		this.columns = new SingleObjectTableColumn[0];
	}

	public void addColumn(SingleObjectTableColumn col) {
		SingleObjectTableColumn[] newColumns = new SingleObjectTableColumn[this.columns.length + 1];
		for (int i = 0; i < this.columns.length; i++) {
			newColumns[i] = this.columns[i];
		}

		// The model index matches the array position, so getValueAt can index the columns
		// directly.
		col.setModelIndex(this.columns.length);
		newColumns[this.columns.length] = col;
		this.columns = newColumns;
	}

	public int getRowCount() {
		return this.objects.size();
	}

	public void setRowCount(int rowCount) {
		if (this.objects.size() > rowCount)
			while (this.objects.size() > rowCount)
				this.objects.remove(this.objects.size() - 1);
		else {
			// Padding uses fresh placeholder objects, and neither branch fires a table event.
			while (this.objects.size() < rowCount)
				this.objects.add(new Object());
		}
	}

	public int getColumnCount() {
		return this.columns.length;
	}

	public Class getColumnClass(int columnIndex) {
		return this.columns[columnIndex].getColumnClass();
	}

	public Object getSingleObjectAt(int rowIndex) {
		return this.objects.get(rowIndex);
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		Object value = null;
		switch (columnIndex) {
		case -1:
			value = this.objects.get(rowIndex);
			break;
		default:
			value = this.columns[columnIndex].getAttribute(this.objects.get(rowIndex));
		}
		return value;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Only rows past the end are ignored; the column index plays no part, and the whole row
		// object is replaced.
		if (rowIndex < this.objects.size()) {
			this.objects.set(rowIndex, aValue);
			fireTableRowsUpdated(rowIndex, rowIndex);
		}
	}

	public void addRow(Object obj) {
		addRowObject(obj);
		int row = this.objects.size() - 1;
		fireTableRowsInserted(row, row);
	}

	public void addRows(Object[] objs) {
		addRowObjects(objs);
		int lastRowOfNewObjects = this.objects.size();
		// One event covers the whole new block: 3 rows plus 2 added gives size 5 and reports rows
		// 3 to 4.
		fireTableRowsInserted(lastRowOfNewObjects - objs.length, lastRowOfNewObjects - 1);
	}

	public void removeRow(int row) {
		removeRowIndex(row);
		fireTableRowsDeleted(row, row);
	}

	protected void addRowObject(Object obj) {
		this.objects.add(obj);
	}

	protected void addRowObject(Object obj, int row) {
		this.objects.add(row, obj);
	}

	protected int removeRowObject(Object obj) {
		// An absent object gives -1, which ArrayList.remove rejects with
		// IndexOutOfBoundsException.
		int row = this.objects.indexOf(obj);
		this.objects.remove(row);
		return row;
	}

	protected void addRowObjects(Object[] objs) {
		for (int i = 0; i < objs.length; i++)
			this.objects.add(objs[i]);
	}

	protected void removeRowIndex(int row) {
		this.objects.remove(row);
	}
}
