/*
 * Shows the file system as a lazily loaded directory tree and reports the selected directory to an
 * optional ADirectoryParser. The hidden root holds the FileSystemView roots. A node's
 * subdirectories are looked up on a worker thread when it is first expanded, and the tree is
 * changed on the event thread through invokeAndWait or invokeLater. setCurrentDirectory starts
 * run, which walks from the top ancestor down to the target, loading and expanding each level,
 * then selects the target; a request made before addNotify's queued task has run is held until
 * then. mSelectedNodes caches the selection for refresh and getSelectedItemPosition, and a timer
 * handles the wait cursor during longer work.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.filechooser.FileSystemView;
import javax.swing.filechooser.FileView;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Class for browsing of file system.
 */
public class FileSystemParser extends JTree implements Runnable, TreeWillExpandListener, TreeSelectionListener, IFileSystemParser, FileProvider {

    /**
     * Fires updateTree structure changes so that children looked up on a worker show up in the
     * view.
     */
    private FileSystemParserTreeModel mTreeModel = null;
    /**
     * One-shot at 200 ms: only work still running when it fires also puts the wait cursor on the
     * directory parser, since updateCursor(false) stops it first for short work.
     */
    private Timer mWorkingTimer = null;
    private ActionListener mWorkingAction = null;
    private FileTreeNode mRootNode = null;
    /**
     * Selection cache, rewritten by getSelectedNodes, getCurrentDirectory and selectNode; refresh
     * and getSelectedItemPosition read it.
     */
    private FileTreeNode[] mSelectedNodes = null;
    private FileSystemView mFileSystemView = null;
    private FileView mFileView = null;
    /**
     * Optional; every use is guarded by a null check.
     */
    private ADirectoryParser mDirectoryParser = null;

    /**
     * Target of the next run; only setCurrentDirectory sets it, and only to a path that exists.
     */
    private File mCurFile;
    /**
     * Becomes true once the task queued by addNotify has expanded the roots; before that,
     * setCurrentDirectory only sets mSetCurDirRequested.
     */
    private boolean mVisible = false;
    private boolean mSetCurDirRequested = false;

    /**
     * Constructor.
     * 
     * @param fileSystemView
     *            view of the file system.
     * @param fileView
     *            representation of file system.
     * @param directoryParser
     *            instance of parser.
     */
    public FileSystemParser(FileSystemView fileSystemView, FileView fileView, ADirectoryParser directoryParser) {
        mFileSystemView = fileSystemView;
        mFileView = fileView;
        mDirectoryParser = directoryParser;
        mWorkingAction = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                FileSystemParser.this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                if (mDirectoryParser != null) {
                    mDirectoryParser.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                }
            }
        };
        mWorkingTimer = new Timer(200, mWorkingAction);
        mWorkingTimer.setRepeats(false);

        addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent ke) {
                // F5, on key release, refreshes the selected node and the directory parser.
                if (ke.getKeyCode() == KeyEvent.VK_F5) {
                    refresh();
                }
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                // A double click toggles the selected node: collapse it when expanded, otherwise
                // load its children if needed and expand it. Selection is single, so at most one
                // node is selected.
                if (e.getClickCount() > 1) {
                    FileTreeNode[] nodes = getSelectedNodes();
                    if (nodes.length == 1) {
                        FileTreeNode node = nodes[0];
                        TreePath tp = getTreePath(node);
                        if (isExpanded(tp)) {
                            collapsePath(tp);
                        } else {
                            fillAndExpandNode(nodes[0]);
                        }
                    }
                }
            }
        });

        File[] roots = mFileSystemView.getRoots();

        // The hidden root is built from the roots array, and each root becomes one of its
        // children; their subdirectories are looked up later in addNotify.
        mRootNode = new FileTreeNode(roots);

        for (int i = 0; i < roots.length; i++) {
            FileTreeNode node = new FileTreeNode(mFileView, roots[i]);
            mRootNode.add(node);
        }

        mTreeModel = new FileSystemParserTreeModel(mRootNode);
        super.setModel(mTreeModel);
        // The root is hidden but handles are shown, so the file system roots look like top-level
        // nodes that can be expanded.
        super.setRootVisible(false);
        super.setShowsRootHandles(true);
        super.setCellRenderer(new FileCellRenderer(mFileView));

        super.addTreeWillExpandListener(this);
        super.addTreeSelectionListener(this);

        super.setRowHeight(18);
        // Single selection matches the double-click handler's one-node check and the use of only
        // the first selected node in refresh and getCurrentDirectory.
        super.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        super.setDragEnabled(true);
        super.setTransferHandler(new FileDragHandler(this));

    }

    /**
     * Override method.
     */
    public void addNotify() {
        // Queues work for after the tree gets its native peer. Each root's subdirectories are
        // looked up, on the event thread, and the root is expanded; then the tree is marked
        // visible, and a path requested earlier is walked to on a new thread.
        super.addNotify();

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int childCount = mRootNode.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    FileTreeNode node = (FileTreeNode) mRootNode.getChildAt(i);
                    node.lookupSubDirectories();
                    expandNode(node);
                }

                mVisible = true;
                if (mSetCurDirRequested) {
                    new Thread(FileSystemParser.this).start();
                }
            }
        });
    }

    /**
     * get array of selected files.
     * 
     * @return File[]
     */
    public File[] getSelectedFiles() {
        // Collects the File of each selected FileTreeNode and skips other path ends; the array is
        // empty when nothing is selected.
        File[] files = new File[0];
        TreePath[] tps = super.getSelectionPaths();
        if (tps != null && tps.length > 0) {
            Vector<File> vFiles = new Vector<File>();
            for (int i = 0; i < tps.length; i++) {
                Object obj = tps[i].getLastPathComponent();
                if (obj instanceof FileTreeNode) {
                    vFiles.addElement(((FileTreeNode) obj).getFile());
                }
            }
            files = new File[vFiles.size()];
            for (int i = 0; i < files.length; i++) {
                files[i] = vFiles.elementAt(i);
            }
        }
        return files;
    }

    /**
     * Runs on the event thread only; setWorking makes sure of that.
     */
    private void updateCursor(boolean working) {
        if (working) {
            mWorkingTimer.start();
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        } else {
            mWorkingTimer.stop();
            setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }

    /**
     * set cursor for work.
     * 
     * @param working
     *            boolean
     */
    public void setWorking(final boolean working) {
        // Callable from any thread; off the event thread the cursor change is queued and the
        // caller does not wait for it.
        if (SwingUtilities.isEventDispatchThread()) {
            updateCursor(working);
        } else {
            try {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        updateCursor(working);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refresh directory.
     */
    public void refresh() {
        setWorking(true);
        // Snapshots the selection on the calling thread so the worker below has it to refresh,
        // whatever is selected meanwhile.
        getSelectedNodes();
        final FileTreeNode[] selectedNodes = mSelectedNodes;

        new Thread() {
            public void run() {
                // With a cached selection, the first node's contents are reloaded on the worker.
                // The structure change is then fired on the event thread, and the worker waits for
                // it. The directory parser is refreshed in either case before the cursor is
                // cleared.
                if (selectedNodes != null && selectedNodes.length > 0) {
                    selectedNodes[0].refresh();
                    try {
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                mTreeModel.updateTree(selectedNodes[0]);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (mDirectoryParser != null) {
                    mDirectoryParser.refreshCurrentDirectory();
                }
                setWorking(false);
            }
        }.start();
    }

    /**
     * parsing file system.
     */
    public void run() {
        File file = mCurFile; // save it until the end
        try {
            // A target that is missing or is not a directory is ignored. Ancestors come from
            // FileSystemParserUtility.getParentFile and are listed top first: for a target T with
            // parent P and top ancestor R the list is [R, P, T].
            if (file.exists() && file.isDirectory()) {
                Vector<File> vPaths = new Vector<File>(10);
                File curPath = file;
                vPaths.insertElementAt(curPath, 0);
                while ((curPath = FileSystemParserUtility.getInstance().getParentFile(curPath, false)) != null) {
                    vPaths.insertElementAt(curPath, 0);
                }

                if (vPaths.size() > 0) {
                    FileTreeNode node = null;
                    // Each level is looked up among the children of the node for the level above,
                    // starting at the hidden root. A node with no children yet is looked up and
                    // expanded, the worker waiting on the event thread, so that the next findNode
                    // sees its children.
                    node = findNode(vPaths.elementAt(0), mRootNode);
                    if (node != null) {
                        if (node.getChildCount() == 0) {
                            node.lookupSubDirectories();
                            synchronizedExpandNode(node);
                        }

                        for (int i = 1; i < vPaths.size(); i++) {
                            node = findNode(vPaths.elementAt(i), node);
                            if (node != null) {
                                if (node.getChildCount() == 0) {
                                    node.lookupSubDirectories();
                                    synchronizedExpandNode(node);
                                }
                            }
                        }

                        // The node for the last level, the target, is selected and scrolled into
                        // view, which also passes it to the directory parser.
                        synchronizedSelectNode(node);
                    }
                }
            }

        } catch (PathDoesNotExistException e) {
            // The tree is changed on the event thread only.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // A level missing from the loaded tree makes addNewPath graft the target's
                    // chain of ancestors onto the deepest node that is present.
                    addNewPath(file);
                }
            });
        }
    }

    /**
     * set current directory.
     * 
     * @param strPath
     *            String
     */
    public void setCurrentDirectory(String strPath) {
        setCurrentDirectory(new File(strPath));
    }

    /**
     * set current directory.
     * 
     * @param newPath
     *            File
     */
    public void setCurrentDirectory(File newPath) {
        // Paths that do not exist are ignored. Once the tree is visible, each call walks on its
        // own thread; before that, only the latest path is kept and walked after addNotify.
        if (newPath.exists()) {
            mCurFile = newPath;
            if (mVisible) {
                new Thread(this).start();
            } else {
                mSetCurDirRequested = true;
            }
        }
    }

    /**
     * add a node for a new direstory.
     * 
     * @param file
     *            File
     */
    public void addNewPath(File file) {
        // Builds a detached chain of new nodes from the top ancestor down to file, using
        // FileSystemView.getParentDirectory, each node holding one child. A file with no parent
        // gives no chain, and nothing is added.
        FileTreeNode selfNode = new FileTreeNode(mFileView, file);
        FileTreeNode child = selfNode;
        FileTreeNode parent = null;
        while (mFileSystemView.getParentDirectory(file) != null) {
            file = mFileSystemView.getParentDirectory(file);
            parent = new FileTreeNode(mFileView, file);
            parent.add(child);
            child = parent;
        }

        boolean found = true;
        FileTreeNode goodParent = null;
        // Walks the chain from the top; each level already in the tree has its tree node expanded
        // and becomes the graft point. At the first missing level, the rest of the chain, target
        // included, is attached under the last graft point, which is then reloaded and expanded,
        // and the target is selected. With chain R→A→B→T where R and A are in the tree, R and A
        // are expanded and B, carrying T, goes under A. If the top level is missing or every level
        // is present, nothing is attached.
        while (found && parent != null) {
            File obj = (File) parent.getUserObject();
            FileTreeNode node = contains(mRootNode, obj);
            if (node != null) {
                goodParent = node;
                expandNode(node);
                if (parent.getChildCount() > 0) {
                    parent = (FileTreeNode) parent.getChildAt(0);
                } else {
                    parent = null;
                }
            } else {
                found = false;
                if (goodParent != null) {
                    goodParent.add(parent);
                    ((DefaultTreeModel) super.getModel()).reload(goodParent);
                    expandNode(goodParent);
                    selectNode(selfNode);
                }
            }

        }

    }

    /**
     * find out if a node contain in hierarchy.
     * 
     * @param node
     *            FileTreeNode
     * @param p
     *            File
     * @return FileTreeNode
     */
    public FileTreeNode contains(FileTreeNode node, File p) {
        // Searches the node and its loaded descendants depth first and returns the first whose
        // user object equals p, or null; directories not yet looked up are not visited.
        FileTreeNode found = null;
        if (node.getUserObject().equals(p)) {
            found = node;
        } else {
            int i = 0;
            while (found == null && i < node.getChildCount()) {
                FileTreeNode tmp = contains((FileTreeNode) node.getChildAt(i), p);
                if (tmp != null) {
                    found = tmp;
                }
                i++;
            }
        }
        return found;
    }

    /**
     * get current directory.
     * 
     * @return String
     */
    public String getCurrentDirectory() {
        // Also rewrites the selection cache. Gives the canonical path of the first selected node,
        // or its absolute path if canonicalization throws, and an empty string when
        // getSelectionPaths returns null.
        String strCur = null;

        TreePath[] tps = super.getSelectionPaths();
        if (tps != null) {
            mSelectedNodes = new FileTreeNode[tps.length];
            for (int i = 0; i < tps.length; i++) {
                mSelectedNodes[i] = (FileTreeNode) tps[i].getLastPathComponent();
            }

            if (mSelectedNodes.length > 0) {
                File file = (File) mSelectedNodes[0].getUserObject();
                strCur = file.getAbsolutePath();
                try {
                    strCur = file.getCanonicalPath();
                } catch (Exception e) {
                    System.err.println("canonical path failed, using absolutePath instead");
                }
                return strCur;
            }
        } else if (tps == null) {
            strCur = "";
        }

        return strCur;
    }

    /**
     * get selected nodes.
     * 
     * @return FileTreeNode[]
     */
    public FileTreeNode[] getSelectedNodes() {
        // Rewrites the selection cache from the live selection and returns it; with no selection
        // it returns a new empty array and leaves the cache as it was.
        TreePath[] tps = super.getSelectionPaths();
        if (tps != null) {
            mSelectedNodes = new FileTreeNode[tps.length];
            for (int i = 0; i < tps.length; i++) {
                mSelectedNodes[i] = (FileTreeNode) tps[i].getLastPathComponent();
            }
            return mSelectedNodes;
        }
        return new FileTreeNode[0];
    }

    /**
     * get selected item position.
     * 
     * @return Point
     */
    public Point getSelectedItemPosition() {
        // Uses the cached selection, not the live one. Returns (-1, -1) when nothing is cached or
        // the node is not shown.
        if (mSelectedNodes != null && mSelectedNodes.length > 0) {
            FileTreeNode node = mSelectedNodes[0];
            // The node's row as shown, or -1 (no bounds) while a collapsed parent hides it.
            int index = getRowForPath(getTreePath(node));
            Rectangle r = super.getRowBounds(index);
            return r != null ? new Point((int) r.getX(), (int) r.getY()) : new Point(-1, -1);
        } else {
            return new Point(-1, -1);
        }
    }

    /**
     * select node.
     * 
     * @param selectedNode
     *            FileTreeNode
     */
    public void selectNode(final FileTreeNode selectedNode) {
        // On the event thread it caches, scrolls to and selects the node directly; from any other
        // thread it blocks until the event thread has done the same. The selection change reaches
        // valueChanged, which forwards the directory.
        if (SwingUtilities.isEventDispatchThread()) {
            mSelectedNodes = new FileTreeNode[1];
            mSelectedNodes[0] = selectedNode;
            TreePath tp = getTreePath(selectedNode);
            super.scrollPathToVisible(tp);
            super.setSelectionPath(tp);
        } else {
            synchronizedSelectNode(selectedNode);
        }
    }

    /**
     * Blocks the calling worker until the selection is made; a failure while waiting is only
     * printed.
     */
    private void synchronizedSelectNode(final FileTreeNode selectedNode) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    mSelectedNodes = new FileTreeNode[1];
                    mSelectedNodes[0] = selectedNode;
                    TreePath tp = getTreePath(selectedNode);
                    FileSystemParser.this.scrollPathToVisible(tp);
                    FileSystemParser.this.setSelectionPath(tp);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * expand selected node.
     * 
     * @param parent
     *            FileTreeNode
     */
    public void expandNode(final FileTreeNode parent) {
        // On the event thread it only expands. Off it, synchronizedExpandNode also fires a
        // structure change first, so children looked up on a worker appear before the expansion.
        if (SwingUtilities.isEventDispatchThread()) {
            super.expandPath(getTreePath(parent));
        } else {
            synchronizedExpandNode(parent);
        }
    }

    private void synchronizedExpandNode(final FileTreeNode parent) {
        // The path is built on the calling thread, before the hop to the event thread, from the
        // node's parent links.
        final TreePath localTreePath = getTreePath(parent);
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    mTreeModel.updateTree(parent);
                    FileSystemParser.this.expandPath(localTreePath);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * find node by path.
     * 
     * @param path
     *            File
     * @param parent
     *            FileTreeNode
     * @return FileTreeNode
     * @throws PathDoesNotExistException
     *             exception.
     */
    public FileTreeNode findNode(File path, FileTreeNode parent) throws PathDoesNotExistException {
        // Searches only parent's direct children, by File.equals. When nothing matches, including
        // when parent has no children, it throws PathDoesNotExistException.
        boolean found = false;
        int i = 0;
        FileTreeNode node = null;
        while (found == false && i < parent.getChildCount()) {
            node = (FileTreeNode) parent.getChildAt(i);
            File nodeFile = (File) node.getUserObject();
            found = nodeFile.equals(path);
            if (found) {
                break;
            } else {
                node = null;
            }

            i++;
        }

        if (node == null) {
            throw new PathDoesNotExistException();
        }

        return node;
    }

    /**
     * Override method.
     * 
     * @param event
     *            TreeExpansionEvent
     * @see TreeWillExpandListener
     */
    public void treeWillCollapse(TreeExpansionEvent event) {
    }

    /**
     * Override method.
     * 
     * @param event
     *            TreeExpansionEvent
     * @see TreeWillExpandListener
     */
    public void treeWillExpand(TreeExpansionEvent event) {
        // Each expansion, whether by the user or by code, starts a fillAndExpandNode worker for
        // the node. A node whose lookup found no subdirectories is looked up again each time.
        fillAndExpandNode((FileTreeNode) event.getPath().getLastPathComponent());
    }

    /**
     * Loads the node's subdirectories on a worker when it has none, then expands it and scrolls
     * its children into view. A node that already has children is only expanded, on the event
     * thread. The wait cursor is set before the thread starts, and the finally block clears it
     * whatever happens.
     */
    private void fillAndExpandNode(final FileTreeNode parentNode) {
        Thread thread = new Thread() {
            public void run() {
                try {
                    if (parentNode.getChildCount() == 0) {
                        // show node after all child inserted
                        parentNode.lookupSubDirectories();
                        expandNode(parentNode);
                        showMaxChild(parentNode);
                    } else {
                        // shows child nodes; they are in the model already, and a structure change
                        // here would drop a selection made below the node meanwhile
                        SwingUtilities.invokeAndWait(new Runnable() {
                            public void run() {
                                FileSystemParser.this.expandPath(getTreePath(parentNode));
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setWorking(false);
                }
            }
        };

        setWorking(true);
        thread.start();
    }

    /**
     * Scrolls first to the last child and then to the node, so the node stays in view with as many
     * of its children below it as fit.
     */
    private void showMaxChild(final FileTreeNode node) {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    TreePath tp = getTreePath(getLastChild(node));
                    Rectangle bounds = getPathBounds(tp);
                    scrollRectToVisible(bounds);
                    tp = getTreePath(node);
                    bounds = getPathBounds(tp);
                    scrollRectToVisible(bounds);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Returns the node itself when it has no children, so showMaxChild then scrolls to the node
     * alone.
     */
    private FileTreeNode getLastChild(FileTreeNode parent) {
        FileTreeNode node = parent;
        int count = parent.getChildCount();
        if (count > 0) {
            node = (FileTreeNode) parent.getChildAt(count - 1);
        }
        return node;
    }

    /**
     * Override method.
     * 
     * @param e
     *            TreeSelectionEvent
     * @see TreeSelectionListener
     */
    public void valueChanged(TreeSelectionEvent e) {
        // Forwards the File of each new selection to the directory parser, if there is one.
        FileTreeNode selected = (FileTreeNode) e.getPath().getLastPathComponent();
        if (mDirectoryParser != null) {
            mDirectoryParser.setCurrentDirectory((File) selected.getUserObject());
        }
    }

    /**
     * Returns TreePath for a specified node.
     * 
     * @param node
     *            FileTreeNode
     * @return TreePath
     */
    public TreePath getTreePath(FileTreeNode node) {
        // Builds the root-first path by following parent links; for a detached chain the path
        // starts at that chain's top node.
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
