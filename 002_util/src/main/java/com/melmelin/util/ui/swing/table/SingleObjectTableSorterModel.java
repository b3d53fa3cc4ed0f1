package com.melmelin.util.ui.swing.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A SingleObjectTableModel whose rows are shown sorted on one column. indexes[viewRow] holds the
 * model row shown at that position, and every row given to or returned by this class is a view
 * row. The order is kept after each change, so the events sent name the rows the table shows.
 */
public class SingleObjectTableSorterModel extends SingleObjectTableModel {
	private int[] indexes = new int[0];
	/**
	 * -1 while no column is sorted: rows are then shown in the order they were added.
	 */
	private int sortColumn = -1;
	private boolean ascending = true;

	public SingleObjectTableSorterModel() {
		super();
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		return super.getValueAt(this.indexes[rowIndex], columnIndex);
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		if (rowIndex < this.indexes.length) {
			int modelRow = this.indexes[rowIndex];
			this.objects.set(modelRow, aValue);
			sort();
			// The new object may sort elsewhere; then every row may have moved.
			if (this.indexes[rowIndex] == modelRow)
				fireTableRowsUpdated(rowIndex, rowIndex);
			else
				fireTableDataChanged();
		}
	}

	public Object getSingleObjectAt(int rowIndex) {
		return super.getSingleObjectAt(this.indexes[rowIndex]);
	}

	public void setRowCount(int rowCount) {
		// The rows shown from rowCount on are the ones dropped.
		int[] rows = new int[Math.max(this.indexes.length - rowCount, 0)];
		for (int i = 0; i < rows.length; i++)
			rows[i] = rowCount + i;
		removeModelRows(rows);
		super.setRowCount(rowCount);
		sort();
		fireTableDataChanged();
	}

	public void addRow(Object obj) {
		addRowObject(obj);
		sort();
		// The table clears its selection on this event and selects its objects again; an insert
		// event would also select a row inserted at a selected one.
		fireTableDataChanged();
	}

	public void addRows(Object[] objs) {
		addRowObjects(objs);
		sort();
		fireTableDataChanged();
	}

	public void removeRow(int row) {
		removeRowIndex(this.indexes[row]);
		sort();
		fireTableRowsDeleted(row, row);
	}

	/**
	 * Removes the given view rows; -1 entries are ignored.
	 */
	public void removeRows(int[] rows) {
		removeModelRows(rows);
		sort();
		fireTableDataChanged();
	}

	/**
	 * Returns the view row whose value in the column (-1: the row object itself) equals obj, or -1.
	 */
	public int indexOf(Object obj, int column) {
		for (int row = 0; row < this.indexes.length; row++) {
			Object value = getValueAt(row, column);
			if (obj == null ? value == null : obj.equals(value))
				return row;
		}
		return -1;
	}

	/**
	 * A click on a header sorts on that column, ascending first, then reversed on each further
	 * click. The selected objects stay selected.
	 */
	public void addMouseListenerToHeaderInTable(final JTable table) {
		table.setColumnSelectionAllowed(false);
		table.getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int viewColumn = table.getColumnModel().getColumnIndexAtX(e.getX());
				int column = table.convertColumnIndexToModel(viewColumn);
				if (column != -1) {
					int[] selectedRows = table.getSelectedRows();
					Object[] selectedObjects = new Object[selectedRows.length];
					for (int i = 0; i < selectedRows.length; i++)
						selectedObjects[i] = getSingleObjectAt(selectedRows[i]);

					ListSelectionModel selectionModel = table.getSelectionModel();
					selectionModel.setValueIsAdjusting(true);
					ascending = column != sortColumn || !ascending;
					sortColumn = column;
					sort();
					fireTableDataChanged();
					for (int i = 0; i < selectedObjects.length; i++) {
						int row = indexOf(selectedObjects[i], -1);
						if (row > -1)
							table.addRowSelectionInterval(row, row);
					}
					selectionModel.setValueIsAdjusting(false);
				}
			}
		});
	}

	private void removeModelRows(int[] rows) {
		boolean[] removed = new boolean[this.objects.size()];
		for (int i = 0; i < rows.length; i++) {
			if (rows[i] > -1)
				removed[this.indexes[rows[i]]] = true;
		}
		// From the end, so the model rows still to remove keep their index.
		for (int modelRow = removed.length - 1; modelRow >= 0; modelRow--) {
			if (removed[modelRow])
				removeRowIndex(modelRow);
		}
	}

	/**
	 * Rebuilds indexes from the current objects. The sort is stable, so equal values stay in the
	 * order they were added.
	 */
	private void sort() {
		int rowCount = this.objects.size();
		Integer[] rows = new Integer[rowCount];
		for (int row = 0; row < rowCount; row++)
			rows[row] = Integer.valueOf(row);
		if (this.sortColumn > -1 && this.sortColumn < getColumnCount()) {
			Arrays.sort(rows, new Comparator<Integer>() {
				public int compare(Integer row1, Integer row2) {
					int result = compareRowsByColumn(row1.intValue(), row2.intValue(), sortColumn);
					return ascending ? result : -result;
				}
			});
		}
		int[] newIndexes = new int[rowCount];
		for (int row = 0; row < rowCount; row++)
			newIndexes[row] = rows[row].intValue();
		this.indexes = newIndexes;
	}

	/**
	 * Compares the attributes of two model rows by the column's class. Null is less than
	 * everything, and a RenderInfo compares by its text.
	 */
	private int compareRowsByColumn(int row1, int row2, int column) {
		Class type = getColumnClass(column);
		Object o1 = super.getValueAt(row1, column);
		Object o2 = super.getValueAt(row2, column);
		if (o1 instanceof RenderInfo)
			o1 = ((RenderInfo) o1).getText();
		if (o2 instanceof RenderInfo)
			o2 = ((RenderInfo) o2).getText();

		if (o1 == null && o2 == null)
			return 0;
		else if (o1 == null)
			return -1;
		else if (o2 == null)
			return 1;
		else if (Number.class.isAssignableFrom(type))
			return Double.compare(((Number) o1).doubleValue(), ((Number) o2).doubleValue());
		else if (Date.class.isAssignableFrom(type))
			return ((Date) o1).compareTo((Date) o2);
		else if (type == Boolean.class)
			return ((Boolean) o1).compareTo((Boolean) o2);
		else
			return o1.toString().compareTo(o2.toString());
	}
}
