package com.melmelin.util.ui.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A SimpleTableModel that keeps its rows in a sorted order through an index mapping. Rows can be sorted by any
 * column, and addMouseListenerToHeaderInTable adds the ability to sort by clicking the column headers.
 */
public class SimpleTableSorterModel extends SimpleTableModel implements TableModelListener {
	@SuppressWarnings("unused")
	private int compares;
	private boolean[] ascendingSort;
	private int[] indexes;
	private Vector sortingColumns = new Vector();
	private boolean ascending = true;
	private int previousColSorted=-1;
	
	/**
	 * Creates a sorter model with the given row count, column classes and column names.
	 *
	 * @param rowCount
	 * @param columnClasses
	 * @param columnNames
	 */
	public SimpleTableSorterModel(int rowCount, Class[] columnClasses, String[] columnNames) {
		super(rowCount, columnClasses, columnNames);
	}
	
	
	/**
	 * Overrides the base class to keep the index mapping in step with the number of rows.
	 *
	 * @param count number of rows to set in the model.
	 */
	public void setRowCount(int count) {
		super.setRowCount(count);
		reallocateIndexes();
	}
	
	@Override
	public void addRow(Object[] row) {
		super.addRow(row);
		reallocateIndexes();
		restoreOrder(false);
	}
	
	public void addRows(Object[] data) {
		for (int i = 0; i < data.length; i++) {
			if (data[i] instanceof Object[]) {
				super.addRow((Object[]) data[i]);
			}
		}
		reallocateIndexes();
		restoreOrder(false);
	}
	
	@Override
	public void removeRow(int index) {
		super.removeRow(indexes[index]);
		reallocateIndexes();
		restoreOrder(false);
	}
	
	/**
	 * Sort the contents of the table by any column.  The sort is ascending.
	 *
	 * @param columnIndex column to sort by (zero based)
	 */
	public void sortByColumn(int columnIndex) {
		sortByColumn(columnIndex, true);
	}
	
	/**
	 * Sort the contents of the table by any column.
	 *
	 * @param columnIndex column to sort by (zero based)
	 * @param sortAscending true for an ascending sort.
	 */
	public void sortByColumn(int columnIndex, boolean sortAscending) {
		previousColSorted=columnIndex;
		ascending = sortAscending;
		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(columnIndex));
		sort(this);
		ascendingSort[columnIndex] = sortAscending;
		// Fire an event to force the display to repaint.  Otherwise it's not apparent the sort worked.
		
		fireTableChanged(new TableModelEvent(this));
	}
	
	/**
	 * Adds a mouse listener to the JTableHeader in a JTable to implement the sort capability for the table. Removes all
	 * previous mouse listeners other than mouse motion listeners, which keep the header tooltips working. After a sort,
	 * the rows that were selected before the sort are selected again.
	 *
	 * @param table JTable in which the column headers are to implement sorting.
	 */
	public void addMouseListenerToHeaderInTable(JTable table) {
		final SimpleTableSorterModel sorter = this;
		final JTable tableView = table;
		tableView.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TableColumnModel columnModel = tableView.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (column != -1) {
					boolean ascending = !ascendingSort[column];
					int[] selRows = tableView.getSelectedRows();
					Object[] selRowValues = new Object[selRows.length];
					for (int i = 0; i < selRowValues.length; i++) {
						selRowValues[i] = tableView.getValueAt(selRows[i], viewColumn);
					}
					ControlledListSelectionModel selModel = null;
					ListSelectionModel temp = tableView.getSelectionModel();
					if (temp instanceof ControlledListSelectionModel) {
						selModel = (ControlledListSelectionModel) temp;
						selModel.setIsAdjusting(true);
					}
					sorter.sortByColumn(column, ascending);
					for (int i = 0; i < selRowValues.length; i++) {
						int selRow = indexOf(selRowValues[i], column);
						if (selRow > -1) {
							tableView.addRowSelectionInterval(selRow, selRow);
						}
					}
					if (selModel != null) {
						selModel.setIsAdjusting(false);
					}
				}
			}
		};
		JTableHeader th = tableView.getTableHeader();
		MouseListener[] mouseListeners = th.getMouseListeners();
		for (int i = 0; i < mouseListeners.length; i++) {
			if (!(mouseListeners[i] instanceof MouseMotionListener)) {
				th.removeMouseListener(mouseListeners[i]);
			}
		}
		th.addMouseListener(listMouseListener);
	}
	
	public int indexOf(Object object, int column) {
		int index = -1;
		boolean found = false;
		int numRows = getRowCount();
		for (int i = 0; !found && i < numRows; i++) {
			if (getValueAt(i, column) == object) {
				found = true;
				index = i;
			}
		}
		return index;
	}
	
	public Object getValueAt(int aRow, int aColumn) {
		checkModel();
		return super.getValueAt(indexes[aRow], aColumn);
	}
	
	public void setValueAt(Object aValue, int aRow, int aColumn) {
		checkModel();
		super.setValueAt(aValue, indexes[aRow], aColumn);
	}
	
	public int getIndex(int row) {
		return indexes[row];
	}
	
	private int compareRowsByColumn(int row1, int row2, int column) {
		int result=0;
		Class type = getColumnClass(column);
		// The sort compares model rows, so it reads them without the index mapping.
		// Check for nulls.
		// If both values are null return 0.
		if (super.getValueAt(row1, column) == null && super.getValueAt(row2, column) == null) {
			result=0;
		} else if (super.getValueAt(row1, column) == null) {       // Define null less than everything.
			result=-1;
		} else if (super.getValueAt(row2, column) == null) {
			result=1;
		} else if (super.getValueAt(row1, column) instanceof ISortableObject) {
			result= ((ISortableObject) super.getValueAt(row1, column)).comparesTo((ISortableObject) super.getValueAt(row2, column));
		} else if (type.getSuperclass() == java.lang.Number.class) {
			double d1 = ((Number) super.getValueAt(row1, column)).doubleValue();
			double d2 = ((Number) super.getValueAt(row2, column)).doubleValue();
			if (d1 < d2) {
				result=-1;
			} else if (d1 > d2) {
				result=1;
			} else result=0;
		} else if (type == java.util.Date.class) {
			long d1 = ((java.util.Date) super.getValueAt(row1, column)).getTime();
			long d2 = ((java.util.Date) super.getValueAt(row2, column)).getTime();
			if (d1 < d2) {
				result=-1;
			} else if (d1 > d2) {
				result=1;
			} else result=0;
		} else if (type == String.class) {
			String str1 = (String) super.getValueAt(row1, column);
			String str2 = (String) super.getValueAt(row2, column);
			int comparison = str1.compareTo(str2);
			if (comparison < 0) {
				result=-1;
			} else if (comparison > 0) {
				result=1;
			} else result=0;
		} else if (type == Boolean.class) {
			boolean b1 = ((Boolean) super.getValueAt(row1, column)).booleanValue();
			boolean b2 = ((Boolean) super.getValueAt(row2, column)).booleanValue();
			if (b1 == b2) {
				result=0;
			} else if (b1) { // Define false less than true.
				result=1;
			} else {
				result=-1;
			}
		} else {
			java.lang.String str1 = super.getValueAt(row1, column).toString();
			java.lang.String str2 = super.getValueAt(row2, column).toString();
			int comparison = str1.compareTo(str2);
			if (comparison < 0) {
				result=-1;
			} else if (comparison > 0) {
				result=1;
			} else result=0;
		}
		return result;
	}
	
	// Compares two model rows over the sorting columns,
	// reversing the result for a descending sort.
	private int compare(int row1, int row2) {
		compares++;
		for (int level = 0; level < sortingColumns.size(); level++) {
			Integer column = (Integer) sortingColumns.elementAt(level);
			int result = compareRowsByColumn(row1, row2, column.intValue());
			if (result != 0) {
				return ascending ? result : -result;
			}
		}
		return 0;
	}
	
	private void reallocateIndexes() {
		int rowCount = getRowCount();
		int colCount = getColumnCount();
		boolean ascending=false;
		if (ascendingSort != null && previousColSorted>-1) {
			ascending=ascendingSort[previousColSorted];
		}
		indexes = new int[rowCount];
		ascendingSort = new boolean[colCount];
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
		if (previousColSorted>=colCount) previousColSorted=-1;
		for (int col=0; col < colCount; col++) {
			if (col==previousColSorted) {
				ascendingSort[col] = ascending;
			} else {
				ascendingSort[col] = false;
			}
		}
	}
	
	private void restoreOrder(boolean reset) {
		if (reset) previousColSorted=-1;
		if (previousColSorted>-1) {
			boolean ascending = ascendingSort[previousColSorted];
			sortByColumn(previousColSorted, ascending);
		}
	} 
	
	public void tableChanged(TableModelEvent e) {
		reallocateIndexes();
		fireTableChanged(e);
	}
	
	private void checkModel() {
		if (indexes.length != getRowCount()) {
			System.err.println("Sorter not informed of a change in model.");
		}
	}
	
	private void n2sort() {
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = i + 1; j < getRowCount(); j++) {
				if (compare(indexes[i], indexes[j]) == -1) {
					swap(i, j);
				}
			}
		}
	}
	
	// A stable merge sort that shuttles the values between
	// the two arrays; it requires twice the space of an
	// in-place algorithm.
	private void shuttlesort(int from[], int to[], int low, int high) {
		if (high - low < 2) {
			return;
		}
		int middle = (low + high) / 2;
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);
		int p = low;
		int q = middle;
		/* Optional short-cut: if the elements in this subset are already
		ordered, no further comparisons are needed and the sub-array is
		just copied. The array must be copied rather than assigned,
		otherwise sister calls in the recursion might get out of sync.
		The short-cut is skipped for three elements or less, as the first
		compare in the normal merge produces the same sequence of steps.*/
		
		if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
			for (int i = low; i < high; i++) {
				to[i] = from[i];
			}
			return;
		}
		// A normal merge.
		for (int i = low; i < high; i++) {
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
				to[i] = from[p++];
			} else {
				to[i] = from[q++];
			}
		}
	}
	
	private void swap(int i, int j) {
		int tmp = indexes[i];
		indexes[i] = indexes[j];
		indexes[j] = tmp;
	}
	
	private void sort(Object sender) {
		checkModel();
		compares = 0;
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);
	}
}
