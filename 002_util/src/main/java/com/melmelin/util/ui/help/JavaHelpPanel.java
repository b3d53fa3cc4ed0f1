package com.melmelin.util.ui.help;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The JavaHelpPanel is a GUI class that loads the help and displays the nodes
 * in a tree and help page in text.
 */
public class JavaHelpPanel extends JPanel {
  private JTree navigationTree;
  private DefaultTreeModel treeModel;
  private DefaultMutableTreeNode rootNode;
  private JEditorPane editor = new JEditorPane();

  /**
   * The constructor.
   */
  public JavaHelpPanel() {
    editor.setEditable(false);
    editor.addHyperlinkListener(new Hyperactive());
    JScrollPane scrollPane = new JScrollPane(editor);

    // The navigation tree.
    rootNode = new DefaultMutableTreeNode();
    treeModel = new DefaultTreeModel(rootNode);
    navigationTree = new JTree(treeModel);
    // The root only groups the top-level nodes, so it is hidden and root handles let top-level
    // folders expand.
    navigationTree.setRootVisible(false);
    navigationTree.setShowsRootHandles(true);
    navigationTree.setCellRenderer(new HelpTreeCellRenderer());

    JScrollPane treeScrollPane = new JScrollPane(navigationTree);
    treeScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

    JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeScrollPane,
        scrollPane);

    setLayout(new BorderLayout(5, 5));
    add(splitPane, BorderLayout.CENTER);
    // Gives the navigation tree 200 pixels; the editor takes the rest.
    splitPane.setDividerLocation(200);

    // Listen for a selection in the tree.
    navigationTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(TreeSelectionEvent event) {
        updateSelectedHelp(event.getPath());
      }
    });
  }

  private void updateSelectedHelp(TreePath path) {
    if (path != null) {
      // Every node below the hidden root is a HelpTreeNode, so the cast holds for any selectable
      // path.
      HelpTreeNode node = (HelpTreeNode) path.getLastPathComponent();
      String page = node.getPageUrl().toString().toLowerCase();
      // A folder shows a page only when loadHelp gave it an index.htm or index.html URL, compared
      // case-insensitively; other folders leave the current page showing.
      if ((!node.isDirectory()) || (page.endsWith("index.htm") || page
          .endsWith("index.html"))) {
        try {
          URL url = node.getPageUrl();
          editor.setPage(url);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * This method searches through a node to find the tree node.
   * @param nodeParent the node parent.
   * @param name the name of the node to find.
   * @return HelpTreeNode.
   */
  private HelpTreeNode getNode(DefaultMutableTreeNode nodeParent, String name) {
    HelpTreeNode node = null;
    // Returns the first child whose name matches exactly, or null when none does.
    for (int i = 0; (node == null) && (i < nodeParent.getChildCount()); i++) {
      HelpTreeNode child = (HelpTreeNode) nodeParent.getChildAt(i);
      if (child.getName().equals(name)) {
        node = child;
      }
    }
    return node;
  }

  /**
   * This method determines the location of the page and opens it.
   * @param page a page.
   */
  @SuppressWarnings("unchecked")
  public void showPage(String page) {
    try {
      // The page is a slash-separated path of node names: "guide/setup" selects the child "setup"
      // under the top-level node "guide".
      StringTokenizer tok = new StringTokenizer(page, "/");
      ArrayList nodeList = new ArrayList();
      nodeList.add(rootNode);
      DefaultMutableTreeNode node = rootNode;

      while (tok.hasMoreTokens()) {
        // getNode returns null for a name with no match.
        node = getNode(node, tok.nextToken());
        nodeList.add(node);
      }

      // The parent path, which excludes the last node, is the one expanded.
      TreePath treePath = new TreePath(nodeList.toArray());
      // For a top-level page the parent path holds only the root.
      nodeList.remove(nodeList.size() - 1);
      TreePath pathParent = new TreePath(nodeList.toArray());
      navigationTree.expandPath(pathParent);
      // Selecting fires the tree selection listener, which loads the page into the editor.
      navigationTree.setSelectionPath(treePath);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * This method loads the help from the help parser.
   * @param helpParser a help parser.
   */
  public void loadHelp(HelpParser helpParser) {
    loadHelp(helpParser, rootNode);
    // The hidden root must be expanded for the top-level nodes to appear.
    navigationTree.expandPath(new TreePath(rootNode));
  }

  /**
   * This method loads the help from the help parser.
   * @param helpParser a help parser.
   * @param nodeParent The parent node.
   */
  private void loadHelp(HelpParser helpParser, DefaultMutableTreeNode nodeParent) {
    HelpNode parentHelpNode = null;
    // The root has no HelpNode as user object, so the parser is asked with null for the top-level
    // children.
    if (nodeParent.getUserObject() instanceof HelpNode) {
      parentHelpNode = (HelpNode) nodeParent.getUserObject();
    }

    HelpNode[] helpNodes = helpParser.getChildren(parentHelpNode);

    for (HelpNode helpNode : helpNodes) {
      // See if this is the index page for the parent.
      String page = helpNode.getPageUrl().toString().toLowerCase();
      // A non-folder index.htm or index.html child of a folder gets no node of its own; its URL
      // becomes the folder's page instead. At the top level it stays a page of its own.
      if ((parentHelpNode != null) && (helpNode.isFolder() == false) && (page.endsWith("index.htm")
          || page.endsWith("index.html"))) {
        parentHelpNode.setPageUrl(helpNode.getPageUrl());
      } else {
        HelpTreeNode node = new HelpTreeNode(helpNode);
        nodeParent.add(node);
        // Reports the single appended child, always the last index, so an already displayed tree
        // shows it.
        treeModel.nodesWereInserted(nodeParent, new int[]{nodeParent.getChildCount()-1});
        if (helpNode.isFolder()) {
          // Folders are loaded recursively, so the whole hierarchy is built before the panel is
          // shown.
          loadHelp(helpParser, node);
        }
      }
    }
  }

  /**
   * This class is a listener for a hypertext link.
   */
  private class Hyperactive implements HyperlinkListener {
    /**
     * The hyperlinkUpdate method.
     */
    public void hyperlinkUpdate(HyperlinkEvent e) {
      // Only clicked links are followed; entered and exited events are ignored.
      if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
        JEditorPane pane = (JEditorPane) e.getSource();
        // Links aimed at a frame are handed to the HTML document, so only the target frame
        // changes.
        if (e instanceof HTMLFrameHyperlinkEvent) {
          HTMLFrameHyperlinkEvent evt = (HTMLFrameHyperlinkEvent) e;
          HTMLDocument doc = (HTMLDocument) pane.getDocument();
          doc.processHTMLFrameHyperlinkEvent(evt);
        } else {
          try {
            pane.setPage(e.getURL());
          } catch (Throwable t) {
            t.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * This class renders the tree nodes.
   */
  private class HelpTreeCellRenderer extends DefaultTreeCellRenderer {

    /*
     * (non-Javadoc)
     * @see
     * javax.swing.tree.DefaultTreeCellRenderer#getTreeCellRendererComponent(javax
     * .swing.JTree, java.lang.Object, boolean, boolean, boolean, int, boolean)
     */
    public Component getTreeCellRendererComponent(JTree tree, Object userObject,
        boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

      Component defaultComponent = super.getTreeCellRendererComponent(tree, userObject,
          sel, expanded, leaf, row, hasFocus);

      // The value passed in is the tree node itself, so its help name is shown instead of the
      // node's toString.
      if (userObject instanceof HelpTreeNode) {
        String name = ((HelpTreeNode) userObject).getName();
        setText(name);
      }
      return defaultComponent;
    }
  }

  /**
   * This class is a node in the JavaHelp tree.
   */
  private class HelpTreeNode extends DefaultMutableTreeNode {

    /**
     * @param helpNode the help node held by this tree node.
     */
    public HelpTreeNode(HelpNode helpNode) {
      super(helpNode);
    }

    public URL getPageUrl() {
      return ((HelpNode) getUserObject()).getPageUrl();
    }

    public String getName() {
      return ((HelpNode) getUserObject()).getName();
    }

    public boolean isDirectory() {
      return ((HelpNode) getUserObject()).isFolder();
    }
  }
}
