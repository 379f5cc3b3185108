/*
 * Supplies the highlight part of ITheme: red fill and red rounded border with white text.
 * Subclasses provide the default, hover and select members.
 */
package fr.prineno.graphik.cogui.prj.visual.theme;

import java.awt.Color;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;

public abstract class HighlightedTheme implements ITheme {
    
    
    public HighlightedTheme() {
    }

    public Color getHighlightColor() {
        return Color.red;
    }
    
    public Color getHighlightBorderColor() {
        return Color.red;
    }
    
    public Border getHighlightBorder() {
        // Rounded border with 8-pixel arcs and insets, filled and outlined in red.
        return BorderFactory.createRoundedBorder(8, 8, 8, 8, Color.red, Color.red);
    }
   
    public Color getHighlightFontColor() {
        return Color.WHITE;
    }
    
}
