/*
 * Paints a white strip that marks merge lines by status, scaled to the panel height. Callers reset
 * it with clear and append one addInterval per run of lines sharing a status; neither call
 * repaints. paintComponent then walks the intervals line by line, giving each line a cell whose
 * position and height depend on how many lines fit. Only statuses 4, 5 and 6 get colored bands,
 * and all others stay white.
 */
package com.melmelin.util.files.diff.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;

public class MergeOverview extends JPanel
{
	/**
	 * Number of lines drawn, kept equal to the sum of interval sizes by clear and addInterval.
	 */
	private int totalSize;
	private ArrayList<Interval> intervals = new ArrayList<Interval>();
	
	private class Interval
	{
		public int size;
		public int status;
		public Interval(int s, int t)
		{
			size = s;
			status = t;
		}
	}

	public void clear() 
	{
		intervals.clear();
		totalSize = 0;
	}

	public void addInterval(int size, int status) 
	{
		this.intervals.add(new Interval(size, status));
		totalSize += size;
	}
	
	@Override
	public void paintComponent(Graphics g)
	{
		Dimension size = this.getSize();  	
    	
    	g.setColor(Color.white);
    	g.fillRect(0, 0, size.width, size.height);
    	
    	FontMetrics fontMetrics = this.getFontMetrics(this.getFont());
    	int maxCellHeight = fontMetrics.getHeight();

    	int width = size.width;
    	// The per-line height is clamped between 3 pixels and one font line: 600 px over 300 lines
    	// gives 2, raised to 3, and 600 px over 20 lines gives 30, cut to a 15-pixel font height.
    	// With no intervals the float division gives infinity, which casts to Integer.MAX_VALUE
    	// and is then clamped, and nothing is drawn.
    	int cellHeight = (int)((float)size.height / (float)totalSize);
    	cellHeight = Math.max(cellHeight, 3);
    	cellHeight = Math.min(cellHeight, maxCellHeight);
    	
    	int line = 0;
    	for (Interval interval : intervals)
    	{
    		for (int i = 0; i < interval.size; i++)
    		{
    			int y;
    			if (cellHeight == maxCellHeight)
    			{
    				y = line * maxCellHeight;
    			}
    			else
    			{
    				y = (int)(size.height - (totalSize - line) * (float)size.height / (float)totalSize);
    			}
    			// status 6 is drawn as a conflict, 4 and 5 as warnings
    			boolean imarker = false;
    			Color cmarker = Color.white;
    			if (interval.status == 6)
    			{
    				cmarker = LineCellRenderer.CONFLICT_COLOR;
    				imarker = true;
    			}
    			else if (interval.status == 4)
    			{
					cmarker = LineCellRenderer.WARNING_COLOR;
    				imarker = true;
    			}
    			else if (interval.status == 5)
    			{
    				cmarker = LineCellRenderer.WARNING_COLOR.brighter();
    				imarker = true;
    			}
    			if (imarker)
    			{
    				g.setColor(cmarker);
    				// Fills cellHeight + 1 pixel rows starting at y, e.g. rows y to y+3 for a
    				// 3-pixel cell.
    				for (int j = 0; j < size.height && j <= cellHeight; j++)
    				{
    					g.drawLine(0, y + j, width, y + j);
    				}
    			}
    			line++;
    		}
    	}
	}
}
