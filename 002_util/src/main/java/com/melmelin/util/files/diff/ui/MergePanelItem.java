package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.Diff;
import com.melmelin.util.files.diff.FileLine;
import com.melmelin.util.ui.resources.ResourceManager;
import com.melmelin.util.ui.swing.JFontTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JViewport;

/**
 * This panel shows a preference button and the corresponding text block
 *  
 */
public class MergePanelItem extends JPanel implements MergeItem , ActionListener {

  /**
   * Item kind; it picks the button colours and tooltips, the first text shown, and what each
   * button writes into the text area.
   */
  public enum Type{
    CONFLICT, NO_CONFLICT, WARNING_ORDER, WARNING_DELETE;
  }

  
  
  /**
   * Textes and lines 
   */
  protected String leftText;
  protected String rightText;

  /**
   * buttons to use conflict left or conflict right text
   */
  protected MergeButton useLeftText,useRightText;


  /**
   * ViewPort that contains the text panel
   */
  protected JViewport viewPort;

  /**
   * text panel that shows the text block
   */
  protected JTextArea textArea;
  
  private int lineCount;

  /**
   * minimal preferred height, computed from the line count
   */
  private int initialPreferredHeight=-1;

  private JComponent leftTextComponent;
  private JComponent rightTextComponent;
  
  private Type type;
  private Dimension beforeDim;
  /**
   * An empty version (an accepted deletion) and a lone blank line both show as "": these tell them
   * apart.
   */
  private boolean leftEmpty=true, rightEmpty=true, shownEmpty;
  
  
  /**
   * Constructor
   */
  public MergePanelItem(ArrayList<FileLine> leftLines
      , ArrayList<FileLine> rightLines
      , int lineCount,
      boolean isLeftOnTop
      , Type type
      , JComponent leftTextComponent
      , JComponent rightTextComponent

  ) {
    // Both sides are kept so either button can put its block back after the user has edited the
    // text area.
    this.leftText=Diff.buildText(leftLines);
    this.rightText=Diff.buildText(rightLines);
    for(FileLine fl:leftLines) leftEmpty&=fl.getIndex()<0;
    for(FileLine fl:rightLines) rightEmpty&=fl.getIndex()<0;
    this.lineCount=lineCount;
    this.type=type;
    this.leftTextComponent=leftTextComponent;
    this.rightTextComponent=rightTextComponent;

    textArea=new JFontTextArea();
    useLeftText=new MergeButton("");
    useRightText=new MergeButton("");
    String separator=System.getProperty("line.separator");
    // Only NO_CONFLICT leaves this false, so its buttons stay inactive and get no colour or
    // tooltip.
    boolean setUsable=false;
    switch(type){
    case CONFLICT:
      useLeftText.setColor(LineCellRenderer.CONFLICT_COLOR);
      useRightText.setColor(LineCellRenderer.CONFLICT_COLOR);
      setUsable=true;
      break;
    case WARNING_DELETE:
      useLeftText.setColor(LineCellRenderer.WARNING_COLOR.brighter());
      useRightText.setColor(LineCellRenderer.WARNING_COLOR.brighter());
      setUsable=true;
      break;
    case WARNING_ORDER:
      useLeftText.setColor(LineCellRenderer.WARNING_COLOR);
      useRightText.setColor(LineCellRenderer.WARNING_COLOR);
      setUsable=true;
      break;
    }
    useLeftText.setActive(setUsable);
    useRightText.setActive(setUsable);
    
    // CONFLICT starts on the left block, WARNING_ORDER on left then right, and the other kinds on
    // whichever side is on top.
    String documentText="";
    
    switch(type){
    case CONFLICT:
      useLeftText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.USE_LEFT));
      useRightText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.USE_RIGHT));
      documentText=leftText;
      break;
    case WARNING_DELETE:
      if(isLeftOnTop){
        useLeftText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.KEEP_DELETED));
        useRightText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.PUT_BACK_DELETED));
      }
      else{
        useLeftText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.PUT_BACK_DELETED));
        useRightText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.KEEP_DELETED));
      }
      documentText=isLeftOnTop?leftText:rightText;
      break;
    case WARNING_ORDER:
      useLeftText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.INSERT_LEFT_FIRST));
      useRightText.setToolTipText(ResourceManager.getString(ResourceKeyDiff.INSERT_RIGHT_FIRST));
      // The two blocks are joined with the platform line separator, not with "\n".
      documentText=leftText+separator+rightText;
      break;
    case NO_CONFLICT:
      documentText=isLeftOnTop?leftText:rightText;
      break;
    }
    textArea.setText(documentText);
    shownEmpty=(type==Type.CONFLICT||isLeftOnTop)?leftEmpty:rightEmpty;
    // Moves the caret to the start so the view opens on the first line, not the end of the set
    // text.
    textArea.setCaretPosition(0);
    
    // buttons are square
    useLeftText.setPreferredSize(new Dimension(10,10));
    useRightText.setPreferredSize(new Dimension(10,10));

    // layout
    setLayout(new BorderLayout(0,0));
    add(useLeftText,BorderLayout.WEST);

    viewPort=new JViewport();
    viewPort.add(textArea);
    
    add(viewPort,BorderLayout.CENTER);
    add(useRightText,BorderLayout.EAST);

    // listen to actions
    useLeftText.addActionListener(this);
    useRightText.addActionListener(this);
    
    viewPort.setBackground(Color.white);
    
    
    // The height is compared across one key stroke, so the columns are re-laid out only when an
    // edit adds or removes lines.
    textArea.addKeyListener(new KeyAdapter(){
      public void keyPressed(KeyEvent e){
        beforeDim=textArea.getPreferredSize();
      }
      
      public void keyReleased(KeyEvent e){
        Dimension afterDim=textArea.getPreferredSize();
        if(beforeDim!=null&&beforeDim.height!=afterDim.height){
          onComponentResized();
        }
      }
    });
    
  }
  
  public JViewport getViewPort(){
    return viewPort;
  }
  
  /**
   * Adjust the layout once this panel has been added to a parent
   */
  public void addNotify(){
    // The parent chain exists only after super.addNotify(), and onComponentResized walks up that
    // chain.
    super.addNotify();
    onComponentResized();
  }

       


  /**
   * Action listeners on the buttons
   */
  public void actionPerformed(ActionEvent ae){
    Object src=ae.getSource();
    String separator=System.getProperty("line.separator");
    String documentText=null;

    // Clicking a button replaces the whole text area, so any edits made by hand are lost.
    if(src==useLeftText){
      switch(type){
      case CONFLICT:
      case WARNING_DELETE:
      case NO_CONFLICT:
        documentText=leftText;
        textArea.setText(documentText);
        textArea.setCaretPosition(0);
        break;
      case WARNING_ORDER:
        documentText=leftText+separator+rightText;
        textArea.setText(documentText);
        textArea.setCaretPosition(0);
        break;
      }
    }
    else{ // src==useRightText
      switch(type){
      case CONFLICT:
      case WARNING_DELETE:
      case NO_CONFLICT:
        documentText=rightText;
        textArea.setText(documentText);
        textArea.setCaretPosition(0);
        break;
      case WARNING_ORDER:
        // For WARNING_ORDER the right button puts the right block first; the left button puts it
        // second.
        documentText=rightText+separator+leftText;
        textArea.setText(documentText);
        textArea.setCaretPosition(0);
        break;
      }
    }
    shownEmpty=src==useLeftText?leftEmpty:rightEmpty;
  }

  /**
   * Adjust the preferred size of the other components (the merge panel and
   * the left and right text components) if this component has been resized
   */
  private void onComponentResized(){
    // Copies this item's height to the left and right text components so the three columns keep
    // their rows aligned. Each MergeContentPanel above a changed component then repositions its
    // items.
    Dimension myPref=getPreferredSize();
    if(myPref.height>=initialPreferredHeight){
      Component comp=this;
      while(comp!=null){
        if(comp instanceof MergeContentPanel){
          ((MergeContentPanel)comp).setItemsBounds();
        }
        comp=comp.getParent();
      }
      // and we have similar rules for the left and right components
      Dimension dim=leftTextComponent.getPreferredSize();
      // Only the height is copied; the side components keep their own width.
      dim.height=myPref.height;
      leftTextComponent.setPreferredSize(dim);
      leftTextComponent.invalidate();
      comp=leftTextComponent;
      while(comp!=null){
        if(comp instanceof MergeContentPanel){
          ((MergeContentPanel)comp).setItemsBounds();
        }
        comp=comp.getParent();
      }
      
      dim=rightTextComponent.getPreferredSize();
      dim.height=myPref.height;
      rightTextComponent.setPreferredSize(dim);
      rightTextComponent.invalidate();
      comp=rightTextComponent;
      while(comp!=null){
        if(comp instanceof MergeContentPanel){
          ((MergeContentPanel)comp).setItemsBounds();
        }
        comp=comp.getParent();
      }
    
    }
    invalidate();
  }
  
  /** 
   * scroll the display to show the given position
   * @param pos
   */
  public void setViewPosition(int pos) {
    Point viewPos=viewPort.getViewPosition();
    // Only the horizontal offset changes; the vertical scroll position is kept.
    viewPort.setViewPosition(new Point(pos,viewPos.y));
  }

 
  /**
   * return an appropriate preferred size: a fixed width, and a height
   * of at least the height of the initial lines.
   */
  public Dimension getPreferredSize() {
    // the first time we compute the preferred size
    if(initialPreferredHeight==-1){
      // Computed once from the font height, for example 15 px × 4 lines = 60. A lineCount of 0
      // gives 0, which sets no minimum.
      initialPreferredHeight=getFontMetrics(textArea.getFont()).getHeight()*lineCount;
    }

    // fixed width, at least the initial height
    Dimension pref=super.getPreferredSize();
    // The width is always 100, whatever the text, so the width comes from the layout and not from
    // this item.
    pref.width=100;
    pref.height=Math.max(pref.height, initialPreferredHeight);
    return pref;
  }

  /**
   * the real preferred size
   */
  public Dimension getRealPreferredSize() {
    // The layout's own size, without the fixed width and the minimum height that getPreferredSize
    // applies.
    return super.getPreferredSize();
  }
  
  
  /**
   * Content of this component: each row of the text area is a line ending with a separator; an
   * empty version gives "".
   */
  public String getContent(){ 
    String text=textArea.getText();
    return text.length()==0&&shownEmpty?"":text+System.getProperty("line.separator"); 
  }
}
