package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.FileLine;
import com.melmelin.util.ui.swing.NoWrapTextPane;

import java.util.ArrayList;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * A component to nicely display text blocs from a list of file lines.
 */
public class TextBlocArea extends NoWrapTextPane {

  public static final String LINE_BREAK_ATTRIBUTE_NAME="line_break_attribute";
   
  /** 
   * Constructor
   */
  public TextBlocArea() {
    super();
    setBorder(null);
    Style style;
    // define styles
    style=addStyle("conflict", null);
    StyleConstants.setBackground(style,LineCellRenderer.CONFLICT_COLOR);
    style=addStyle("deleted", null);
    StyleConstants.setBackground(style,LineCellRenderer.DELETED_COLOR);
    style=addStyle("inserted", null);
    StyleConstants.setBackground(style,LineCellRenderer.INSERTED_COLOR);
    style=addStyle("modified", null);
    StyleConstants.setBackground(style,LineCellRenderer.MODIFIED_COLOR);
    style=addStyle("moved", null);
    StyleConstants.setBackground(style,LineCellRenderer.MOVED_COLOR);
    style=addStyle("warning", null);
    StyleConstants.setBackground(style,LineCellRenderer.WARNING_COLOR);
  }

   
  /** 
   * set the lines 
   * @param lines
   */
  public void setFileLines(ArrayList<FileLine> lines){
    // set text from lines
    StyledDocument doc=getStyledDocument();
    // Position in the document where the next line is inserted, starting at the top.
    int offset=0;
    try{
      for(FileLine fl:lines){
        // the inserted text
        String newText=fl.getContent()+"\n" ;
        // insert the new text
        doc.insertString(offset, newText,null);
        // the end of the new text
        int end=offset+newText.length() ;
        // choose the style switch corresponding to the line status
        switch (fl.getStatus()){
        case FileLine.INSERTED:
          // The last argument true replaces the existing attributes of the range instead of
          // merging with them.
          doc.setCharacterAttributes(offset, end, getStyle("inserted"), true);
          break;
        case 2:
          doc.setCharacterAttributes(offset, end, getStyle("moved"), true);
          break;
        case FileLine.MODIFIED:
          doc.setCharacterAttributes(offset, end, getStyle("modified"), true);
          break;
        case FileLine.DELETED:
          doc.setCharacterAttributes(offset, end, getStyle("deleted"), true);
          break;
        case 5:
          doc.setCharacterAttributes(offset, end, getStyle("inserted"), true);
          break;
        case FileLine.CONFLICT:
          doc.setCharacterAttributes(offset, end, getStyle("conflict"), true);
          break;
        }
        // increment the offset 
        offset=end;
      }
    }
    catch(Exception e){
      // A failure stops the loop, so the lines already inserted stay and the rest are not added.
      // The exception is only printed.
      e.printStackTrace();
    }
  }

}
