package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;

import java.util.Map;

import org.jgraph.graph.EdgeView;

/**
 * Abstract class for the visualization of an edge between two displayed vertices.
 *
 * @see DisplayedCREdge
 * @see CorefEdge
 */
public abstract class DisplayedEdge extends DisplayedObject {

    public abstract DisplayedVertex getSource();

    public abstract DisplayedVertex getTarget();

    /**
     * Points the edge at new ends, after JGraph reconnected its cell.
     */
    public abstract void remap(DisplayedVertex source, DisplayedVertex target);

    /**
     * Fills the attributes of the edge's cell (style, colour, label) and returns them.
     */
    public abstract Map createEdgeCellAttributes(ICoguiProject prj, CoguiEdgeGraphCell cell);

    /**
     * The view JGraph draws the edge with; the look comes from the cell attributes.
     */
    public EdgeView createEdgeView(CoguiEdgeGraphCell cell) {
	return new EdgeView(cell);
    }
}
