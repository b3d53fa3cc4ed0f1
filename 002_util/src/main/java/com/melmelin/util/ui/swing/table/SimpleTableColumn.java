/*
 * Displays a RenderInfo derived from each row object: getAttribute asks the provider for it, and
 * the inner renderer shows its text and icon.
 */
package com.melmelin.util.ui.swing.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public class SimpleTableColumn extends SingleObjectTableColumn
{  
  private CellRenderer cellRenderer = new CellRenderer();
  private RenderInfoProvider renderInfoProvider;

  public SimpleTableColumn(RenderInfoProvider renderInfoProvider)
  {
    this.renderInfoProvider = renderInfoProvider;
  }

  public TableCellRenderer getCellRenderer()
  {
    return this.cellRenderer;
  }

  public Class getColumnClass()
  {
    return RenderInfo.class;
  }

  public Object getAttribute(Object object)
  {
    // The provider receives the whole row object and decides what this column shows.
    return this.renderInfoProvider.getRenderInfo(object);
  }

  public class CellRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      // The superclass call sets the selection colors, font and border first; the text and icon
      // are then overwritten.
      super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

      if ( value instanceof RenderInfo )
      {
        RenderInfo renderInfo = (RenderInfo)value;

        if ( renderInfo.getText() != null )
          setText(renderInfo.getText());
        else
          setText("");

        setIcon(renderInfo.getIcon());
      }
      else
      {
        // Clearing both keeps a reused renderer from showing the previous cell's text or icon.
        setText("");
        setIcon(null);
      }

      return this;
    }
  }
}
