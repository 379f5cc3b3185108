/*
 * Shows one concept of a conceptual graph as a JGraph vertex. The constructor copies the concept's
 * position and colour. createVertexView picks the shape from the concept-shape preference and
 * gives each shape the in-place editor defined here. createCellAttributes turns preferences,
 * colour, container and pointer flags into the cell's style map and label, and displayText builds
 * that label from the project's vocabulary. The static editorInsideCell flag, shared by every
 * concept vertex, decides whether the editor is sized to the cell.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.action.edit.IndividualizeAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypeInTreeAction;
import fr.prineno.graphik.cogui.edit.action.edit.UpdateIndividualIdAction;
import fr.prineno.graphik.cogui.edit.util.LabelUtils;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.jgraph.JGraph;
import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

public class ConceptVertex extends DisplayedVertex {

    /**
     * Read each time an editor component is requested, so changing it affects the next edit of any
     * concept vertex.
     */
    public static boolean editorInsideCell = false;

    protected Concept concept;

    /**
     * The vertex keeps a colour field apart from the concept's: createCellAttributes reads the
     * field, displayText reads the concept, and setConclusion writes both.
     */
    public ConceptVertex(Concept concept) {
	this.concept = concept;
	setPosition(concept.getX(), concept.getY());
	setColor(concept.getColor());
    }
    	public VertexView createVertexView(CoguiGraphCell cell) {        
    
        // Shape names are compared ignoring case: "ellipse" or "oval" give an oval,
        // "rounded_rectangle" a rounded rectangle, any other value a plain rectangle. Each view
        // hands out a new ConceptCellEditor whenever JGraph asks for an editor.
        if (!Preferences.shapeConcept().equalsIgnoreCase("ellipse") && !Preferences.shapeConcept().equalsIgnoreCase("oval")) {
            if (Preferences.shapeConcept().equalsIgnoreCase("rounded_rectangle")) {
                return new RoundedRectangleView(cell) {
                    public GraphCellEditor getEditor() {
                        return new ConceptCellEditor();
                    }
                };
            }
            // plain rectangle
            return new RectangleView(cell) {
                public GraphCellEditor getEditor() {
                    return new ConceptCellEditor();
                }
            };
        } else {// ellipse
            return new OvalView(cell) {
                public GraphCellEditor getEditor() {
                    return new ConceptCellEditor();
                }
            };
        }
    }

    public String getId() {
	return concept.getId();
    }
    
    public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
        Map map = new Hashtable();

        // Stored in the inherited field, so isGradient reports the setting used by the latest
        // call. With a gradient, the preference colour becomes the gradient colour over a white
        // background.
        gradient = Preferences.gradientConcept();

        Color backgroundColor = Preferences.backgroundColorConcept();

        if (gradient) {
            GraphConstants.setGradientColor(map, backgroundColor);
            GraphConstants.setBackground(map, Color.white);
        } else {
            GraphConstants.setBackground(map, backgroundColor);
        }

        Color foregroundColor;
        Color borderColor;

        // Colours other than the hypothesis and conclusion constants index the justification
        // palette modulo its length: with five entries, 7 gives 7 % 5 = 2, orange. Those vertices
        // also get a black background, overriding the gradient or preference background set above.
        if (color == CgObject.HYPOTHESIS) {
            foregroundColor = Preferences.foregroundColorConcept();
            borderColor = Preferences.borderColorConcept();
        } else  if (color == CgObject.CONCLUSION) {
            foregroundColor = Preferences.getRuleColor();
            borderColor = Preferences.getRuleColor();
        } else {
            foregroundColor = justifColor[color % justifColor.length];
            borderColor = justifColor[color % justifColor.length];
            GraphConstants.setBackground(map, Color.BLACK);
        }

        GraphConstants.setBorderColor(map, borderColor);
        GraphConstants.setForeground(map, foregroundColor);

        GraphConstants.setOpaque(map, true);

        // Containers get a titled border, other cells a plain one
        if (container) {
            GraphConstants.setGroupOpaque(map, true);
            GraphConstants.setInset(map, 25);
            GraphConstants.setBorder(map, BorderFactory.createTitledBorder(
			BorderFactory.createLineBorder(borderColor, 1), displayText(prj), 4, 1));
        } else {
            GraphConstants.setInset(map, 0);
            GraphConstants.setBorder(map, BorderFactory.createLineBorder(borderColor, 1));
        }

        // Runs after the container step, so a pointer always ends with a light grey background and
        // a 3-pixel border in the preference colour, replacing the titled or plain border.
        if (pointer) {
            GraphConstants.setBackground(map, Color.LIGHT_GRAY);
            GraphConstants.setBorder(map, BorderFactory.createLineBorder(Preferences.borderColorConcept(), 3));
        }

        GraphConstants.setResize(map, true);

        GraphConstants.setAutoSize(map, true);

        // displayText also refreshes the translated flag, so this call keeps that flag in step
        // with the label.
        cell.setUserObject(displayText(prj));

        // Return the map
        return map;
    }

    public Concept getConcept() {
        return concept;
    }

    /**
     * The type labels are joined by ";", then " : *" is added for a generic concept, or " : " and
     * the individual's label. Without a project label, each type falls back to its first
     * translation in brackets before its label in that translation, or to "?": types A and B with
     * only A translated give "[t:]" plus A's label, then ";?".
     */
    public String displayText(ICoguiProject prj) {
	String txt = prj.ctLabel(concept.getType(), ";");
	setTranslated(LabelUtils.isTranslated(prj, concept.getType(), Vocabulary.CONCEPT_TYPE));

       	if (txt == null)
	    txt = "";
	
      	if (txt.length() == 0) {
   	    boolean first = true;
	    for (String type : concept.getType()) {
		if (!first)
		    txt += ";";
		String[] trans = prj.getVocabulary().getConceptTypeTranslations(type);
		if (trans.length > 0) {
		    txt += "[" + trans[0] + ":]" + prj.getVocabulary().getConceptTypeLabel(type, trans[0]);
		} else {
		    txt += "?";
		}
		first = false;
	    }
	}
    
        if (concept.isGeneric()) {
            txt += " : *";
        } else {
            txt += " : " + prj.getVocabulary().getIndividualLabel(concept.getIndividual());
        }

	Color fgColor;
	
        if (concept.getColor() == CgObject.HYPOTHESIS) {
            fgColor = Preferences.foregroundColorConcept();
        } else  if (concept.getColor() == CgObject.CONCLUSION) {
            fgColor = Preferences.getRuleColor();
        } else {
            fgColor = justifColor[concept.getColor() % justifColor.length];
        }

	// Masking keeps the RGB bits and the added 0x1000000 forces seven hex digits, so dropping the
	// first leaves six zero-padded ones: blue 0xFF0000FF becomes 0x10000FF, "10000ff", then
	// "0000ff".
	String strColor =  Integer.toHexString(fgColor.getRGB() & 0xFFFFFF | 0x1000000).substring(1);

	if (concept.getVariableName() != null) {
	    txt = "<html><center><strong><p style=\"color: #" + strColor + "\">" + txt + "</p></strong><table><tr><td style=\"color: yellow\" bgcolor=\"black\"><strong>Var: " + concept.getVariableName() + "</strong></td></tr></table></center></html>";
	}

        return txt;
    }

    @Override
    public Object clone() {
        Object o = super.clone();
        // super.clone is shallow and returns null when cloning is refused; copying the concept
        // keeps the clone from changing the original's concept.
        if (o != null) {
            ((ConceptVertex) o).concept = (Concept) ((ConceptVertex) o).concept.clone();
        }
        return o;
    }

    public class ConceptCellEditor extends DefaultGraphCellEditor {

	protected GraphCellEditor createGraphCellEditor() {
            return new RealCellEditor();
	}
	class RealCellEditor extends AbstractCellEditor implements GraphCellEditor {

            ConceptEditorComponent editorComponent = new ConceptEditorComponent(this);

            public Component getGraphCellEditorComponent(JGraph graph, Object value, boolean isSelected) {
		// With the flag set, the component's preferred size is the cell view's current bounds,
		// truncated to whole pixels.
		if (editorInsideCell) {
            	    Rectangle2D tmp = graph.getGraphLayoutCache().getMapping(value, false).getBounds();
                    editorComponent.setPreferredSize(new Dimension((int) (tmp.getWidth()), (int) (tmp.getHeight())));
                }
                // The cast assumes a CoguiGraphCell here holds a ConceptVertex; the component
                // receives the project of the graph's edition together with that vertex.
                if (value instanceof CoguiGraphCell) {
                    ConceptVertex cv = (ConceptVertex) ((CoguiGraphCell) value).getDisplayedVertex();
                    editorComponent.installValue(((CoguiJGraph)graph).getEdition().getProject(), cv);
                }
                Border aBorder = UIManager.getBorder("Tree.editorBorder");
                editorComponent.setBorder(aBorder);

                return editorComponent;
            }

            public Object getCellEditorValue() {
                return editorComponent.getValue();
            }
	}
    }

    /**
     * Editing the vertex in place and choosing the individual are offered only in an editable view
     * and never for a pointer (nor the individual for a literal); editing the individual's
     * identifier only for an individual concept. "Show type in tree" is always offered.
     */
    public void createActions(final ICoguiProject prj, final JGraphEdition edition, JPopupMenu menu, final Point where) {
	if (edition.isEditable() && !isPointer()) {
	    menu.add(new AbstractAction(concept.isLiteral() ? "Edit literal" : "Edit concept") {

		// Starts in-place editing on the graph's current selection, not on the click point; with
		// nothing selected the item does nothing.
		public void actionPerformed(final ActionEvent actionEvent) {
		    CoguiJGraph jgraph = (CoguiJGraph) edition.getComponent();
		    Object cell = jgraph.getSelectionCell();
		    if (cell != null)
			jgraph.startEditingAtCell(cell);
		}
	    });
	}
	if (!concept.isLiteral()) {
	    if (edition.isEditable() && !isPointer())
		add(menu, new IndividualizeAction(prj, this, where));
	    if (!concept.isGeneric())
		add(menu, new UpdateIndividualIdAction(prj, concept.getIndividual()));
	}
	add(menu, new ShowTypeInTreeAction(prj, edition, this));
	// The inherited call appends a separator and the pin, hide and show actions after the ones
	// added here.
	super.createActions(prj, edition, menu, where);
    }

    @Override
    public void setConclusion(boolean conclusion) {
        // Writes the conclusion or hypothesis colour to the concept before the inherited call
        // writes the vertex field, so the label and the cell style agree.
        if (conclusion)
            concept.setColor(CgObject.CONCLUSION);
        else
            concept.setHypothesis();
        super.setConclusion(conclusion);
    }
}
