/*
 * An unchecked exception that SortedColumnTable throws for a column that is not a SortableColumn.
 */
package com.melmelin.util.ui.sort;

public class UnsupportedColumnTypeException extends RuntimeException
{
  public UnsupportedColumnTypeException( String string )
  {
    super( string );
  }

}
