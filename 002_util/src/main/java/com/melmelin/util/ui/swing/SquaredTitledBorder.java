package com.melmelin.util.ui.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A lightweight border replacement for a titled border, which doesn't take a lot of horizontal space.
 * Its purpose is to ease a little bit the understanding and layout of panels, by visually organising a window into groups. 
 * <b>Note :</b> In most cases you will have to add insets to used panels with titledBorders, <br>
 * as this adds a top border only as high as one line of text, and 1px on the other sides.<br>
 * The rectangle and the title bar are painted in the given color, and the title itself in black.
 * 
 * 
 */
public class SquaredTitledBorder implements Border {
	
	private String title;
	private Color color;
	
	public SquaredTitledBorder(String title, Color color) {
		this.title = title;		
		this.color = color;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		g.drawRect(x, y, width-1, height-1);
		
		// This is the font ascent, used below as the baseline so the title sits inside the filled
		// bar.
		int ascent = g.getFontMetrics().getAscent();
		g.fillRect(x, y, width-1, g.getFontMetrics().getHeight()+2);
	
		g.setColor(Color.black);
		// The title is placed from the Graphics origin, not from x and y.
		g.drawString(title, 2, ascent);
	}
	
	public Insets getBorderInsets(Component c) {
		// Matches the bar height filled in paintBorder when the graphics font is the component's
		// font, so content starts below the bar.
		int topMargin = c.getFontMetrics(c.getFont()).getHeight()+2;
		return new Insets(topMargin, 1, 1, 1);
	}
	
	public boolean isBorderOpaque() {
		return true;
	}
}
