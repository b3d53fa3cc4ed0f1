/*
 * A flat button whose whole face is painted in one colour and which reacts to the mouse only while
 * active. Inactive buttons are filled light grey; active ones are filled with their colour, and
 * bordered ones get a one-pixel frame that darkens while the mouse is over them. paintComponent
 * does not call super, so the text given to the constructor is never drawn.
 */
package com.melmelin.util.files.diff.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;

public class MergeButton extends JButton {
	private Color color;
	private boolean active = false;
	private boolean border = true;
	private boolean rolledOver = false;
	private MouseAdapter rollover = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			rolledOver = true;
			repaint();
		}
		
		public void mouseExited(MouseEvent e) {
			rolledOver = false;
			repaint();
		}
	};
	
	public MergeButton(String text) {
		this(text, Color.lightGray);
		// The single-argument form gives the unbordered style; a later setColor turns the border
		// back on.
		border = false;
	}
	public MergeButton(String text, Color color) {
		super(text);
		this.color = color;
	}
	
	public void setColor(Color color) {
		this.color = color;
		border = true;
	}
	
	/**
	 * The hand cursor and rollover tracking are installed once when activating and removed when
	 * deactivating.
	 */
	public void setActive(boolean active) {
		this.active = active;
		removeMouseListener(rollover);
		if (active) {
			setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
			addMouseListener(rollover);
		} else {
			// A null cursor makes the button use its parent's cursor again.
			setCursor(null);
		}
	}
	
	public void paintComponent(Graphics g) {
		Dimension d = getSize();
		if (active) {
			if (border) {
				if (rolledOver) {
					g.setColor(color.darker());
					g.drawRect(0, 0, d.width-1, d.height-1);
				} else {
					g.setColor(color.brighter());
					g.drawRect(0, 0, d.width-1, d.height-1);
				}
				g.setColor(color);
				g.fillRect(1, 1, d.width-2, d.height-2);
			} else {
				g.setColor(color);
				// Without a border the fill leaves a 2-pixel gap on the left and right edges.
				g.fillRect(2, 0, d.width-4, d.height);
			}
		} else {
			g.setColor(Color.lightGray);
			g.fillRect(0, 0, d.width, d.height);
		}
	}
}
