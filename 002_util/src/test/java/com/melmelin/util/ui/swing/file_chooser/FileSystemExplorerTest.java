package com.melmelin.util.ui.swing.file_chooser;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.showInFrame;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.filechooser.FileSystemView;

import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileSystemExplorerTest {

    @TempDir
    Path tmp;

    private static File create(File dir, String... names) throws Exception {
        dir.mkdirs();
        for (String name : names) {
            if (name.endsWith("/")) new File(dir, name).mkdir();
            else new File(dir, name).createNewFile();
        }
        return dir;
    }

    private static String[] names(Object[] files) {
        return Arrays.stream(files).map(f -> ((File) f).getName()).toArray(String[]::new);
    }

    /**
     * Shows the modal explorer on dir (this thread blocks, as a caller's would) while another
     * thread waits until the list shows the expected names, then lets the driver act on it.
     */
    private static FileSystemExplorer explore(File dir, String[] expected, Consumer<FileSystemExplorer> driver)
            throws Exception {
        FileSystemExplorer explorer = onEdt(() -> new FileSystemExplorer(null, "Pick", dir.getPath()));
        AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
        Thread thread = new Thread(() -> {
            try {
                JList list = find(explorer, JList.class, l -> true);
                waitFor("file list", () -> Arrays.equals(expected,
                        names(((DefaultListModel) list.getModel()).toArray())));
                onEdt(() -> driver.accept(explorer));
            } catch (Throwable t) {
                failure.set(t);
                try {
                    onEdt(explorer::dispose);
                } catch (Exception ignored) {
                }
            }
        });
        thread.start();
        onEdt(() -> explorer.setVisible(true));
        thread.join();
        if (failure.get() != null) throw new AssertionError(failure.get());
        return explorer;
    }

    private static void click(FileSystemExplorer explorer, ResourceKey key) {
        find(explorer, JButton.class, b -> ResourceManager.getString(key).equals(b.getText())).doClick();
    }

    // The explorer opens on a folder with the tree down to it and its entries listed,
    // directories first; two files selected and OK return them; the tree drags out (copies) the
    // selected directory as a file list.
    @Test
    void listsFolderAndReturnsSelectedFiles() throws Exception {
        File dir = create(tmp.toFile().getCanonicalFile(), "c.txt", "a.txt", "sub/", "b.txt");
        FileSystemExplorer explorer = explore(dir, new String[] { "sub", "a.txt", "b.txt", "c.txt" }, e -> {
            JList list = find(e, JList.class, l -> true);
            list.setSelectedIndices(new int[] { 1, 3 });
            click(e, ResourceKey.OK);
        });
        assertFalse(explorer.isCancelled());
        assertArrayEquals(new String[] { "a.txt", "c.txt" }, names(explorer.getSelectedFiles()));
        assertEquals(dir.getPath(), explorer.getCurrentDir());

        FileSystemParser tree = find(explorer, FileSystemParser.class, t -> true);
        Clipboard clipboard = new Clipboard("test");
        assertEquals(TransferHandler.COPY, tree.getTransferHandler().getSourceActions(tree));
        onEdt(() -> tree.getTransferHandler().exportToClipboard(tree, clipboard, TransferHandler.COPY));
        List<?> dragged = (List<?>) clipboard.getData(DataFlavor.javaFileListFlavor);
        assertEquals(Arrays.asList(dir), dragged);
        // the position of the selected directory is that of its row
        assertEquals(onEdt(() -> tree.getPathBounds(tree.getSelectionPath()).getLocation()),
                onEdt(() -> tree.getSelectedItemPosition()));
        // a node made of a file array (the hidden root) lists nothing of its own
        FileTreeNode top = new FileTreeNode(new File[] { dir });
        top.refresh();
        assertTrue(top.isLeaf());
    }

    // Closing the window with its close control is a cancel.
    @Test
    void closeControlCancels() throws Exception {
        File dir = create(tmp.toFile().getCanonicalFile(), "a.txt");
        FileSystemExplorer explorer = explore(dir, new String[] { "a.txt" }, e -> {
            find(e, JList.class, l -> true).setSelectedIndex(0);
            e.dispatchEvent(new WindowEvent(e, WindowEvent.WINDOW_CLOSING));
        });
        assertTrue(explorer.isCancelled());
    }

    // A folder made after its parent's listing was cached is missing from the tree: it is grafted
    // in and selected. Cancel closes with no choice.
    @Test
    void graftsFolderUnknownToTheCacheAndCancels() throws Exception {
        File root = tmp.toFile().getCanonicalFile();
        FileSystemParserUtility.getInstance().listFiles(root, false);
        File late = create(new File(root, "late"), "x.txt");
        FileSystemExplorer explorer = explore(late, new String[] { "x.txt" }, e -> click(e, ResourceKey.CANCEL));
        assertTrue(explorer.isCancelled());
        assertEquals(0, explorer.getSelectedFiles().length);
        assertEquals(late.getPath(), explorer.getCurrentDir());

        // the tree is changed for the graft on the event thread
        File later = create(new File(root, "later"));
        AtomicReference<Boolean> onEventThread = new AtomicReference<Boolean>();
        FileSystemParser tree = onEdt(() -> new FileSystemParser(FileSystemView.getFileSystemView(), new DefaultFileView(), null) {
            public void addNewPath(File file) {
                onEventThread.set(SwingUtilities.isEventDispatchThread());
                super.addNewPath(file);
            }
        });
        tree.setCurrentDirectory(later);
        JFrame frame = onEdt(() -> showInFrame(tree));
        try {
            waitFor("graft", () -> onEventThread.get() != null);
            assertTrue(onEventThread.get());
        } finally {
            onEdt(frame::dispose);
        }
    }
}
