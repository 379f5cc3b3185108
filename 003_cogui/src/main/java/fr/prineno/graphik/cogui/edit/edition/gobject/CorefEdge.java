/*
 * Draws the link between two coreferent vertices as a dashed, unlabelled edge styled from the
 * coreference preferences. It only stores its two ends, which remap replaces when the edge is
 * reconnected, and fills the attribute map of the cell it is given.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

public class CorefEdge extends DisplayedEdge {

    protected DisplayedVertex source;

    protected DisplayedVertex target;

    public CorefEdge(DisplayedVertex source, DisplayedVertex target) {
	this.source = source;
	this.target = target;
    }

    public DisplayedVertex getSource() {
	return source;
    }

    public DisplayedVertex getTarget() {
	return target;
    }

    public Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell) {
        Map map = cell.getAttributes();

        // Three pixels drawn, three skipped, with no arrowhead at either end.
        GraphConstants.setDashPattern(map, new float[] { 3, 3 });

        // Set the end style
        GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
        GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);

        // A width of zero or less leaves the cell's current width, so JGraph's default applies
        // unless one was set before.
        float line_width = Preferences.getCorefEdgeWidth();
        if (line_width > 0)
    	GraphConstants.setLineWidth(map, line_width);

        GraphConstants.setLineColor(map, Preferences.getCorefEdgeColor());

        // Not editable, so JGraph opens no label editor on it; the label is always the empty text
        // of displayText.
        GraphConstants.setEditable(map, false);

        // we use our own routing
        GraphConstants.setLabelAlongEdge(map, true);
        GraphConstants.setLineStyle(map, 12);
        GraphConstants.setRouting(map, CoguiEdgeRouting.instance());

        cell.setUserObject(displayText(prj));

        // Return the map
        return map;
    }

    public String displayText(ICoguiProject prj) {
	return "";
    }

    public void remap(DisplayedVertex source, DisplayedVertex target) {
	this.source = source;
	this.target = target;
    }

}
