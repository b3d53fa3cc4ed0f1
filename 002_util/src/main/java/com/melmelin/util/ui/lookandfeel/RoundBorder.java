/*
 * Paints a two-pixel, two-tone border with clipped corners. RAISED draws white on the top and left
 * and gray on the bottom and right. Any other type value draws the reverse.
 */
package com.melmelin.util.ui.lookandfeel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

public class RoundBorder implements Border {

	public static final int RAISED = 1;

	public static final int LOWERED = 2;

	private int type;

	public RoundBorder(int type) {
		this.type = type;
	}

	public boolean isBorderOpaque() {
		// Not opaque, because the clipped corner pixels are left unpainted and the background
		// shows through.
		return false;
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width,
			int height) {
		Color shadow, high;
		shadow = Color.gray;
		high = Color.white;
		// Drawing uses coordinates relative to the border's origin; the translation is undone at
		// the end so the caller's Graphics is left unchanged.
		g.translate(x, y);

		g.setColor(type == RAISED ? high : shadow);
		g.drawLine(1, height - 2, 1, height - 2);
		g.drawLine(0, 2, 0, height - 3);
		g.drawLine(1, 1, 1, 1);
		// The edges stop two pixels short of each corner: for width 10 the top line runs from x 2
		// to 7. Single points at (1,1) and similar spots form the rounded corners.
		g.drawLine(2, 0, width - 3, 0);

		g.setColor(type == RAISED ? shadow : high);
		g.drawLine(width - 2, 1, width - 2, 1);
		g.drawLine(width - 1, 2, width - 1, height - 3);
		g.drawLine(width - 2, height - 2, width - 2, height - 2);
		g.drawLine(2, height - 1, width - 3, height - 1);

		g.translate(-x, -y);
	}

	public Insets getBorderInsets(Component c) {
		// Two pixels on every side, matching the outermost edge plus the diagonal corner points.
		return new Insets(2, 2, 2, 2);
	}
}
