/*
 * One JLabel serves as the renderer for trees, lists and tables. Each method sets the label's text
 * from the value's toString, or "" for null, then picks background and foreground colors from the
 * UIManager keys for that component type according to selection. Each method returns the label
 * itself. Because the same label paints every cell, each call sets text and both colors again, so
 * no cell inherits the previous cell's state; focus, row, column and expansion arguments do not
 * affect the result.
 */
package com.melmelin.util.ui.swing.file_chooser;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellRenderer;

public class SimpleCellRenderer  extends JLabel
                                 implements TreeCellRenderer, ListCellRenderer, TableCellRenderer
{
    /**
     * The label is opaque so the background it sets is painted. Text sits right of any icon with
     * no gap, centered vertically, and the horizontal alignment follows component orientation.
     */
    public SimpleCellRenderer() 
    {
        super();
        setOpaque(false);

        setOpaque(true);
        setIconTextGap(0);
        setVerticalTextPosition(SwingConstants.CENTER);
        setHorizontalTextPosition(SwingConstants.RIGHT);
        setVerticalAlignment(SwingConstants.CENTER);
        setHorizontalAlignment(SwingConstants.LEADING);
    }

    /**
     * Uses the Tree selection colors when selected, otherwise Tree.background and Tree.foreground;
     * leaf and expanded state do not change the look.
     */
    public Component getTreeCellRendererComponent( JTree    tree, 
                                                   Object   value,
                                                   boolean  selected,
                                                   boolean  expanded,
                                                   boolean  leaf, 
                                                   int      row, 
                                                   boolean  hasFocus)
    {
        if (value != null)
            setText(value.toString());
        else
            setText("");

        if (selected) 
        {
            // UIManager.get returns Object, hence the Color casts; a look and feel without the key
            // gives null here.
            setBackground( (Color)UIManager.get("Tree.selectionBackground") );
            setForeground( (Color)UIManager.get("Tree.selectionForeground") );
        } 
        else 
        {
            setBackground( (Color)UIManager.get("Tree.background")          );
            setForeground( (Color)UIManager.get("Tree.foreground")          );
        }
        return this;
    }

    /**
     * Returns this label showing the value's text.
     */
    public Component getListCellRendererComponent( JList   list, 
                                                   Object  value, 
                                                   int     index,
                                                   boolean isSelected, 
                                                   boolean cellHasFocus) 
    {
        if (value != null)
            setText(value.toString());
        else
            setText("");
        
        if(isSelected) 
        {
            setBackground( (Color)UIManager.get("List.selectionBackground") );
            setForeground( (Color)UIManager.get("List.selectionForeground") );
        } 
        else 
        {
            setBackground( (Color)UIManager.get("List.background")           );
            setForeground( (Color)UIManager.get("List.foreground")           );
        }

        return this;
    }

    /**
     * Same pattern with the Table keys; hasFocus is not drawn, so the focused cell looks like any
     * other selected or unselected cell.
     */
    public Component getTableCellRendererComponent(JTable  table, 
                                                   Object  value, 
                                                   boolean isSelected, 
                                                   boolean hasFocus, 
                                                   int row, 
                                                   int column) 
    {
        if (value != null)
            setText(value.toString());
        else
            setText("");
        
        Color selectionBackground = (Color)UIManager.get("Table.selectionBackground");

        if(isSelected) 
        {
            setBackground( selectionBackground );
            setForeground( (Color)UIManager.get("Table.selectionForeground") );
        } 
        else 
        {
            setBackground( (Color)UIManager.get("Table.background") );
            setForeground( (Color)UIManager.get("Table.foreground") );
        }

        return this;
    }
}
