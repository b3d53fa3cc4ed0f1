package com.melmelin.util.ui.help;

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

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The JavaHelpFrame is a GUI class that acts as a frame that can be used to
 * display help.
 */
public class JavaHelpFrame extends JDialog {
  private JavaHelpPanel helpPanel;

  /**
   * The constructor.
   * @param helpParser a help parser.
   * @param title the title of the frame.
   * @param parent the parent frame.
   */
  public JavaHelpFrame(HelpParser helpParser, String title, Window parent) {
    // Modeless, so the parent window stays usable while help is open.
    super(parent, title, Dialog.ModalityType.MODELESS);
    // Disposing on close frees the dialog, since each help request creates a new one.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);

    Container panel = getContentPane();
    panel.setLayout(new GridLayout(1, 1));

    JPanel pnlMain = new JPanel(new BorderLayout(5, 5));
    pnlMain.setBorder(new EmptyBorder(10, 10, 10, 10));
    panel.add(pnlMain);

    JButton btnCancel = new JButton(ResourceManager.getString(ResourceKey.CLOSE));
    JPanel pnlButtons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 5, 5));
    pnlButtons.add(btnCancel);

    btnCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        dispose();
      }
    });

    // Add the help panel.
    helpPanel = new JavaHelpPanel();
    // The tree is filled here, so showPage can find nodes as soon as the dialog exists.
    helpPanel.loadHelp(helpParser);

    pnlMain.add(helpPanel, BorderLayout.CENTER);
    pnlMain.add(pnlButtons, BorderLayout.SOUTH);

    setSize(800, 600);
  }

  /**
   * This method determines the location of the page and opens it.
   * @param page a page.
   */
  public void showPage(String page) {
    helpPanel.showPage(page);
    // Shown only after the page is selected, so the dialog opens on that page.
    setVisible(true);
  }
}
