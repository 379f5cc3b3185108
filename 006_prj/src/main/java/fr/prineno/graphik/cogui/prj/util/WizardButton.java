/*
 * Builds a small icon-only button with no margin, no text and no focus handling, whose zero
 * preferred height lets the surrounding layout decide how tall it is.
 */
package fr.prineno.graphik.cogui.prj.util;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JButton;

import org.openide.util.ImageUtilities;

/**
 * Minimised button without margin, showing a "..." icon
 */
public class WizardButton extends JButton
{

    public WizardButton(String tooltip)
    {
        super();
        setMargin(new Insets(0, 0, 0, 0));
        setDefaultCapable(false);
        setFocusPainted(false);
        // Clicking the button does not take keyboard focus away from the component that holds it.
        setFocusable(false);
        setToolTipText(tooltip);
        setText(null);
       // The false argument skips localized icon variants.
       setIcon(ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/dotdotdot.gif", false));
    }
    @Override
    public Dimension getPreferredSize()
    {
        Dimension size = super.getPreferredSize();
        size.height = 0; // no preferred height of its own
        return size;
    }
}
