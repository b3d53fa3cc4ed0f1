/*
 * Pairs a column index with a sort direction, given as ASCENDING 1, DESCENDING -1 or NOT_SORTED 0.
 */
package com.melmelin.util.ui.sort;

public class SortDirective {
    
    public final static int NOT_SORTED = 0;
    public final static int ASCENDING = 1;
    public final static int DESCENDING = -1;


    private int column;
    private int direction;

    public SortDirective(int column, int direction) {
        this.column = column;
        this.direction = direction;
    }

    public int getColumnIndex() {
        return column;
    }

    public int getDirection() {
        return direction;
    }

}
