/*
 * Drives the merge tool's Swing windows end to end on temporary files: each test opens a
 * MergePanel in a frame or calls FileMergeDialog.showMergeDialog, then checks the result label,
 * the merged text or the saved properties. Calls that show a modal dialog are started with later,
 * so the test thread can go on while the dialog waits, and await polls on the event thread until
 * the window or label it waits for shows up. open and close delete the saved merge properties and
 * dispose every window that was not there before the test, so tests neither share remembered paths
 * nor leave windows behind.
 */
package com.melmelin.util.files.diff.ui;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The merge tool as its users run it, under a real display. */
class MergeUiTest {
	/**
	 * Merged text from the dialog ends its lines with the platform separator, so expected text
	 * there replaces "\n" with this.
	 */
	private static final String EOL = System.getProperty("line.separator");

	@TempDir
	Path dir;
	private JFrame frame;
	/**
	 * The input dialog remembers its paths in this file; deleting it before each test keeps an
	 * earlier run's paths out of the fields.
	 */
	private final File saved = new File(System.getProperty("user.home"), ".sourcemanager/merge.properties");

	private List<Window> before;

	@BeforeEach
	void open() {
		saved.delete();
		// Snapshot of the open windows; close disposes only windows missing from it.
		before = Arrays.asList(Window.getWindows());
	}

	@AfterEach
	void close() throws Exception {
		saved.delete();
		onEdt(() -> {
			for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose();
		});
	}

	private File file(String name, String text) throws Exception {
		return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	/**
	 * invokeLater does not wait, so a call that blocks on a modal dialog runs on the event thread
	 * while the test finds and clicks the dialog; get on the task then gives the call's result.
	 */
	private static <T> FutureTask<T> later(Callable<T> c) {
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Polls c on the event thread until it gives a value other than null or false. */
	private static <T> T await(Callable<T> c) throws Exception {
		// 200 tries 50 ms apart give about ten seconds before the AssertionError.
		for (int k = 0; k < 200; k++) {
			T t = onEdt(c);
			// Treating Boolean.FALSE as not ready lets a plain condition be awaited the same way
			// as a lookup.
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** The n-th component of the type, counting from 0 in the order of the component tree. */
	private static <T> T nth(Component root, Class<T> type, int n) {
		// The count lives in an array because a lambda can only capture an effectively final
		// variable; it rises on every match, so with n = 2 the predicate first holds on the third
		// match.
		int[] seen = {0};
		return find(root, type, t -> seen[0]++ == n);
	}

	private static <T extends Window> T showing(Class<T> type) {
		// Null while no such window shows, so await keeps polling.
		for (Window w : Window.getWindows()) if (w.isShowing() && type.isInstance(w)) return type.cast(w);
		return null;
	}

	private static AbstractButton button(Component root, Object key) {
		// Buttons are found by their localized label, the same text ResourceManager gives the
		// dialog.
		AbstractButton b = find(root, AbstractButton.class, x -> ResourceManager.getString(key).equals(x.getText()));
		if (b != null) return b;
		throw new AssertionError("no button " + key);
	}

	private MergePanel panelInFrame() throws Exception {
		return onEdt(() -> {
			MergePanel panel = new MergePanel("left", "right", "UTF-8");
			frame = new JFrame();
			frame.add(panel);
			frame.setSize(800, 600);
			frame.setVisible(true);
			return panel;
		});
	}

	/** Waits for the result label, i.e. until the merge has reached the panel. */
	private static String awaitResult(MergePanel panel) throws Exception {
		String prefix = ResourceManager.getString(ResourceKeyDiff.MERGE_RESULT);
		return await(() -> {
			JLabel l = find(panel, JLabel.class, x -> x.getText().startsWith(prefix));
			return l == null ? null : l.getText();
		});
	}

	private static FileMergeDialog awaitMergeDialog() throws Exception {
		FileMergeDialog dialog = await(() -> showing(FileMergeDialog.class));
		// The window shows before the merge fills it; waiting for a MergePanelItem makes sure the
		// buttons act on a finished merge.
		await(() -> find(dialog, MergePanelItem.class, i -> true) != null);
		return dialog;
	}

	@Test
	void showMergeDialogReturnsTheMergedTextOnOkAndNullOnCancel() throws Exception {
		// left edits b and d, right edits x and d: a blank line, one change per side, one conflict
		File anc = file("anc", "a\n\nb\nc\nx\ny\nd\n"), left = file("left", "a\n\nB\nc\nx\ny\nd1\n"), right = file("right", "a\n\nb\nc\nX\ny\nd2\n");
		FutureTask<MergeContentResult> ok = later(() -> FileMergeDialog.showMergeDialog(null, "merge", anc, "left", left, "right", right));
		FileMergeDialog dialog = awaitMergeDialog();
		onEdt(() -> button(dialog, ResourceKey.OK).doClick());
		// Clicking OK keeps the defaults: B from the left, X from the right, and the conflict at d
		// resolved to d1, the left side.
		assertEquals("a\n\nB\nc\nX\ny\nd1\n".replace("\n", EOL), ok.get(10, TimeUnit.SECONDS).content);

		FutureTask<MergeContentResult> cancel = later(() -> FileMergeDialog.showMergeDialog(null, "merge", anc, "left", left, "right", right));
		FileMergeDialog second = awaitMergeDialog();
		onEdt(() -> button(second, ResourceKey.CANCEL).doClick());
		// Cancel still gives a result, with null content.
		assertNull(cancel.get(10, TimeUnit.SECONDS).content);
	}

	@Test
	void mergePanelCountsConflictsAndWarningsAndUsesTheRightVersion() throws Exception {
		MergePanel panel = panelInFrame();
		// b is edited on both sides (conflict); right deletes d, which left keeps (warning)
		onEdt(() -> {
			// Arguments are left, right, then the common ancestor.
			panel.launchMerge(file("left", "a\nB1\nc\nd\ne\n"), file("right", "a\nB2\nc\ne\n"), file("anc", "a\nb\nc\nd\ne\n"));
			return null;
		});
		// Expected label: the result prefix, a space, then the conflict count (1) and the warning
		// count (1).
		assertEquals(ResourceManager.getString(ResourceKeyDiff.MERGE_RESULT) + " " + ResourceManager.getString(ResourceKeyDiff.CONFLICTS, 1)
				+ ResourceManager.getString(ResourceKeyDiff.WARNINGS, 1), awaitResult(panel));
		// Defaults give B1 from the left for the conflict and take the right's deletion of d for
		// the warning.
		assertEquals("a\nB1\nc\ne\n", onEdt(() -> panel.getMergedFileContent()));
		// The item whose button carries the USE_RIGHT tooltip is the conflict; using the right
		// turns B1 into B2.
		onEdt(() -> find(panel, MergePanelItem.class,
				i -> ResourceManager.getString(ResourceKeyDiff.USE_RIGHT).equals(i.useRightText.getToolTipText())).useRightText.doClick());
		assertEquals("a\nB2\nc\ne\n", onEdt(() -> panel.getMergedFileContent()));
	}

	@Test
	void closedMergePanelStopsWatchingTheMouse() throws Exception {
		// Counts the AWT event listeners whose class is nested in MergePanel, each reached through
		// the proxy the toolkit wraps it in.
		Callable<Long> watching = () -> Arrays.stream(Toolkit.getDefaultToolkit().getAWTEventListeners())
				.filter(l -> ((AWTEventListenerProxy) l).getListener().getClass().getEnclosingClass() == MergePanel.class).count();
		long before = watching.call();
		panelInFrame();
		onEdt(() -> frame.dispose());
		// Disposing the frame must bring the count back to where it was before the panel was
		// shown.
		assertEquals(before, (long) watching.call());
	}

	@Test
	void closingTheInputDialogCancelsIt() throws Exception {
		MergePanel panel = panelInFrame();
		FutureTask<Void> open = later(() -> { panel.openInputDialog(frame, "msg", "left", "right"); return null; });
		MergeInputDialog input = await(() -> showing(MergeInputDialog.class));
		// The same event a click on the title bar's close box sends.
		onEdt(() -> input.dispatchEvent(new WindowEvent(input, WindowEvent.WINDOW_CLOSING)));
		assertTrue(onEdt(() -> input.isCancelled()));
		// Returning at all shows that closing the dialog also ends the blocked openInputDialog
		// call.
		open.get(10, TimeUnit.SECONDS);
	}

	@Test
	void openInputDialogBrowsesMergesAndRemembersThePaths() throws Exception {
		File anc = file("anc", "a\nb\n"), left = file("left", "a\nb\nl\n"), right = file("right", "r\na\nb\n");
		MergePanel panel = panelInFrame();
		later(() -> { panel.openInputDialog(frame, "msg", left.getPath(), right.getPath()); return null; });
		MergeInputDialog input = await(() -> showing(MergeInputDialog.class));
		// Left and right come from the arguments; the ancestor field starts empty.
		assertEquals(Arrays.asList(left.getPath(), right.getPath(), ""),
				onEdt(() -> Arrays.asList(input.getLeftFilePath(), input.getRightFilePath(), input.getCommonFilePath())));
		// browse for the common ancestor
		later(() -> { nth(input, BrowseButton.class, 2).doClick(); return null; });
		JFileChooser chooser = await(() -> {
			for (Window w : Window.getWindows()) {
				// Looks for the chooser in any other showing window, skipping the input dialog.
				JFileChooser c = w != input && w.isShowing() ? find(w, JFileChooser.class, x -> true) : null;
				if (c != null) return c;
			}
			return null;
		});
		onEdt(() -> { chooser.setSelectedFile(anc); chooser.approveSelection(); });
		// Waits until the chosen file fills the ancestor field and OK is enabled.
		await(() -> anc.getAbsolutePath().equals(input.getCommonFilePath()) && button(input, ResourceKey.OK).isEnabled());
		onEdt(() -> button(input, ResourceKey.OK).doClick());
		awaitResult(panel);
		// The right's leading r and the left's trailing l both apply to a, b.
		assertEquals("r\na\nb\nl\n", onEdt(() -> panel.getMergedFileContent()));
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(saved)) {
			props.load(in);
		}
		// defaultPath is the folder of the file chosen in the chooser.
		assertEquals(Arrays.asList(left.getPath(), right.getPath(), anc.getAbsolutePath(), anc.getParentFile().getAbsolutePath()),
				Arrays.asList(props.getProperty("left"), props.getProperty("right"), props.getProperty("common"), props.getProperty("defaultPath")));
	}

	@Test
	void droppedFilesAreMergedAsLeftRightAncestor() throws Exception {
		MergePanel panel = panelInFrame();
		List<File> files = Arrays.asList(file("left", "a\nl\n"), file("right", "a\nr\n"), file("anc", "a\n"));
		// Offers only the Java file list flavor, as a drag of files from a file manager does.
		Transferable drop = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) { return files; }
		};
		onEdt(() -> {
			panel.enableFileDrop();
			// The drop goes to the third MergeContentPanel; the list order sets which file is
			// left, right and ancestor.
			JComponent target = nth(panel, MergeContentPanel.class, 2);
			return target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, drop));
		});
		awaitResult(panel);
		// Both sides insert after a, and the left's line comes first.
		assertEquals("a\nl\nr\n", onEdt(() -> panel.getMergedFileContent()));
	}
}
