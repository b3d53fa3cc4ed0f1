package com.melmelin.util.ui.sort;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Shows the rows of a ColumnTable model sorted on one or several SortableColumns. The sort state
 * lives in the columns themselves (SortableColumn.setSorted): direction, and priority 0 for the
 * first key, 1 for the next, and so on. Entries are compared through each column's getSubValue.
 * <p>
 * A header click clears every other sorted column and cycles the clicked one through not sorted,
 * ascending, descending; with Ctrl held the other sorted columns stay and the clicked one is added
 * as the last key; with Shift held the cycle runs the other way. Column arguments are view column
 * indexes of the header's column model.
 */
public class ColumnTableSorter extends AbstractTableModel implements TableModelListener {

    private TableModel tableModel;

    private JTableHeader tableHeader;

    /**
     * viewToModel[viewRow] is the model row shown there, modelToView its inverse. Both are built
     * when first needed and dropped when the model or the sort changes.
     */
    private int[] viewToModel;

    private int[] modelToView;


    public ColumnTableSorter(TableModel model, JTableHeader header) {
        this.tableModel = model;
        this.tableHeader = header;
        model.addTableModelListener(this);
        header.addMouseListener(new HeaderMouseHandler());
        header.setDefaultRenderer(new SortableHeaderRenderer(header.getDefaultRenderer()));
    }


    public int modelIndex(int viewRow) {
        return getViewToModel()[viewRow];
    }


    public int getSortingStatus(int column) {
        return ((SortableColumn) tableHeader.getColumnModel().getColumn(column)).getDirection();
    }


    /**
     * Sets the direction of a column. A column newly sorted becomes the last key; a column set to
     * NOT_SORTED leaves the keys and those after it move up one rank.
     */
    private void setSortingStatus(int column, int status) {
        List<SortableColumn> sortingColumns = getSortingColumns();
        SortableColumn sortableColumn = (SortableColumn) tableHeader.getColumnModel().getColumn(column);

        sortableColumn.setSorted(status, 0);
        if (status == SortDirective.NOT_SORTED) {
            sortingColumns.remove(sortableColumn);
        } else if (!sortingColumns.contains(sortableColumn)) {
            sortingColumns.add(sortableColumn);
        }

        for (int i = 0; i < sortingColumns.size(); i++) {
            SortableColumn c = sortingColumns.get(i);
            c.setSorted(c.getDirection(), i);
        }
        sortingStatusChanged();
    }


    private void cancelSorting() {
        TableColumnModel columnModel = tableHeader.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            ((SortableColumn) columnModel.getColumn(i)).setSorted(SortDirective.NOT_SORTED, 0);
        }
    }


    private void sortingStatusChanged() {
        viewToModel = null;
        modelToView = null;
        fireTableDataChanged();
        tableHeader.repaint();
    }


    /**
     * The sorted columns, first key first.
     */
    private List<SortableColumn> getSortingColumns() {
        List<SortableColumn> sortingColumns = new ArrayList<SortableColumn>();
        TableColumnModel columnModel = tableHeader.getColumnModel();
        for (int i = 0; i < columnModel.getColumnCount(); i++) {
            SortableColumn c = (SortableColumn) columnModel.getColumn(i);
            if (c.getDirection() != SortDirective.NOT_SORTED) {
                sortingColumns.add(c);
            }
        }
        Collections.sort(sortingColumns, new Comparator<SortableColumn>() {
            public int compare(SortableColumn c1, SortableColumn c2) {
                return c1.getPriority() - c2.getPriority();
            }
        });
        return sortingColumns;
    }


    private int[] getViewToModel() {
        if (viewToModel == null) {
            final List<SortableColumn> sortingColumns = getSortingColumns();
            int rowCount = tableModel.getRowCount();
            Integer[] rows = new Integer[rowCount];
            for (int row = 0; row < rowCount; row++) {
                rows[row] = Integer.valueOf(row);
            }
            if (!sortingColumns.isEmpty()) {
                // A stable sort: rows equal on every key stay in model order.
                Arrays.sort(rows, new Comparator<Integer>() {
                    public int compare(Integer row1, Integer row2) {
                        return compareRows(sortingColumns, row1.intValue(), row2.intValue());
                    }
                });
            }
            viewToModel = new int[rowCount];
            modelToView = new int[rowCount];
            for (int row = 0; row < rowCount; row++) {
                viewToModel[row] = rows[row].intValue();
                modelToView[viewToModel[row]] = row;
            }
        }
        return viewToModel;
    }


    private int[] getModelToView() {
        getViewToModel();
        return modelToView;
    }


    private int compareRows(List<SortableColumn> sortingColumns, int row1, int row2) {
        for (SortableColumn c : sortingColumns) {
            Object o1 = c.getSubValue(tableModel.getValueAt(row1, c.getModelIndex()));
            Object o2 = c.getSubValue(tableModel.getValueAt(row2, c.getModelIndex()));
            int comparison;
            // Null is less than everything.
            if (o1 == null) {
                comparison = (o2 == null) ? 0 : -1;
            } else if (o2 == null) {
                comparison = 1;
            } else if (o1 instanceof Comparable) {
                comparison = ((Comparable) o1).compareTo(o2);
            } else {
                comparison = o1.toString().compareTo(o2.toString());
            }
            if (comparison != 0) {
                return c.getDirection() == SortDirective.DESCENDING ? -comparison : comparison;
            }
        }
        return 0;
    }


    /**
     * Passes the model's events on in view rows. The model reports no columns, so a structure
     * change would make the table drop the columns added to it: it is passed on as a data change.
     */
    public void tableChanged(TableModelEvent e) {
        int[] oldModelToView = modelToView;
        viewToModel = null;
        modelToView = null;

        int first = e.getFirstRow();
        int last = e.getLastRow();
        if (first == TableModelEvent.HEADER_ROW) {
            fireTableDataChanged();
        } else if (getSortingColumns().isEmpty()) {
            fireTableChanged(new TableModelEvent(this, first, last, e.getColumn(), e.getType()));
        } else if (first == last && e.getType() == TableModelEvent.INSERT) {
            // The rows already there keep their order, so the one inserted is all that changes.
            int viewRow = getModelToView()[first];
            fireTableRowsInserted(viewRow, viewRow);
        } else if (first == last && oldModelToView != null && first < oldModelToView.length
                && e.getType() == TableModelEvent.DELETE) {
            fireTableRowsDeleted(oldModelToView[first], oldModelToView[first]);
        } else if (first == last && oldModelToView != null && first < oldModelToView.length
                && getModelToView()[first] == oldModelToView[first]) {
            // An update that leaves the row in its place.
            fireTableChanged(new TableModelEvent(this, oldModelToView[first], oldModelToView[first], e.getColumn()));
        } else {
            fireTableDataChanged();
        }
    }


    public int getRowCount() {
        return tableModel.getRowCount();
    }

    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    public void setValueAt(Object aValue, int row, int column) {
        tableModel.setValueAt(aValue, modelIndex(row), column);
    }


    private class HeaderMouseHandler extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            int column = tableHeader.getColumnModel().getColumnIndexAtX(e.getX());
            if (column != -1) {
                int status = getSortingStatus(column);
                if (!e.isControlDown()) {
                    cancelSorting();
                }
                status = status + (e.isShiftDown() ? -1 : 1);
                // Signed modulo: keeps the status in -1..1.
                status = (status + 4) % 3 - 1;
                setSortingStatus(column, status);
            }
        }
    }


    /**
     * Adds the Arrow of a sorted column to the header's own renderer; it shrinks with the
     * column's priority.
     */
    private class SortableHeaderRenderer implements TableCellRenderer {

        private TableCellRenderer tableCellRenderer;

        public SortableHeaderRenderer(TableCellRenderer tableCellRenderer) {
            this.tableCellRenderer = tableCellRenderer;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                                                       boolean hasFocus, int row, int column) {
            Component c = tableCellRenderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if (c instanceof JLabel) {
                JLabel l = (JLabel) c;
                l.setHorizontalTextPosition(JLabel.LEFT);
                Icon icon = null;
                if (column >= 0 && tableHeader.getColumnModel().getColumn(column) instanceof SortableColumn) {
                    SortableColumn sc = (SortableColumn) tableHeader.getColumnModel().getColumn(column);
                    if (sc.getDirection() != SortDirective.NOT_SORTED) {
                        icon = new Arrow(sc.getDirection() == SortDirective.DESCENDING, l.getFont().getSize(), sc.getPriority());
                    }
                }
                l.setIcon(icon);
            }
            return c;
        }
    }
}
