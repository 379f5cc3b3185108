/*
 * Describes a non-editable edge drawn as a Bezier curve, with a technical arrow at its start and
 * no arrow at its end. Its width and colour come from the preferences, and the shared
 * CoguiEdgeRouting instance routes it. The constructor and remap store the two vertices, which
 * getSource and getTarget read back.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeRouting;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.util.Map;

import org.jgraph.graph.GraphConstants;

/**
 * Edge class for implied relations from literals to the kind of concepts.
 */
public class KindOfEdge extends DisplayedEdge {

	private DisplayedVertex source;
	private DisplayedVertex target;
	
	public KindOfEdge(DisplayedVertex source, DisplayedVertex target) { 
		this.source = source;
		this.target = target;
    }

	public DisplayedVertex getSource() { 
		return target;
    }

	public DisplayedVertex getTarget() { 
		return source;
    }
	
	public Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell) {
		Map map = cell.getAttributes();
		GraphConstants.setLineBegin(map, GraphConstants.ARROW_TECHNICAL);
		GraphConstants.setLineEnd(map, GraphConstants.ARROW_NONE);
		// A width of zero or less leaves the line width unset, so the edge keeps the default
		// width.
		float line_width = Preferences.getKindOfEdgeWidth();
		if (line_width > 0)
			GraphConstants.setLineWidth(map, line_width);
		GraphConstants.setLineColor(map, Preferences.getKindOfEdgeColor());
		GraphConstants.setEditable(map, false);
		// The text comes from the cell's own edge; when it is null, neither the cell value nor the
		// user object is set.
		String display_text = cell.getEdge().displayText(prj);
		if (display_text != null) {
			// Needed for every edges.
			GraphConstants.setValue(map, display_text);
			cell.setUserObject(displayText(prj));
		}
		GraphConstants.setLineStyle(map, GraphConstants.STYLE_BEZIER);
		GraphConstants.setRouting(map,CoguiEdgeRouting.instance());
		return map;
	}

	public String displayText(ICoguiProject prj) { 
		return "";
    }

	public void remap(DisplayedVertex source, DisplayedVertex target) { 
		this.source = target;
		this.target = source;
    }

}
