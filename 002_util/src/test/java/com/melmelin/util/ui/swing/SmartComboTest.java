/*
 * Drives a text field that shows proposals in a popup, using synthetic key and mouse events on the
 * event thread. The provider used here returns the words of WORDS that start with the typed text.
 * Setup shows the combo at the top of a 500 x 300 frame and waits until it is showing. Teardown
 * clears the menu selection path, so no popup is left open for the next test, and then disposes
 * the frame. shownPopup() finds the open popup through that same MenuSelectionManager path.
 */
package com.melmelin.util.ui.swing;

import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.shownPopup;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SmartComboTest {

    private static final String[] WORDS = { "apple", "apricot", "banana" };
    private JFrame frame;
    private SmartCombo combo;

    @BeforeEach
    void show() throws Exception {
        onEdt(() -> {
            // The lambda is the proposal provider: "ap" gives apple and apricot, "a" also gives
            // both, "b" gives banana, and "apz" gives none. 30 and true are passed as they stand.
            combo = new SmartCombo(30, start -> Arrays.stream(WORDS).filter(w -> w.startsWith(start))
                    .toArray(String[]::new), true);
            frame = new JFrame();
            frame.getContentPane().add(combo, BorderLayout.NORTH);
            frame.setSize(500, 300);
            frame.setVisible(true);
        });
        waitFor("frame shown", () -> combo.isShowing());
    }

    @AfterEach
    void close() throws Exception {
        onEdt(() -> {
            MenuSelectionManager.defaultManager().clearSelectedPath();
            frame.dispose();
        });
    }

    /** Types the text into the field the way the keyboard does: typed, then released. */
    private void type(String text) throws Exception {
        onEdt(() -> {
            for (char c : text.toCharArray()) {
                // Each character takes two events: KEY_TYPED carries the character with
                // VK_UNDEFINED, then key() sends KEY_RELEASED with the key code and
                // CHAR_UNDEFINED.
                combo.dispatchEvent(new KeyEvent(combo, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
                key(KeyEvent.getExtendedKeyCodeForChar(c));
            }
        });
    }

    private void key(int code) {
        combo.dispatchEvent(new KeyEvent(combo, KeyEvent.KEY_RELEASED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    private String[] texts(JPopupMenu popup) {
        // Every popup child is cast to JMenuItem, so the popups checked here must hold menu items
        // only.
        return Arrays.stream(popup.getComponents()).map(c -> ((JMenuItem) c).getText()).toArray(String[]::new);
    }

    // A typed prefix shows the provider's proposals under the field, as wide as the field;
    // choosing one fills the field.
    @Test
    void prefixShowsProposalsAndChoiceFillsField() throws Exception {
        type("ap");
        // The popup is polled for rather than checked once right after typing.
        waitFor("proposals", () -> shownPopup() != null);
        JPopupMenu popup = onEdt(() -> shownPopup());
        assertArrayEquals(new String[] { "apple", "apricot" }, onEdt(() -> texts(popup)));
        // The popup must be exactly as wide as the field.
        assertEquals(combo.getWidth(), (int) onEdt(() -> popup.getWidth()));

        onEdt(() -> { // a mouse click on the second proposal
            JMenuItem item = (JMenuItem) popup.getComponent(1);
            // A release at (5, 5) falls inside the item's bounds, with a click count of 1.
            item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
        });
        assertEquals("apricot", onEdt(() -> combo.getText()));
        assertNull(onEdt(() -> shownPopup()));
    }

    // Enter takes the armed proposal; Backspace hides the proposals.
    @Test
    void keysOfTheProposalPopup() throws Exception {
        type("b");
        waitFor("proposals", () -> shownPopup() != null);
        onEdt(() -> {
            ((JMenuItem) shownPopup().getComponent(0)).setArmed(true);
            key(KeyEvent.VK_ENTER);
        });
        assertEquals("banana", onEdt(() -> combo.getText()));
        assertNull(onEdt(() -> shownPopup()));

        // The field is emptied first, so "a" is the whole prefix and gives two proposals.
        onEdt(() -> combo.setText(""));
        type("a");
        waitFor("proposals", () -> shownPopup() != null);
        // this second popup, with two proposals where the first had one, takes their size
        JPopupMenu popup = onEdt(() -> shownPopup());
        // The height must match what the layout wants for two items, not the one-item height of
        // the earlier popup.
        assertEquals(onEdt(() -> popup.getLayout().preferredLayoutSize(popup).height), onEdt(() -> popup.getHeight()));
        onEdt(() -> key(KeyEvent.VK_BACK_SPACE));
        assertNull(onEdt(() -> shownPopup()));
    }

    // A character typed inside the text, with no proposal for it, keeps the rest of the text.
    @Test
    void typingInsideTextWithoutProposalKeepsTheRest() throws Exception {
        onEdt(() -> {
            // The caret sits between "ap" and "ple".
            combo.setText("apple");
            combo.setCaretPosition(2);
        });
        // The text "apz" has no proposal, so the "z" is inserted at the caret: "apzple", with the
        // caret after z at 3.
        type("z");
        assertEquals("apzple", onEdt(() -> combo.getText()));
        assertEquals(3, (int) onEdt(() -> combo.getCaretPosition()));
    }
}
