package com.melmelin.util.fetch.ui;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J9: the DynamicTableTest demo panel loads rows from its provider and sorts through it. */
class DynamicTableDemoTest {

    private JFrame frame;
    private JTable table;

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            // Hiding the scroll pane stops the table's polling timer.
            find(frame, JScrollPane.class, p -> true).setVisible(false);
            frame.dispose();
        });
    }

    /** Names of the rows in view, null for a row not loaded yet. */
    private List<String> visibleNames() {
        List<String> names = new ArrayList<String>();
        int rows = Math.min(table.getVisibleRect().height / table.getRowHeight(), table.getRowCount());
        for (int i = 0; i < rows; i++) {
            Object o = table.getValueAt(i, 0);
            names.add(o == null ? null : ((DynamicTableTest.TestData) o).getName());
        }
        return names;
    }

    private void expect(String what, List<String> allNames) throws Exception {
        waitFor(what, () -> {
            List<String> shown = visibleNames();
            return shown.size() > 5 && shown.equals(allNames.subList(0, shown.size()));
        });
    }

    @Test
    void j9DemoFillsVisibleRowsAndHeaderClicksAskProviderOrder() throws Exception {
        onEdt(() -> {
            DynamicTableTest demo = new DynamicTableTest();
            table = ((DynamicTable) demo.getComponent(0)).getTable();
            frame = new JFrame();
            frame.add(demo);
            // Taller than the first set of rows, so filling the view takes a second request.
            frame.setSize(400, 700);
            frame.setVisible(true);
        });
        List<String> original = new ArrayList<String>();
        for (int i = 0; i < 100; i++) {
            original.add("value_" + i);
        }
        List<String> ascending = new ArrayList<String>(original);
        Collections.sort(ascending);
        List<String> descending = new ArrayList<String>(ascending);
        Collections.reverse(descending);

        expect("visible rows loaded in provider order", original);
        assertTrue(onEdt(() -> visibleNames().size()) > 30);

        // A plain click cycles not sorted -> descending -> ascending -> not sorted.
        clickHeader(table, 0, 0);
        expect("descending names", descending);
        clickHeader(table, 0, 0);
        expect("ascending names", ascending);
        clickHeader(table, 0, 0);
        expect("original order again", original);
        // Shift-click goes straight to ascending, the order the provider last sorted by.
        clickHeader(table, 0, InputEvent.SHIFT_DOWN_MASK);
        expect("ascending names after shift-click", ascending);
    }
}
