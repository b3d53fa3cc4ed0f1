/*
 * Checks the toolbar's overflow menu. A frame only 40 px wider than the first button leaves no
 * room for the toggle and choice buttons, so they go into a menu opened from a ">>" label. The
 * test opens that menu with a mouse release and clicks its items. The list calls records what the
 * toggle's listeners and the choice's action saw.
 */
package com.melmelin.util.ui.swing;

import static com.melmelin.util.ui.swing.SwingTestSupport.find;
import static com.melmelin.util.ui.swing.SwingTestSupport.onEdt;
import static com.melmelin.util.ui.swing.SwingTestSupport.shownPopup;
import static com.melmelin.util.ui.swing.SwingTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;

class SmartToolbarTest {

    // In a narrow toolbar the buttons that do not fit move into the ">>" menu; the item of a
    // toggle button flips it once, then calls each of its listeners; a ChoiceButton becomes a
    // submenu of its actions.
    @Test
    void overflowMenuDrivesHiddenButtons() throws Exception {
        List<String> calls = new ArrayList<String>();
        SmartToolbar toolbar = new SmartToolbar();
        ToggleToolbarButton toggle = new ToggleToolbarButton("Toggle");
        JFrame frame = onEdt(() -> {
            ToolbarButton first = new ToolbarButton("First");
            toolbar.add(first);
            // The entry holds the selection state seen at call time and whether the event's source
            // is the toggle itself rather than the menu item.
            toggle.addActionListener(e -> calls.add("one:" + toggle.isSelected() + ":" + (e.getSource() == toggle)));
            toggle.addActionListener(e -> calls.add("two:" + toggle.isSelected()));
            toolbar.add(toggle);
            toolbar.add(new ChoiceButton("Choice", new Action[] { new AbstractAction("Act") {
                public void actionPerformed(ActionEvent e) {
                    calls.add("act");
                }
            } }));
            JFrame f = new JFrame();
            f.getContentPane().add(toolbar, BorderLayout.NORTH);
            // The width is the first button's preferred width plus 40 px.
            f.setSize(first.getPreferredSize().width + 40, 200);
            f.setVisible(true);
            return f;
        });
        try {
            // The label appears only once the layout finds that some buttons do not fit.
            waitFor("overflow label", () -> find(toolbar, JLabel.class, l -> ">>".equals(l.getText())) != null);
            Thread.sleep(300); // lets the resize caused by the label settle
            JPopupMenu menu = onEdt(() -> {
                JLabel label = find(toolbar, JLabel.class, l -> ">>".equals(l.getText()));
                // A release on the label opens the menu. The shown popup is read in the same
                // event-thread call.
                label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
                return shownPopup();
            });
            assertNotNull(menu);

            // The toggle appears in the menu as a check-box item with the button's text.
            JCheckBoxMenuItem item = find(menu, JCheckBoxMenuItem.class, i -> "Toggle".equals(i.getText()));
            onEdt(() -> item.doClick());
            assertTrue(toggle.isSelected());
            // Sorting makes the check independent of listener order: "one:…" sorts before "two:…".
            Collections.sort(calls); // the listeners' order is not the point
            // Both listeners see true, so the toggle was flipped before either ran. "true" after
            // "one" shows the event's source is the toggle itself.
            assertEquals(Arrays.asList("one:true:true", "two:true"), calls);

            JMenu choice = find(menu, JMenu.class, m -> "Choice".equals(m.getText()));
            // The choice is a submenu whose first item runs the "Act" action. calls already holds
            // two entries, so the action's entry is at index 2.
            onEdt(() -> choice.getItem(0).doClick());
            assertEquals("act", calls.get(2));
        } finally {
            onEdt(() -> {
                MenuSelectionManager.defaultManager().clearSelectedPath();
                frame.dispose();
            });
        }
    }
}
