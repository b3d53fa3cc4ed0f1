/*
 * Drives a TableSorter over a four-row DefaultTableModel shown in a JTable, sorting by real header
 * clicks and by sortByColumn. Every read goes through the sorter, so column and selected return
 * values in sorted order, looked up by model column. A listener logs whether the selection was
 * empty at each selection event, so the first test can check that a sort never passes through an
 * empty selection. The last test needs no window.
 */
package com.melmelin.util.ui.swing;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.showInFrame;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableSorterTest {

    /** Orders by its number, whatever its text says. */
    static class Version implements ISortableObject {
        final int n;

        Version(int n) {
            this.n = n;
        }

        /**
         * Compares only n, so v9 sorts before v10, although text order would put v10 first.
         */
        public int comparesTo(ISortableObject other) {
            return Integer.compare(n, ((Version) other).n);
        }

        public String toString() {
            return "v" + n;
        }
    }

    private JFrame frame;
    private JTable table;
    private TableSorter sorter;
    /**
     * One entry per selection event: true when no row was selected at that moment.
     */
    private final List<Boolean> emptyAtEvent = new ArrayList<Boolean>();

    @BeforeEach
    void show() throws Exception {
        onEdt(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] { { 10, "pear" }, { 2, "apple" },
                    { 33, "fig" }, { -1, "kiwi" } }, new Object[] { "n", "s" }) {
                // Column 0 reports Integer instead of the Object that DefaultTableModel gives by
                // default; the expected order -1, 2, 10, 33 is numeric, while as text 10 would
                // come before 2.
                public Class<?> getColumnClass(int c) {
                    return c == 0 ? Integer.class : String.class;
                }
            };
            sorter = new TableSorter(model);
            table = new JTable(sorter);
            // The controlled model must be set before the listener is added, or the listener would
            // sit on the replaced default model and log nothing.
            table.setSelectionModel(new ControlledListSelectionModel());
            table.getSelectionModel().addListSelectionListener(e -> emptyAtEvent.add(table.getSelectedRow() < 0));
            // The JTable has no row sorter of its own, so header clicks reach this sorter only
            // through this listener.
            sorter.addMouseListenerToHeaderInTable(table);
            frame = showInFrame(new JScrollPane(table));
        });
        // Header clicks need the table on screen, so each test starts only once the table shows.
        waitFor("table shown", () -> table.isShowing());
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    private List<Object> column(int modelColumn) throws Exception {
        return onEdt(() -> {
            List<Object> values = new ArrayList<Object>();
            for (int i = 0; i < sorter.getRowCount(); i++) {
                values.add(sorter.getValueAt(i, modelColumn));
            }
            return values;
        });
    }

    private Object selected(int modelColumn) throws Exception {
        // Since the JTable does no sorting itself, its selected view row is also the sorter's row
        // index.
        return onEdt(() -> sorter.getValueAt(table.getSelectedRow(), modelColumn));
    }

    @Test
    void headerClicksSortNumbersAndStringsBothWaysKeepingSelection() throws Exception {
        // Row 2 is still in model order, holding 33 and fig; clearing drops the events of this
        // selection, so only events fired while sorting are checked.
        onEdt(() -> table.setRowSelectionInterval(2, 2));
        emptyAtEvent.clear();
        // The first click on a column sorts ascending and the next one descending; fig stays
        // selected as its row moves from 2 to 3, then to 0.
        clickHeader(table, 0, 0);
        assertEquals(Arrays.asList(-1, 2, 10, 33), column(0));
        assertEquals("fig", selected(1));
        clickHeader(table, 0, 0);
        assertEquals(Arrays.asList(33, 10, 2, -1), column(0));
        // A click on a different column starts ascending again.
        clickHeader(table, 1, 0);
        assertEquals(Arrays.asList("apple", "fig", "kiwi", "pear"), column(1));
        clickHeader(table, 1, 0);
        assertEquals(Arrays.asList("pear", "kiwi", "fig", "apple"), column(1));
        assertEquals("fig", selected(1));
        // The selection model held back the events of the sort: none saw an empty selection.
        assertFalse(emptyAtEvent.contains(Boolean.TRUE));
    }

    @Test
    void clickOnMovedColumnKeepsSelection() throws Exception {
        onEdt(() -> {
            // After the move the strings are view column 0, so the click must be mapped from view
            // column to model column 1 to sort them.
            table.getColumnModel().moveColumn(0, 1);
            table.setRowSelectionInterval(0, 0);
        });
        // View column 0 is now the strings.
        clickHeader(table, 0, 0);
        assertEquals(Arrays.asList("apple", "fig", "kiwi", "pear"), column(1));
        // Pear was row 0 before the click and is row 3 after it; the selection follows the object.
        assertEquals("pear", selected(1));
    }

    @Test
    void nullsSortableObjectsAndEqualKeys() throws Exception {
        DefaultTableModel model = new DefaultTableModel(new Object[][] { { new Version(10), "a" },
                { null, "b" }, { new Version(9), "a" }, { new Version(100), "c" }, { null, "a" } },
                new Object[] { "v", "s" });
        TableSorter sorter = new TableSorter(model);
        // Model rows are v10, null, v9, v100, null.
        sorter.sortByColumn(0, true);
        List<Object> order = new ArrayList<Object>();
        for (int i = 0; i < 5; i++) {
            order.add(sorter.getValueAt(i, 1) + ":" + sorter.getValueAt(i, 0));
        }
        // Nulls first, in model order; versions by number, not by text.
        assertEquals(Arrays.asList("b:null", "a:null", "a:v9", "a:v10", "c:v100"), order);
        // Descending by text puts c, then b, then the three a rows in the order the first sort
        // left them.
        sorter.sortByColumn(1, false);
        order.clear();
        for (int i = 0; i < 5; i++) {
            order.add(sorter.getValueAt(i, 1) + ":" + sorter.getValueAt(i, 0));
        }
        // Equal texts keep the order of the previous sort, also when descending.
        assertEquals(Arrays.asList("c:v100", "b:null", "a:null", "a:v9", "a:v10"), order);
    }
}
