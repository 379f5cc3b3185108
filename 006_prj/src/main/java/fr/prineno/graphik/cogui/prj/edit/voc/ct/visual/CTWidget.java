/*
 * Draws one concept type as a node with an editable label. The label text is read from and written
 * back to the vocabulary model through the type's identifier. Its background and border follow its
 * state through a theme: selected first, then highlighted, otherwise the default look with an
 * optional colour taken from the model.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTMenuProvider;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.visual.CoguiNodeWidget;
import fr.prineno.graphik.cogui.prj.visual.theme.ClassicThemeConcept;
import fr.prineno.graphik.cogui.prj.visual.theme.ITheme;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.TextFieldInplaceEditor;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.layout.LayoutFactory;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class CTWidget extends CoguiNodeWidget{
	
	/**
	 * Static, so one theme instance is shared by every concept type widget.
	 */
	private static final ITheme theme = new ClassicThemeConcept(); 
	
	//Widgets
	private LabelWidget labelWidget;
	
	//Propriétés
	private boolean editable = true;
	
	//Données liées au widget
	private final VocModel vmodel;
	/**
	 * Only the identifier is kept, and it is used later to look up this type's colour in the model
	 * when the state changes.
	 */
	private final String ctIdentifier;
	
	
	public CTWidget(final Scene scene, final ConceptType concept, final VocModel voc_model) {
		this(scene, concept, voc_model, LabelWidget.Alignment.LEFT);
	}
	
	
	public CTWidget(final Scene scene, final ConceptType concept, final VocModel voc_model, LabelWidget.Alignment alignment) {		
		
		super(scene);
		this.vmodel = voc_model;
		this.ctIdentifier = concept.getId();
		
		//Affiche un tooltip pour le type de concept
		setToolTipText(CoguiUtilities.getTooltipText(vmodel, concept));
		
		// Children are laid out left to right, top-aligned, with a 10-pixel gap.
		setLayout(LayoutFactory.createHorizontalFlowLayout(LayoutFactory.SerialAlignment.LEFT_TOP, 10));
		
		//Ecriture du label dans le widget:
		labelWidget = new LabelWidget( scene);
        labelWidget = new LabelWidget(scene);

        labelWidget.setLabel(vmodel.getLabel(concept));
        
        // The minimum width keeps short or empty labels clickable for the in-place editor.
        labelWidget.setMinimumSize(new Dimension(80, 10));
        labelWidget.setAlignment(alignment);

        if(editable) {
    		WidgetAction editorAction = ActionFactory.createInplaceEditorAction(
    		new TextFieldInplaceEditor(){

			        @Override
			        public boolean isEnabled(final Widget widget) {
			            return true;
			        }
							
			        @Override
			        public String getText(final Widget widget) {
			            // The editor opens with the label stored in the model, not the text shown
			            // in the label widget.
			            return vmodel.getLabel(concept);
			        }
							
			        @Override
			        public void setText(final Widget widget, final String text) {
						// Edited text goes only to the model under this type's identifier. The
						// label widget here is not updated directly.
						vmodel.setCTLabel(concept.getId(), text);
			        }
			    });
            
            labelWidget.getActions().addAction(editorAction);
            
            setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        } else {
        	setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

		addChild(labelWidget);
		// The popup menu is bound to the whole node, while the editor is bound only to the label
		// child.
		getActions().addAction(ActionFactory.createPopupMenuAction(new CTMenuProvider(this, vmodel)));
	}
		
	
	/**
	 * Retourne le theme du widget
	 */
	@Override
	public ITheme getTheme(){
		return theme;
	}
		
	
	
	/**
	 * Retourne le label du type de concept
	 * @return Le label du type de concept
	 */
	@Override
	public String getLabel(){
		return labelWidget.getLabel();
	}
	
	
	/**
	 * Fixe le label du type de concept
	 * @param label Le label
	 */
	@Override
	public void setLabel(final String label){
		labelWidget.setLabel(label);
	}
	
	
	
	//Changement d'état pour la mise à jour graphique
	@Override
	public void notifyStateChanged(ObjectState previousState, ObjectState state) {
		super.notifyStateChanged(previousState, state);
		
		boolean selected = state.isSelected();
        boolean hovered = state.isHovered();

        // Selection wins over highlighting. A selected and hovered node gets the hover-select
        // colour, and a selected node that is not hovered gets the plain select colour.
        if (selected) {
            setBorder(getTheme().getSelectBorder());
        	if(hovered) {
        		setBackground(getTheme().getHoverSelectColor());
        	}
        	else 
        		setBackground(getTheme().getSelectColor());
        } else if (state.isHighlighted ()) {
        	setBorder (getTheme().getHighlightBorder());
        	setBackground(getTheme().getHighlightColor());
        } else {
        	setBorder (getTheme().getDefaultBorder());
        	setBackground(getTheme().getDefaultColor());

        	// A colour stored in the model overrides the theme default. Without one, the default
        	// colour set just above stays in place.
        	Color bColor= vmodel.getCTColor(ctIdentifier);
        	if(bColor==null)
        		bColor=getTheme().getDefaultColor();
        	setBackground(bColor);
        }
	}

	

	
}
