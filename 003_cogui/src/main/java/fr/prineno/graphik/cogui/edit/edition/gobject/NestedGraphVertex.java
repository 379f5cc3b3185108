package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.action.edit.CollapseAction;
import fr.prineno.graphik.cogui.edit.action.edit.ExpandAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowTypeInTreeAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JPopupMenu;

import org.jgraph.graph.DefaultGraphCellEditor;
import org.jgraph.graph.GraphCellEditor;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexView;

/**
 * Vertex for a graph nested in a concept. Its cell is a group holding the vertices of the nested
 * graph; the edition collapses and expands it. Its label is the type of the nested graph, taken
 * from the nesting type hierarchy.
 */
public class NestedGraphVertex extends DisplayedVertex {

	protected CGraph graph;

	public NestedGraphVertex(CGraph graph) {
		this.graph = graph;
		setPosition(graph.getX(), graph.getY());
	}

	public CGraph getGraph() {
		return graph;
	}

	public String getId() {
		return graph.getId();
	}

	@Override
	public boolean isNestedGraph() {
		return true;
	}

	public VertexView createVertexView(CoguiGraphCell cell) {
		if (Preferences.shapeNestedGraph().equalsIgnoreCase("ellipse")
				|| Preferences.shapeNestedGraph().equalsIgnoreCase("oval"))
			return new OvalView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
		if (Preferences.shapeNestedGraph().equalsIgnoreCase("rounded_rectangle"))
			return new RoundedRectangleView(cell) {
				@Override
				public GraphCellEditor getEditor() {
					return new DefaultGraphCellEditor();
				}
			};
		return new RectangleView(cell) {
			@Override
			public GraphCellEditor getEditor() {
				return new DefaultGraphCellEditor();
			}
		};
	}

	/**
	 * A nested graph is drawn as a container: its label is the title of its border and its
	 * children are drawn inside it.
	 */
	public Map createCellAttributes(ICoguiProject prj, CoguiGraphCell cell) {
		Map map = new Hashtable();

		gradient = Preferences.gradientNestedGraph();
		Color backgroundColor = Preferences.backgroundColorNestedGraph();
		if (gradient) {
			GraphConstants.setGradientColor(map, backgroundColor);
			GraphConstants.setBackground(map, Color.white);
		} else {
			GraphConstants.setBackground(map, backgroundColor);
		}
		Color borderColor = Preferences.borderColorNestedGraph();
		GraphConstants.setBorderColor(map, borderColor);
		GraphConstants.setForeground(map, Preferences.foregroundColorNestedGraph());
		GraphConstants.setOpaque(map, true);
		GraphConstants.setGroupOpaque(map, true);
		GraphConstants.setInset(map, 25);
		GraphConstants.setBorder(map, BorderFactory.createTitledBorder(
				BorderFactory.createLineBorder(borderColor, 1), displayText(prj), 4, 1));
		GraphConstants.setResize(map, true);
		GraphConstants.setAutoSize(map, true);

		cell.setUserObject(displayText(prj));
		return map;
	}

	/**
	 * The labels of the nested graph's types joined with ";", or "?" for a graph with no type.
	 */
	public String displayText(ICoguiProject prj) {
		String[] types = graph.getType();
		if (types == null || types.length == 0) {
			setTranslated(false);
			return "?";
		}
		String txt = null;
		for (String type : types)
			txt = (txt == null) ? prj.ntLabel(type) : txt + ";" + prj.ntLabel(type);
		setTranslated(!txt.contains("?"));
		return txt;
	}

	/**
	 * Expand, collapse, zoom into the nested graph (it opens in its own editor) and show its type.
	 */
	public void createActions(final ICoguiProject prj, JGraphEdition edition, JPopupMenu menu, Point where) {
		menu.add(new ExpandAction(prj));
		menu.add(new CollapseAction(prj));
		if (edition instanceof CGraphEdition)
			menu.add(new AbstractAction("Zoom in nested graph") {
				public void actionPerformed(ActionEvent e) {
					prj.getEditionHandler().zoomInGraph(graph);
				}
			});
		menu.add(new ShowTypeInTreeAction(prj, edition, this));
		super.createActions(prj, edition, menu, where);
	}

	/**
	 * The copy gets its own clone of the nested graph (with new ids), so the two vertices do not
	 * share one graph.
	 */
	@Override
	public Object clone() {
		NestedGraphVertex o = (NestedGraphVertex) super.clone();
		if (o != null)
			o.graph = (CGraph) graph.clone();
		return o;
	}
}
