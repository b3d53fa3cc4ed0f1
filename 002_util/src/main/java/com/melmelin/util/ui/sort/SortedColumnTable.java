/*
 * Puts a ColumnTableSorter between the table and its entry model. The sorter wraps the inner
 * model, is tied to the header, and becomes the table's model. Row indices seen in the view must
 * go through sorter.modelIndex before the inner model is used. Only SortableColumn columns are
 * accepted.
 */
package com.melmelin.util.ui.sort;

import java.util.ArrayList;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class SortedColumnTable<E> extends ColumnTable<E>
{
  private ColumnTableSorter sorter;

  public SortedColumnTable()
  {
    super();

    JTableHeader header= getTableHeader();

    sorter= new ColumnTableSorter( this.model, header );

    this.setModel( sorter );
  }

  public void removeRowAtViewIndex( int index )
  {
    // The view index is first mapped to the model row, so the row removed is the one the user sees
    // at that position.
    model.removeRow( sorter.modelIndex( index ) );
  }

  public void addColumn( TableColumn newcolumn )
  {
    if( newcolumn instanceof SortableColumn )
    {
      super.addColumn( newcolumn );
    }
    else
      throw new UnsupportedColumnTypeException( "can only add SortableColumn type columns" );
  }
  
  public boolean isAscendingSort(int position) { 
    return (sorter.getSortingStatus(position) == SortDirective.ASCENDING); 
  }

  /**
   * Columns are checked in column order, not by sort priority. Each header value is cast to
   * String, so a header that is not a String fails here.
   */
  public NamedDirective[] getSelectedDirectives() {        
    int columnCount = columnModel.getColumnCount();        
    ArrayList<NamedDirective> selected = new ArrayList<NamedDirective>();
    for (int i = 0; i < columnCount; i++) {            
        int direction = sorter.getSortingStatus(i);
        if (direction != SortDirective.NOT_SORTED) {
            String name = (String)columnModel.getColumn(i).getHeaderValue();
            NamedDirective sd = new NamedDirective(name, i, direction);
            selected.add(sd);
        }
    }
    return selected.toArray(new NamedDirective[0]);
}


}
