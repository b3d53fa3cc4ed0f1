package com.melmelin.util.files.diff.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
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

/** The merge tool as its users run it, under a real display (J6-J8). */
class MergeUiTest {
	private static final String EOL = System.getProperty("line.separator");

	@TempDir
	Path dir;
	private JFrame frame;
	private final File saved = new File(System.getProperty("user.home"), ".sourcemanager/merge.properties");

	private List<Window> before;

	@BeforeEach
	void open() {
		saved.delete();
		before = Arrays.asList(Window.getWindows());
	}

	@AfterEach
	void close() throws Exception {
		saved.delete();
		edt(() -> {
			for (Window w : Window.getWindows()) if (!before.contains(w)) w.dispose();
			return null;
		});
	}

	private File file(String name, String text) throws Exception {
		return Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	private static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeAndWait(task);
		return task.get();
	}

	private static <T> FutureTask<T> later(Callable<T> c) {
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		return task;
	}

	/** Polls c on the event thread until it gives a value other than null or false. */
	private static <T> T await(Callable<T> c) throws Exception {
		for (int k = 0; k < 200; k++) {
			T t = edt(c);
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	private static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof Container) for (Component c : ((Container) root).getComponents()) found.addAll(find(c, type));
		return found;
	}

	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) if (w.isShowing() && type.isInstance(w)) return type.cast(w);
		return null;
	}

	private static AbstractButton button(Component root, Object key) {
		for (AbstractButton b : find(root, AbstractButton.class)) if (ResourceManager.getString(key).equals(b.getText())) return b;
		throw new AssertionError("no button " + key);
	}

	private MergePanel panelInFrame() throws Exception {
		return edt(() -> {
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
			for (JLabel l : find(panel, JLabel.class)) if (l.getText().startsWith(prefix)) return l.getText();
			return null;
		});
	}

	private static FileMergeDialog awaitMergeDialog() throws Exception {
		FileMergeDialog dialog = await(() -> showing(FileMergeDialog.class));
		await(() -> !find(dialog, MergePanelItem.class).isEmpty());
		return dialog;
	}

	@Test
	void j6ShowMergeDialogReturnsTheMergedTextOnOkAndNullOnCancel() throws Exception {
		// left edits b and d, right edits x and d: a blank line, one change per side, one conflict
		File anc = file("anc", "a\n\nb\nc\nx\ny\nd\n"), left = file("left", "a\n\nB\nc\nx\ny\nd1\n"), right = file("right", "a\n\nb\nc\nX\ny\nd2\n");
		FutureTask<MergeContentResult> ok = later(() -> FileMergeDialog.showMergeDialog(null, "merge", anc, "left", left, "right", right));
		FileMergeDialog dialog = awaitMergeDialog();
		edt(() -> { button(dialog, ResourceKey.OK).doClick(); return null; });
		assertEquals("a\n\nB\nc\nX\ny\nd1\n".replace("\n", EOL), ok.get(10, TimeUnit.SECONDS).content);

		FutureTask<MergeContentResult> cancel = later(() -> FileMergeDialog.showMergeDialog(null, "merge", anc, "left", left, "right", right));
		FileMergeDialog second = awaitMergeDialog();
		edt(() -> { button(second, ResourceKey.CANCEL).doClick(); return null; });
		assertNull(cancel.get(10, TimeUnit.SECONDS).content);
	}

	@Test
	void j7MergePanelCountsConflictsAndWarningsAndUsesTheRightVersion() throws Exception {
		MergePanel panel = panelInFrame();
		// b is edited on both sides (conflict); right deletes d, which left keeps (warning)
		edt(() -> {
			panel.launchMerge(file("left", "a\nB1\nc\nd\ne\n"), file("right", "a\nB2\nc\ne\n"), file("anc", "a\nb\nc\nd\ne\n"));
			return null;
		});
		assertEquals(ResourceManager.getString(ResourceKeyDiff.MERGE_RESULT) + " " + ResourceManager.getString(ResourceKeyDiff.CONFLICTS, 1)
				+ ResourceManager.getString(ResourceKeyDiff.WARNINGS, 1), awaitResult(panel));
		assertEquals("a\nB1\nc\ne\n", edt(() -> panel.getMergedFileContent()));
		edt(() -> {
			for (MergePanelItem item : find(panel, MergePanelItem.class))
				if (ResourceManager.getString(ResourceKeyDiff.USE_RIGHT).equals(item.useRightText.getToolTipText())) item.useRightText.doClick();
			return null;
		});
		assertEquals("a\nB2\nc\ne\n", edt(() -> panel.getMergedFileContent()));
	}

	@Test
	void j8OpenInputDialogBrowsesMergesAndRemembersThePaths() throws Exception {
		File anc = file("anc", "a\nb\n"), left = file("left", "a\nb\nl\n"), right = file("right", "r\na\nb\n");
		MergePanel panel = panelInFrame();
		later(() -> { panel.openInputDialog(frame, "msg", left.getPath(), right.getPath()); return null; });
		MergeInputDialog input = await(() -> showing(MergeInputDialog.class));
		assertEquals(Arrays.asList(left.getPath(), right.getPath(), ""),
				edt(() -> Arrays.asList(input.getLeftFilePath(), input.getRightFilePath(), input.getCommonFilePath())));
		// browse for the common ancestor
		later(() -> { find(input, BrowseButton.class).get(2).doClick(); return null; });
		JFileChooser chooser = await(() -> {
			for (Window w : Window.getWindows()) if (w != input && w.isShowing() && !find(w, JFileChooser.class).isEmpty()) return find(w, JFileChooser.class).get(0);
			return null;
		});
		edt(() -> { chooser.setSelectedFile(anc); chooser.approveSelection(); return null; });
		await(() -> anc.getAbsolutePath().equals(input.getCommonFilePath()) && button(input, ResourceKey.OK).isEnabled());
		edt(() -> { button(input, ResourceKey.OK).doClick(); return null; });
		awaitResult(panel);
		assertEquals("r\na\nb\nl\n", edt(() -> panel.getMergedFileContent()));
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream(saved)) {
			props.load(in);
		}
		assertEquals(Arrays.asList(left.getPath(), right.getPath(), anc.getAbsolutePath(), anc.getParentFile().getAbsolutePath()),
				Arrays.asList(props.getProperty("left"), props.getProperty("right"), props.getProperty("common"), props.getProperty("defaultPath")));
	}

	@Test
	void j8DroppedFilesAreMergedAsLeftRightAncestor() throws Exception {
		MergePanel panel = panelInFrame();
		List<File> files = Arrays.asList(file("left", "a\nl\n"), file("right", "a\nr\n"), file("anc", "a\n"));
		Transferable drop = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
			public boolean isDataFlavorSupported(DataFlavor flavor) { return DataFlavor.javaFileListFlavor.equals(flavor); }
			public Object getTransferData(DataFlavor flavor) { return files; }
		};
		edt(() -> {
			panel.enableFileDrop();
			JComponent target = find(panel, MergeContentPanel.class).get(2);
			return target.getTransferHandler().importData(new TransferHandler.TransferSupport(target, drop));
		});
		awaitResult(panel);
		assertEquals("a\nl\nr\n", edt(() -> panel.getMergedFileContent()));
	}
}
