/*
 * Draws the edge between a relation vertex and one of its concept vertices, labelled with the
 * concept's position among the relation's arguments. Either end may be the relation;
 * getConceptVertex and getRelationVertex find them by type. createEdgeCellAttributes caches the
 * relation's arity, which displayText reuses. For binary relations, when the preference hides
 * numbers, arrowheads replace the number.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

public class DisplayedCREdge extends DisplayedEdge {

    /**
     * Shared by all such edges; when false, numbers are always shown and no arrowheads are drawn.
     */
    protected static boolean arrows = true;

    protected DisplayedVertex source;

    protected DisplayedVertex target;

    protected int numorder;

    /**
     * Arity of the relation's first type; null until createEdgeCellAttributes or displayText
     * computes it.
     */
    Integer arity = null;
    
    public DisplayedCREdge(DisplayedVertex source, DisplayedVertex target, int numOrder) {
	this.source = source;
	this.target = target;
	this.numorder = numOrder;
    }

    public void remap(DisplayedVertex source, DisplayedVertex target) {
	this.source = source;
	this.target = target;
    }

    public DisplayedVertex getSource() {
	return source;
    }

    public DisplayedVertex getTarget() {
	return target;
    }

    public int getNumorder() {
	return numorder;
    }

    public void setNumorder(int numOrder) {
	this.numorder = numOrder;
    }

    /**
     * Source is checked before target; null when neither end is of the asked type.
     */
    public ConceptVertex getConceptVertex() {
	if (source instanceof ConceptVertex)
	    return (ConceptVertex) source;
	if (target instanceof ConceptVertex)
	    return (ConceptVertex) target;
	return null;
    }

    public RelationVertex getRelationVertex() {
	if (source instanceof RelationVertex)
	    return (RelationVertex) source;
	if (target instanceof RelationVertex)
	    return (RelationVertex) target;
	return null;
    }

    public Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell) {
        Map map = cell.getAttributes();

	// Recomputed on every call from the size of the first type's signature.
	arity = prj.getVocabulary().getConjunctiveSignature(getRelationVertex().getRelation().getType()[0]).size();
        if (arity == 2) {
	    // The arrowheads read first concept, relation, second concept whatever the edge's
	    // direction. With the relation as source, order 2 puts the head at the end, on the
	    // concept, and order 1 at the beginning, on the relation; with the concept as source the
	    // two ends swap. Any other order, or numbers shown, leaves both ends bare.
	    if (source instanceof RelationVertex) {
		if (arrows && numorder == arity && Preferences.hideNumbers()) {
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_CLASSIC);
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		} else if (arrows && numorder < arity && Preferences.hideNumbers()) {
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_CLASSIC);
		} else  {
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		} 
	    } else {
		if (arrows && numorder == arity && Preferences.hideNumbers()) {
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_CLASSIC);
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		} else if (arrows && numorder < arity && Preferences.hideNumbers()) {
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_CLASSIC);
		} else  {
		    GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		    GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		} 
	    }
	}   	

        float line_width = Preferences.getCREdgeWidth();
        if (line_width > 0)
    	GraphConstants.setLineWidth(map, line_width);

        GraphConstants.setLineColor(map, Preferences.getCREdgeColor());

        GraphConstants.setEditable(map, false);

        // we use our own routing
        GraphConstants.setLabelAlongEdge(map, true);

	// The label comes from the edge held by the cell and is set both as the cell's value and as
	// its user object.
	String display_text = cell.getEdge().displayText(prj);
	if (display_text  != null) {
	    GraphConstants.setValue(map, display_text );
	    cell.setUserObject(display_text);
	}

        GraphConstants.setLineStyle(map, 12);
        GraphConstants.setRouting(map, CoguiEdgeRouting.instance());

        // Return the map
        return map;
    }

    public String displayText(ICoguiProject prj) {
	// Orders start at 1; zero or less shows a placeholder. A binary relation with hidden numbers
	// gets an empty label because the arrowheads carry the order; otherwise the label is the
	// number, e.g. "2".
	if (numorder > 0) {
	    String[] types = getRelationVertex().getRelation().getType();
	    if (arrows && types.length > 0 && Preferences.hideNumbers()) {
	        if (arity == null)
		    arity = prj.getVocabulary().getConjunctiveSignature(getRelationVertex().getRelation().getType()[0]).size();
		if (arity == 2)
		    return "";
	    }	
	    return "" + numorder;
	} else {
	    return "num order ?";
	}
    }
	
}
