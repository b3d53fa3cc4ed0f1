package com.melmelin.util.ui.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

import org.junit.jupiter.api.Test;

class SwingHelpersTest {

    private static JPanel box(int w, int h) {
        JPanel p = new JPanel();
        p.setPreferredSize(new Dimension(w, h));
        return p;
    }

    // SpringLayout lays children in a row inside the border, gaps between them, sharing the
    // spare width and ending flush with the last child; a column does the same downwards.
    @Test
    void springLayoutPlacesChildrenAndHeaderRendererShowsText() {
        JPanel row = new JPanel(new SpringLayout(SpringLayout.Type.HORIZONTAL, 5));
        row.setBorder(new EmptyBorder(2, 2, 2, 2));
        Component a = row.add(box(40, 20)), b = row.add(box(50, 20)), c = row.add(box(60, 20));
        assertEquals(new Dimension(164, 24), row.getPreferredSize());
        row.setSize(300, 30);
        row.doLayout();
        // spare (296 - 160) / 3 = 45 px each; the last child takes what is left up to x = 298
        assertEquals(new Rectangle(2, 2, 85, 26), a.getBounds());
        assertEquals(new Rectangle(92, 2, 95, 26), b.getBounds());
        assertEquals(new Rectangle(192, 2, 106, 26), c.getBounds());

        JPanel column = new JPanel(new SpringLayout(SpringLayout.Type.VERTICAL));
        Component d = column.add(box(30, 10)), e = column.add(box(20, 20));
        assertEquals(new Dimension(30, 30), column.getPreferredSize());
        column.setSize(50, 40);
        column.doLayout();
        assertEquals(new Rectangle(0, 0, 50, 15), d.getBounds());
        assertEquals(new Rectangle(0, 15, 50, 25), e.getBounds());

        TableHeaderCellRenderer renderer = new TableHeaderCellRenderer();
        JTable table = new JTable(1, 2);
        assertEquals("Name", ((JLabel) renderer.getTableCellRendererComponent(table, "Name", false, false, -1, 0)).getText());
        assertEquals("\\", ((JLabel) renderer.getTableCellRendererComponent(table, null, false, false, -1, 1)).getText());
    }
}
