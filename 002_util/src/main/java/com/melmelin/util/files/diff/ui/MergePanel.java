/*
 * Displays a three-way merge in three panes: the left and right originals, each with a file
 * overview, and the merged result with its own overview and a separate horizontal scrollbar. A
 * drop, launchMerge or openInputDialog all go through onFileDropped. It reads the three files in
 * the selected charset and starts a FileMergeMonitorDialog, passing it the texts and this panel.
 * setContent fills every pane from a MergeResult. The scroll listeners share the scrolling flag so
 * that one change reaches the other panes without bouncing back, and getMergedFileContent returns
 * the merged text with line endings rewritten to match the EOL combo.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.MergeResult;
import com.melmelin.util.files.diff.MergeResultItem;
import com.melmelin.util.stream.FileHelper;
import com.melmelin.util.ui.CharsetCombo;
import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceManager;
import com.melmelin.util.ui.swing.FileDropHandler;
import com.melmelin.util.ui.swing.FileDropListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.Charset;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MergePanel extends JPanel implements FileDropListener {

	private CharsetCombo charsetChooser;
	private JCheckBox ignoreLeadingSpaces;
	/**
	 * Center pane holding the merged items; scroll3 scrolls it vertically, and mergeHorScrollBar
	 * moves it sideways through setViewPosition.
	 */
	private MergeContentPanel mergePanel;
	private FileOverview leftFileOverview;
	private FileOverview rightFileOverview;
	private JLabel commentLabel;
	private MergeContentPanel originalLeft;
	private MergeContentPanel originalRight;
	private JScrollPane scroll1;
	private JScrollPane scroll2;
	private JScrollPane scroll3;
	/**
	 * Re-entrancy guard shared by every scroll synchronisation listener; it is true only while one
	 * listener is pushing its value to the other panes.
	 */
	private boolean scrolling = false;
	/**
	 * Last array passed to onFileDropped, or null before any drop; it is replayed whenever the
	 * charset or the leading-space option changes.
	 */
	private File[] files = null;
	private LineCellRenderer leftRenderer;
	private LineCellRenderer rightRenderer;
	/**
	 * Replaces scroll3's own horizontal bar, which is switched off; onPanelResized shows it only
	 * when the merged content is wider than the visible area.
	 */
	private JScrollBar mergeHorScrollBar;
	private MergeOverview mergeOverview;
	private TitledBorder leftTitleBorder;
	private TitledBorder rightTitleBorder;
	private JPanel mergeDetailsPanel;
	private JPanel leftPanel;
	private JPanel rightPanel;
	private JPanel centerPanel;
	private JCheckBox verticalSplit;
	private JPanel externalToolbarPanel;
	private JPanel optionsPanel;
	private JPanel toolbar;
	private JComboBox eolCombo;
	private AWTEventListener optionsListener;

	static {
		// Runs once when the class loads, so the bundle is registered before the constructor makes
		// its first ResourceManager.getString call.
		ResourceManager.getInstance().addBundleName("resources/jdiff/properties/TextResources");
	}
	
	public MergePanel(String leftFileName, String rightFileName, String defaultCharset) {
		super();
		setLayout(new BorderLayout(5, 5));
		JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
		add(mainPanel, BorderLayout.CENTER);
		commentLabel = new JLabel("");
		originalLeft = new MergeContentPanel();
		originalRight = new MergeContentPanel();
		leftRenderer = new LineCellRenderer();
		rightRenderer = new LineCellRenderer();
		scroll1 = new JScrollPane(originalLeft);
		scroll2 = new JScrollPane(originalRight);
		leftFileOverview = new FileOverview();
		rightFileOverview = new FileOverview();
		mergeOverview = new MergeOverview();
		charsetChooser = new CharsetCombo();
		// The selection is made before the item listener is attached further down, so it cannot
		// trigger a reload.
		charsetChooser.select(defaultCharset);
		ignoreLeadingSpaces = new JCheckBox(ResourceManager
				.getString(ResourceKeyDiff.IGNORE_LEADING));
		externalToolbarPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5,5));
		verticalSplit = new JCheckBox(ResourceManager.getString(ResourceKeyDiff.VERTICAL_SPLIT));
		
		leftPanel = new JPanel(new BorderLayout(5, 5));
		leftPanel.add(scroll1, BorderLayout.CENTER);
		leftPanel.add(leftFileOverview, BorderLayout.EAST);
		leftTitleBorder = new TitledBorder(leftFileName);
		leftPanel.setBorder(leftTitleBorder);		

		rightPanel = new JPanel(new BorderLayout(5, 5));
		rightPanel.add(scroll2, BorderLayout.CENTER);
		rightPanel.add(rightFileOverview, BorderLayout.EAST);
		rightTitleBorder = new TitledBorder(rightFileName);
		rightPanel.setBorder(rightTitleBorder);
		
		mergePanel = new MergeContentPanel();
		mergeHorScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		mergeHorScrollBar.setVisible(false);
		scroll3 = new JScrollPane(mergePanel);
		// Horizontal movement of the merged pane goes only through mergeHorScrollBar, which lets
		// it follow the two original panes' horizontal bars.
		scroll3
				.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

		centerPanel = new JPanel(new BorderLayout(5, 0));
		centerPanel.add(scroll3, BorderLayout.CENTER);
		centerPanel.add(mergeHorScrollBar, BorderLayout.SOUTH);
		centerPanel.add(mergeOverview, BorderLayout.EAST);
		centerPanel.setBorder(new TitledBorder(ResourceManager
				.getString(ResourceKeyDiff.MERGED_FILE)));
		// Side-by-side layout: left, merged, right; the verticalSplit listener rebuilds this same
		// grid when unchecked.
		mergeDetailsPanel = new JPanel(new GridLayout(1, 3, 10, 10));
		mergeDetailsPanel.add(leftPanel, 0);
		mergeDetailsPanel.add(centerPanel, 1);
		mergeDetailsPanel.add(rightPanel, 2);
		eolCombo = new JComboBox();
		eolCombo.addItem(ResourceManager.getString(ResourceKeyDiff.EOL_WIN));
		eolCombo.addItem(ResourceManager.getString(ResourceKeyDiff.EOL_UNIX));
		// Index 0 (Windows) stays the default; index 1 is picked only when the platform line
		// separator is a bare "\n", as on Linux.
		if ("\n".equals(System.getProperty("line.separator"))) {
			eolCombo.setSelectedIndex(1);
		}

		// General ui set
		mainPanel.add(mergeDetailsPanel, BorderLayout.CENTER);
		toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
		// Hidden until showOptions makes it visible while the pointer is over optionsPanel.
		toolbar.setVisible(false);
		JPanel toolbarPanel = new JPanel(new BorderLayout(5, 5));
		// Four rows per column, filled in the order components are added: charset, EOL, then the
		// two checkboxes in the label column.
		JPanel toolbarLabelPanel = new JPanel(new GridLayout(4, 1, 1, 1));
		JPanel toolbarComboPanel = new JPanel(new GridLayout(4, 1, 1, 1));
		toolbarPanel.add(toolbarLabelPanel, BorderLayout.WEST);
		toolbarPanel.add(toolbarComboPanel, BorderLayout.CENTER);
		toolbarLabelPanel.add(new JLabel(ResourceManager
				.getString(ResourceKeyDiff.CURRENT_CHARSET)),
				BorderLayout.WEST);
		toolbarComboPanel.add(charsetChooser, BorderLayout.CENTER);		
		toolbarLabelPanel.add(new JLabel(ResourceManager
				.getString(ResourceKeyDiff.MERGE_WITH_EOL)),
				BorderLayout.WEST);
		toolbarComboPanel.add(eolCombo, BorderLayout.CENTER);		
		toolbarLabelPanel.add(ignoreLeadingSpaces);
		toolbarLabelPanel.add(verticalSplit);
		toolbar.add(toolbarPanel);
		optionsPanel = new JPanel(new BorderLayout(5,5));
		JLabel optionLabel = new JLabel(ResourceManager
				.getString(ResourceKeyDiff.OPTIONS));
		optionLabel.setForeground(Color.blue);
		optionsPanel.add(optionLabel, BorderLayout.NORTH);
		optionsPanel.add(toolbar, BorderLayout.CENTER);
		JPanel statusPanel = new JPanel(new BorderLayout(5, 5));
		statusPanel.add(optionsPanel, BorderLayout.NORTH);
		statusPanel.add(commentLabel, BorderLayout.SOUTH);
		JPanel globalStatusPanel = new JPanel(new BorderLayout(5, 5));
		globalStatusPanel.add(statusPanel, BorderLayout.WEST);
		add(globalStatusPanel, BorderLayout.SOUTH);
		JPanel externalPanel = new JPanel(new BorderLayout(5, 5));
		externalPanel.add(externalToolbarPanel, BorderLayout.WEST);
		mainPanel.add(externalPanel, BorderLayout.NORTH);

		// Registered on the toolkit while the panel is displayed (addNotify to removeNotify), so it
		// sees mouse motion over any window in the application. The options toolbar is shown only
		// while the pointer is inside optionsPanel.
		optionsListener = new AWTEventListener() {
			public void eventDispatched(AWTEvent event) {
				if (event instanceof MouseEvent) {
					MouseEvent me = (MouseEvent) event;
					showOptions(isIncluded(optionsPanel, me));
				}
			}
		};

		// Checked gives two rows, left and right side by side on top and the merged pane below;
		// unchecked restores the 1x3 grid. removeAll first drops the previous arrangement,
		// including any earlier topPanel.
		verticalSplit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (verticalSplit.isSelected()) {
					mergeDetailsPanel.removeAll();
					mergeDetailsPanel.setLayout(new GridLayout(2, 1, 10, 10));
					JPanel topPanel = new JPanel(new GridLayout(1, 2, 5, 5));
					topPanel.add(leftPanel, 0);
					topPanel.add(rightPanel, 1);
					mergeDetailsPanel.add(topPanel, 0);
					mergeDetailsPanel.add(centerPanel, 1);
				} else {
					mergeDetailsPanel.removeAll();
					mergeDetailsPanel.setLayout(new GridLayout(1, 3, 10, 10));
					mergeDetailsPanel.add(leftPanel, 0);
					mergeDetailsPanel.add(centerPanel, 1);
					mergeDetailsPanel.add(rightPanel, 2);
				}
				// Invalidating and then validating makes Swing lay out the rebuilt grid
				// immediately.
				mergeDetailsPanel.invalidate();
				validate();
			}
		});
		// A resize changes the visible width, so the merged pane's horizontal range has to be
		// recomputed.
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				onPanelResized();
			}
		});
		// Moves the merged view on every value change, including values set by the other scroll
		// listeners, because this listener ignores the scrolling flag.
		mergeHorScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				onMergePanelHorScrollValueChanged(mergeHorScrollBar.getValue());
			}
		});
		// Shared by both options: a change rereads the last three files from disk and restarts the
		// merge with the new charset or leading-space setting.
		ItemListener listener = new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (files != null) {
					onFileDropped(files);
				}
			}
		};
		ignoreLeadingSpaces.addItemListener(listener);
		charsetChooser.addItemListener(listener);
		// Synchronize scroll for diff
		scroll1.getVerticalScrollBar().setUnitIncrement(25);
		scroll2.getVerticalScrollBar().setUnitIncrement(25);
		scroll3.getVerticalScrollBar().setUnitIncrement(25);
		// setValue on the other bars fires their listeners at once; the flag, set first, makes
		// those calls return immediately. Scrolling scroll1 to 300 sets scroll2 and scroll3 to 300
		// once, with no loop.
		scroll1.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (!scrolling) {
							scrolling = true;
							scroll2.getVerticalScrollBar().setValue(
									scroll1.getVerticalScrollBar().getValue());
							scroll3.getVerticalScrollBar().setValue(
									scroll1.getVerticalScrollBar().getValue());
							scrolling = false;
						}
					}
				});
		scroll2.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (!scrolling) {
							scrolling = true;
							scroll1.getVerticalScrollBar().setValue(
									scroll2.getVerticalScrollBar().getValue());
							scroll3.getVerticalScrollBar().setValue(
									scroll2.getVerticalScrollBar().getValue());
							scrolling = false;
						}
					}
				});
		scroll3.getVerticalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (!scrolling) {
							scrolling = true;
							scroll1.getVerticalScrollBar().setValue(
									scroll3.getVerticalScrollBar().getValue());
							scroll2.getVerticalScrollBar().setValue(
									scroll3.getVerticalScrollBar().getValue());
							scrolling = false;
						}
					}
				});
		// The merged pane has no horizontal bar of its own, so mergeHorScrollBar stands in for it
		// when the original panes are synchronised.
		scroll1.getHorizontalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (!scrolling) {
							scrolling = true;
							scroll2.getHorizontalScrollBar().setValue(
									scroll1.getHorizontalScrollBar().getValue());
							mergeHorScrollBar.setValue(scroll1
									.getHorizontalScrollBar().getValue());
							scrolling = false;
						}
					}
				});
		scroll2.getHorizontalScrollBar().addAdjustmentListener(
				new AdjustmentListener() {
					public void adjustmentValueChanged(AdjustmentEvent e) {
						if (!scrolling) {
							scrolling = true;
							scroll1.getHorizontalScrollBar().setValue(
									scroll2.getHorizontalScrollBar().getValue());
							mergeHorScrollBar.setValue(scroll2
									.getHorizontalScrollBar().getValue());
							scrolling = false;
						}
					}
				});
		// Second listener on the same bar. The listener above moves the merged view, and this one
		// drags both original panes to the same x.
		mergeHorScrollBar.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				if (!scrolling) {
					scrolling = true;
					scroll1.getHorizontalScrollBar().setValue(
							mergeHorScrollBar.getValue());
					scroll2.getHorizontalScrollBar().setValue(
							mergeHorScrollBar.getValue());
					scrolling = false;
				}
			}
		});		
	}
	
	/**
	 * Called for every mouse motion event in the application, so the panel is revalidated on each
	 * move.
	 */
	private void showOptions(boolean visible) {
		toolbar.setVisible(visible);
		optionsPanel.invalidate();
		validate();
	}
	
	/**
	 * Uses strict comparisons, so the border counts as outside: for a panel at (100, 200) of size
	 * 50x20, x = 100 is outside and x = 101 inside. The isShowing check comes first because
	 * getLocationOnScreen throws when the component is not on screen.
	 */
	private boolean isIncluded(Container panel, MouseEvent me) {
		boolean inside = false;
		if (optionsPanel.isShowing()) {
			Point p1 = me.getLocationOnScreen();
			Point p2 = optionsPanel.getLocationOnScreen();
			Dimension d = optionsPanel.getSize();
			if (p1.x > p2.x && p1.x < p2.x + d.width && p1.y > p2.y
					&& p1.y < p2.y + d.height) {
				inside = true;
			}
		}
		return inside;
	}
	
	/**
	 * Buttons go into the right-aligned flow bar above the panes, in the order they are added.
	 */
	public void addExternalButton(JButton externalButton) {
		externalToolbarPanel.add(externalButton);
	}

	/**
	 * The constructor does not call this, so dropping files does nothing until a caller enables
	 * it. The three content panes then report drops to this panel.
	 */
	public void enableFileDrop() {
		FileDropHandler.addFileDropListener(originalLeft, this);
		FileDropHandler.addFileDropListener(originalRight, this);
		FileDropHandler.addFileDropListener(mergePanel, this);
	}

	public Charset getSelectedCharset() {
		return charsetChooser.getSelectedCharset();
	}

	/**
	 * Only a drop of exactly three files starts a merge, in the order left, right, ancestor. The
	 * third file is read as the common content. The array is stored even when its length is wrong,
	 * so later option changes replay it and are ignored again.
	 */
	public void onFileDropped(File[] files) {
		this.files = files;
		try {
			if (files.length == 3) {
				// The monitor dialog's owner is the window holding originalLeft; SwingUtilities
				// returns null when the panel is not in a window.
				Window parentWindow = SwingUtilities
						.getWindowAncestor(originalLeft);
				File leftFile = files[0];
				File rightFile = files[1];
				File ancestorFile = files[2];
				// The titles change before any file is read, so they already show the new names if
				// a read then fails.
				leftTitleBorder.setTitle(leftFile.getName());
				rightTitleBorder.setTitle(rightFile.getName());
				repaint();
				// All three files are decoded with the same currently selected charset.
				String left = FileHelper.getFileContent(leftFile,
						getSelectedCharset().name());
				String right = FileHelper.getFileContent(rightFile,
						getSelectedCharset().name());
				String common = FileHelper.getFileContent(ancestorFile,
						getSelectedCharset().name());
				// The dialog receives the decoded texts rather than the files, together with this
				// panel and the current leading-space flag.
				FileMergeMonitorDialog dialog = new FileMergeMonitorDialog(
						parentWindow, common, left, right,
						ignoreLeadingSpaces.isSelected(), this);
				dialog.start();
			}

		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(),
					ResourceManager.getString(ResourceKeyDiff.OPEN_FILE), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Argument order must match onFileDropped's expectation: left, right, then ancestor.
	 */
	public void launchMerge(File leftFile,File rightFile, File ancestorFile) {
		onFileDropped(new File[]{leftFile,rightFile, ancestorFile});
	}

	/**
	 * The dialog's common path becomes the third, ancestor, file. Nothing is merged when the dialog
	 * is cancelled.
	 */
	public void openInputDialog(Window parent, String msg, String left, String right) {
		// The msg argument is not passed on; the dialog is built with the two initial paths and
		// null.
		MergeInputDialog dialog = new MergeInputDialog(parent, left, right, null);
		DialogUtilities.centerWindow(dialog, parent);
		if (! dialog.isCancelled()) {
			File leftFile = new File(dialog.getLeftFilePath());
			File rightFile = new File(dialog.getRightFilePath());
			File ancestorFile = new File(dialog.getCommonFilePath());
			onFileDropped(new File[]{leftFile,rightFile, ancestorFile});
		}	
	}


	/**
	 * The merged pane is sized to the visible width and its full preferred height, so scroll3 only
	 * ever scrolls vertically. The width overflow becomes the bar's maximum: a preferred width of
	 * 1200 with 800 visible gives an offset of 400 and a visible bar; an offset of zero or less
	 * hides it.
	 */
	private void onPanelResized() {
		Dimension d = mergePanel.getRealPreferredSize();
		Rectangle rect = scroll3.getVisibleRect();
		Dimension size = new Dimension(rect.width, d.height);
		mergePanel.setSize(size);
		scroll3.getViewport().setSize(size);
		int offset = d.width - rect.width;
		mergeHorScrollBar.setVisible(offset > 0);
		mergeHorScrollBar.setMaximum(offset);
		mergeHorScrollBar.setMinimum(0);
		// Resetting to 0 fires the bar's listeners, which also move both original panes back to
		// the left edge.
		mergeHorScrollBar.setValue(0);
	}

	private void onMergePanelHorScrollValueChanged(int value) {
		mergePanel.setViewPosition(value);
	}

	/**
	 * The renderers get a plain variant of the panel's font. The global mouse-motion listener is
	 * added only while the panel is displayable, and removeNotify removes it again.
	 */
	public void addNotify() {
		super.addNotify();
		Font font = this.getFont();
		leftRenderer.setFont(font.deriveFont(Font.PLAIN));
		rightRenderer.setFont(font.deriveFont(Font.PLAIN));
		Toolkit.getDefaultToolkit().addAWTEventListener(optionsListener, AWTEvent.MOUSE_MOTION_EVENT_MASK);
	}

	public void removeNotify() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(optionsListener);
		super.removeNotify();
	}

	/**
	 * The merged text comes from the center pane, and its line endings are then rewritten to match
	 * the EOL combo.
	 */
	public String getMergedFileContent() {
		return convertEol(mergePanel.getMergedFileContent());
	}

	/**
	 * CRLF is collapsed before lone CR so a pair becomes one "\n", not two. "a\r\nb\rc" becomes
	 * "a\nb\nc", and the Windows choice turns it into "a\r\nb\r\nc". Any other index, such as -1
	 * with nothing selected, returns the text unchanged.
	 */
	private String convertEol(String content) {
		String res = content;
		switch (eolCombo.getSelectedIndex()) {
		case 0: // WIN
			res = res.replaceAll("\r\n", "\n").replaceAll("\r", "\n").replaceAll("\n", "\r\n");
			break;
		case 1: // UNIX
			res = res.replaceAll("\r\n", "\n").replaceAll("\r", "\n");
			break;
		default:
			break;
		}
		return res;
	}

	/**
	 * The file overviews and all panes are reset before the items are rebuilt, so calling this
	 * again replaces the earlier result rather than adding to it.
	 */
	public void setContent(MergeResult result) {
		leftFileOverview.setParsedFile(result.getLeftFile());
		rightFileOverview.setParsedFile(result.getRightFile());
		mergeOverview.clear();
		originalLeft.clear();
		originalRight.clear();
		mergePanel.clear();
		int nbConflicts = 0;
		int nbWarnings = 0;

		for (MergeResultItem mergeResultItem : result.getMergeItems()) {
			// Every item gets an original entry on each side, even one whose type matches none of
			// the branches below. Such an item gets no merged entry and no overview interval.
			OriginalMergePanelItem originalMergeItemLeft = new OriginalMergePanelItem(mergeResultItem.getLeftVersion());
			OriginalMergePanelItem originalMergeItemRight = new OriginalMergePanelItem(mergeResultItem.getRightVersion());
			MergePanelItem mergeItem = null;
			// Each type passes its own code to the overview: 1 for no conflict, 6 for conflict, 5
			// for a delete warning and 4 for an order warning.
			if (mergeResultItem.getType() == MergeResultItem.Type.NO_CONFLICT) {
				// No-conflict and delete-warning items start on the side named by the default
				// version; conflict and order-warning items always start with the left side
				// selected.
				boolean selectedLeftBool = mergeResultItem.getDefaultVersion() == MergeResultItem.DefaultVersion.LEFT;
				mergeItem = new MergePanelItem(
						mergeResultItem.getLeftVersion(), mergeResultItem
								.getRightVersion(), mergeResultItem
								.getLineCount(), selectedLeftBool,
						MergePanelItem.Type.NO_CONFLICT, originalMergeItemLeft, originalMergeItemRight);
				mergePanel.addMergeItem(mergeItem);			
				mergeOverview.addInterval(mergeResultItem.getLineCount(), 1);

			} else if (mergeResultItem.getType() == MergeResultItem.Type.CONFLICT) {
				nbConflicts++;
				mergeItem = new MergePanelItem(
						mergeResultItem.getLeftVersion(), mergeResultItem
								.getRightVersion(), mergeResultItem
								.getLineCount(), true,
						MergePanelItem.Type.CONFLICT, originalMergeItemLeft, originalMergeItemRight);
				mergePanel.addMergeItem(mergeItem);
				mergeOverview.addInterval(mergeResultItem.getLineCount(), 6);

			} else if (mergeResultItem.getType() == MergeResultItem.Type.WARNING_DELETE) {
				nbWarnings++;
				boolean selectedLeftBool = mergeResultItem.getDefaultVersion() == MergeResultItem.DefaultVersion.LEFT;
				mergeItem = new MergePanelItem(
										mergeResultItem.getLeftVersion(), mergeResultItem
										        .getRightVersion(), mergeResultItem
										        .getLineCount(), selectedLeftBool,
										        MergePanelItem.Type.WARNING_DELETE, originalMergeItemLeft, originalMergeItemRight);
				mergePanel.addMergeItem(mergeItem);
				mergeOverview.addInterval(mergeResultItem.getLineCount(), 5);

			} else if (mergeResultItem.getType() == MergeResultItem.Type.WARNING_ORDER) {
				nbWarnings++;
				mergeItem = new MergePanelItem(
						mergeResultItem.getLeftVersion(), mergeResultItem
								.getRightVersion(), mergeResultItem
								.getLineCount(), true,
						MergePanelItem.Type.WARNING_ORDER, originalMergeItemLeft, originalMergeItemRight);
				mergePanel.addMergeItem(mergeItem);
				mergeOverview.addInterval(mergeResultItem.getLineCount(), 4);
			}
			// A final copy is needed because the anonymous listener reads it. Scrolling an item's
			// own viewport pushes its x to mergeHorScrollBar, and that bar's listeners then move
			// the merged view and both original panes.
			final MergePanelItem temp = mergeItem;
			if (temp != null) {
				mergeItem.getViewPort().addChangeListener(new ChangeListener() {
					public void stateChanged(ChangeEvent e) {
						Point point = temp.getViewPort().getViewPosition();
						mergeHorScrollBar.setValue(point.x);	
					}
				});
			}

			originalLeft.addMergeItem(originalMergeItemLeft);
			originalRight.addMergeItem(originalMergeItemRight);
		}
		// Conflict and warning texts are appended only when their counts are positive; with 2
		// conflicts and 0 warnings the label reads the result text, a space, then the conflicts
		// text for 2.
		String commentString = ResourceManager
				.getString(ResourceKeyDiff.MERGE_RESULT)
				+ " ";
		if (nbConflicts > 0) {
			commentString = commentString
					+ ResourceManager.getString(ResourceKeyDiff.CONFLICTS,
							nbConflicts);
		}
		if (nbWarnings > 0) {
			commentString = commentString
					+ ResourceManager.getString(ResourceKeyDiff.WARNINGS,
							nbWarnings);
		}
		// The no-conflict text appears only when both counters are still zero.
		if (nbConflicts == 0 && nbWarnings == 0) {
			commentString += ResourceManager
					.getString(ResourceKeyDiff.NO_CONFLICT);
		}
		commentLabel.setText(commentString);
		// The horizontal range is recomputed only after all items are added, so it reflects the
		// new content, and the item bounds are laid out after that.
		onPanelResized();

		mergePanel.setItemsBounds();
		originalLeft.setItemsBounds();
		originalRight.setItemsBounds();
		repaint();
	}	
}
