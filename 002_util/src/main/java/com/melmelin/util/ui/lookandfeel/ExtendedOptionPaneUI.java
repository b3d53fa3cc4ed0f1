package com.melmelin.util.ui.lookandfeel;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.plaf.basic.BasicOptionPaneUI;

/**
 * Extension to customize the message icon in a JOptionPane.showMessage(...) or
 * JOptionPane.showConfirm(...) call. This customization works as follows: To show the
 * confirmation message, use the constructor indicating true, otherwise false if the plain
 * message icon should be shown.
 * 
 * 
 */
public class ExtendedOptionPaneUI
    extends BasicOptionPaneUI {

    private boolean showConfirm;

    /**
     * A fresh pane is assigned, so optionPane is non-null before any installUI call.
     */
    public ExtendedOptionPaneUI(boolean b) {
        optionPane = new JOptionPane();
        showConfirm = b;
    }

    /**
     * The flag alone picks the icon: question when true, information when false. The pane's
     * message type is ignored.
     */
    public Icon getMessageIcon() {
        if (showConfirm) {
            return super.getIconForType(JOptionPane.QUESTION_MESSAGE);
        }
        else {
            return super.getIconForType(JOptionPane.INFORMATION_MESSAGE);
        }
    }
}
