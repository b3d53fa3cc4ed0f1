/*
 * Presents one object per row through a SingleObjectTableSorterModel, which stays the table's
 * model for its whole life. Columns are registered with both the column model and the sorter
 * model. Adding rows saves the selected objects and lets the model insert, then reselects those
 * objects wherever they now sit. Removing rows leaves a single row selected near the old
 * selection.
 */
package com.melmelin.util.ui.swing.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class SingleObjectSortedTable extends JTable {
	private SingleObjectTableSorterModel sorterModel;
	private TableColumnModel columnModel;

	public SingleObjectSortedTable() {
		this(true);
	}

	public SingleObjectSortedTable(boolean sortable) {
		// JTable's constructor calls the overridden setModel, which accepts this model because it
		// is a SingleObjectTableSorterModel.
		super(new SingleObjectTableSorterModel());
		this.sorterModel = ((SingleObjectTableSorterModel) super.getModel());
		this.columnModel = new DefaultTableColumnModel();
		if (sortable) {
			// The sorter model attaches its header mouse handling only when the table is sortable.
			this.sorterModel.addMouseListenerToHeaderInTable(this);
		}
		setColumnModel(this.columnModel);
	}

	public void addColumn(SingleObjectTableColumn column, String headerValue) {
		this.columnModel.addColumn(column);
		// Stores the column's own renderer as its TableColumn renderer property.
		column.setCellRenderer(column.getCellRenderer()); /* set the CellRenderer */
		column.setHeaderValue(headerValue);
		this.sorterModel.addColumn(column);
	}

	public void addColumn(SingleObjectTableColumn column, String headerValue, int width) {
		this.columnModel.addColumn(column);
		column.setCellRenderer(column.getCellRenderer()); /* set the CellRenderer */
		column.setHeaderValue(headerValue);
		this.sorterModel.addColumn(column);
		column.setWidth(width);
	}

	public int indexOf(Object obj) {
		return this.sorterModel.indexOf(obj, -1);
	}

	public void setRowCount(int rowCount) {
		this.sorterModel.setRowCount(rowCount);
	}

	public void addRow(Object obj) {
		// The selection is saved before the add and restored after it, and the two helpers also
		// open and close valueIsAdjusting, so they must be called as a pair.
		Object[] selectedObjects = storeSelectedObjectsForAddRows();
		this.sorterModel.addRow(obj);
		restoreSelectedObjectsAfterRowsAdded(selectedObjects);
	}

	public Object getRow(int rowNumber) {
		return this.sorterModel.getSingleObjectAt(rowNumber);
	}

	public void addRows(Object[] objs) {
		Object[] selectedObjects = storeSelectedObjectsForAddRows();
		this.sorterModel.addRows(objs);
		restoreSelectedObjectsAfterRowsAdded(selectedObjects);
	}

	public void removeRows(Object[] objects) {
		int[] rows = new int[objects.length];

		for (int i = 0; i < objects.length; i++) {
			rows[i] = this.sorterModel.indexOf(objects[i], -1);
		}

		removeRows(rows);
	}

	public void removeRow(Object obj) {
		int row = this.sorterModel.indexOf(obj, -1);

		if (row > -1)
			removeRow(row);
	}

	public void removeAllRows() {
		getSelectionModel().clearSelection();

		// Indices 0 to rowCount-1 cover every row, and the selection is cleared first so that no
		// row is reselected afterwards.
		int[] indices = new int[getRowCount()];
		for (int i = 0; i < indices.length; i++) {
			indices[i] = i;
		}

		removeRows(indices);
		repaint();
	}

	public void removeRows(int[] rows) {
		ListSelectionModel selectionModel = getSelectionModel();
		// Adjusting mode lets selection listeners treat the removal and the reselection as one
		// change.
		selectionModel.setValueIsAdjusting(true);

		int[] prevSelected = getSelectedRows();

		this.sorterModel.removeRows(rows);

		int maxRow = -1;
		for (int i = 0; i < prevSelected.length; i++) {
			maxRow = Math.max(maxRow, prevSelected[i]);
		}
		// The highest previously selected row is clamped to the new last row: with rows 2 and 5
		// selected and 4 rows left, row 3 is selected.
		maxRow = Math.min(maxRow, this.sorterModel.getRowCount() - 1);

		if (maxRow > -1)
			addRowSelectionInterval(maxRow, maxRow);
		else
			clearSelection();

		selectionModel.setValueIsAdjusting(false);
	}

	public void removeRow(int row) {
		ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.setValueIsAdjusting(true);

		int[] prevSelected = getSelectedRows();

		this.sorterModel.removeRow(row);

		int maxRow = -1;
		for (int i = 0; i < prevSelected.length; i++) {
			maxRow = Math.max(maxRow, prevSelected[i]);
		}
		// The same clamping applies here: removing row 0 of a one-row table leaves nothing
		// selected.
		maxRow = Math.min(maxRow, this.sorterModel.getRowCount() - 1);

		if (maxRow > -1)
			addRowSelectionInterval(maxRow, maxRow);
		else
			clearSelection();

		selectionModel.setValueIsAdjusting(false);
	}

	public void setModel(TableModel dataModel) {
		// Any other model type is refused, so the table's data always passes through the sorter
		// model.
		if (dataModel instanceof SingleObjectTableSorterModel)
			super.setModel(dataModel);
		else
			throw new IllegalArgumentException("cannot change table model on singleObjectSortedTable");
	}

	private Object[] storeSelectedObjectsForAddRows() {
		Object[] selectedObjects = new Object[0];

		int[] selectedRows = getSelectedRows();
		selectedObjects = new Object[selectedRows.length];
		for (int i = 0; i < selectedObjects.length; i++) {
			// Column -1 passes through JTable's view-to-model conversion unchanged, and
			// SingleObjectTableModel answers it with the row object.
			selectedObjects[i] = getValueAt(selectedRows[i], -1);
		}

		getSelectionModel().setValueIsAdjusting(true);

		return selectedObjects;
	}

	private void restoreSelectedObjectsAfterRowsAdded(Object[] selectedObjects) {
		for (int i = 0; i < selectedObjects.length; i++) {
			// Rows are looked up again because the add may shift objects to new positions; objects
			// that are no longer found stay unselected.
			int row = this.sorterModel.indexOf(selectedObjects[i], -1);
			if (row > -1) {
				addRowSelectionInterval(row, row);
			}
		}
		getSelectionModel().setValueIsAdjusting(false);
	}
}
