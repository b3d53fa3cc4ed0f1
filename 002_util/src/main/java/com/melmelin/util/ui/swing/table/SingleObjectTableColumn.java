/*
 * A column that derives its cell value from the whole row object and supplies its own class and
 * renderer.
 */
package com.melmelin.util.ui.swing.table;

import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public abstract class SingleObjectTableColumn extends TableColumn
{
  public abstract Class getColumnClass();

  public abstract Object getAttribute(Object aObj);

  public abstract TableCellRenderer getCellRenderer();
}
