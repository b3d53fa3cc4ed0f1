/*
 * Shows one entry object per row: every cell of a row returns that same object, and each column
 * decides what to show from it. The model reports no columns, so columns come only from addColumn,
 * which gives each new column the next model index. The reset methods set rows to null but keep
 * them, and they fire no events.
 */
package com.melmelin.util.ui.sort;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

public class ColumnTable<E> extends JTable {
    
    protected SimpleTableModel<E> model = new SimpleTableModel<E>();
    private ColumnTableSorter sorter;

    public ColumnTable() {
        super();
        this.setModel(model);
        super.setShowGrid(false);
    }

    public void addColumn(TableColumn newColumn) {
        // The model index is the column's position when added, e.g. the third column added gets
        // index 2.
        newColumn.setModelIndex(columnModel.getColumnCount());
        columnModel.addColumn(newColumn);
    }

    public void addRow(E entry) {
        model.add(entry);
    }

    public void setRowCount(int nb) {
        model.setRowCount(nb);
    }

    public void removeAllData() {
        model.reset();
    }
    
    // clears the rows in [from, to) without notifying listeners
    public void resetData(int from, int to) {
        model.reset(from, to);
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        return false;
    }
    
    protected class SimpleTableModel<E> extends DefaultTableModel {
        
        @Override
        public int getColumnCount() {
            return 0;
        }

        public void reset() {
            // Each row becomes null but the row count stays the same, and no listener is told.
            synchronized (dataVector) {
                for (int i = 0, n = dataVector.size(); i < n; ++i) {
                    dataVector.set(i, null);
                }
            }
        }

        public void reset(int from, int to) {
            synchronized (dataVector) {
                int max = dataVector.size();
                // Both bounds are clamped into [0, size]. With 5 rows, reset(-2, 9) clears rows 0
                // to 4.
                int start = Math.min(Math.max(from, 0), max);
                int end = Math.min(Math.max(to, 0), max);
                
                for (int i = start; i < end; ++i) {
                    dataVector.set(i, null);
                }
            }
        }

        public void add(E entry) {
            int index = dataVector.size();
            dataVector.add(entry);
            fireTableRowsInserted(index, index);
        }

        @Override
        public Object getValueAt(int row, int col) {
            // The column is ignored: every column of a row gets the whole entry.
            return dataVector.elementAt(row);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            dataVector.set(row, value);
            // An update event goes out for every column in the table's column model, since all of
            // them show the same row object.
            for (int i = 0; i < columnModel.getColumnCount(); ++i)
                fireTableCellUpdated(row, i);
        }

        @Override
        public void setRowCount(int rowCount) {
            int old = getRowCount();
            if (old == rowCount) {
                return;
            }
            // setSize pads with null rows or cuts rows off. Going from 3 to 5 rows fires an insert
            // for rows 3 to 4; going from 5 to 2 fires a delete for rows 2 to 4.
            dataVector.setSize(rowCount);
            if (rowCount <= old) {
                fireTableRowsDeleted(rowCount, old - 1);
            } else {
                fireTableRowsInserted(old, rowCount - 1);
            }
        }
    }
}
