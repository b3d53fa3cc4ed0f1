package com.melmelin.util.ui.swing.table;

import javax.swing.Icon;

/**
 * The text and icon SimpleTableColumn shows for a row object. Either may be null.
 */
public class RenderInfo
{
  private String text;
  private Icon icon;

  public RenderInfo(String text, Icon icon)
  {
    this.text = text;
    this.icon = icon;
  }

  public String getText()
  {
    return this.text;
  }

  public Icon getIcon()
  {
    return this.icon;
  }
}
