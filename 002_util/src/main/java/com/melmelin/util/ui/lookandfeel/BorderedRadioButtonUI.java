package com.melmelin.util.ui.lookandfeel;

import com.l2fprod.gui.plaf.skin.SkinLookAndFeel;
import com.l2fprod.gui.plaf.skin.SkinRadioButtonUI;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * <code>RadioButtonUI</code> implementation for bordered radio buttons
 * 
 */
public class BorderedRadioButtonUI
    extends SkinRadioButtonUI {

    /* the one and only UI used for all buttons */
    static final BorderedRadioButtonUI buttonUI = new BorderedRadioButtonUI();

    // we override space between icon and text
    {
        defaultTextIconGap = 3;
    }

    /**
     * All radio buttons share this instance. The skin is read again on each call, so components
     * created after a skin change use the new skin.
     */
    public static ComponentUI createUI(JComponent c) {
        buttonUI.skin = SkinLookAndFeel.getSkin();
        return buttonUI;
    }

}
