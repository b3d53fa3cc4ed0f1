package com.melmelin.util.ui.swing.file_chooser;

import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * DefaultTreeModel that can announce a structural change below any node.
 */
public class FileSystemParserTreeModel extends DefaultTreeModel {

    private FileTreeNode mRootNode = null;

    /**
     * Constructor.
     * 
     * @param root
     *            FileTreeNode
     */
    public FileSystemParserTreeModel(FileTreeNode root) {
        super(root);
        mRootNode = root;
    }

    /**
     * Update requsted node and all his siblings.
     * 
     * @param node
     *            FileTreeNode
     */
    public void updateTree(FileTreeNode node) {
        // Empty index and child arrays make listeners treat everything below node as changed and
        // reload it.
        fireTreeStructureChanged(mRootNode, getTreePath(node).getPath(), new int[0], new Object[0]);
    }

    /**
     * Returns TreePath for a specified node.
     * 
     * @param node
     *            FileTreeNode
     * @return TreePath
     */
    public TreePath getTreePath(FileTreeNode node) {
        // Root-first path, e.g. [root, /, /home] for the node of /home.
        Vector<Object> v = new Vector<Object>(10);
        v.insertElementAt(node, 0);
        while (node.getParent() != null) {
            node = (FileTreeNode) node.getParent();
            v.insertElementAt(node, 0);
        }

        Object[] nodes = new Object[v.size()];
        for (int i = 0; i < v.size(); i++) {
            nodes[i] = v.elementAt(i);
        }

        return new TreePath(nodes);
    }

}
