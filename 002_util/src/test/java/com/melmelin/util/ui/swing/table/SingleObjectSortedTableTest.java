/*
 * Shows a SingleObjectSortedTable taken from its panel, whose rows are whole Item objects and
 * whose two columns derive a name and a size from each. Header clicks sort, and rows reads the
 * objects back in view order through getRow, so the asserts compare identities. Selection,
 * additions, removals, replacement and truncation are all checked against the sorted view.
 */
package com.melmelin.util.ui.swing.table;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.showInFrame;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.table.TableCellRenderer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SingleObjectSortedTableTest {

    private static final Icon ICON = new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));

    /** Row objects: a name and a size (null allowed). */
    static class Item {
        final String name;
        final Integer size;

        Item(String name, Integer size) {
            this.name = name;
            this.size = size;
        }
    }

    private JFrame frame;
    private SingleObjectSortedTable table;
    /**
     * They are added in the order b, c, a, which matches neither the name order nor the size
     * order.
     */
    private final Item b = new Item("b", 2), c = new Item("c", null), a = new Item("a", 3);

    @BeforeEach
    void show() throws Exception {
        onEdt(() -> {
            SingleObjectSortedTablePanel panel = new SingleObjectSortedTablePanel(true);
            table = (SingleObjectSortedTable) panel.getTable();
            // The name column shows the text and ICON from the RenderInfo this lambda builds.
            table.addColumn(new SimpleTableColumn(o -> new RenderInfo(((Item) o).name, ICON)), "Name");
            table.addColumn(new SingleObjectTableColumn() {
                public Class getColumnClass() {
                    return Integer.class;
                }

                public Object getAttribute(Object o) {
                    // The value may be null, as it is for c, and such values sort first.
                    return ((Item) o).size;
                }

                public TableCellRenderer getCellRenderer() {
                    return null;
                }
            }, "Size", 60);
            table.addRows(new Object[] { b, c, a });
            frame = showInFrame(panel);
        });
        waitFor("table shown", () -> table.isShowing());
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> frame.dispose());
    }

    private Object[] rows() throws Exception {
        return onEdt(() -> {
            Object[] rows = new Object[table.getRowCount()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = table.getRow(i);
            }
            return rows;
        });
    }

    @Test
    void sortsObjectsKeepsSelectionAndRendersTextAndIcon() throws Exception {
        clickHeader(table, 0, 0);
        // The first click on the name column sorts ascending.
        assertArrayEquals(new Object[] { a, b, c }, rows());
        Item aa = new Item("aa", 1);
        onEdt(() -> {
            table.setRowSelectionInterval(1, 1);
            // aa sorts between a and b, so b moves to row 2 and the selection follows it instead
            // of staying on row 1.
            table.addRow(aa);
            assertEquals(2, table.getSelectedRow());
            assertEquals(1, table.getSelectedRowCount());
            assertSame(b, table.getRow(2));
            // Row 1 now holds aa, and its name cell shows that name with ICON.
            JLabel label = (JLabel) table.prepareRenderer(table.getCellRenderer(1, 0), 1, 0);
            assertEquals("aa", label.getText());
            assertSame(ICON, label.getIcon());
        });
        clickHeader(table, 0, 0);
        // A second click on the same header reverses the order.
        assertArrayEquals(new Object[] { c, b, aa, a }, rows());
    }

    @Test
    void nullsSortFirstAndRemovalsUseTheRowsShown() throws Exception {
        onEdt(() -> table.setRowSelectionInterval(0, 0));
        // Before the click the rows are still in insertion order, so row 0 is b.
        clickHeader(table, 1, 0);
        // By size: null first, then 2, 3; the header click keeps the selection on its object.
        assertArrayEquals(new Object[] { c, b, a }, rows());
        onEdt(() -> {
            assertEquals(1, table.getSelectedRow());
            table.setRowSelectionInterval(2, 2);
            // The indices refer to the sorted view, where row 0 is c; afterwards a sits at row 1.
            table.removeRows(new int[] { -1, 0 });
            assertEquals(1, table.indexOf(a));
            // Both rows sort into place by size: c, d, b, a.
            table.addRows(new Object[] { new Item("d", 1), c });
            // Column -1 replaces the whole object in row 3, which is a; e has size 0, so it sorts
            // to row 1, giving c, e, d, b.
            table.setValueAt(new Item("e", 0), 3, -1);
            // setRowCount keeps the rows the user sees first.
            table.setRowCount(2);
        });
        Object[] rows = rows();
        assertEquals(2, rows.length);
        assertSame(c, rows[0]);
        assertEquals("e", ((Item) rows[1]).name);
    }
}
