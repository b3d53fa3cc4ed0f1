/*
 * Paints a vertical map of a parsed file, one coloured band per changed line, so changes across
 * the whole file fit in the panel's height. setParsedFile stores the file and requests a repaint,
 * and paintComponent clears to white and draws the bands. Band colours come from
 * LineCellRenderer's constants with the same status-to-colour choices as the list renderer.
 */
package com.melmelin.util.files.diff.ui;

import com.melmelin.util.files.diff.FileLine;
import com.melmelin.util.files.diff.ParsedFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JPanel;

public class FileOverview extends JPanel {
    private ParsedFile parsedFile = null;

    public FileOverview() {}

    public void setParsedFile(ParsedFile file) {
        this.parsedFile = file;
        repaint();
    }

    public void paintComponent(Graphics g) {
        Dimension size = getSize();
        g.setColor(Color.white);
        g.fillRect(0, 0, size.width, size.height);
        // With no file, the default JPanel painting runs after the white fill.
        if (parsedFile == null) {
            super.paintComponent(g);
        }
        else {
            FontMetrics metrics = getFontMetrics(getFont());
            int fontHeight = metrics.getHeight();

            FileLine lines[] = parsedFile.getLines();
            // A file with no lines leaves the panel plain white.
            if (lines == null || lines.length <= 0) return;
            int width = size.width;
            float panelHeight = size.height;
            float count = lines.length;
            // Band height is each line's share of the panel, clamped to at least 3 pixels and at
            // most one font line. For 600 pixels and 1000 lines, 600/1000 truncates to 0 and bands
            // are 3 pixels; for 20 lines the share of 30 is cut to the font height, for example
            // 16.
            int bandHeight = Math.min(Math.max((int) (panelHeight / count), 3), fontHeight);
            for (int i = 0; i < lines.length; i++) {
                FileLine line = lines[i];
                boolean color = false;
                int offset = 0;
                Color paintColor = Color.white;
                // When bands reach the font height, lines are laid out at font pitch from the top,
                // so 20 lines with a 16-pixel font fill only 320 of 600 pixels.
                if (bandHeight == fontHeight) {
                    offset = i * fontHeight;
                }
                else {
                    offset = (int) (size.height - (lines.length - i) * panelHeight / count);
                }
                // Lines with a real index are coloured by status, with the numeric cases matched
                // as they stand; status 4 and INSERTED share the inserted colour.
                if (line.getIndex() > -1) {
                    switch (line.getStatus()) {
                        case FileLine.INSERTED:
                            paintColor = LineCellRenderer.INSERTED_COLOR;
                            color = true;
                            break;
                        case 2:
                            paintColor = LineCellRenderer.MOVED_COLOR;
                            color = true;
                            break;
                        case FileLine.MODIFIED:
                            paintColor = LineCellRenderer.MODIFIED_COLOR;
                            color = true;
                            break;
                        case 5:
                            paintColor = LineCellRenderer.DELETED_COLOR;
                            color = true;
                            break;
                        case 4:
                            paintColor = LineCellRenderer.INSERTED_COLOR;
                            color = true;
                            break;
                    }
                }
                else { // index == -1
                    // Lines without an index are coloured only when marked DELETED.
                    switch (line.getStatus()) {
                        case FileLine.DELETED:
                            paintColor = LineCellRenderer.DELETED_COLOR;
                            color = true;
                            break;
                    }
                }
                if (color) {
                    g.setColor(paintColor);
                    // Draws rows 0..bandHeight, so each band is bandHeight+1 pixels tall.
                    for (int j = 0; j < size.height; j++) {
                        if (j <= bandHeight) g.drawLine(0, offset + j, width, offset + j);
                    }
                }
            }
        }
    }
}
