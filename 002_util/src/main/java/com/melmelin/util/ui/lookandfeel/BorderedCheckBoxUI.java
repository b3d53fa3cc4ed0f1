package com.melmelin.util.ui.lookandfeel;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.l2fprod.gui.plaf.skin.SkinRadioButtonUI;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * <code>CheckBoxUI</code> implementation for bordered checkbox
 * 
 */
public class BorderedCheckBoxUI
    extends SkinRadioButtonUI {

    /* the one and only UI used for all buttons */
    static final BorderedCheckBoxUI buttonUI = new BorderedCheckBoxUI();

    // we override space between icon and text
    {
        // A gap of 3 pixels is set on the shared instance, so every checkbox using this UI gets
        // the same spacing.
        defaultTextIconGap = 3;
    }

    /** has the defaults been initialized? */
    private boolean defaults_initialized = false;

    /**
     * The "CheckBox." prefix makes UIManager lookups use checkbox keys, even though the class
     * extends the radio-button UI.
     */
    private static final String propertyPrefix = "CheckBox" + ".";

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * Install the indicated defaults on the button
     */
    public void installDefaults(AbstractButton b) {
        super.installDefaults(b);

        // The icon is read once per install. uninstallDefaults and createUI clear the flag, so the
        // next install reads it again.
        if (!defaults_initialized) {
            String pp = getPropertyPrefix();
            icon = UIManager.getIcon(pp + "icon");

            defaults_initialized = true;
        }
    }

    public void uninstallDefaults(AbstractButton b) {
        super.uninstallDefaults(b);
        defaults_initialized = false;
    }

    /**
     * Every component gets this one instance. The skin is read again on each call so it follows
     * the current SkinLookAndFeel.
     */
    public static ComponentUI createUI(JComponent c) {
        buttonUI.skin = SkinLookAndFeel.getSkin();
        buttonUI.defaults_initialized = false;
        return buttonUI;
    }

}
