/*
 * Draws a frontier link between two vertices as a dashed, unlabelled, non-editable edge, with
 * width and colour from the frontier preferences and the same routing as the other edges. It
 * stores its two ends, which remap replaces, and fills the attribute map of the cell it is given.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

public class FrontierEdge extends DisplayedEdge {

    protected DisplayedVertex source;

    protected DisplayedVertex target;

    public FrontierEdge(DisplayedVertex source, DisplayedVertex target) {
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

        // Same dash as the coreference edge, three pixels drawn and three skipped, but both line
        // ends use style 5.
        GraphConstants.setDashPattern(map, new float[] { 3, 3 });

        // Set the end style
        GraphConstants.setLineEnd(map, 5);
        GraphConstants.setLineBegin(map, 5);

        // Zero or less keeps the cell's current width.
        float line_width = Preferences.getFrontierEdgeWidth();
        if (line_width > 0)
    	GraphConstants.setLineWidth(map, line_width);

        GraphConstants.setLineColor(map, Preferences.getFrontierEdgeColor());

        GraphConstants.setEditable(map, false);

        // we use our own routing
        GraphConstants.setLabelAlongEdge(map, true);
        GraphConstants.setLineStyle(map, 12);
        GraphConstants.setRouting(map, CoguiEdgeRouting.instance());

        // The label is always empty.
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
