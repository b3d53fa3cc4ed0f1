/*
 * Presents the wrapped model's rows in sorted order through the indexes array, where
 * indexes[viewRow] is the model row. The array is reset to identity order whenever the model
 * changes and reordered by a stable merge sort on one column. sortByColumn records the column and
 * direction, sorts, then fires a whole-table event through the parent's tableChanged. The header
 * listener flips each column's stored direction and reselects rows by object identity. A model
 * must be set, through the one-argument constructor or setModel, before rows are read or sorted.
 */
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
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * 
 * A sorter for TableModels. The sorter has a model (conforming to TableModel)
 * 
 */
public class TableSorter extends TableMap {

	/**
	 * Maps a view row to a model row; its length must match the model's row count, and checkModel
	 * prints a warning when it does not.
	 */
	int[] indexes;
	/**
	 * Per model column, the direction of its last sort; false until that column is sorted.
	 */
	boolean[] ascendingSort;
	/**
	 * Columns compared in turn as tie-breakers; sortByColumn always leaves exactly one.
	 */
	Vector sortingColumns = new Vector();
	boolean ascending = true;
	int compares;
	int previousColCount = -1;
	/**
	 * -1 means no column is remembered as sorted.
	 */
	int previousColSorted = -1;
	
	public TableSorter(TableModel model) {
		setModel(model);
	}

	/**
	 * Leaves the model unset; setModel must be called before use.
	 */
	public TableSorter() {
		indexes = new int[0];
		ascendingSort = new boolean[0];
	}
	
	public void setModel(TableModel model) {
		super.setModel(model);
		reallocateIndexes();
	}

	/**
	 * Nulls come first, and a value that is an ISortableObject decides on its own; otherwise the
	 * column class picks the rule, with fixed results of -1, 0 or 1.
	 */
	public int compareRowsByColumn(int row1, int row2, int column) {
		Class type = model.getColumnClass(column);
		TableModel data = model;
		
		// Check for nulls.
		
		Object o1 = data.getValueAt(row1, column);
		Object o2 = data.getValueAt(row2, column);
		
		// If both values are null, return 0.
		if (o1 == null && o2 == null) {
			return 0; 
		} else if (o1 == null) { 
				// Define null less than everything.
				return -1;
		} else if (o2 == null) {
			return 1;
		}

		if (data.getValueAt(row1, column) instanceof ISortableObject) {
			return ((ISortableObject)data.getValueAt(row1, column)).comparesTo((ISortableObject)data.getValueAt(row2, column));
		}
		else if (type.getSuperclass() == java.lang.Number.class) {
			Number n1 = (Number) data.getValueAt(row1, column);
			double d1 = n1.doubleValue();
			Number n2 = (Number) data.getValueAt(row2, column);
			double d2 = n2.doubleValue();

			if (d1 < d2) {
				return -1;
			} else if (d1 > d2) {
				return 1;
			} else {
				return 0;
			}
		} else if (type == java.util.Date.class) {
			Date d1 = (Date) data.getValueAt(row1, column);
			long n1 = d1.getTime();
			Date d2 = (Date) data.getValueAt(row2, column);
			long n2 = d2.getTime();

			if (n1 < n2) {
				return -1;
			} else if (n1 > n2) {
				return 1;
			} else {
				return 0;
			}
		} else if (type == String.class) {
			String s1 = (String) data.getValueAt(row1, column);
			String s2 = (String) data.getValueAt(row2, column);
			int result = s1.compareTo(s2);

			if (result < 0) {
				return -1;
			} else if (result > 0) {
				return 1;
			} else {
				return 0;
			}
		} else if (type == Boolean.class) {
			Boolean bool1 = (Boolean) data.getValueAt(row1, column);
			boolean b1 = bool1.booleanValue();
			Boolean bool2 = (Boolean) data.getValueAt(row2, column);
			boolean b2 = bool2.booleanValue();

			if (b1 == b2) {
				return 0;
			}
			// Define false < true
			else if (b1) {
				return 1;
			} else {
				return -1;
			}
		} else {
			Object v1 = data.getValueAt(row1, column);
			String s1 = v1.toString();
			Object v2 = data.getValueAt(row2, column);
			String s2 = v2.toString();
			int result = s1.compareTo(s2);

			if (result < 0) {
				return -1;
			} else if (result > 0) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/**
	 * The first column with a non-zero result decides; descending negates it, so nulls then sort
	 * last. For example, -1 becomes 1 when ascending is false.
	 */
	public int compare(int row1, int row2) {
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

	/**
	 * Resets the rows to identity order, dropping any sort, and keeps only the remembered column's
	 * direction.
	 */
	public void reallocateIndexes() {
		int rowCount = model.getRowCount();
		int colCount = model.getColumnCount();

		boolean isAscending = false;
		// Read before ascendingSort is replaced, because the new array starts all false.
		if (ascendingSort != null && previousColSorted > -1) {
			isAscending = ascendingSort[previousColSorted];
		}
		indexes = new int[rowCount];
		ascendingSort = new boolean[colCount];

		// Set up a new array of indexes with the right number of elements
		// for the new data model.
		for (int row = 0; row < rowCount; row++) {
			indexes[row] = row;
		}
		// If the column count shrank past the remembered column, that column is forgotten.
		if (previousColSorted >= colCount) {
			previousColSorted = -1;
		}

		// Only the previously sorted column keeps its sort direction.
		for (int column = 0; column < colCount; column++) {
			if (column == previousColSorted) {
				ascendingSort[column] = isAscending;
			} else {
				ascendingSort[column] = false;
			}
		}
	}

	/**
	 * Passing true forgets the sorted column; passing false re-sorts it with its stored direction,
	 * for instance after a model change reset the order.
	 */
	public void restoreOrder(boolean restoreNoColumn) {
		if (restoreNoColumn) {
			previousColSorted = -1;
		} else if (previousColSorted > -1) {
			boolean isAscending = ascendingSort[previousColSorted];
			sortByColumn(previousColSorted, isAscending);
		}

	}

	/**
	 * @see javax.swing.event.TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
	 * 
	 */
	public void tableChanged(TableModelEvent e) {
		// The indexes are resized before the event is passed on, so row lookups made after it
		// match the new row count.
		reallocateIndexes();
		super.tableChanged(e);
	}

	public void checkModel() {
		if (indexes.length != model.getRowCount()) {
			System.err.println("Sorter not informed of a change in model.");
		}
	}

	/**
	 * Swaps positions i and j whenever compare gives exactly -1, which moves the greater row
	 * forward.
	 */
	public void n2sort() {
		for (int i = 0; i < getRowCount(); i++) {
			for (int j = i + 1; j < getRowCount(); j++) {
				if (compare(indexes[i], indexes[j]) == -1) {
					swap(i, j);
				}
			}
		}
	}

	// Stable merge sort shuttling the values between the two arrays.
	public void shuttlesort(int from[], int to[], int low, int high) {
		// The range is [low, high); fewer than two elements are already in order.
		if (high - low < 2) {
			return;
		}
		int middle = (low + high) / 2;
		// The roles of the arrays swap at each level, so the halves are sorted into from and then
		// merged into to. This needs both arrays to start with the same values, since the base
		// case copies nothing. For example, low 0 and high 5 give halves [0,2) and [2,5).
		shuttlesort(to, from, low, middle);
		shuttlesort(to, from, middle, high);

		int p = low;
		int q = middle;

		/*
		 * Short-cut: when there are at least four elements and both halves are
		 * already in order, the sub-array is copied without merging.
		 */

		if (high - low >= 4 && compare(from[middle - 1], from[middle]) <= 0) {
			for (int i = low; i < high; i++) {
				to[i] = from[i];
			}
			return;
		}
		
		// A normal merge.
		
		for (int i = low; i < high; i++) {
			// Once the right half is used up, the left half is taken; on ties the left half is
			// taken first, which keeps the sort stable.
			if (q >= high || (p < middle && compare(from[p], from[q]) <= 0)) {
				to[i] = from[p++];
			} else {
				to[i] = from[q++];
			}
		}
	}

	public void swap(int i, int j) {
		int t;
		t = indexes[i];
		indexes[i] = indexes[j];
		indexes[j] = t;
	}

	// The mapping only affects the contents of the data rows.
	// Pass all requests to these rows through the mapping array: "indexes".

	public Object getValueAt(int aRow, int aColumn) {
		// checkModel only prints a warning, and the lookup through indexes goes ahead anyway.
		checkModel();
		return model.getValueAt(indexes[aRow], aColumn);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		checkModel();
		model.setValueAt(aValue, indexes[aRow], aColumn);
	}

	public int getIndex(int row) {
		return indexes[row];
	}
	
	public void sortByColumn(int column) {
		sortByColumn(column, true);
	}
	
	/**
	 * The event goes to super.tableChanged rather than this class's override, so the new order is
	 * not reset to identity. The column must be below ascendingSort.length.
	 */
	public void sortByColumn(int column, boolean ascending) {
		this.previousColSorted = column;
		this.ascending = ascending;

		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(column));
		sort(this);
		ascendingSort[column] = ascending;
		
		super.tableChanged(new TableModelEvent(this));

	}

	/**
	 * Replaces the header's click handling with sorting: each click toggles the clicked column's
	 * direction. Because ascendingSort starts false, a column's first click sorts it ascending.
	 */
	public void addMouseListenerToHeaderInTable(final JTable tableView) {
		final TableSorter sorter = this;
		tableView.setColumnSelectionAllowed(false);
		MouseAdapter listMouseListener = new MouseAdapter() {

			public void mouseClicked(MouseEvent e) {

				TableColumnModel columnModel = tableView.getColumnModel();
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = tableView.convertColumnIndexToModel(viewColumn);
				if (column != -1) {

					boolean newAscend = !ascendingSort[column];
					
					// The selected values are saved before sorting, because the sort moves the
					// selected rows to new view indexes.
					int[] selectedRows = tableView.getSelectedRows();
					Object[] values = new Object[selectedRows.length];
					for (int i = 0; i < values.length; i++) {
						values[i] = tableView.getValueAt(selectedRows[i], viewColumn);
					}

					ControlledListSelectionModel selectionModel = null;
					
					ListSelectionModel tmpModel = tableView.getSelectionModel();

					if (tmpModel instanceof ControlledListSelectionModel) {
						selectionModel = (ControlledListSelectionModel) tmpModel;
						selectionModel.setIsAdjusting(true);
					}
					
					sorter.sortByColumn(column, newAscend);
					
					for (int i = 0; i < values.length; i++) {
						// indexOf matches by reference, so only the same object instance is
						// reselected, and only at its first view row.
						int index = indexOf(values[i], column);
						if (index > -1) {
							tableView.addRowSelectionInterval(index, index);
						}						
					}	
					
					if (selectionModel != null) {
						selectionModel.setIsAdjusting(false);
					}
				}
			}
		};
		
		JTableHeader th = tableView.getTableHeader();
		MouseListener[] listeners = th.getMouseListeners();
		// Listeners that also implement MouseMotionListener are kept; every other header mouse
		// listener is removed.
		for (int i = 0; i < listeners.length; i++) {
			if (!(listeners[i] instanceof MouseMotionListener)) {
				th.removeMouseListener(listeners[i]);
			}
		}
		th.addMouseListener(listMouseListener);
	}

	/**
	 * A linear scan of the sorted view using ==, returning the view row or -1.
	 */
	public int indexOf(Object value, int column) {
		int index = -1;
		boolean found = false;
		int rows = getRowCount();
		for (int i=0; !found && i < rows; i++) {
			if (getValueAt(i, column) == value) {
				 found = true;
				 index = i;
			}
		}		
		return index;
	}
	
	public void sort(Object sender) {
		checkModel();
		compares = 0;
		// A clone serves as the source so that both arrays start equal, as shuttlesort needs; the
		// sorted result ends up in indexes.
		shuttlesort(indexes.clone(), indexes, 0, indexes.length);
	}
}
