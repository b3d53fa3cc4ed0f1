/*
 * A callback that takes a column index and its sort direction as text.
 */
package com.melmelin.util.ui.sort;

public interface TableSorterListener {
    
    public void changeSorterColumn(int column, String direction);

}
