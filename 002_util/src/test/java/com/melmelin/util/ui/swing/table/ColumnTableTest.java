/*
 * Checks the TableModelEvents that ColumnTable fires as rows are appended, inserted and cut off.
 */
package com.melmelin.util.ui.swing.table;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

class ColumnTableTest {

    @Test
    void addAndInsertReportTheRowsTheyAdd() {
        ColumnTable<String> table = new ColumnTable<String>();
        List<String> events = new ArrayList<String>();
        table.getModel().addTableModelListener(
                e -> events.add(e.getType() + ":" + e.getFirstRow() + "-" + e.getLastRow()));
        table.addRow("b");
        table.addRow("c");
        table.insertRow("a", 0);
        // A row past the end is appended.
        table.insertRow("d", 9);
        table.setRowCount(2);
        String ins = TableModelEvent.INSERT + ":", del = TableModelEvent.DELETE + ":";
        // Each append or insert reports its one row, d landing at row 3; cutting four rows to two
        // reports rows 2 to 3 deleted.
        assertEquals(java.util.Arrays.asList(ins + "0-0", ins + "1-1", ins + "0-0", ins + "3-3", del + "2-3"), events);
        // Row 0 at column 5 still gives the row's own object, so the column index picks no
        // separate value here.
        assertEquals("a", table.getModel().getValueAt(0, 5));
        assertEquals("b", table.getModel().getValueAt(1, 0));
    }
}
