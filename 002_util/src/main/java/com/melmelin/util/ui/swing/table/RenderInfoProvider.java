/*
 * Turns one row object into the RenderInfo that a column cell displays.
 */
package com.melmelin.util.ui.swing.table;

public interface RenderInfoProvider
{
  public RenderInfo getRenderInfo(Object aObj);
}
