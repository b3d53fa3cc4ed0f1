/*
 * Tests a sortable table of String[] rows through real header clicks on a shown frame. Setup
 * builds a two-column table on the event thread with the rows "b 2", "a 30", "b 1", "a 4" in that
 * model order, then waits until it is showing. Each test clicks headers through SwingTestSupport
 * and reads the view order back with shown(). Teardown disposes the frame. Every read or change of
 * the table runs inside onEdt, so it happens on the Swing event thread. Column 0 of each row holds
 * the whole entry, and each column picks its sort value out of that entry.
 */
package com.melmelin.util.ui.sort;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.showInFrame;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SortedColumnTableTest {

    private JFrame frame;
    private SortedColumnTable<String[]> table;

    /** A column showing one field of a String[] entry ("group", "number"). */
    private static SortableColumn column(String name, Function<String[], Object> field) {
        // getSubValue maps an entry to the value it sorts by, and maps a null entry to null
        // instead of casting it. getSubValueAsString turns a null value into the text "null"
        // through String.valueOf.
        return new SortableColumn(name) {
            public Object getSubValue(Object o) {
                return o == null ? null : field.apply((String[]) o);
            }

            public String getSubValueAsString(Object o) {
                return String.valueOf(getSubValue(o));
            }
        };
    }

    @BeforeEach
    void show() throws Exception {
        onEdt(() -> {
            table = new SortedColumnTable<String[]>();
            table.addColumn(column("Group", e -> e[0]));
            // The number field is parsed to an Integer, so "4" sorts before "30" as numbers,
            // although as text "30" < "4". A null field stays null instead of reaching
            // Integer.valueOf.
            table.addColumn(column("Number", e -> e[1] == null ? null : Integer.valueOf(e[1])));
            for (String row : new String[] { "b 2", "a 30", "b 1", "a 4" }) {
                table.addRow(row.split(" "));
            }
            frame = showInFrame(new JScrollPane(table));
        });
        // Polls until the table is on screen, so the header rectangles that clickHeader aims at
        // come from a laid-out header.
        waitFor("table shown", () -> table.isShowing());
    }

    @AfterEach
    void close() throws Exception {
        // Disposing after each test means the next @BeforeEach starts with a new frame and table.
        onEdt(() -> frame.dispose());
    }

    /** The rows as shown, "group number" each. */
    private List<String> shown() throws Exception {
        // Reads the view rows on the event thread. A null entry gives a null list element, not the
        // text "null null".
        return onEdt(() -> {
            List<String> rows = new ArrayList<String>();
            for (int i = 0; i < table.getRowCount(); i++) {
                String[] e = (String[]) table.getValueAt(i, 0);
                rows.add(e == null ? null : e[0] + " " + e[1]);
            }
            return rows;
        });
    }

    @Test
    void sortsByOneThenTwoColumnsAndRemovesTheRowShown() throws Exception {
        // A plain click (modifiers 0) on view column 0 sorts by Group ascending. "a 30" stays
        // before "a 4" and "b 2" before "b 1", as in model order.
        clickHeader(table, 0, 0);
        // Equal groups keep the order they were added in.
        assertEquals(Arrays.asList("a 30", "a 4", "b 2", "b 1"), shown());
        // Ctrl-click adds Number as a second key instead of replacing Group.
        clickHeader(table, 1, InputEvent.CTRL_DOWN_MASK);
        // Numbers compare as numbers (4 before 30) within each group.
        assertEquals(Arrays.asList("a 4", "a 30", "b 1", "b 2"), shown());
        onEdt(() -> {
            // Directives come in key order: index 0 is Group and index 1 is Number.
            NamedDirective[] directives = table.getSelectedDirectives();
            assertEquals(2, directives.length);
            assertEquals("Number", directives[1].getName());
            assertEquals(SortDirective.ASCENDING, directives[1].getDirection());
            assertTrue(table.isAscendingSort(0));
            // Both keys show an arrow; the second ranks 1, so its arrow is drawn smaller.
            for (int c = 0; c < 2; c++) {
                // Row -1 asks the default renderer for the header cell. Each sorted column must
                // get an Arrow icon.
                assertTrue(((JLabel) table.getTableHeader().getDefaultRenderer().getTableCellRendererComponent(
                        table, "", false, false, -1, c)).getIcon() instanceof Arrow);
            }
            assertEquals(1, ((SortableColumn) table.getColumnModel().getColumn(1)).getPriority());
            // The index is a view index. After the two-key sort, view row 1 is "a 30".
            table.removeRowAtViewIndex(1);
        });
        assertEquals(Arrays.asList("a 4", "b 1", "b 2"), shown());
    }

    @Test
    void headerClicksCycleDirectionAndPlainClickDropsOtherKeys() throws Exception {
        // Two plain clicks on Number: the first sorts ascending and the second turns it
        // descending, giving 30, 4, 2, 1.
        clickHeader(table, 1, 0);
        clickHeader(table, 1, 0);
        assertEquals(Arrays.asList("a 30", "a 4", "b 2", "b 1"), shown());
        onEdt(() -> assertFalse(table.isAscendingSort(1)));
        // A plain click on another column leaves only that column sorted.
        clickHeader(table, 0, InputEvent.SHIFT_DOWN_MASK);
        // After the Shift-click, group b comes before group a, and the assertion below checks that
        // only the Group directive is left.
        assertEquals(Arrays.asList("b 2", "b 1", "a 30", "a 4"), shown());
        onEdt(() -> assertEquals(1, table.getSelectedDirectives().length));
        // The next plain click on Group removes its sort. No directive is left, the header has no
        // icon, and rows return to model order.
        clickHeader(table, 0, 0);
        onEdt(() -> {
            assertEquals(0, table.getSelectedDirectives().length);
            assertNull(((JLabel) table.getTableHeader().getDefaultRenderer()
                    .getTableCellRendererComponent(table, "Group", false, false, -1, 0)).getIcon());
        });
        assertEquals(Arrays.asList("b 2", "a 30", "b 1", "a 4"), shown());
    }

    @Test
    void nullEntriesAndValuesComeFirstAndChangesKeepTheUsersRow() throws Exception {
        onEdt(() -> {
            // The model gains "c null" as row 4. setRowCount(6) then adds row 5 with a null entry.
            table.addRow(new String[] { "c", null });
            table.setRowCount(6);
        });
        // Sorting by Number puts "c null" (null value, model row 4) before the null entry (model
        // row 5).
        clickHeader(table, 1, 0);
        // Null entries and null numbers sort before every number, in model order.
        assertEquals(Arrays.asList("c null", null, "b 1", "b 2", "a 4", "a 30"), shown());
        onEdt(() -> {
            // View row 3 holds "b 2" at this point.
            table.setRowSelectionInterval(3, 3);
            // Inserts and deletes are reported at the rows shown, so the selection stays on "b 2".
            table.addRow(new String[] { "d", "0" });
            // "d 0" sorts into view row 2, which moves "b 2" from view row 3 to 4. The selection
            // must move with it.
            assertEquals("b 2", String.join(" ", (String[]) table.getValueAt(table.getSelectedRow(), 0)));
            // The view is now c null, null, d 0, b 1, b 2, a 4, a 30. View row 5 is "a 4", below
            // the selected row 4, so the selection stays on row 4.
            table.removeRowAtViewIndex(5);
            assertEquals("b 2", String.join(" ", (String[]) table.getValueAt(table.getSelectedRow(), 0)));
            assertEquals(1, table.getSelectedRowCount());
        });
        assertEquals(Arrays.asList("c null", null, "d 0", "b 1", "b 2", "a 30"), shown());
    }
}
