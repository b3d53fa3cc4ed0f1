package com.melmelin.util.ui.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * A simple layout manager where components are arranged in a single row or column,<br>
 * sharing the extra space and stretching the last one to fill the container.
 * 
 *
 */
public class SpringLayout implements LayoutManager {
	
	public enum Type {
		VERTICAL,
		HORIZONTAL,
	}
	
	private Type type;
	/**
	 * Gap in pixels left between consecutive components; it is not a border inset, which is read
	 * from the container's border instead.
	 */
	private int gap;
	
	public SpringLayout(Type type) {
		this(type, 0);
	}
	
	public SpringLayout(Type type, int gap) {
		this.type = type;
		this.gap = gap;
	}
	
	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#addLayoutComponent(java.lang.String, java.awt.Component)
	 */
	public void addLayoutComponent(String name, Component comp) {
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#layoutContainer(java.awt.Container)
	 */
	public void layoutContainer(Container parent) {
		Dimension size = parent.getSize();
		Dimension pSize = parent.getPreferredSize();
		
		//Handles border insets
		Insets insets = new Insets(0,0,0,0);
		// Only a JComponent's border counts as insets, so a plain AWT container is laid out from
		// its top-left corner.
		if (parent instanceof JComponent) {
			Border border = ((JComponent)parent).getBorder();
			if (border != null) {
				insets = border.getBorderInsets(parent);
			}
		}

		int x = insets.left; //Initial x position
		int y = insets.top; //Initial y position

		size.width -= (insets.left + insets.right );
		size.height -= (insets.bottom + insets.top);
		
		pSize.width -= (insets.left + insets.right );
		pSize.height -= (insets.bottom + insets.top);
	
		int count = 0;
		int max = parent.getComponentCount();
		// An empty container has nothing to place, and returning here also keeps the divisions
		// below from dividing by zero.
		if (max == 0) {
			return;
		}
		
		if (type == Type.HORIZONTAL) {
			// Spare width is shared out evenly, e.g. 300 px available, 240 px preferred and 3
			// children give each child 20 px more; a negative result shrinks each child.
			int inc = ( size.width - pSize.width ) / parent.getComponentCount();
			for (Component child : parent.getComponents() ) {
				child.setLocation(x, y);
				int w = child.getPreferredSize().width + inc;
				
				//if last component, resize it to get a fully used layout.
				if (count == max-1) {
					// Since x started at insets.left, the last child takes whatever width remains
					// up to the inner right edge, gaps included, so the row always ends flush.
					w = size.width - x + insets.left;
				}
				x += w + gap;
				child.setSize(new Dimension(w, size.height) );
				count++;
			}
		}
		else {
			int inc = ( size.height - pSize.height ) / parent.getComponentCount();
			for (Component child : parent.getComponents() ) {
				child.setLocation(x, y);
				int h = child.getPreferredSize().height + inc;
				
				//if last component, resize it to get a fully used layout.
				if (count == max-1) {
					// Same as the horizontal case: the last child takes the remaining height down
					// to the inner bottom edge.
					h = size.height - y + insets.top;
				}

				y += h + gap;
				child.setSize(new Dimension(size.width, h) );
				count++;
			}			
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#minimumLayoutSize(java.awt.Container)
	 */
	public Dimension minimumLayoutSize(Container parent) {
		// No smaller size is offered, so the minimum is the preferred size.
		return preferredLayoutSize(parent);
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#preferredLayoutSize(java.awt.Container)
	 */
	public Dimension preferredLayoutSize(Container parent) {
		//Handles border insets
		Insets insets = new Insets(0,0,0,0);
		if (parent instanceof JComponent) {
			Border border = ((JComponent)parent).getBorder();
			if (border != null) {
				insets = border.getBorderInsets(parent);
			}
		}

		Dimension d = new Dimension();
		for (Component child : parent.getComponents() ) {
			Dimension pSize = child.getPreferredSize();
			if (type == Type.HORIZONTAL) {
				d.width += pSize.width;
				d.height = Math.max(d.height, pSize.height);
			}
			else {
				d.width = Math.max(d.width, pSize.width);
				d.height += pSize.height;
			}
		}
		
		// Gaps only go between children, so n children add (n - 1) gaps; with 3 children and a gap
		// of 5 that is 10 px.
		if (parent.getComponentCount() > 1 && gap > 0) {
			if (type == Type.HORIZONTAL) {
				d.width += (parent.getComponentCount()-1) * gap;
			}
			else {
				d.height += (parent.getComponentCount()-1) * gap;				
			}
		}
		
		d.width += (insets.left + insets.right );
		d.height += (insets.top + insets.bottom);
		
		return d;
	}

	/* (non-Javadoc)
	 * @see java.awt.LayoutManager#removeLayoutComponent(java.awt.Component)
	 */
	public void removeLayoutComponent(Component comp) {
	}
}
