package com.melmelin.util.fetch.ui;

import static com.melmelin.util.ui.swing.SwingTestSupport.clickHeader;
import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmelin.util.fetch.logic.DynamicDataFetcher;
import com.melmelin.util.fetch.logic.DynamicDataSet;

import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The DynamicTableTest demo panel loads rows from its provider and sorts through it. */
class DynamicTableDemoTest {

    private JFrame frame;
    private JTable table;
    private final List<String> original = IntStream.range(0, 100).mapToObj(i -> "value_" + i).collect(Collectors.toList());

    @AfterEach
    void close() throws Exception {
        if (frame != null) onEdt(() -> {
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

    /** Shows the demo; with requestDefined false, its request is undefined again before it is shown. */
    private DynamicTable show(boolean requestDefined) throws Exception {
        return onEdt(() -> {
            DynamicTableTest demo = new DynamicTableTest();
            DynamicTable dynamic = (DynamicTable) demo.getComponent(0);
            dynamic.setRequestDefined(requestDefined);
            table = dynamic.getTable();
            frame = new JFrame();
            frame.add(demo);
            // Taller than the first set of rows, so filling the view takes a second request.
            frame.setSize(400, 700);
            frame.setVisible(true);
            return dynamic;
        });
    }

    @Test
    void demoFillsVisibleRowsAndHeaderClicksAskProviderOrder() throws Exception {
        show(true);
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
        // The second click comes while the rows of the first load; the rows follow the second.
        clickHeader(table, 0, 0);
        clickHeader(table, 0, 0);
        expect("descending names after a click during a load", descending);
    }

    @Test
    void requestDefinedOnceShownLoadsRows() throws Exception {
        DynamicTable dynamic = show(false);
        onEdt(() -> dynamic.setRequestDefined(true));
        expect("rows loaded with no scroll or click", original);
        // A new request loads from the top again.
        onEdt(() -> {
            dynamic.setRequestDefined(false);
            dynamic.setRequestDefined(true);
        });
        expect("rows loaded again for a new request", original);
    }

    @Test
    void fetcherGoesOnAfterAFailedFetchAndStops() throws Exception {
        AtomicReference<Thread> worker = new AtomicReference<Thread>();
        DynamicDataFetcher fetcher = new DynamicDataFetcher((criteria, sort, ascending, offset, count) -> {
            if (worker.getAndSet(Thread.currentThread()) == null) throw new IllegalStateException("provider down");
            return new DynamicDataSet(new Object[0], offset, true);
        });
        fetcher.asynchFetchData(null, null, true, 0, 1);
        waitFor("first fetch", () -> worker.get() != null);
        fetcher.asynchFetchData(null, null, true, 0, 1);
        waitFor("a fetch after a failed one", () -> fetcher.consumeFetchedDataSet().length == 1);
        fetcher.stop();
        worker.get().join(5000);
        assertFalse(worker.get().isAlive());
    }
}
