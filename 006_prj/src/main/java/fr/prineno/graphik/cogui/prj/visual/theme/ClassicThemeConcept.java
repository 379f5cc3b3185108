package fr.prineno.graphik.cogui.prj.visual.theme;

import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;

/**
 * The look of concept type widgets: the concept type colours of the appearance options (light
 * blue, black border and text by default), read on each call so that a change of the options
 * shows at the next repaint. Hovered is lighter, selected darker with a thicker border.
 */
public class ClassicThemeConcept extends HighlightedTheme {

    protected Color background() {
        return Preferences.backgroundColorConceptType();
    }

    protected Color border() {
        return Preferences.borderColorConceptType();
    }

    protected Color foreground() {
        return Preferences.foregroundColorConceptType();
    }

    /**
     * Mixes c with white, by ratio (0 keeps c).
     */
    protected static Color lighter(Color c, double ratio) {
        return new Color((int) (c.getRed() + (255 - c.getRed()) * ratio),
                (int) (c.getGreen() + (255 - c.getGreen()) * ratio),
                (int) (c.getBlue() + (255 - c.getBlue()) * ratio));
    }

    public Color getDefaultColor() {
        return background();
    }

    public Color getHoverColor() {
        return lighter(background(), 0.5);
    }

    public Color getSelectColor() {
        return background().darker();
    }

    public Color getHoverSelectColor() {
        return lighter(background().darker(), 0.3);
    }

    public Color getDefaultBorderColor() {
        return border();
    }

    public Color getHoverBorderColor() {
        return border();
    }

    public Color getSelectBorderColor() {
        return Color.blue;
    }

    /**
     * All borders take the same room (line and padding), so a change of state does not resize the
     * widget.
     */
    public Border getDefaultBorder() {
        return BorderFactory.createCompositeBorder(BorderFactory.createLineBorder(1, getDefaultBorderColor()),
                BorderFactory.createEmptyBorder(3, 5));
    }

    public Border getHoverBorder() {
        return BorderFactory.createCompositeBorder(BorderFactory.createLineBorder(2, getHoverBorderColor()),
                BorderFactory.createEmptyBorder(2, 4));
    }

    public Border getSelectBorder() {
        return BorderFactory.createCompositeBorder(BorderFactory.createLineBorder(2, getSelectBorderColor()),
                BorderFactory.createEmptyBorder(2, 4));
    }

    public Color getDefaultFontColor() {
        return foreground();
    }

    public Color getHoverFontColor() {
        return foreground();
    }

    public Color getSelectFontColor() {
        return foreground();
    }
}
