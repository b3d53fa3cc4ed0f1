/*
 * Replaces the list's built-in mouse handling with its own handler, so that selection and the
 * start of a drag-and-drop export follow the rules below instead of the basic UI's.
 * installListeners first lets BasicListUI install its listeners, then removes every mouse and
 * motion listener whose class lives in a javax.swing.plaf package and adds one MouseHandler for
 * both. The list gets a do-nothing SimpleDropTarget. The first plaf property listener is wrapped
 * in a PropertyChangeDelegate, which handles "transferHandler" changes itself and forwards every
 * other change. MouseHandler keeps the armed press between mousePressed and mouseDragged, and the
 * export starts only once the drag passes the motion threshold.
 */
package com.melmelin.util.ui.lookandfeel;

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

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicListUI;

/**
 * Extension to get rid of plaf DnD initiation provided by J(Tree|List|Table)
 * 
 * 
 */
public class ExtendedListUI
    extends BasicListUI {

    /**
     * Wraps the plaf property listener found in installListeners; it stays null if none is found.
     */
    private PropertyChangeDelegate delegate;
    private MouseHandler handler;

    /**
     * When true, a drag can start an export only after the pointer has left the list since the
     * last press.
     */
    private boolean dndStartOnExit;

    /**
     * Each list gets its own instance, because the handler and delegate fields hold state for one
     * list.
     */
    public ExtendedListUI(JList list) {
        delegate = null;
        handler = null;
        dndStartOnExit = false;
        this.list = list;
    }

    public void setDragAndDropStartOnExit(boolean b) {
        dndStartOnExit = b;
    }

    /**
     * Other components fall back to the plain BasicListUI.
     */
    public static ComponentUI createUI(JComponent comp) {
        if (comp instanceof JList) {
            return new ExtendedListUI((JList) comp);
        }
        else {
            return BasicListUI.createUI(comp);
        }
    }

    protected void installListeners() {
        // This must run first, so that the plaf listeners exist and can be found and removed
        // below.
        super.installListeners();

        MouseListener mouseListeners[] = list.getMouseListeners();
        MouseMotionListener mouseMotionListeners[] = list.getMouseMotionListeners();

        // Both arrays were copied before any removal, so removing inside the loop does not skip
        // entries.
        for (int x = 0; x < mouseListeners.length; x++) {
            if (mouseListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf")) {
                list.removeMouseListener(mouseListeners[x]);
            }
        }
        for (int x = 0; x < mouseMotionListeners.length; x++) {
            if (mouseMotionListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf")) {
                list.removeMouseMotionListener(mouseMotionListeners[x]);
            }
        }

        // A single handler serves as both mouse and motion listener, so press, drag and release
        // share the fields of one object.
        handler = new MouseHandler();
        list.addMouseListener(handler);
        list.addMouseMotionListener(handler);

        list.setDropTarget(new SimpleDropTarget());

        PropertyChangeListener propertyChangeListeners[] = list.getPropertyChangeListeners();
        boolean found = false;
        // The loop stops at the first match, so at most one plaf property listener is wrapped.
        for (int x = 0; x < propertyChangeListeners.length && !found; x++) {
            found = propertyChangeListeners[x].getClass().getPackage().getName().startsWith("javax.swing.plaf");
            if (found) {
                PropertyChangeListener listener = propertyChangeListeners[x];
                list.removePropertyChangeListener(listener);
                delegate = new PropertyChangeDelegate(listener);
                list.addPropertyChangeListener(delegate);
            }
        }
    }

    protected void uninstallListeners() {
        super.uninstallListeners();
        // Removes the three listeners this class added; the base class removes its own.
        list.removePropertyChangeListener(delegate);
        list.removeMouseListener(handler);
        list.removeMouseMotionListener(handler);
    }

    protected class MouseHandler
        implements MouseInputListener {

        /**
         * Row under the last press, or -1 when the press hit no cell.
         */
        private int indexOnPress;
        /**
         * The press that may start an export. It is cleared when a press hits no cell and after an
         * export, so one gesture exports at most once.
         */
        private MouseEvent dndArmedEvent;
        private int motionThreshold;
        /**
         * True once the threshold has been read, after which motionThreshold is reused.
         */
        private boolean checkedMotionThreshold;
        /**
         * Set by mouseExited and reset by each press; read only when dndStartOnExit is on.
         */
        private boolean mouseExited;

        public void mouseDragged(MouseEvent e) {
            // With exit mode on, drags inside the list are ignored until the pointer has left it
            // once.
            if (dndStartOnExit && !mouseExited) {
                return;
            }
            if (shouldIgnoreDrag(e)) {
                return;
            }
            if (dndArmedEvent != null) {
                int action = mapDragOperationFromModifiers(e);
                if (action == TransferHandler.NONE) {
                    return;
                }
                // The distance is measured from the armed press on each axis. With a threshold of
                // 5 and a press at (10,10), a drag to (16,12) gives dx 6 and starts the export,
                // while (15,10) gives dx 5 and does not.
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

        /**
         * Any exit counts, so leaving and re-entering before the drag still allows the export.
         */
        public void mouseExited(MouseEvent mouseevent) {
            mouseExited = true;
        }

        public void mousePressed(MouseEvent e) {
            // Each press starts a new gesture inside the list.
            mouseExited = false;
            if (shouldIgnore(e)) {
                return;
            }
            indexOnPress = list.locationToIndex(new Point(e.getX(), e.getY()));
            // The press is armed for dragging only when it hits a cell.
            if (indexOnPress > -1) {
                dndArmedEvent = e;
                if (!list.hasFocus() && list.isRequestFocusEnabled()) {
                    list.requestFocus();
                }
                switch (list.getSelectionMode()) {
                    // In single selection, modifier keys are not used and the pressed cell always
                    // becomes the selection.
                    case ListSelectionModel.SINGLE_SELECTION:
                        list.setSelectedIndex(indexOnPress);
                        break;

                    default:
                        if (e.isControlDown()) {
                            // toggled on release
                        }
                        else if (e.isShiftDown()) {
                            // range selection
                            int anchor = list.getAnchorSelectionIndex();
                            // Without an anchor yet, the pressed cell is the anchor.
                            if (anchor == -1) {
                                anchor = indexOnPress;
                            }
                            // The selection is rebuilt from anchor to pressed cell. For example,
                            // anchor 2 and press 5 give 2..5, and press 0 gives 0..2. The anchor
                            // stays where it was, so the next shift-press starts from it again.
                            list.getSelectionModel().clearSelection();
                            list.getSelectionModel().addSelectionInterval(anchor, indexOnPress);
                        }
                        else if (!list.isSelectedIndex(indexOnPress)) {
                            list.setSelectedIndex(indexOnPress);
                        }
                        break;
                }
            }
            else {
                dndArmedEvent = null;
            }
        }

        public void mouseReleased(MouseEvent e) {
            // Releases ignored as presses are, and shift releases, do nothing; the range was
            // already set on press.
            if (shouldIgnore(e) || e.isShiftDown()) {
                return;
            }

            // Uses the release point, which can differ from the press point.
            int index = list.locationToIndex(new Point(e.getX(), e.getY()));

            if (e.isControlDown()) {
                switch (list.getSelectionMode()) {
                    // Ctrl only trims or grows the ends, so the selection stays one interval. With
                    // 3..6 selected, Ctrl on 6 gives 3..5, on 7 gives 3..7, and on 4 or 9 changes
                    // nothing. With nothing selected, min and max are -1, so only index 0 can be
                    // added.
                    case ListSelectionModel.SINGLE_INTERVAL_SELECTION:
                        // is the selection a single interval?
                        int min = list.getSelectionModel().getMinSelectionIndex();
                        int max = list.getSelectionModel().getMaxSelectionIndex();

                        if (list.isSelectedIndex(index)) {
                            // does the selection end?
                            if (index == min || index == max) {
                                list.getSelectionModel().removeSelectionInterval(index, index);
                            }
                        }
                        else {
                            // does the selection start?
                            if (index == min - 1 || index == max + 1) {
                                list.getSelectionModel().addSelectionInterval(index, index);
                            }
                        }
                        break;

                    // Ctrl toggles the single cell on or off and leaves the rest of the selection
                    // as it is.
                    case ListSelectionModel.MULTIPLE_INTERVAL_SELECTION:
                        if (list.isSelectedIndex(index)) {
                            list.getSelectionModel().removeSelectionInterval(index, index);
                        }
                        else {
                            list.getSelectionModel().addSelectionInterval(index, index);
                        }
                        break;

                    // Single selection ignores Ctrl on release.
                    default:
                        break;
                }
            }
            else {
                // This finishes the press that kept a multi-selection: a left release on a
                // selected cell reduces the selection to that cell, and a right release keeps the
                // selection as it is.
                if (list.isSelectedIndex(index) && !SwingUtilities.isRightMouseButton(e)) {
                    list.setSelectedIndex(index);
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
         * Only the left button yields source actions. A result of NONE means no drag.
         */
        protected int mapDragOperationFromModifiers(MouseEvent event) {
            if (SwingUtilities.isLeftMouseButton(event)) {
                JComponent c = getComponent(event);
                // The source actions come from the source component's transfer handler.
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
         * Disabled lists and events already consumed by another listener are ignored.
         */
        private boolean shouldIgnore(MouseEvent event) {
            return event.isConsumed() || !list.isEnabled();
        }

        /**
         * Drags also need drag enabled and the left button. Presses and releases only need an
         * enabled list and an unconsumed event.
         */
        private boolean shouldIgnoreDrag(MouseEvent event) {
            return event.isConsumed() || !list.getDragEnabled() ||
                !SwingUtilities.isLeftMouseButton(event) || !list.isEnabled();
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
                DropTarget dropTarget = list.getDropTarget();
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
