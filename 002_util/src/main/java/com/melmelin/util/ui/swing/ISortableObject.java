package com.melmelin.util.ui.swing;

/**
 * A cell value that decides its own order in the table sorters: negative, zero or positive as
 * this value comes before, with or after the other.
 */
public interface ISortableObject {

	public int comparesTo(ISortableObject other);
}
