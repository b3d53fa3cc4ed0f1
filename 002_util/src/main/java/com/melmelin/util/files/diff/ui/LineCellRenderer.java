/*
 * Renders FileLine entries in a list as the line's index followed by its text, with the background
 * chosen by the line's change status and darkened when the row is selected. Lines whose index is
 * -1 are drawn as a single '-' and are coloured only when DELETED. FileOverview also reads the
 * public colour constants, so changing one alters both views.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.FileLine;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class LineCellRenderer extends DefaultListCellRenderer
{
    public static Color MOVED_COLOR = new Color(134, 156, 234);
    public static Color INSERTED_COLOR = new Color(156, 250, 158);
    public static Color DELETED_COLOR = new Color(249, 113, 113);
    public static Color MODIFIED_COLOR = new Color(252, 177, 109);
    /**
     * These are aliases, not copies: they hold the same Color objects that DELETED_COLOR and
     * MODIFIED_COLOR held at class load, so reassigning those fields later does not change them.
     */
    public static Color CONFLICT_COLOR = DELETED_COLOR;
    public static Color WARNING_COLOR = MODIFIED_COLOR;
    /**
     * Off by default; when on, each line's text is followed by a marker for its end-of-line type.
     */
    private boolean showEndOfLines;

    public LineCellRenderer() {
        super();
        setOpaque(true);
    }

    public void setShowEndOfLines(boolean showEndOfLines) {
        this.showEndOfLines = showEndOfLines;
    }

    /**
     * super is not called, so the list's own selection colours and focus border are not applied
     * and selection shows only through the darker background. A value that is not a FileLine keeps
     * the text and background left by the previous cell.
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean hasFocus) {
        if (value instanceof FileLine) {
            FileLine line = (FileLine) value;
            if (line.getIndex() > -1) {
                // Status 4 shares the inserted colour, and any status without a case gets white,
                // or light grey when selected.
                switch (line.getStatus()) {

                    case FileLine.INSERTED: {
                        if (isSelected) this.setBackground(INSERTED_COLOR.darker());
                        else this.setBackground(INSERTED_COLOR);
                        break;
                    }
                    case 2: {
                        if (isSelected) this.setBackground(MOVED_COLOR.darker());
                        else this.setBackground(MOVED_COLOR);
                        break;
                    }
                    case FileLine.MODIFIED: {
                        if (isSelected) this.setBackground(MODIFIED_COLOR.darker());
                        else this.setBackground(MODIFIED_COLOR);
                        break;
                    }
                    case 5: {
                        if (isSelected) this.setBackground(DELETED_COLOR.darker());
                        else this.setBackground(DELETED_COLOR);
                        break;
                    }
                    case 4: {
                        if (isSelected) this.setBackground(INSERTED_COLOR.darker());
                        else this.setBackground(INSERTED_COLOR);
                        break;
                    }
                    default: {
                        if (isSelected) this.setBackground(Color.lightGray.brighter());
                        else this.setBackground(Color.white);
                    }
                }
                int lineIndex = line.getIndex();
                String lineContent = line.getContent();
                // Each tab becomes a single space.
                lineContent = lineContent.replaceAll("\t", " ");
                if (showEndOfLines) {
                    // An end-of-line type other than CR, LF or CRLF adds no marker.
                    switch (line.getEolType()) {
                    	case CR: { lineContent += " \\r"; break; }
                    	case LF: { lineContent += " \\n"; break; }
                    	case CRLF: { lineContent += " \\r\\n"; break; }
                    }
                }
                // Two spaces separate the index from the text; for index 12, text foo and an LF
                // ending with markers on, the cell reads 12, two spaces, then foo \n with the
                // backslash shown literally.
                setText(lineIndex + "  " + lineContent);
            }
            else {
                switch (line.getStatus()) {
                    case FileLine.DELETED: {
                        if (isSelected) this.setBackground(DELETED_COLOR.darker());
                        else this.setBackground(DELETED_COLOR);
                        break;
                    }
                    default: {
                        if (isSelected) this.setBackground(Color.lightGray.brighter());
                        else this.setBackground(Color.white);
                    }
                }
                setText("-");
            }
        }
        return this;
    }

}
