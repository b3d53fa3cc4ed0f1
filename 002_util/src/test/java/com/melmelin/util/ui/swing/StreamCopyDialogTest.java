/*
 * Feeds a copy-progress dialog the calls a copy would make (onFileCopyStart, onLengthChanged,
 * onFileCopyEnding, onFileCopyEnded) from the test thread, then waits on the event thread for the
 * dialog to show them. Setup gives each test a 5,000,000-byte file in a temporary directory. The
 * first test covers progress, Cancel and OK. The second covers a dialog with no buttons that
 * closes itself.
 */
package com.melmelin.util.ui.swing;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import com.melmelin.util.CancellableImpl;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StreamCopyDialogTest {

    private File file;

    @BeforeEach
    void createFile(@TempDir Path dir) throws Exception {
        file = dir.resolve("data.bin").toFile();
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // setLength sizes the file to 5,000,000 bytes without writing any content.
            raf.setLength(5000000L);
        }
    }

    private static JButton button(StreamCopyDialog d, ResourceKey key) {
        // Buttons are found by their resource text, so the lookup follows the current locale.
        return find(d, JButton.class, b -> ResourceManager.getString(key).equals(b.getText()));
    }

    // The events of a copy, sent from the copying thread, show the file and its progress;
    // Cancel cancels the Cancellable; at the end OK is enabled and closes the dialog.
    @Test
    void progressCancelAndOk() throws Exception {
        CancellableImpl cancellable = new CancellableImpl();
        // The dialog gets no owner, the cancellable and true. The buttons the test finds show what
        // true turns on.
        StreamCopyDialog dialog = onEdt(() -> new StreamCopyDialog(null, cancellable, true));
        try {
            // Called on the test thread, not the event thread; the dialog shows as a result.
            dialog.onFileCopyStart(file);
            waitFor("dialog shown", dialog::isShowing);
            JProgressBar bar = find(dialog, JProgressBar.class, b -> true);
            // The bar counts thousands of bytes: 2,500,000 gives 2500, and the 5,000,000-byte file
            // gives a maximum of 5000.
            dialog.onLengthChanged(2500000L);
            waitFor("progress", () -> bar.getValue() == 2500);
            assertEquals(5000, bar.getMaximum());
            assertEquals("data.bin", dialog.getTitle());

            JButton ok = button(dialog, ResourceKey.OK);
            assertFalse(ok.isEnabled());
            onEdt(() -> button(dialog, ResourceKey.CANCEL).doClick());
            // Cancel only marks the cancellable. The dialog stays open and keeps following later
            // events.
            assertTrue(cancellable.isCancelled());

            // The two-argument form gives the position and the total: 3,000,000 of 5,000,000 shows
            // as 3000.
            dialog.onLengthChanged(3000000L, 5000000L);
            waitFor("progress", () -> bar.getValue() == 3000);
            dialog.onFileCopyEnding(file);
            dialog.onFileCopyEnded(file);
            waitFor("OK enabled", ok::isEnabled);
            dialog.onLengthChanged(4000000L); // the copy has ended: the bar no longer follows
            // The pause gives any late update time to arrive before the bar is checked for still
            // being at 3000.
            Thread.sleep(500);
            assertEquals(3000, bar.getValue());
            assertTrue(dialog.isShowing());
            onEdt(() -> ok.doClick());
            // Once OK closes the dialog it is disposed, so it stops being displayable.
            waitFor("dialog closed", () -> !dialog.isDisplayable());
        } finally {
            onEdt(dialog::dispose);
        }
    }

    // Without OK and Cancellable there are no buttons, and the dialog closes itself at the end.
    @Test
    void closesItselfWithoutOk() throws Exception {
        // There is no cancellable and false is passed, so there is neither a Cancel nor an OK
        // button.
        StreamCopyDialog dialog = onEdt(() -> new StreamCopyDialog(null, null, false));
        try {
            dialog.onFileCopyStart(file);
            waitFor("dialog shown", dialog::isShowing);
            assertNull(find(dialog, JButton.class, b -> true));
            dialog.onFileCopyEnded(file);
            // With no OK button, onFileCopyEnded alone closes and disposes the dialog.
            waitFor("dialog closed", () -> !dialog.isDisplayable());
        } finally {
            onEdt(dialog::dispose);
        }
    }
}
