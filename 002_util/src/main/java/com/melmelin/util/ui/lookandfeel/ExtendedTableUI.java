/*
 * Replaces the table's built-in mouse handling with its own handler for cell editing, row
 * selection and the start of a drag-and-drop export. installListeners lets BasicTableUI install
 * its listeners, removes every mouse and motion listener from a javax.swing.plaf package, and adds
 * one MouseHandler for both. It also sets a do-nothing SimpleDropTarget and wraps the first plaf
 * property listener in a PropertyChangeDelegate. A press may start editing a cell; the handler
 * then remembers the deepest editor component under the pointer and sends that press, and the
 * drags and release after it, to that component. It then selects rows and arms the press for a
 * drag, and mouseDragged exports once the motion threshold is passed.
 */
package com.melmelin.util.ui.lookandfeel;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.TooManyListenersException;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * Extension to get rid of plaf DnD initiation provided by J(Tree|List|Table)
 * 
 * 
 */
public class ExtendedTableUI
    extends BasicTableUI {

    /**
     * Wraps the plaf property listener found in installListeners; it stays null if none is found.
     */
    private PropertyChangeDelegate delegate;
    private MouseHandler handler;

    /**
     * Each table gets its own instance, because the handler and delegate fields hold state for one
     * table.
     */
    public ExtendedTableUI(JTable table) {
        delegate = null;
        handler = null;
        this.table = table;
    }

    /**
     * Other components fall back to the plain BasicTableUI.
     */
    public static ComponentUI createUI(JComponent comp) {
        if (comp instanceof JTable) {
            return new ExtendedTableUI((JTable) comp);
        }
        else {
            return BasicTableUI.createUI(comp);
        }
    }

    protected void installListeners() {
        // This must run first, so that the plaf listeners exist and can be found and removed
        // below.
        super.installListeners();

        MouseListener mouseListeners[] = table.getMouseListeners();
        MouseMotionListener mouseMotionListeners[] = table.getMouseMotionListeners();

        // Both arrays were copied before any removal, so removing inside the loop does not skip
        // entries.
        for (int x = 0; x < mouseListeners.length; x++) {
            if (mouseListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf")) {
                table.removeMouseListener(mouseListeners[x]);
            }
        }
        for (int x = 0; x < mouseMotionListeners.length; x++) {
            if (mouseMotionListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf")) {
                table.removeMouseMotionListener(mouseMotionListeners[x]);
            }
        }

        // A single handler serves as both mouse and motion listener, so press, drag and release
        // share the editor target and the armed press.
        handler = new MouseHandler();
        table.addMouseListener(handler);
        table.addMouseMotionListener(handler);

        table.setDropTarget(new SimpleDropTarget());

        PropertyChangeListener propertyChangeListeners[] = table.getPropertyChangeListeners();
        boolean found = false;
        // The loop stops at the first match, so at most one plaf property listener is wrapped.
        for (int x = 0; x < propertyChangeListeners.length && !found; x++) {
            found = propertyChangeListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf");
            if (found) {
                PropertyChangeListener listener = propertyChangeListeners[x];
                table.removePropertyChangeListener(listener);
                delegate = new PropertyChangeDelegate(listener);
                table.addPropertyChangeListener(delegate);
            }
        }
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        // Removes the three listeners this class added; the base class removes its own.
        table.removePropertyChangeListener(delegate);
        table.removeMouseListener(handler);
        table.removeMouseMotionListener(handler);
    }

    protected class MouseHandler
        implements MouseInputListener {

        /**
         * Row under the last press that reached the selection step.
         */
        private int indexOnPress;
        /**
         * The press that may start an export. It is cleared by a press outside any cell and after
         * an export, so one gesture exports at most once.
         */
        private MouseEvent dndArmedEvent;
        private int motionThreshold;
        /**
         * True once the threshold has been read, after which motionThreshold is reused.
         */
        private boolean checkedMotionThreshold;
        /**
         * This is the deepest editor component under the last press that started editing.
         * repostEvent sends that press, and the drags and release after it, to it.
         */
        private Component dispatchComponent;

        public void mouseDragged(MouseEvent e) {
            // The drag goes to the editor before any drag check, so the editor still gets drags
            // when drag-and-drop is off or the button is not the left one.
            repostEvent(e);
            if (shouldIgnoreDrag(e)) {
                return;
            }
            if (dndArmedEvent != null) {
                int action = mapDragOperationFromModifiers(e);
                if (action == TransferHandler.NONE) {
                    return;
                }

                // The distance is measured from the armed press on each axis. With a threshold of
                // 5 and a press at (40,20), a drag to (40,26) gives dy 6 and starts the export,
                // while (44,24) gives 4 on each axis and does not.
                int dx = Math.abs(e.getX() - dndArmedEvent.getX());
                int dy = Math.abs(e.getY() - dndArmedEvent.getY());
                if (dx > getMotionThreshold() || dy > getMotionThreshold()) {
                    // initiate the DnD operation
                    JComponent c = getComponent(e);
                    TransferHandler th = c.getTransferHandler();
                    th.exportAsDrag(c, dndArmedEvent, action);
                    dndArmedEvent = null;
                }
            }
        }

        public void mouseMoved(MouseEvent mouseevent) {
        }

        public void mouseClicked(MouseEvent mouseevent) {
        }

        public void mouseEntered(MouseEvent mouseevent) {
        }

        public void mouseExited(MouseEvent mouseevent) {
        }

        /**
         * The order matters. Editing starts before selection, so the editor gets the press first,
         * and the editor can then veto selection through shouldSelectCell.
         */
        public void mousePressed(MouseEvent e) {
            if (shouldIgnore(e)) {
                return;
            }
            Point p = e.getPoint();
            int row = table.rowAtPoint(p);
            int column = table.columnAtPoint(p);
            // A press outside any cell returns before editing and selection, and clears an earlier
            // armed press so a drag from here exports nothing.
            if (column == -1 || row == -1) {
                dndArmedEvent = null;
                return;
            }
            // editCellAt is true only when editing started for this cell. The editor component
            // then exists, so the dispatch target can be taken from it and the press sent on.
            if (table.editCellAt(row, column, e)) {
                setDispatchComponent(e);
                repostEvent(e);
            }
            else {
                // Without editing, the table takes focus so keyboard navigation follows the click.
                if (table.isRequestFocusEnabled()) {
                    table.requestFocus();
                }
            }

            CellEditor editor = table.getCellEditor();
            // When the editor declines selection, the method returns before any row is selected or
            // the press is armed.
            if (editor != null && !editor.shouldSelectCell(e)) {
                return;
            }

            indexOnPress = table.rowAtPoint(new Point(e.getX(), e.getY()));
            if (indexOnPress > -1) {
                dndArmedEvent = e;
                // Only rows are selected here; the column selection is left as it is.
                switch (table.getSelectionModel().getSelectionMode()) {
                    // In single selection, modifier keys are not used and the pressed row always
                    // becomes the selection.
                    case ListSelectionModel.SINGLE_SELECTION:
                        table.setRowSelectionInterval(indexOnPress, indexOnPress);
                        break;

                    default:
                        if (e.isControlDown()) {
                            // toggled on release
                        }
                        else if (e.isShiftDown()) {
                            // range selection
                            int anchor = table.getSelectionModel().getAnchorSelectionIndex();
                            // Without an anchor yet, the pressed row is the anchor.
                            if (anchor == -1) {
                                anchor = indexOnPress;
                            }
                            // The rows are rebuilt from anchor to pressed row. For example, anchor
                            // 4 and press 1 give rows 1..4. The anchor stays where it was, so the
                            // next shift-press starts from it again.
                            table.getSelectionModel().clearSelection();
                            table.getSelectionModel().addSelectionInterval(anchor, indexOnPress);
                        }
                        else if (!table.isRowSelected(indexOnPress)) {
                            table.setRowSelectionInterval(indexOnPress, indexOnPress);
                        }
                        break;
                }
            }
            else {
                dndArmedEvent = null;
            }
            return;
        }

        public void mouseReleased(MouseEvent e) {
            // The release goes to the editor first. The target is then cleared, so later events
            // are not sent to an editor from an earlier press.
            repostEvent(e);
            dispatchComponent = null;
            // Releases ignored as presses are, and shift releases, leave the selection alone; the
            // range was set on press.
            if (shouldIgnore(e) || e.isShiftDown()) {
                return;
            }

            // Uses the release point; it is -1 when the release falls below the last row.
            int row = table.rowAtPoint(new Point(e.getX(), e.getY()));

            if (e.isControlDown()) {
                switch (table.getSelectionModel().getSelectionMode()) {
                    // Ctrl only trims or grows the ends, so the rows stay one interval. With rows
                    // 2..5 selected, Ctrl on 2 gives 3..5, on 1 gives 1..5, and on 3 or 8 changes
                    // nothing. With nothing selected, min and max are -1, so only row 0 can be
                    // added.
                    case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
                        // is the selection a single interval?
                        int min = table.getSelectionModel().getMinSelectionIndex();
                        int max = table.getSelectionModel().getMaxSelectionIndex();

                        if (table.isRowSelected(row)) {
                            // does the selection end?
                            if (row == min || row == max) {
                                table.getSelectionModel().removeSelectionInterval(row, row);
                            }
                        }
                        else {
                            // does the selection start?
                            if (row == min - 1 || row == max + 1) {
                                table.getSelectionModel().addSelectionInterval(row, row);
                            }
                        }
                        break;

                    // Ctrl toggles the single row on or off and leaves the other rows as they are.
                    case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
                        if (table.isRowSelected(row)) {
                            table.getSelectionModel().removeSelectionInterval(row, row);
                        }
                        else {
                            table.getSelectionModel().addSelectionInterval(row, row);
                        }
                        break;

                    // Single selection ignores Ctrl on release.
                    default:
                        break;
                }
            }
            else {
                // This finishes the press that kept a multi-row selection: a left release on a
                // selected row reduces the selection to that row, and a right release keeps the
                // selection as it is.
                if (table.isRowSelected(row) && !SwingUtilities.isRightMouseButton(e)) {
                    table.setRowSelectionInterval(row, row);
                }
            }
        }

        /**
         * The value is read once from the desktop property and then cached.
         */
        private int getMotionThreshold() {
            if (checkedMotionThreshold) {
                return motionThreshold;
            }
            checkedMotionThreshold = true;
            Toolkit t = Toolkit.getDefaultToolkit();
            try {
                Integer i = (Integer) t.getDesktopProperty("DnD.gestureMotionThreshold");
                motionThreshold = i.intValue();
            } catch (Exception e) {
                motionThreshold = 5;
            }
            return motionThreshold;
        }

        /**
         * Only the left button gives source actions, taken from the source component's transfer
         * handler; any other button gives NONE, which stops the drag.
         */
        protected int mapDragOperationFromModifiers(MouseEvent event) {
            if (SwingUtilities.isLeftMouseButton(event)) {
                JComponent c = getComponent(event);
                return c.getTransferHandler().getSourceActions(c);
            }
            else {
                return TransferHandler.NONE;
            }
        }

        protected JComponent getComponent(MouseEvent event) {
            Object o = event.getSource();
            return (o instanceof JComponent) ? (JComponent) o : null;
        }

        /**
         * The press point is converted into the editor's coordinates, and the deepest child there
         * becomes the target, such as a button inside an editor panel.
         */
        private void setDispatchComponent(MouseEvent e) {
            Component editorComponent = table.getEditorComponent();
            Point p = e.getPoint();
            Point p2 = SwingUtilities.convertPoint(table, p, editorComponent);
            dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, p2.x, p2.y);
        }

        private boolean repostEvent(MouseEvent e) {
            // Nothing is sent when no editor target was set or editing has already stopped.
            if ((dispatchComponent == null) || !table.isEditing()) {
                return false;
            }
            // The event is rebuilt in the target's coordinates before dispatch, so the editor sees
            // positions relative to itself.
            MouseEvent e2 = SwingUtilities.convertMouseEvent(table, e, dispatchComponent);
            dispatchComponent.dispatchEvent(e2);
            return true;
        }

        /**
         * Disabled tables and events already consumed by another listener are ignored.
         */
        private boolean shouldIgnore(MouseEvent e) {
            return e.isConsumed() || !table.isEnabled();
        }

        /**
         * Drags also need drag enabled and the left button.
         */
        private boolean shouldIgnoreDrag(MouseEvent e) {
            return e.isConsumed() || !table.getDragEnabled() ||
                !SwingUtilities.isLeftMouseButton(e) || !table.isEnabled();
        }
    }

    /**
     * A UIResource, so the delegate below can tell this drop target from one the application set
     * itself.
     */
    public class SimpleDropTarget
        extends DropTarget
        implements UIResource {

        public SimpleDropTarget() {
        }

        /**
         * Drag-over events are not handled, so no drop feedback is shown.
         */
        public synchronized void dragOver(DropTargetDragEvent dtde) {
        }
    }

    public class PropertyChangeDelegate
        implements PropertyChangeListener {

        /**
         * The wrapped plaf listener that receives every change except "transferHandler".
         */
        private PropertyChangeListener delegate;

        public PropertyChangeDelegate(PropertyChangeListener listener) {
            delegate = listener;
        }

        public void propertyChange(PropertyChangeEvent event) {
            // A "transferHandler" change is not forwarded to the wrapped listener. Instead, while
            // the drop target is still a UIResource, a new SimpleDropTarget is added to it as a
            // listener.
            if ("transferHandler".equals(event.getPropertyName())) {
                DropTarget dropTarget = table.getDropTarget();
                if ((dropTarget instanceof UIResource)) {
                    try {
                        // A DropTarget holds only one listener, so when one is already registered
                        // the add throws and the drop target keeps its current listener.
                        dropTarget.addDropTargetListener(new SimpleDropTarget());
                    } catch (TooManyListenersException tooManyListenersException) {
                        /* a listener is already registered */
                    }
                }
            }
            else {
                delegate.propertyChange(event);
            }
        }
    }
}
