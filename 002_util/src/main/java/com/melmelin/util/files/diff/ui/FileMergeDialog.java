/*
 * Shows a modal merge editor with OK and Cancel buttons and turns the outcome into a
 * MergeContentResult holding the merged text and the charset selected in the editor.
 * showMergeDialog builds the dialog, whose constructor creates the MergePanel with the preferred
 * default charset, and then showAndCompute hands the two files and the ancestor to the panel,
 * centres the dialog and reads the result. The button handler and the window-close handler share
 * the cancelled flag, which decides whether the merged text is returned or left null.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.PreferenceManagerImpl;
import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class FileMergeDialog
    extends JDialog
    implements ActionListener
{
    private JButton ok;
    private JButton cancel;
    private MergePanel editor;
    /**
     * Set only by the Cancel button; when true, showAndCompute returns null content but still
     * reports the charset.
     */
    private boolean cancelled = false;
    /**
     * Static, so every instance shares it; when true, both buttons end the JVM with System.exit(0)
     * instead of closing the dialog.
     */
    private static boolean exitOnClose = false;

    static {
        ResourceManager.getInstance().addBundleName("resources/jdiff/properties/TextResources");
    }

    public FileMergeDialog(Window parent, String title, String baseName, String localName) {
        super(parent, title, Dialog.ModalityType.APPLICATION_MODAL);
        // Closing the window goes through the listener below instead of disposing directly, so the
        // empty-result confirmation still runs.
        super.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        addWindowListener(new WindowAdapter() {

                          public void windowClosing(WindowEvent event) {
                              // When OK is disabled, the close request is ignored and the dialog
                              // stays open.
                              if (ok.isEnabled()) {
                                  actionPerformed(new ActionEvent(ok, 0, "close"));
                              }
                          }
                      });
        // An empty string is passed when no charset.default preference is set.
        editor = new MergePanel(baseName, localName, PreferenceManagerImpl.getInstance().getProperty("charset.default", ""));

        Container container = getContentPane();
        container.setLayout(new GridLayout(1, 1));
        JPanel mainPanel = new JPanel(new BorderLayout(5, 5));
        mainPanel.setBorder(new EmptyBorder(10, 10, 10, 10));
        mainPanel.add(editor, BorderLayout.CENTER);
        container.add(mainPanel);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
        ok = new JButton(ResourceManager.getString(ResourceKey.OK));
        cancel = new JButton(ResourceManager.getString(ResourceKey.CANCEL));
        buttonPanel.add(ok);
        buttonPanel.add(cancel);
        mainPanel.add(buttonPanel, BorderLayout.SOUTH);
        ok.addActionListener(this);
        cancel.addActionListener(this);
        setSize(800, 600);
    }

    public void actionPerformed(ActionEvent event) {
        Object source = event.getSource();
        if (source == ok) {
            if (!exitOnClose) {
                boolean confirmed = true;
                // An empty merge asks for confirmation with No preselected, and only answer index
                // 0 (Yes) closes the dialog, so dismissing the question keeps the dialog open.
                if (editor.getMergedFileContent().length() == 0) {
                    Object[] options = {ResourceManager.getString(ResourceKey.YES), ResourceManager.getString(ResourceKey.NO)};
                    int n = JOptionPane.showOptionDialog(this,
                                                         ResourceManager.getString(ResourceKeyDiff.MERGE_EMPTY_CONFIRM),
                                                         ResourceManager.getString(ResourceKey.MERGE),
                                                         JOptionPane.DEFAULT_OPTION,
                                                         JOptionPane.QUESTION_MESSAGE,
                                                         null,
                                                         options,
                                                         options[1]);
                    confirmed = (n == 0);
                }
                if (confirmed)
                    dispose();
            }
            else
                System.exit(0);
        }
        else if (source == cancel) {
            if (exitOnClose)
                System.exit(0);
            else {
                cancelled = true;
                dispose();
            }
        }
    }

    private MergeContentResult showAndCompute(Window parent, File ancestor, File file1, File file2) {
        editor.launchMerge(file1, file2, ancestor);
		// Centres relative to the parent only when the parent is non-null and showing; otherwise
		// the screen is used.
		if (parent != null && parent.isShowing()) {
	        DialogUtilities.centerWindow(this, parent);
        }
        else {
	        DialogUtilities.centerOnScreen(this);
        }
        String content = null;
        // The merged text is read only if Cancel was not pressed, while the charset is always
        // copied.
        if (!cancelled) {
            content = editor.getMergedFileContent();
        }
        MergeContentResult result = new MergeContentResult();
        result.content = content;
        result.charset = editor.getSelectedCharset();
        return result;
    }

    public static MergeContentResult showMergeDialog(Window parent, String title, File ancestor, String name1, File file1, String name2, File file2) {
        // The names label the two sides in the panel; showAndCompute loads the files themselves
        // later.
        FileMergeDialog merge = new FileMergeDialog(parent, title, name1, name2);
        return merge.showAndCompute(parent, ancestor, file1, file2);
    }
}
