/*
 * Tests a table model that sorts its own rows, reading them back through getValueAt after
 * sortByColumn, addRow, addRows and removeRow. rows() writes each row as "first:second" so a whole
 * order can be compared in one assertion. The first two tests use the model alone. The third puts
 * it in a shown JTable and sorts it by clicking a header.
 */
package com.melmelin.util.ui.swing;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;

class SimpleTableSorterModelTest {

    private static SimpleTableSorterModel model() {
        // The model has two columns, Integer "n" and String "s". The leading 0 is passed as it
        // stands.
        return new SimpleTableSorterModel(0, new Class[] { Integer.class, String.class }, new String[] { "n", "s" });
    }

    private static List<String> rows(SimpleTableSorterModel m) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < m.getRowCount(); i++) {
            rows.add(m.getValueAt(i, 0) + ":" + m.getValueAt(i, 1));
        }
        return rows;
    }

    @Test
    void randomRowsComeOutInOrder() {
        SimpleTableSorterModel m = model();
        // Seed 7 gives the same 200 rows on every run. Values range from -500 to 499, so negatives
        // and repeated keys both occur.
        Random random = new Random(7);
        for (int i = 0; i < 200; i++) {
            int n = random.nextInt(1000) - 500;
            // The second cell repeats the number, so the loop below can check that each row's
            // cells stay together after sorting.
            m.addRow(new Object[] { n, "s" + n });
        }
        m.sortByColumn(0);
        for (int i = 1; i < 200; i++) {
            assertTrue((Integer) m.getValueAt(i - 1, 0) <= (Integer) m.getValueAt(i, 0), "row " + i);
            assertEquals("s" + m.getValueAt(i, 0), m.getValueAt(i, 1));
        }
        // With false the order is descending: each string compares greater than or equal to the
        // one after it.
        m.sortByColumn(1, false);
        for (int i = 1; i < 200; i++) {
            assertTrue(((String) m.getValueAt(i - 1, 1)).compareTo((String) m.getValueAt(i, 1)) >= 0, "row " + i);
        }
    }

    @Test
    void sortSurvivesAddAndRemoveWithNullsSortableObjectsAndEqualKeys() {
        // Column 0 has class Object. Its values are TableSorterTest.Version objects, so their own
        // ordering is used: by text "v10" < "v9", yet v9 is expected first.
        SimpleTableSorterModel m = new SimpleTableSorterModel(0, new Class[] { Object.class, String.class },
                new String[] { "v", "s" });
        m.addRows(new Object[] { new Object[] { new TableSorterTest.Version(10), "a" },
                new Object[] { null, "b" }, new Object[] { new TableSorterTest.Version(9), "c" } });
        m.sortByColumn(0, true);
        // Nulls first; versions by number, not by their text.
        assertEquals(Arrays.asList("null:b", "v9:c", "v10:a"), rows(m));
        // Rows added after a sort take their sorted place without calling sortByColumn again.
        m.addRow(new Object[] { new TableSorterTest.Version(9), "d" });
        m.addRow(new Object[] { new TableSorterTest.Version(1), "e" });
        // Added rows take their sorted place; the equal key goes after the older one.
        assertEquals(Arrays.asList("null:b", "v1:e", "v9:c", "v9:d", "v10:a"), rows(m));
        // Index 2 refers to the sorted order, so this removes "v9:c". Removing model row 2 would
        // have removed "v9:c" only by chance.
        m.removeRow(2);
        assertEquals(Arrays.asList("null:b", "v1:e", "v9:d", "v10:a"), rows(m));
    }

    @Test
    void headerClickOnMovedColumnSortsAndKeepsSelection() throws Exception {
        SimpleTableSorterModel m = model();
        m.addRows(new Object[] { new Object[] { 3, "x" }, new Object[] { 1, "z" }, new Object[] { 2, "y" } });
        JTable table = onEdt(() -> new JTable(m));
        JFrame frame = onEdt(() -> new JFrame());
        try {
            onEdt(() -> {
                m.addMouseListenerToHeaderInTable(table);
                // Column "n" moves to view index 1, so clicking view column 1 checks that the
                // header listener maps the click back to model column 0.
                table.getColumnModel().moveColumn(0, 1);
                // Before the sort, view row 1 holds "1:z". After sorting by n it is row 0, and the
                // selection must follow it.
                table.setRowSelectionInterval(1, 1);
                frame.add(new JScrollPane(table));
                frame.setSize(300, 200);
                frame.setVisible(true);
            });
            waitFor("table shown", () -> table.isShowing());
            clickHeader(table, 1, 0);
            onEdt(() -> {
                assertEquals(Arrays.asList("1:z", "2:y", "3:x"), rows(m));
                assertEquals("z", m.getValueAt(table.getSelectedRow(), 1));
            });
        } finally {
            onEdt(() -> frame.dispose());
        }
    }
}
