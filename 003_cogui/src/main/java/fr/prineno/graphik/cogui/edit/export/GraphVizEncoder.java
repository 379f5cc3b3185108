package fr.prineno.graphik.cogui.edit.export;

import fr.prineno.graphik.cogui.edit.edition.CoguiEdgeGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.gobject.OvalView;
import fr.prineno.graphik.cogui.edit.edition.gobject.RoundedRectangleView;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

import org.jgraph.graph.CellView;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphModel;

/**
 * Writes the graph shown in an editor as a GraphViz dot document: one node per vertex with its
 * text, shape and colours, one cluster per nested graph, one edge per displayed edge. Layout 0
 * (type hierarchies) leaves the placement to dot, subtypes below their supertypes; any other
 * layout pins each node at the position it has in the editor (to be drawn with neato).
 */
public class GraphVizEncoder {

	private ICoguiProject project;

	private int layout;

	private Map<Object, String> ids = new HashMap<Object, String>();

	private double maxY;

	/**
	 * The project is only used to produce each vertex's and edge's display text.
	 */
	public GraphVizEncoder(ICoguiProject project, int layout) {
		this.project = project;
		this.layout = layout;
	}

	public void encode(CoguiJGraph jgraph, PrintStream os) {
		GraphModel model = jgraph.getModel();
		Object[] roots = jgraph.getRoots();
		Object[] cells = DefaultGraphModel.getDescendants(model, roots).toArray();
		// dot's y axis goes up, the editor's goes down: positions are flipped around the lowest
		// vertex.
		for (Object cell : cells)
			if (cell instanceof CoguiGraphCell)
				maxY = Math.max(maxY, jgraph.getCellBounds(cell).getMaxY());

		os.println("digraph G {");
		// a kind-of edge goes from the supertype to the subtype, so dot ranks subtypes below
		if (layout != 0)
			os.println("  layout=neato;");
		os.println("  node [fontname=\"Helvetica-Bold\", fontsize=12, style=filled];");
		os.println("  edge [fontname=\"Helvetica\", fontsize=10];");
		for (Object cell : roots)
			encodeVertex(jgraph, cell, os, "  ");
		for (Object cell : cells)
			if (cell instanceof CoguiEdgeGraphCell)
				encodeEdge(jgraph, (CoguiEdgeGraphCell) cell, os);
		os.println("}");
		os.flush();
	}

	/**
	 * A vertex holding other vertices (a nested graph) becomes a cluster around them.
	 */
	private void encodeVertex(CoguiJGraph jgraph, Object cell, PrintStream os, String indent) {
		if (!(cell instanceof CoguiGraphCell))
			return;
		CoguiGraphCell vertex = (CoguiGraphCell) cell;
		GraphModel model = jgraph.getModel();
		String id = "v" + ids.size();
		ids.put(cell, id);
		Map attributes = vertex.getAttributes();
		String label = quote(vertex.getDisplayedVertex().displayText(project));
		boolean container = false;
		for (int i = 0; i < model.getChildCount(cell); i++)
			container |= model.getChild(cell, i) instanceof CoguiGraphCell;
		if (container) {
			os.println(indent + "subgraph cluster_" + id + " {");
			os.println(indent + "  graph [label=" + label + ", labeljust=l, style=filled, " + colors(attributes) + "];");
			for (int i = 0; i < model.getChildCount(cell); i++)
				encodeVertex(jgraph, model.getChild(cell, i), os, indent + "  ");
			os.println(indent + "}");
			return;
		}
		CellView view = jgraph.getGraphLayoutCache().getMapping(cell, false);
		String shape = "box";
		if (view instanceof OvalView)
			shape = "ellipse";
		else if (view instanceof RoundedRectangleView)
			shape = "box, style=\"rounded,filled\"";
		String s = indent + id + " [label=" + label + ", shape=" + shape + ", " + colors(attributes);
		if (layout != 0) {
			Rectangle2D r = jgraph.getCellBounds(cell);
			s += ", pos=\"" + (int) r.getCenterX() + "," + (int) (maxY - r.getCenterY()) + "!\"";
			s += ", width=" + r.getWidth() / 72 + ", height=" + r.getHeight() / 72;
		}
		os.println(s + "];");
	}

	private void encodeEdge(CoguiJGraph jgraph, CoguiEdgeGraphCell edge, PrintStream os) {
		GraphModel model = jgraph.getModel();
		String source = ids.get(model.getParent(model.getSource(edge)));
		String target = ids.get(model.getParent(model.getTarget(edge)));
		// edges to a hidden vertex, or between nested graphs, are left out
		if (source == null || target == null)
			return;
		Map attributes = edge.getAttributes();
		String s = "  " + source + " -> " + target + " [";
		Color c = GraphConstants.getLineColor(attributes);
		if (c == null)
			c = GraphConstants.getForeground(attributes);
		if (c != null)
			s += "color=\"" + rgb(c) + "\", fontcolor=\"" + rgb(c) + "\", ";
		if (GraphConstants.getDashPattern(attributes) != null)
			s += "style=dashed, ";
		// the arrows drawn in the editor
		boolean head = GraphConstants.getLineEnd(attributes) != GraphConstants.ARROW_NONE;
		boolean tail = GraphConstants.getLineBegin(attributes) != GraphConstants.ARROW_NONE;
		s += "dir=" + (head ? (tail ? "both" : "forward") : (tail ? "back" : "none"));
		String label = edge.getEdge().displayText(project);
		if (label != null && label.length() > 0)
			s += ", label=" + quote(label);
		os.println(s + "];");
	}

	/**
	 * fill, line and text colours of a vertex; a gradient fill goes from white to its colour.
	 */
	private String colors(Map attributes) {
		Color gradient = GraphConstants.getGradientColor(attributes);
		Color background = GraphConstants.getBackground(attributes);
		String fill = gradient != null ? "white:" + rgb(gradient) : rgb(background != null ? background : Color.white);
		Color border = GraphConstants.getBorderColor(attributes);
		if (border == null)
			border = GraphConstants.getLineColor(attributes);
		Color foreground = GraphConstants.getForeground(attributes);
		if (foreground == null)
			foreground = Color.black;
		return "fillcolor=\"" + fill + "\", color=\"" + rgb(border != null ? border : foreground)
				+ "\", fontcolor=\"" + rgb(foreground) + "\"";
	}

	private static String rgb(Color c) {
		return String.format("#%02X%02X%02X", c.getRed(), c.getGreen(), c.getBlue());
	}

	private static String quote(String s) {
		if (s == null)
			s = "";
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "").replace("\n", "\\n") + "\"";
	}
}
