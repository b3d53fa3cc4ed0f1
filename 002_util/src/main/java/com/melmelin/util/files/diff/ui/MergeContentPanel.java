/*
 * Stacks MergeItem components top to bottom at full width and joins their contents into the merged
 * file text. Layout is manual: setItemsBounds gives each item its preferred height and reruns on
 * every resize. invalidate is a no-op, so only that method's explicit super.invalidate call marks
 * the panel invalid. Scroll positions are forwarded to each item through setViewPosition.
 */
package com.melmelin.util.files.diff.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class MergeContentPanel extends JPanel {
	/**
	 * Holds only items that are also JComponents, in display order, which lets setItemsBounds and
	 * getPreferredSize cast them.
	 */
	private ArrayList<MergeItem> mergeItems = new ArrayList<MergeItem>();
	
	public MergeContentPanel() {
		setLayout(null);
		setOpaque(true);
		setBackground(Color.white);
		addComponentListener(new ComponentAdapter() {
			public void componentResized(ComponentEvent e) {
				setItemsBounds();
			}
		});
	}
	
	public void clear() {
		mergeItems.clear();
		removeAll();
		invalidate();
		// Requires the panel to have a parent, or this throws NullPointerException.
		getParent().validate();
	}
	
	/**
	 * Every non-empty item ends with at least one line separator (a bare '\n' counts, and is
	 * converted below); an empty item (an accepted deletion) adds nothing, and no items gives "".
	 */
	public String getMergedFileContent() {
		String eolString = System.getProperty("line.separator");
		StringBuffer merge = new StringBuffer();
		for (int j = 0; j < mergeItems.size(); j++) {
			MergeItem item = mergeItems.get(j);
            String content = item.getContent();
			merge.append(content);
            if (content.length() > 0 && !content.endsWith(eolString) && !content.endsWith("\n")) {
                merge.append(eolString);
            }
		}
        String mergeString = merge.toString();
        // On platforms whose separator is not "\n", each bare '\n' is replaced by the separator
        // and an existing "\r\n" is kept; with "\r\n", items "a\n" and "b" give "a\nb\r\n" and
        // then "a\r\nb\r\n".
        if (!eolString.equals("\n")) {
            StringBuffer realMerge = new StringBuffer();
            char[] chars = mergeString.toCharArray();
            for (int j = 0; j < chars.length; j++) {
                char c = chars[j];
                // The j == 0 test stops a leading '\n' from reading before the start of the array.
                if (c == '\n' && (j == 0 || chars[j-1] != '\r')) {
                    realMerge.append(eolString);
                } else {
                    realMerge.append(c);
                }
            }
            mergeString = realMerge.toString();
        }
		return mergeString;
	}
	
	protected void setItemsBounds() {
		int w = getSize().width;
		int y = 0;
		
		for (int j = 0; j < mergeItems.size(); j++) {
			MergeItem i = mergeItems.get(j);
			JComponent item = (JComponent)i;
			Dimension d = item.getPreferredSize();
			// A failing item is reported on stderr and skipped, but y still advances past its
			// height.
			try {
				item.setBounds(0, y, w, d.height);
			} catch (Throwable t) {
				System.err.println(t.getMessage());
			}
			y += d.height;
		}
		super.invalidate();
		getParent().validate();
	}
	
	public void setViewPosition(int y) {
		for (int j = 0; j < mergeItems.size(); j++) {
			MergeItem i = mergeItems.get(j);
			i.setViewPosition(y);
		}
		repaint();
	}
	
	/**
	 * Left empty so that changes in child components do not invalidate this panel; setItemsBounds
	 * invalidates it explicitly.
	 */
	public void invalidate() {}
	
	/**
	 * Sums each item's own real size instead of its component preferred size, giving the widest
	 * item's width and the total height.
	 */
	public Dimension getRealPreferredSize() {
		Dimension d = new Dimension(0, 0);
		for (int j = 0; j < mergeItems.size(); j++) {
			MergeItem i = mergeItems.get(j);
			Dimension id = i.getRealPreferredSize();
			d.width = Math.max(d.width, id.width);
			d.height += id.height;
		}
		return d;
	}
	
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(0, 0);
		for (int j = 0; j < mergeItems.size(); j++) {
			MergeItem i = mergeItems.get(j);
			JComponent item = (JComponent)i;
			Dimension id = item.getPreferredSize();
			d.width = Math.max(d.width, id.width);
			d.height += id.height;
		}
		return d;
	}
		
	/**
	 * Items that are not JComponents are ignored without notice; bounds are set on the next resize
	 * or setItemsBounds call.
	 */
	public void addMergeItem(MergeItem mergeItem) {
		if (mergeItem instanceof JComponent) {
			add((JComponent)mergeItem);
			mergeItems.add(mergeItem);
		}
	}
}
