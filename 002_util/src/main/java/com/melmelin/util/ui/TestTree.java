/*
 * Builds a small demo Swing tree whose rows are check boxes, each backed by a SelectionNode that
 * carries its own checked flag. SelectionCellRenderer reads that flag when it paints a row. A
 * mouse listener flips the flag when a release lands near the left edge of a row, then repaints.
 * The check state therefore lives in the nodes and is separate from the JTree's own row selection.
 */
package com.melmelin.util.ui;

import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/** Uses a tree with cells that know what their selection state is. */
public class TestTree extends JPanel {
  private JTree tree;
  /**
   * The preferred width of a plain check box, measured once, marks the clickable zone at the start
   * of each row.
   */
  private int selectionWidth = new JCheckBox().getPreferredSize().width;

  /** Creates a TestTree. */
  public TestTree() {

    SelectionNode root = new SelectionNode("root");

    SelectionNode node1 = new SelectionNode("node1");
    node1.add(new SelectionNode("node11"));
    node1.add(new SelectionNode("node12"));
    root.add(node1);

    root.add(new SelectionNode("node2"));
    root.add(new SelectionNode("node3"));

    tree = new JTree(root);
    JScrollPane treeView = new JScrollPane(tree);

    setLayout(new GridLayout(1, 1));
    add(treeView);

    tree.setCellRenderer(new SelectionCellRenderer());
    tree.addMouseListener(
        new MouseAdapter() {
          public void mouseReleased(MouseEvent event) {
            TreePath path = tree.getPathForLocation(event.getX(), event.getY());
            if (path != null) {
              Rectangle r = tree.getPathBounds(path);
              SelectionNode node = (SelectionNode) path.getLastPathComponent();
              // Only releases within the check box width from the row's left edge toggle the flag;
              // if the bounds start at x=40 and the width were 20, a release at x=55 toggles and
              // one at x=70 does not.
              if ((r.x + selectionWidth) > event.getX()) {
                node.selected = !node.selected;
                // The whole tree is repainted so the renderer redraws the changed box.
                tree.repaint();
              }
            }
          }
        });
  }

  /** A tree node that is used in the selection tree. */
  public class SelectionNode extends DefaultMutableTreeNode {
    public boolean selected;
    public String name;

    public SelectionNode(String name) {
      this.name = name;
    }

    public String toString() {
      return name;
    }
  }

  /** A class that renders the node state. */
  public class SelectionCellRenderer extends JCheckBox implements TreeCellRenderer {
    public SelectionCellRenderer() {}

    /**
     * One check box instance is reused to paint every row, so each call sets the text and checked
     * state again.
     */
    public Component getTreeCellRendererComponent(
        JTree tree,
        Object value,
        boolean sel,
        boolean expanded,
        boolean leaf,
        int row,
        boolean hasFocus) {

      if (value instanceof SelectionNode) {
        SelectionNode cell = (SelectionNode) value;
        setText(cell.name);
        setSelected(cell.selected);
      } else {
        setText("");
      }

      // The colour follows the JTree row selection, not the node's checked flag.
      if (sel) setForeground(UIManager.getColor("Tree.selectionForeground"));
      else setForeground(UIManager.getColor("Tree.textForeground"));

      setComponentOrientation(tree.getComponentOrientation());

      return this;
    }
  }
}
