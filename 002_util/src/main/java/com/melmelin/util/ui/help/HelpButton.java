package com.melmelin.util.ui.help;

import com.melmelin.util.ui.DialogUtilities;
import com.melmelin.util.ui.resources.ResourceKey;
import com.melmelin.util.ui.resources.ResourceManager;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

/**
 * This class is a button that when clicked, will display the online help at the
 * appropriate page.
 */
public class HelpButton extends JButton {
  private String helpPage;

  /**
   * The constructor.
   * @param helpPage a help page.
   */
  public HelpButton(String helpPage) {
    super(ResourceManager.getString(ResourceKey.HELP));
    this.helpPage = helpPage;

    addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showHelp();
      }
    });
  }

  private void showHelp() {
    // The window holding the button parents and centres the help dialog.
    Window window = SwingUtilities.getWindowAncestor(HelpButton.this);
    // Uses the parser RemoteHelpParser loaded last, and each click builds a new dialog.
    JavaHelpFrame frmHelp = new JavaHelpFrame(RemoteHelpParser.getHelpParser(),
        ResourceManager.getString(ResourceKey.HELP), window);
    DialogUtilities.centerWindow(frmHelp, window);
    // Selects the page in the tree, which loads it, and then makes the dialog visible.
    frmHelp.showPage(helpPage);
  }
}
