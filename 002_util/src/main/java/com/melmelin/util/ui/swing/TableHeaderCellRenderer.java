/*
 * Renders every header cell with this one label: a String value becomes its text and any other
 * value, including null, shows a single backslash. The table, selection, focus, row and column
 * arguments are ignored.
 */
package com.melmelin.util.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

/**
 * Creates a renderer for table header cells
 * 
 *
 */
public class TableHeaderCellRenderer extends JLabel implements TableCellRenderer {

	/**
	 * The label is not opaque, so no background of its own is painted behind the text, and the
	 * white line border marks where one header cell ends and the next begins.
	 */
	public TableHeaderCellRenderer() {
		super();
		setOpaque(false);
		setIconTextGap(0);
		setFont(new Font("SansSerif", Font.BOLD, 12));
		setVerticalTextPosition(SwingConstants.CENTER);
		setHorizontalTextPosition(SwingConstants.RIGHT);
		setVerticalAlignment(SwingConstants.CENTER);
		setHorizontalAlignment(SwingConstants.LEADING);
		setBorder(new LineBorder(Color.white));
	}
/* (non-Javadoc)
 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
 */
public Component getTableCellRendererComponent(JTable table, 
												Object value, 
												boolean isSelected, 
												boolean hasFocus, 
												int row, 
												int column) {
	if (value instanceof String) {
		setText((String)value);
	} else {			
		setText("\\");
	}
	// The same instance is returned for every cell, so only setText changes between cells and the
	// style set in the constructor applies to all of them.
	return this;
}
}
