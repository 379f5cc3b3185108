/*
 * Links two vertices for a Relation and styles the JGraph edge with a classic arrow at the end,
 * colour and width from Preferences, and the relation's label drawn along the edge. displayText
 * supplies that label from the vocabulary in the project language, falling back to another
 * translation.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.gobject;

import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Edge class displaying relations over a JGraph (using a JGraph foundation).
 */
public class RelationEdge extends DisplayedEdge {
	protected static boolean arrows = true;
	protected DisplayedVertex source;
	protected DisplayedVertex target;
	protected Relation relation;

	public RelationEdge(DisplayedVertex source, DisplayedVertex target, Relation relation) { 
		this.source = source;
		this.target = target;
		this.relation = relation;
    }
    
    public String getId() {
        return relation.getId();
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

    public Relation getRelation() {
		return relation;
    }

    public void setRelation(Relation relation) {
		this.relation = relation;
    }

    /**
     * Both typed getters cast the stored vertex, so they throw ClassCastException unless it is a
     * ConceptVertex.
     */
    public ConceptVertex getConceptSource() {
	    return (ConceptVertex)source;
    }

    public ConceptVertex getRelationTarget() {
		return (ConceptVertex)target;
    }

	public Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell) {
		Map map = cell.getAttributes();
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_CLASSIC);
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		// A width of zero or less keeps JGraph's default line width.
		float line_width = Preferences.getCREdgeWidth();
		if (line_width>0)
			GraphConstants.setLineWidth(map, line_width);
		GraphConstants.setLineColor(map, Preferences.getCREdgeColor());
		GraphConstants.setEditable(map, false);
		GraphConstants.setLabelAlongEdge(map, true);
		String display_text = cell.getEdge().displayText(prj);
		if (display_text != null) {
			GraphConstants.setValue(map, display_text);
			cell.setUserObject(display_text);
		}
		GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
		GraphConstants.setRouting(map,CoguiEdgeRouting.instance());
		return map;
	}

	public String displayText(ICoguiProject prj) {
		// Only the first relation type is read, so getType() must return a non-empty array.
		// Without a label in the project language, the first listed translation is used with its
		// language as a prefix; for example, if only fr is known, the result is [fr:] followed by
		// the French label. With no translations, the text is not translated.
		String txt = prj.getVocabulary().getRelationTypeLabel(relation.getType()[0], prj.getLanguage());
		if (txt==null) {
			String[] translations = prj.getVocabulary().getRelationTypeTranslations(relation.getType()[0]);
			if (translations.length>0) {
				txt = "["+translations[0]+":]"+prj.getVocabulary().getRelationTypeLabel(relation.getType()[0], translations[0]);
			} else {
				txt = "not translated";
			}
		}
		return txt;
	}

}
