/*
 * Describes a dashed, arrowless link between two displayed vertices. It keeps its two endpoints,
 * which remap can swap together, and builds the JGraph attributes of its edge cell: colour and
 * optional width come from preferences, with a bezier line and shared routing.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Edge between a ban vertex and one of the concept types of the banned conjunction.
 */
public class BanEdge extends DisplayedEdge {

	private DisplayedVertex source;
	private DisplayedVertex target;

	public BanEdge(DisplayedVertex source, DisplayedVertex target) {
		this.source = source;
		this.target = target;
	}

	public DisplayedVertex getSource() {
		return source;
	}

	public DisplayedVertex getTarget() {
		return target;
	}

	public void remap(DisplayedVertex source, DisplayedVertex target) {
		this.source = source;
		this.target = target;
	}

	public Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell) {
		// Writes into the cell's own attribute map and returns that same map, so the cell changes
		// even if the result is ignored.
		Map map = cell.getAttributes();
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_NONE);
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		// A width of zero or less leaves the line width unset, keeping JGraph's default.
		float line_width = Preferences.getBanEdgeWidth();
		if (line_width > 0)
			GraphConstants.setLineWidth(map, line_width);
		GraphConstants.setLineColor(map, Preferences.getBanEdgeColor());
		// Equal 5-unit dashes and gaps.
		GraphConstants.setDashPattern(map, new float[] { 5, 5 });
		GraphConstants.setEditable(map, false);
		GraphConstants.setValue(map, "");
		// The edge carries no visible label, since displayText returns an empty string.
		cell.setUserObject(displayText(prj));
		GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
		GraphConstants.setRouting(map, CoguiEdgeRouting.instance());
		return map;
	}

	public String displayText(ICoguiProject prj) {
		return "";
	}
}
