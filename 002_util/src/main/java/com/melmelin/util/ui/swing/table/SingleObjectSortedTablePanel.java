/*
 * Builds a scrollable single-object table: the table sits in a white panel inside a scroll pane,
 * and the header is placed by hand as the scroll pane's column header. The remaining methods
 * forward to the table or its selection model and offer list-style names for item count, deletion
 * and selection.
 */
package com.melmelin.util.ui.swing.table;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.MouseListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.JTableHeader;

public class SingleObjectSortedTablePanel extends JPanel {
  protected JScrollPane mScrollPane;
  protected SingleObjectSortedTable table;
  protected SingleObjectTableSorterModel model;

  public SingleObjectSortedTablePanel() {
    // Unlike the table's own default, the panel's table is unsortable unless sorting is asked for.
    this(false);
  }

  public SingleObjectSortedTablePanel(boolean sortable) {
    this.table = new SingleObjectSortedTable(sortable);
    this.table.setShowGrid(false);
    this.model = ((SingleObjectTableSorterModel)this.table.getModel());
    JPanel tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout(0, 0));
    this.mScrollPane = new JScrollPane(tablePanel);

    tablePanel.add(this.table, "Center");
    tablePanel.setOpaque(true);
    tablePanel.setBackground(Color.white);
    JTableHeader tableHeader = this.table.getTableHeader();
    tableHeader.setReorderingAllowed(false);
    // With the table nested in a panel, JTable does not put its own header into the scroll pane,
    // so it is set here.
    this.mScrollPane.setColumnHeaderView(tableHeader);
    FontMetrics metrics = getFontMetrics(getFont());
    // One wheel or arrow step scrolls by one line of the panel's font.
    this.mScrollPane.getVerticalScrollBar().setUnitIncrement(metrics.getHeight());

    setLayout(new BorderLayout(5, 5));
    add(this.mScrollPane, "Center");
  }

  public void addListSelectionListener(ListSelectionListener lsl) {
    ListSelectionModel selectionModel = this.table.getSelectionModel();
    selectionModel.addListSelectionListener(lsl);
  }

  public void removeListSelectionListener(ListSelectionListener lsl) {
    ListSelectionModel selectionModel = this.table.getSelectionModel();
    selectionModel.removeListSelectionListener(lsl);
  }

  public void setMutlipleSelection(boolean multiple) {
    ListSelectionModel selectionModel = this.table.getSelectionModel();
    // true allows one contiguous range of rows; false allows a single row.
    selectionModel.setSelectionMode(multiple ? ListSelectionModel.SINGLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
  }

  public JTable getTable() {
    return this.table;
  }
  public void removeSelectedRow() {
    int row = this.table.getSelectedRow();
    this.table.removeRow(row);
  }

  public void DeleteAllItems() {
    this.table.removeAllRows();
  }

  public void DeleteItem(int nItem) {
    this.table.removeRow(nItem);
  }

  public int GetItemCount() {
    return this.table.getRowCount();
  }

  public void ensureVisible(int nItem) {
    // Column 0's rectangle, spacing included, spans the row's height, and scrollRectToVisible
    // passes the request up to the scroll pane.
    Rectangle rRow = this.table.getCellRect(nItem, 0, true);
    this.table.scrollRectToVisible(rRow);
  }

  public void addMouseListener(MouseListener l) {
    // Listeners go to the table rather than the panel, so they receive clicks on the rows.
    this.table.addMouseListener(l);
  }
  public void removeMouseListener(MouseListener l) {
    this.table.removeMouseListener(l);
  }

  public int getSelectedIndex() {
    return this.table.getSelectedRow();
  }

  public void setSelectedIndex(int idx) {
    // Replaces any current selection with this single row.
    this.table.getSelectionModel().setSelectionInterval(idx, idx);
  }
}
