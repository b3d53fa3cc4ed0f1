/*
 * Adds drag-and-drop to Swing trees by replacing BasicTreeUI's mouse listener. A press selects the
 * nearest row, toggles the expand control on a left click, and remembers the press as the armed
 * drag event. Later drag events compare the pointer's distance from that press with the desktop's
 * gesture threshold. Once the threshold is passed, they hand the armed event to the tree's
 * TransferHandler. The armed event, the pressed row and the cached threshold are state on the
 * listener, shared between the press and drag callbacks.
 */
package com.melmelin.util.ui.lookandfeel;

import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * Tree UI that adds drag support to JTrees.
 */
public class ExtendedTreeUI extends BasicTreeUI {
	/**
	 * Constructs a UI for a JTree.
	 */
	public ExtendedTreeUI(JTree myTree) {
		super();
		// The tree is stored at construction, so the listener can use it before installUI has run.
		this.tree = myTree;
	}

	public static ComponentUI createUI(JComponent c) {
		if (c instanceof JTree) {
			return new ExtendedTreeUI((JTree) c);
		} else {
			// Components that are not trees fall back to the plain basic UI.
			return BasicTreeUI.createUI(c);
		}
	}

	/**
	 * Adds 'dragEnabled' support to JTrees.
	 */
	protected MouseListener createMouseListener() {
		return new TreeMouseHandler();
	}

	/**
	 * Listener responsible for updating the selection on mouse presses and
	 * starting drag operations.
	 */
	protected class TreeMouseHandler implements MouseInputListener {

		/**
		 * Row of the last press, or -1 when the press hit no row.
		 */
		private int indexOnPress = -1;

		/**
		 * Press that may start a drag; null when no drag is pending or one has already been
		 * exported.
		 */
		private MouseEvent dndArmedEvent = null;

		private int motionThreshold;

		/**
		 * Set after the first lookup, so the desktop property is read at most once per listener.
		 */
		private boolean checkedMotionThreshold = false;

		public void mouseDragged(MouseEvent mev) {
			if (shouldIgnoreDrag(mev)) {
				return;
			}

			if (dndArmedEvent != null) {
				// The action is checked on every drag event, so a release of the left button or a
				// change of source actions stops the export.
				int action = mapDragOperationFromModifiers(mev);
				if (action == TransferHandler.NONE) {
					// once the drop action is set to none, we can't
					// recover, even if the modifiers are changed during
					// the drag.
					return;
				}
				int dx = Math.abs(mev.getX() - dndArmedEvent.getX());
				int dy = Math.abs(mev.getY() - dndArmedEvent.getY());
				// Either axis is enough: with threshold 5, a press at (10,10) and a drag to
				// (16,12) give dx 6 > 5, so the drag starts.
				if ((dx > getMotionThreshold()) || (dy > getMotionThreshold())) {
					JComponent comp = getComponent(mev);
					TransferHandler th = comp.getTransferHandler();
					th.exportAsDrag(comp, dndArmedEvent, action);
					// Clearing the armed event means each press exports at most one drag.
					dndArmedEvent = null;
				}
			}

		}

		public void mouseMoved(MouseEvent mev) {
		}

		public void mouseClicked(MouseEvent mev) {
		}

		public void mouseEntered(MouseEvent mev) {
		}

		public void mouseExited(MouseEvent mev) {
		}

		public void mousePressed(MouseEvent mev) {

			// Get the path closest to the hit
			TreePath path = getClosestPathForLocation(tree, mev.getX(), mev
					.getY());

			if (SwingUtilities.isLeftMouseButton(mev)) {
				// Check if the hit is on the "+" or "-" icon
				checkForClickInExpandControl(path, mev.getX(), mev.getY());
			}

			if (shouldIgnore(mev)) {
				return;
			}

			indexOnPress = tree.getRowForPath(path);
			// Only a press on a real row arms a drag; a press off all rows clears any pending
			// drag.
			if (indexOnPress > -1) {
				dndArmedEvent = mev;
				if (!tree.hasFocus() && tree.isRequestFocusEnabled()) {
					tree.requestFocus();
				}
				switch (tree.getSelectionModel().getSelectionMode()) {
				// Selection mode value 0 always replaces the selection. Any other mode adds the
				// path when Control is held and replaces the selection otherwise.
				case 0:
					tree.getSelectionModel().setSelectionPath(path);
					break;
				default:
					if (mev.isControlDown()) {
						tree.getSelectionModel().addSelectionPath(path);
					} else {
						tree.getSelectionModel().setSelectionPath(path);
					}
				}
			} else {
				dndArmedEvent = null;
			}

		}

		public void mouseReleased(MouseEvent mev) {

		}

		private int getMotionThreshold() {
			if (checkedMotionThreshold) {
				return motionThreshold;
			} else {
				checkedMotionThreshold = true;
				try {
					motionThreshold = ((Integer) Toolkit
							.getDefaultToolkit()
							.getDesktopProperty("DnD.gestureMotionThreshold"))
							.intValue();
				} catch (Exception e) {
					// If the property is missing or not an Integer, the cast or unboxing throws,
					// and 5 pixels is used instead.
					motionThreshold = 5;
				}
				return motionThreshold;
			}
		}

		protected int mapDragOperationFromModifiers(MouseEvent mev) {

			// only the left button starts a drag
			if (!SwingUtilities.isLeftMouseButton(mev)) {
				return TransferHandler.NONE;
			}

			JComponent c = getComponent(mev);
			// The drag action is whatever the component's TransferHandler allows as source
			// actions. NONE stops the drag in mouseDragged.
			return c.getTransferHandler().getSourceActions(c);

		}

		protected JComponent getComponent(MouseEvent mev) {
			Object obj = mev.getSource();
			if (obj instanceof JComponent) {
				return (JComponent) obj;
			} else {
				return null;
			}
		}

		private boolean shouldIgnore(MouseEvent mev) {
			return mev.isConsumed() || !tree.isEnabled();
		}

		private boolean shouldIgnoreDrag(MouseEvent mev) {
			return mev.isConsumed() || !tree.getDragEnabled()
					|| !SwingUtilities.isLeftMouseButton(mev)
					|| !tree.isEnabled();
		}
	}
}
