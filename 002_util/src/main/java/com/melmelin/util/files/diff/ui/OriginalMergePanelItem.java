/*
 * Shows a block of file lines as read-only, status-colored text that fills the whole panel, and
 * hands that same text back as the merge content.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.FileLine;
import com.melmelin.util.ui.swing.JFontTextArea;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class OriginalMergePanelItem extends JPanel implements MergeItem {

  /**
   * Scroll pane
   */
  private JScrollPane scrollPane;
  
  private TextBlocArea textBlocArea=new TextBlocArea();

  
  
  
  /**
   * Constructor
   * 
   */
  public OriginalMergePanelItem(ArrayList<FileLine> lines){
    new JFontTextArea();
    // Each line is appended with a trailing newline and given a background color chosen from its
    // status.
    textBlocArea.setFileLines(lines);
    textBlocArea.setEditable(false);

    // layout
    setLayout(new GridLayout(1,1));

    add(textBlocArea);
  }

  public void setViewPosition(int pos) {
  }

  public Dimension getRealPreferredSize() {
    return super.getPreferredSize();
  }
  
  
  
  /**
   * The content is the text shown, one row per line, each ending in a line break.
   */
  public String getContent(){ 
    return textBlocArea.getText(); 
  }


}
