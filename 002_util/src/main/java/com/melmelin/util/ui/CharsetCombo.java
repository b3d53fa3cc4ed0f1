package com.melmelin.util.ui;

import java.nio.charset.Charset;

import javax.swing.JComboBox;

/**
 * Lists the charsets of this platform; the default charset is selected first.
 */
public class CharsetCombo extends JComboBox {

    public CharsetCombo() {
        super(Charset.availableCharsets().keySet().toArray());
        setSelectedItem(Charset.defaultCharset().name());
    }

    /** Selects a charset by name; an empty or unknown name keeps the current choice. */
    public void select(String name) {
        try {
            if (name != null && name.length() > 0 && Charset.isSupported(name)) {
                setSelectedItem(Charset.forName(name).name());
            }
        } catch (IllegalArgumentException e) {
            // keep the current choice
        }
    }

    public Charset getSelectedCharset() {
        Object item = getSelectedItem();
        return item == null ? Charset.defaultCharset() : Charset.forName(item.toString());
    }
}
