package com.melmelin.util.ui.sort;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Cette classe est un petit composant graphique permettant de dessine une fleche
 * a cote du nom de la colonne qui vient d etre triee.
 */
public class Arrow implements Icon
{
    private boolean descending;
    private int size;
    private int priority;
   
    // descending: triage par ordre croissant ou decroissant
    // size : taille de l icone
    // priority: position de la colonne dans l ordre de tri
    public Arrow(boolean descending, int size, int priority)
    {
        this.descending = descending;
        this.size = size;
        this.priority = priority;
    }
   
   
    /**
     * Draws a two-pixel V whose width and height are dx. The bottom edge of the arrow sits at 5/6
     * of the icon height in both directions.
     */
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
        Color bg = (c == null) ? Color.GRAY : c.getBackground();
       
        // La taille de la fleche diminue avec la priorite
        int dx = (int)(size / 2 * Math.pow(0.8, priority));
        
        int ySize = descending ? dx : -dx;
        // For descending arrows the origin is raised by dx, so the tip, not the base, lands on the
        // 5/6 line. With size 16 that line is y + 13.
        int y0 = y + 5 * size / 6 + (descending ? -ySize : 0);
        int slide = descending ? 1 : -1;
        g.translate(x, y0);

        // Dessin de la fleche
        g.setColor(bg.darker());
        g.drawLine(dx / 2, ySize, 0, 0);
        // Second stroke offset by one pixel toward the tip to thicken the edge. The left edge is
        // drawn darker and the right edge lighter.
        g.drawLine(dx / 2, ySize + slide, 0, slide);
        g.setColor(bg.brighter());
        g.drawLine(dx / 2, ySize, dx, 0);
        g.drawLine(dx / 2, ySize + slide, dx, slide);
        
        // Effet d ombre de la fleche
        if (descending)
            g.setColor(bg.darker().darker());
        else
            g.setColor(bg.brighter().brighter());
        g.drawLine(dx, 0, 0, 0);
        g.setColor(bg);
        // Restores the origin of the shared Graphics for the next painter.
        g.translate(-x, -y0);
    }
   
    public int getIconWidth()
    {
        return size;
    }
   
    public int getIconHeight()
    {
        return size;
    }    
}
