package com.melmelin.util.ui.swing;

import com.melmelin.util.Cancellable;
import com.melmelin.util.stream.StreamCopyListener;
import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;

/**
 * 
 * A generic dialog to monitor stream copy operations.
 * 
 */
public class StreamCopyDialog extends JDialog implements StreamCopyListener, ActionListener {

    private JButton ok, cancel;
    private JProgressBar progress;
    private Window parent;
    private boolean showOk;
    private volatile long lengthCopied;
    private Timer timer;
    private Cancellable cancellable;

    /**
     * Instanciates a new dialog.
     * 
     * @param parent
     *            The parent window to show JDialog on.
     * @param cancellable
     *            The running copy operation to which the cancel button will send stop signal. If null
     *            and showOk is false, no buttons will be created.
     * @param showOk
     *            if set to true, an ok button will be shown that user will have to click to close the dialog.
     *            Otherwise it closes automatically after termination.
     */
    public StreamCopyDialog(Window parent, Cancellable cancellable, boolean showOk) {
        super(parent, "", Dialog.ModalityType.APPLICATION_MODAL);
        this.cancellable = cancellable;
        this.parent = parent;
        this.showOk = showOk;
        lengthCopied = 0L;
        ok = new JButton(ResourceManager.getString(ResourceKey.OK));
        // Enabled only when the copy ends, and only if showOk is set; otherwise the dialog
        // disposes itself.
        ok.setEnabled(false);
        cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
        progress = new JProgressBar();
        progress.setPreferredSize(new Dimension(200, 30));
        // While a file is copied, the bar is refreshed every 200 ms from lengthCopied instead of
        // from each length callback, which may arrive on the copying thread.
        timer = new Timer(200, this);

        Container contentPane = getContentPane();
        contentPane.setLayout(new GridLayout(1, 1));
        JPanel globalPanel = new JPanel(new BorderLayout(5, 5));
        globalPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        contentPane.add(globalPanel);

        JPanel buttonsPanel = new JPanel(new SpringLayout(SpringLayout.Type.HORIZONTAL, 5));
        globalPanel.add(progress, BorderLayout.CENTER);

        // Both buttons appear together: with showOk but no cancellable, Cancel does nothing; with
        // a cancellable but no showOk, OK stays disabled.
        if (showOk || cancellable != null) {
            buttonsPanel.add(ok);
            buttonsPanel.add(cancel);
            ok.addActionListener(this);
            cancel.addActionListener(this);
            globalPanel.add(new CenteredPanel(buttonsPanel), BorderLayout.SOUTH);
        }
        pack();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent event) {
        // One listener serves both buttons and the timer, so the event source decides the action.
        Object src = event.getSource();
        if (src == ok) {
            dispose();
        } else if (src == cancel) {
            if (cancellable != null) {
                cancellable.cancel();
            }
        } else if (src == timer) {
            // Progress is counted in thousands of bytes, matching the maximum set in
            // onFileCopyStart; 1,234,567 bytes copied shows as 1234.
            progress.setValue((int) (lengthCopied / 1000));
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melmelin.util.stream.StreamCopyListener#onFileCopyEnded(java.io.File)
     */
    public void onFileCopyEnded(File file) {
        // Swing components are changed only on the event dispatch thread; the code runs directly
        // when already on it and is queued otherwise.
        Runnable runnable = new Runnable() {
            public void run() {
                timer.stop();
                progress.setValue((int) (lengthCopied / 1000));
                if (showOk) {
                    ok.setEnabled(true);
                } else {
                    dispose();
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melmelin.util.stream.StreamCopyListener#onFileCopyEnding(java.io.File)
     */
    public void onFileCopyEnding(File file) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melmelin.util.stream.StreamCopyListener#onFileCopyStart(java.io.File)
     */
    public void onFileCopyStart(final File file) {
        Runnable runnable = new Runnable() {
            public void run() {
                setTitle(file.getName());
                // A 5,000,000-byte file gives a maximum of 5000, and a file under 1000 bytes gives
                // a maximum of 0.
                progress.setMaximum((int) (file.length() / 1000));
                progress.setValue(0);
                timer.start();
                // Positioning happens only before the dialog is first shown, so later files reuse
                // the open dialog where it is.
                if (!isShowing()) {
                    DialogUtilities.centerWindow(StreamCopyDialog.this, parent);
                }
            }
        };

        if (SwingUtilities.isEventDispatchThread()) {
            runnable.run();
        } else {
            SwingUtilities.invokeLater(runnable);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melmelin.util.stream.StreamCopyListener#onLengthChanged(long)
     */
    public void onLengthChanged(long value) {
        this.lengthCopied = value;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.melmelin.util.stream.StreamCopyListener#onLengthChanged(long, long)
     */
    public void onLengthChanged(long value, long total) {
        // The total is ignored; the maximum comes from the file length at start.
        this.lengthCopied = value;
    }
}
