/*
 * Runs a three-way merge of the ancestor, left and right texts on a background thread while a
 * modal dialog offers a Cancel button, then passes the MergeResult to the given MergePanel.
 * start() launches the worker and a one-shot 500 ms timer, and if the timer fires before a result
 * exists the dialog is centred. Cancelling does not leave the editor empty: the worker then falls
 * back to Diff.quickMerge, so the editor still receives a result. The result field is written by
 * the worker thread and read on the Swing event thread through invokeLater in onDiffEnded.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.Cancellable;
import com.melmelin.util.CancellableImpl;
import com.melmelin.util.files.diff.Diff;
import com.melmelin.util.files.diff.MergeResult;
import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

public class FileMergeMonitorDialog
    extends JDialog
    implements ActionListener
{
    /**
     * Null until the worker finishes; the timer tests it to tell whether the merge is still
     * running.
     */
    private MergeResult result = null;
    private MergeThread mergeThread;
    private Window parentWindow;
    private JButton cancel;
    private Timer timer;
    private MergePanel editor;

    public FileMergeMonitorDialog(Window parent, String ancestorText, String leftText, String rightText, boolean ignoreWhitespaces, MergePanel editor) {
        super(parent, ResourceManager.getString(ResourceKeyDiff.MERGE_MONITOR), Dialog.ModalityType.APPLICATION_MODAL);
        parentWindow = parent;
        init(ancestorText, leftText, rightText, ignoreWhitespaces, editor);
    }

    private void init(String ancestorText, String leftText, String rightText, boolean ignoreWhitespaces, MergePanel editor) {
        this.editor = editor;
        // Fires once, 500 ms after start(), so a merge that finishes sooner never has the dialog
        // centred.
        timer = new Timer(500, this);
        timer.setRepeats(false);
        mergeThread = new MergeThread(ancestorText, leftText, rightText, ignoreWhitespaces);
        Container container = getContentPane();
        container.setLayout(new GridLayout(1, 1));
        JPanel mainPanel = new JPanel(new BorderLayout(10, 10));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
        cancel.addActionListener(this);
        JPanel buttonPanel = new JPanel(new GridBagLayout());
        buttonPanel.add(cancel, new GridBagConstraints());
        add(mainPanel);
        mainPanel.add(new JLabel(ResourceManager.getString(ResourceKeyDiff.MERGE_MONITOR_MESSAGE)), BorderLayout.NORTH);
        mainPanel.add(buttonPanel, BorderLayout.CENTER);
        setSize(300, 150);
    }

    /**
     * Must be called once after construction, since starting the same Thread twice throws
     * IllegalThreadStateException.
     */
    public void start() {
        mergeThread.start();
        timer.start();
    }

    public void actionPerformed(ActionEvent evt) {
        Object source = evt.getSource();
        if (source == timer) {
            if (result == null) {
            	if (parentWindow != null && parentWindow.isShowing()) {
	                DialogUtilities.centerWindow(this, parentWindow);
                } else
			        DialogUtilities.centerOnScreen(this);
            }
        }
        else if (source == cancel) {
            // Only raises the cancel flag; the dialog stays until the worker reaches onDiffEnded.
            mergeThread.cancel();
        }
    }

    /**
     * Called on the worker thread; disposal and the hand-over to the editor are posted to the
     * event thread in that order.
     */
    private void onDiffEnded() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                FileMergeMonitorDialog.this.dispose();
                FileMergeMonitorDialog.this.editor.setContent(FileMergeMonitorDialog.this.result);
            }
        });
    }

    private class MergeThread extends Thread {
        /**
         * Passed to Diff.merge so that the Cancel button can ask the running merge to stop.
         */
        private Cancellable cancellable = new CancellableImpl();
        private String ancestorText;
        private String leftText;
        private String rightText;
        private boolean ignoreWhiteSpaces;

        public MergeThread(String ancestorText, String leftText, String rightText, boolean ignoreWhitespaces) {
            this.ancestorText = ancestorText;
            this.leftText = leftText;
            this.rightText = rightText;
            this.ignoreWhiteSpaces = ignoreWhitespaces;
        }

        public void cancel() {
            cancellable.cancel();
        }

        public void run() {
            MergeResult mergeResult = Diff.merge(ancestorText, leftText, rightText, cancellable, ignoreWhiteSpaces);
            if (!cancellable.isCancelled()) {
                result = mergeResult;
                // isShowing refers to the enclosing dialog; while it is visible the worker waits
                // 800 ms before closing it, and any interruption of that wait is ignored.
                if (isShowing()) {
                    try { Thread.sleep(800); } catch (Exception e) { ; }
                }
            } else {
                // After a cancel, the value returned by the cancelled merge is dropped and
                // quickMerge, which takes no cancel flag, produces the result instead.
                result = Diff.quickMerge(ancestorText, leftText, rightText,  ignoreWhiteSpaces);
            }
            onDiffEnded();
        }
    }
}
