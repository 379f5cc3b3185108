package fr.prineno.graphik.cogui.prj.visual.theme;

import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.border.BorderFactory;

/**
 * The look of relation type widgets: the states of the concept type theme, in the relation type
 * colours of the appearance options (light orange by default). The widget draws its own oval
 * outline, so its borders are only padding.
 */
public class ClassicThemeRelation extends ClassicThemeConcept {

    @Override
    protected Color background() {
        return Preferences.backgroundColorRelationType();
    }

    @Override
    protected Color border() {
        return Preferences.borderColorRelationType();
    }

    @Override
    protected Color foreground() {
        return Preferences.foregroundColorRelationType();
    }

    @Override
    public Border getDefaultBorder() {
        return BorderFactory.createEmptyBorder(4, 6);
    }

    @Override
    public Border getHoverBorder() {
        return getDefaultBorder();
    }

    @Override
    public Border getSelectBorder() {
        return getDefaultBorder();
    }
}
