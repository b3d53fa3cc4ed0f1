package com.melmelin.util.fetch.ui;

import com.melmelin.util.fetch.logic.DynamicDataFetcher;
import com.melmelin.util.fetch.logic.DynamicDataSet;
import com.melmelin.util.fetch.logic.DynamicTableDataProvider;
import com.melmelin.util.ui.sort.Arrow;
import com.melmelin.util.ui.sort.ColumnTable;
import com.melmelin.util.ui.sort.SortDirective;
import com.melmelin.util.ui.sort.SortableColumn;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table that loads rows lazily. It asks the provider only for rows near the visible area and polls
 * for results with a timer.
 */
public class DynamicTable extends JPanel {

    private ColumnTable table;

    private JScrollPane scrollPane;

    private JScrollBar verticalScrollBar;

    private Timer monitorTimer;//this check constantly if something was returned

    private DynamicDataFetcher dataFetcher;


    private Hashtable<String, String> bindings = new Hashtable<String, String>();

    private String sortCriteria;//colonne sur laquelle appliquer le tri (ce pourrait être n'importe quoi compris par la source de données)

    private boolean ascending = false;//tri ascendant?

    private boolean scrollingDown = true;

    private int previousScrollValue = 0;


    /**
     * Extra empty rows kept below the last visible one, so a short scroll already reaches rows
     * waiting to be filled.
     */
    private final int THRESHOLD = 10;
    /**
     * Extra rows requested beyond what is needed. It is also the number of empty rows appended
     * after the data until the last set arrives.
     */
    private final int INCREMENT = 20;
    private final int CLEAN = 200;


    private int startVisibleIndex,
            endVisibleIndex;


    private boolean initDone = false;

    /**
     * True from the moment a request is sent until any data set comes back. While it is true,
     * updateView sends no further request.
     */
    private boolean fetching = false;

    /**
     * Set by reset while a fetch is running: the set it brings back is in the old order and is
     * dropped.
     */
    private boolean dropFetched = false;


    private int emptyRowIndex = 0;//donne une idée du meilleur nombre à demander pour remplir seulement ce qui est nécessaire


    private TableHeaderMouseAdapter mouseListener;


    private boolean requestDefined = false;
    public boolean contentSet = false;

    /**
     * Constructeur
     */

    public DynamicTable(DynamicTableDataProvider dataProvider) {
        dataFetcher = new DynamicDataFetcher(dataProvider);

        table = new ColumnTable();

        setLayout(new GridLayout(1, 1));
        JPanel p = new JPanel();//obtenir vue visible même si la tableHeader est visible...
        p.setLayout(new BorderLayout(0, 0));
        scrollPane = new JScrollPane(p);
        p.add(table, BorderLayout.CENTER);

        p.setOpaque(true);
        p.setBackground(Color.white);

        JTableHeader th = table.getTableHeader();
        TableCellRenderer tableCellRenderer = th.getDefaultRenderer();
        SortableHeaderRenderer sortableHeaderRenderer = new SortableHeaderRenderer(tableCellRenderer);
        th.setDefaultRenderer(sortableHeaderRenderer);

        mouseListener = new TableHeaderMouseAdapter();

        th.addMouseListener(mouseListener);

        th.setReorderingAllowed(false);

        scrollPane.setColumnHeaderView(th);

        FontMetrics fontMetrics = getFontMetrics(getFont());
        verticalScrollBar = scrollPane.getVerticalScrollBar();
        verticalScrollBar.setUnitIncrement(fontMetrics.getHeight());

        verticalScrollBar.addAdjustmentListener(new DynamicTableScrollBarListener());
        scrollPane.addComponentListener(new TableComponentListener());

        // Fires every 200 ms on the event dispatch thread, so table updates from fetched data stay
        // on that thread.
        monitorTimer = new Timer(200, new TimerListener());

        add(scrollPane);

    }


    public void setRequestDefined(boolean requestDefined) {

        // init runs only when the value actually changes, so repeated calls with the same value do
        // not reset the rows.
        if (this.requestDefined != requestDefined) {
            this.requestDefined = requestDefined;
            // As in reset: the rows of a new request start at row 0, and a set still being
            // fetched belongs to the old one.
            emptyRowIndex = 0;
            dropFetched = fetching;
            init();
            updateView();
        }
    }


    public JTable getTable() {
        return table;
    }


    public void addNotify() {
        super.addNotify();
        // Polling stopped by removeNotify starts again; the fetcher starts a new thread on the
        // next request.
        if (initDone) {
            monitorTimer.start();
        }
    }


    public void removeNotify() {
        // A table taken off the screen neither polls nor keeps its fetch thread.
        monitorTimer.stop();
        dataFetcher.stop();
        super.removeNotify();
    }


    protected void init() {
        if (requestDefined) {
            updateVisibleIndexes();
            // The row count covers the visible rows plus THRESHOLD. For example, endVisibleIndex
            // 30 gives 40 rows.
            table.setRowCount(endVisibleIndex + THRESHOLD);

            table.resetData(0, endVisibleIndex + THRESHOLD - 1);

            initDone = true;

            monitorTimer.start();
        } else {
            table.setRowCount(0);
            initDone = false;
        }
    }


    private void updateVisibleIndexes() {
        int i = verticalScrollBar.getValue();
        int h = table.getRowHeight();

        // Indexes come from pixel offsets. A scroll value of 160, row height 16 and viewport
        // height 320 give start 10 and end 30.
        startVisibleIndex = i / h;
        endVisibleIndex = (i + scrollPane.getViewport().getHeight()) / h;
    }


    public void reset() {
        // Scrolls to the top first, so init computes the visible rows from position 0.
        verticalScrollBar.setValue(0);

        // The next fetch restarts at row 0, which a new sort order requires.
        emptyRowIndex = 0;
        dropFetched = fetching;

        init();
        updateView();

        table.getSelectionModel().clearSelection();
    }


    private void updateView() {
        if (initDone && !fetching) {

            updateVisibleIndexes();

            int rowCount = table.getRowCount();

            boolean somethingEmpty = false;
            // endVisibleIndex itself is excluded. The range check skips indexes beyond the current
            // row count.
            for (int index = startVisibleIndex; !somethingEmpty && index < endVisibleIndex; index++) {
                if (index >= 0 && index < rowCount) {
                    if (table.getValueAt(index, 0) == null) {
                        somethingEmpty = true;
                    }
                }
            }

            if (somethingEmpty) {
                //aller remplir à partir de la dernière ligne non-vide de la table

                int necessaryLength = rowCount - emptyRowIndex - 1;

                // Counts the rows from the first empty one to the end, minus one. With 40 rows and
                // emptyRowIndex 0 this gives 39, so 59 rows are requested from offset 0.
                if (necessaryLength > 0) {
                    fetching = true;

                    // This class always passes a null fetchCriteria; only the sort and the range
                    // vary.
                    dataFetcher.asynchFetchData(null, sortCriteria, ascending, emptyRowIndex, necessaryLength + INCREMENT);
                }
            }
        }
    }


    @SuppressWarnings("unchecked")
    private void checkForDataFetched() {

        boolean dataFetched = false;
        // Several sets may arrive between ticks, and they are applied in arrival order.
        DynamicDataSet[] fetched = dataFetcher.consumeFetchedDataSet();

        for (DynamicDataSet ds : fetched) {
            dataFetched = true;
            if (dropFetched) {
                dropFetched = false;
                continue;
            }

            Object[] rows = ds.getDataRows();
            int l = ds.getOffset() + rows.length;

            if (!ds.isLast()) {
                l += INCREMENT;//laisser des lignes vides après les données tant que la fin n'est pas atteinte
            }

            // The row count only grows, except that the last set sets it to its exact end. For
            // example, offset 80 with 20 rows gives 100.
            if (l > table.getRowCount() || ds.isLast()) {
                table.setRowCount(l);
            }

            int offset = ds.getOffset();
            for (int i = 0; i < rows.length; i++) {
                // The whole row object goes in column 0. updateView tests that column to find rows
                // not yet loaded.
                table.setValueAt(rows[i], offset + i, 0);
            }

            // The next request starts right after the last set applied.
            emptyRowIndex = offset + rows.length;
        }

        if (dataFetched) {
            // Cleared only when a set actually arrived; visible rows still empty are asked for now.
            fetching = false;
            updateView();
        }
    }


    public int[] getColumnSizes() {
        int[] ret = new int[table.getColumnCount()];

        for (int i = 0; i < ret.length; i++) {
            ret[i] = table.getColumnModel().getColumn(i).getWidth();
        }

        return ret;
    }


    /**
     * @param columnName : indique la colonne sur laquelle on veut trier
     * @param column     colonne ajoutée à la table
     */
    public void addColumn(String columnName, SortableColumn column) {
        //on s'occupe de faire une récupération correcte de la réponse
        bindings.put(column.getName(), columnName);

        table.addColumn(column);
    }


    private int getSortingStatus(int column) {
        return ((SortableColumn) table.getColumnModel().getColumn(column)).getDirection();
    }

    private void cancelSorting() {
        int columnCount = table.getColumnModel().getColumnCount();
        for (int i = 0; i < columnCount; i++) {
            ((SortableColumn) table.getColumnModel().getColumn(i)).setSorted(SortDirective.NOT_SORTED, 0);
        }
    }


    private void setSortingStatus(int column, int status) {
        SortableColumn sc = (SortableColumn) table.getColumnModel().getColumn(column);

        sc.setSorted(status, 0);

        if (status != SortDirective.NOT_SORTED) {
            String colName = sc.getName();
            // The criterion sent to the provider is the name given to addColumn, looked up by the
            // column's own name.
            sortCriteria = bindings.get(colName);
            // Any other sorted direction means descending.
            ascending = sc.getDirection() == SortDirective.ASCENDING;
        } else {
            sortCriteria = null;
            ascending = false;
        }
    }


    /**
     * Insert une flèche indiquant comment la colonne est triée
     */
    protected Icon getHeaderRendererIcon(int column, int size) {
        SortableColumn col = (SortableColumn) table.getColumnModel().getColumn(column);

        int dir = col.getDirection();
        int pr = col.getPriority();

        // Unsorted columns get no arrow.
        if (dir == SortDirective.NOT_SORTED) {
            return null;
        }

        return new Arrow(dir == SortDirective.DESCENDING, size, pr);
    }


    /**
     * Rendu des en-têtes avec la flèche de tri
     */
    @SuppressWarnings("unchecked")
    private class SortableHeaderRenderer implements TableCellRenderer {

        private TableCellRenderer tableCellRenderer;


        public SortableHeaderRenderer(TableCellRenderer tcr) {
            tableCellRenderer = tcr;
        }


        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = tableCellRenderer.getTableCellRendererComponent(DynamicTable.this.table, value, isSelected, hasFocus, row, column);

            if (c instanceof JLabel) {
                JLabel l = (JLabel) c;
                l.setHorizontalTextPosition(JLabel.LEFT);
                int modelColumn = DynamicTable.this.table.convertColumnIndexToModel(column);
                // The icon size follows the header font size.
                l.setIcon(getHeaderRendererIcon(modelColumn, l.getFont().getSize()));
            }

            return c;
        }
    }


    /**
     * Change le tri au clic sur un en-tête de colonne
     */
    @SuppressWarnings("unchecked")
    private class TableHeaderMouseAdapter extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent me) {
            TableColumnModel columnModel = ((JTableHeader) me.getSource()).getColumnModel();

            int viewColumn = columnModel.getColumnIndexAtX(me.getX());
            // A click beyond the last column gives -1, which has no column.
            TableColumn column = viewColumn != -1 ? columnModel.getColumn(viewColumn) : null;
            int modelColumn = column != null ? column.getModelIndex() : -1;

            if (modelColumn != -1) {
                int status = getSortingStatus(modelColumn);

                // Every column is cleared first, so only one column is sorted at a time.
                cancelSorting();

                if (!me.isShiftDown()) {
                    status--;
                } else {
                    status++;
                }

                // Keeps the status within -1..1 and cycles it. Adding 4 keeps the left side
                // non-negative for Java's %. A plain click goes 0 → -1 → 1 → 0; for example, from
                // 1 the value becomes 0, 0+4=4, 4%3=1, and minus 1 gives 0. A shift-click goes 0 →
                // 1 → -1 → 0.
                status = (status + 4) % 3 - 1;

                setSortingStatus(modelColumn, status);
            }

            verticalScrollBar.setValue(0);
            // Reloads from row 0, so rows come back in the new order.
            reset();

            DynamicTable.this.repaint();
        }

    }


    private class TableComponentListener implements ComponentListener {

        public void componentResized(ComponentEvent event) {
            //si visible on doit lancer la récupération d'objets
            if (isVisible()) {
                // While contentSet is true, resizing fetches nothing.
                if (!contentSet) {
                    if (!initDone) {
                        init();
                    }
                    updateView();
                }
            }

        }

        public void componentShown(ComponentEvent event) {
            monitorTimer.start();
        }

        public void componentHidden(ComponentEvent event) {
            monitorTimer.stop();
        }

        public void componentMoved(ComponentEvent e) {
        }
    }

    private class DynamicTableScrollBarListener implements AdjustmentListener {
        public void adjustmentValueChanged(AdjustmentEvent e) {

            // Acts only once dragging ends, so a drag sends one request instead of one per step.
            if (!e.getValueIsAdjusting()) {
                int v = verticalScrollBar.getValue();

                scrollingDown = v > previousScrollValue;

                // An event with an unchanged value triggers no refill.
                boolean b = v != previousScrollValue;
                previousScrollValue = v;

                if (b) {
                    updateView();
                }
            }
        }
    }

    private class TimerListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            checkForDataFetched();
        }
    }
}
