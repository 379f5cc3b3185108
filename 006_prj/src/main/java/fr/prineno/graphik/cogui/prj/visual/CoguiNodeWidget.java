/*
 * Base node widget whose look comes from a theme supplied by its subclass. The constructor applies
 * the theme's default border and color, a vertical flow layout and a hand cursor.
 * notifyStateChanged then swaps border and background whenever the scene reports a new state, with
 * selection taking precedence over hover and hover over highlight. Subclasses supply the theme and
 * the label accessors.
 */
package fr.prineno.graphik.cogui.prj.visual;

import fr.prineno.graphik.cogui.prj.visual.theme.ITheme;

import java.awt.Cursor;

import org.netbeans.api.visual.border.Border;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public abstract class CoguiNodeWidget extends Widget {

	public CoguiNodeWidget(Scene scene) {
		super(scene);

		this.setOpaque(true);
		this.setCheckClipping(true);
		this.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		
		// getTheme is abstract and called here from the constructor, so it must work before any
		// subclass fields are initialised.
		Border border = getTheme().getDefaultBorder();
		if(border != null) this.setBorder(border);
		
		this.setLayout(LayoutFactory.createVerticalFlowLayout());
		this.setBackground(getTheme().getDefaultColor());
	}
	
    @Override
    public void notifyStateChanged(ObjectState previousState, ObjectState state) {
        super.notifyStateChanged(previousState, state);
        
        boolean isSelected = state.isSelected();
        boolean isHovered = state.isHovered();

        // A selected node keeps the select border even while hovered; only the background changes.
        if (isSelected) {
            setBorder(getTheme().getSelectBorder());
            if (isHovered) {
                setBackground(getTheme().getHoverSelectColor());
            } else {
                setBackground(getTheme().getSelectColor());
            }
        } else if (isHovered) {
            setBorder(getTheme().getHoverBorder());
            setBackground(getTheme().getHoverColor());
        } else if (state.isHighlighted()) {
            setBorder(getTheme().getHighlightBorder());
            setBackground(getTheme().getHighlightColor());
        } else {
            // Unlike the constructor, this path sets the default border without a null check.
            setBorder(getTheme().getDefaultBorder());
            setBackground(getTheme().getDefaultColor());
        }
    }
    
	protected abstract ITheme getTheme();
	
	public abstract String getLabel();

	public abstract void setLabel(String newLabel);
}
