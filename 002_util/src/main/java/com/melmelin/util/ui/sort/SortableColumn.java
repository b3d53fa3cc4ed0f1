package com.melmelin.util.ui.sort;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * este clas reprezinta o colona sortabila dintr-un tabel. Metodele accessor sunt abstracte.
 * 
 */

public abstract class SortableColumn extends TableColumn
{
  /**
   * direction starts at 0 (NOT_SORTED) and priority at 0.
   */
  private String name;

  private int direction= SortDirective.NOT_SORTED;

  private int priority= 0;

  /**
   * The value passed in is the whole row entry, since the model ignores the column. The text is
   * therefore replaced by this column's string sub-value, and null shows as empty.
   */
  private class SortableColumnCellRenderer extends DefaultTableCellRenderer
  {
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus,
        int row, int column )
    {
      Component component=
          super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row, column );

      // afiseaza subvaloarea ca text

      String string= getSubValueAsString( value );
      if( string != null )
        this.setText( string );
      else
        this.setText( "" );

      return component;
    }
  }

  /**
     * se asigura ca celulele din aceasta coloana vor fi de tipul DefaultTableCellRenderer
     */
  public SortableColumn( String name )
  {
    super();
    this.name= name;
    this.setHeaderValue( name );
    this.setCellRenderer( new SortableColumnCellRenderer() );
  }

  /**
     * @param name - numele coloanei
     * @param renderer - renderer-ul celulelor din coloana
     */
  public SortableColumn( String name, TableCellRenderer renderer )
  {
    super();
    this.name= name;
    this.setHeaderValue( name );
    this.setCellRenderer( renderer );
  }

  /**
     * 
     * @return numele coloanei
     */
  public String getName()
  {
    return name;
  }

  /**
     * face mapari intre valoarea dintr-o celula a tabelului si subvaloarea afisata in coloana.
     * 
     * @param obj valoarea celulei
     * @return subvaloarea pentru celula
     */
  public abstract Object getSubValue( Object obj );

  /**
     *    face acelasi lucru ca si metoda anterioara, insa returneaza tot tipul String (ideal pt rendering)
     */

  public abstract String getSubValueAsString( Object obj );

  /**
   * priority is the column's rank in a multi-column sort. Arrow shrinks its icon by a factor of
   * 0.8 per rank.
   */
  public void setSorted( int direction, int priority )
  {
    this.direction= direction;
    this.priority= priority;
  }

  /**
     * Returneaza directia columnei (ascendenta/descendenta/notsorted)
     * @return directia coloanei
     */
  public int getDirection()
  {
    return direction;
  }

  public int getPriority()
  {
    return priority;
  }
  
}
