/*
 * Shows one object per table row, storing each object whole in the DefaultTableModel's row vector
 * instead of a vector of cells. Columns are added by hand, and each cell receives the whole row
 * object, so its renderer picks what to show. Row changes go through the inner model, which fires
 * the matching table events.
 */
package com.melmelin.util.ui.swing.table;

import com.melmelin.util.ui.sort.ColumnTableSorter;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ColumnTable<E> extends JTable {
	protected SimpleTableModel<E> model;

	private ColumnTableSorter sorter;

	public ColumnTable() {
		this.model = new SimpleTableModel();
		setModel(this.model);
		super.setShowGrid(false);
	}

	public void addColumn(TableColumn tableColumn) {
		// The model index equals the column's position when it is appended, so the third column
		// added gets index 2.
		tableColumn.setModelIndex(this.columnModel.getColumnCount());
		this.columnModel.addColumn(tableColumn);
	}

	public void addRow(E data) {
		this.model.add(data);
	}

	public void insertRow(E data, int row) {
		// Positions out of range, including -1 and the current row count, fall through to an
		// append.
		if ((row > -1) && (row < this.model.getRowCount()))
			this.model.addAt(data, row);
		else
			addRow(data);
	}

	public void setRowCount(int rowCount) {
		this.model.setRowCount(rowCount);
	}

	public void removeAllData() {
		this.model.reset();
	}

	public void resetData(int fromRow, int toRow) {
		this.model.reset(fromRow, toRow);
	}

	protected class SimpleTableModel<E> extends DefaultTableModel {
		/**
		 * Reporting no columns keeps JTable from building columns out of the model.
		 */
		public int getColumnCount() {
			return 0;
		}

		public boolean isCellEditable(int rowIndex, int mColIndex) {
			return false;
		}

		/**
		 * Nulls every row but keeps the row count, and fires no event.
		 */
		public void reset() {
			synchronized (this.dataVector) {
				int size = this.dataVector.size();
				for (int i = 0; i < size; i++)
					this.dataVector.set(i, null);
			}
		}

		public void reset(int fromRow, int toRow) {
			synchronized (this.dataVector) {
				int size = this.dataVector.size();
				// Both bounds are clamped to 0..size, so with 5 rows reset(-2, 10) clears rows 0
				// to 4.
				fromRow = Math.min(Math.max(fromRow, 0), size);
				toRow = Math.min(Math.max(toRow, 0), size);
				for (int i = fromRow; i < toRow; i++)
					this.dataVector.set(i, null);
			}
		}

		public void add(E data) {
			int row = this.dataVector.size();
			this.dataVector.add(data);
			fireTableRowsInserted(row, row);
		}

		public void addAt(E data, int row) {
			this.dataVector.add(row, data);
			fireTableRowsInserted(row, row);
		}

		public Object getValueAt(int row, int col) {
			// The column is ignored, so every cell gets the row object.
			return this.dataVector.elementAt(row);
		}

		public void setValueAt(Object value, int row, int col) {
			this.dataVector.set(row, value);
			for (int i = 0; i < ColumnTable.this.columnModel.getColumnCount(); i++) {
				fireTableCellUpdated(row, i);
			}
		}

		public void setRowCount(int rowCount) {
			int oldRowCnt = getRowCount();

			if (oldRowCnt == rowCount)
				return;

			this.dataVector.setSize(rowCount);
			// Vector.setSize truncates or pads with null, so growing from 3 rows to 5 reports rows
			// 3 to 4 as inserted.
			if (rowCount <= oldRowCnt)
				fireTableRowsDeleted(rowCount, oldRowCnt - 1);
			else
				fireTableRowsInserted(oldRowCnt, rowCount - 1);
		}
	}
}
