/*
 * A sort directive that also carries the column's name, which SortedColumnTable takes from the
 * header value.
 */
package com.melmelin.util.ui.sort;

public class NamedDirective extends SortDirective {

    private String name;

    public NamedDirective(String name, int columnIndex, int direction) {
        super(columnIndex, direction);
        this.name = name;
    }

    public String getName() {
        return name;
    }
    
}
