/*
 * Displays and edits one project graph through JGraph, where each vertex cell carries a
 * DisplayedVertex and each edge cell carries a DisplayedEdge. Decisions about drops, connections
 * and nesting go to the JGraphEdition passed to the constructor, and that edition is told of
 * model, selection and zoom changes. Lookups from displayed objects to cells scan every descendant
 * of the roots, so they are linear in the size of the graph. An optional split line divides the
 * canvas into a first and second partition (hypothesis/conclusion for rules, condition/obligation
 * otherwise), and each vertex's partition is taken from its bounds. The inner UI class paints
 * edges above vertices and limits which groups moved cells may enter, while the transfer handler
 * turns several drag-and-drop and clipboard flavours into drops at the insertion point, converted
 * to model coordinates.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.DatalogFactoryTransferable;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.HierarchyTransferableTreeNode;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.IndividualTransferable;
import fr.prineno.graphik.cogui.prj.edit.jgraph.transfer.ProjectTransferableTreeNode;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Dimension2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.border.TitledBorder;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.JGraph;
import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.CellView;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.GraphTransferHandler;
import org.jgraph.graph.GraphTransferable;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.jgraph.graph.VertexView;
import org.jgraph.plaf.basic.BasicGraphUI;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;

/**
 * The constructor does not add this instance as a model or selection listener, so graphChanged and
 * valueChanged run only once it has been registered as one.
 */
public class CoguiJGraph extends JGraph implements GraphModelListener,GraphSelectionListener

{
	/**
	 * Label drawn in the first partition by paintSplitLine when the edited graph's nature is
	 * "rule"; the three constants below are the matching second-partition and constraint labels.
	 */
	public static final String RULE_HYPOTHESIS = "Hypothesis";

	public static final String RULE_CONCLUSION = "Conclusion";

	public static final String CONSTRAINT_CONDITION = "Condition";

	public static final String CONSTRAINT_OBLIGATION = "Obligation";

	/**
	 * TOP and LEFT share the value 0, and BOTTOM and RIGHT share 1, so LEFT is handled as TOP and
	 * BOTTOM as RIGHT wherever an orientation is compared.
	 */
	public static final int TOP = 0;

	public static final int LEFT = 0;

	public static final int BOTTOM = 1;

	public static final int RIGHT = 1;

	/**
	 * When true, paint draws the split line and getVertices, updateSplitVertex and
	 * updateSplitVertices classify vertices by their position.
	 */
	protected boolean splitOn = false;

	/**
	 * A negative value means no position has been chosen yet; the next paint then sets it to half
	 * of the component's height (TOP) or width (RIGHT).
	 */
	protected int splitCoord = -1;

	/**
	 * Vertical cascade offset for pastes that have no insertion point; importData2 adds 10 per
	 * paste and resets it to 0 once it exceeds the visible height.
	 */
	private int decalage_insert = 0;

	/**
	 * Horizontal cascade offset, increased by 50 each time decalage_insert wraps back to 0, so
	 * successive paste columns do not overlap.
	 */
	private int decalageX = 0 ;

	/**
	 * Thickness in pixels of the rectangle drawn for the split line.
	 */
	public static final int splitBarWidth = 2;

	protected int splitOrientation = RIGHT;

	/**
	 * Displayed objects recoloured by highlight; unHighlight hands them to edition.refresh so they
	 * are rebuilt with their normal attributes, then empties the list.
	 */
	protected ArrayList<DisplayedObject> highlight_objs = new ArrayList<DisplayedObject>();

	/**
	 * Maps each cell recoloured by _highlight to the attributes it had before, in the nested
	 * cell-to-map form that GraphLayoutCache.edit accepts, so _unHighlight can restore them in a
	 * single edit.
	 */
	protected Hashtable<DefaultGraphCell, Map> highlighted = new Hashtable<DefaultGraphCell, Map>();

	protected ICoguiProject project;

	protected JGraphEdition edition;

	public CoguiJGraph(ICoguiProject prj, JGraphEdition edition) {
		super();
		project = prj;
		this.edition = edition;
		// Installs the handler defined below, so drops, pastes and moves out of this graph go
		// through the edition's canDrop and drop checks.
		setTransferHandler(new CoGuiJGraphTransferHandler());
	}

	// Edition...
	public void removeVerticesAndEdges(String[] vertexIds) {
		// getGraphCells leaves a null slot for each id that has no cell.
		removeCellsAndEdges(getGraphCells(vertexIds));
	}

	public void removeVerticesAndEdges(ArrayList<DisplayedVertex> vertices) {
		removeCellsAndEdges(getGraphCells(vertices));
	}

	/**
	 * Removes the given cells, their descendants and every edge that touches any of them. Vertex
	 * ids are collected first, then all edge cells are scanned and an edge is kept for removal
	 * when its source or target id is among them.
	 */
	public void removeCellsAndEdges(Object[] selected) {
		selected = getDescendants(selected);
		Hashtable selected_index = new Hashtable();
		for (int i = 0; i < selected.length; i++) {
			if (selected[i] instanceof CoguiGraphCell) {
				selected_index.put(((CoguiGraphCell) selected[i])
						.getDisplayedVertex().getId(), "");
			}
		}
		// Keys are vertex ids; the empty-string value only marks presence, since Hashtable rejects
		// null values.
		Vector edges_to_remove = new Vector();
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiEdgeGraphCell) {
				DisplayedEdge cnx = ((CoguiEdgeGraphCell) objs[i]).getEdge();
				if ((cnx.getSource() != null)
						&& (selected_index.get(cnx.getSource().getId()) != null)) {
					edges_to_remove.addElement(objs[i]);
				}
				else {
					if ((cnx.getTarget() != null)
							&& (selected_index.get(cnx.getTarget().getId()) != null)) {
						edges_to_remove.addElement(objs[i]);
					}
				}
			}
		}
		// Edges are removed before the vertices, so the model never holds an edge whose endpoint
		// cell has gone.
		getModel().remove(edges_to_remove.toArray());
		getModel().remove(selected);

	}

	/**
	 * Removes the edges that run from the vertex with id source to the vertex with id target. Each
	 * edge's ports are cast to DefaultPort with a CoguiGraphCell parent, so the graph must hold no
	 * other kind of connected edge.
	 */
	public void removeEdges(String source, String target) {
		Object[] objs = getDescendants(getRoots());
		ArrayList<CoguiEdgeGraphCell> to_remove = new ArrayList<CoguiEdgeGraphCell>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiEdgeGraphCell) {
				CoguiEdgeGraphCell edgeCell = (CoguiEdgeGraphCell) objs[i];
				CoguiGraphCell sourceCell = (CoguiGraphCell) ((DefaultPort) edgeCell
						.getSource()).getParent();
				CoguiGraphCell targetCell = (CoguiGraphCell) ((DefaultPort) edgeCell
						.getTarget()).getParent();
				// The match is directional: an edge from target to source is kept.
				if ((sourceCell.getDisplayedVertex().getId().equals(source))
						&& (targetCell.getDisplayedVertex().getId().equals(
								target)))
					to_remove.add(edgeCell);
			}
		}
		getModel().remove(to_remove.toArray());
	}

	/*
	 * Clones the given cells, dropping the cloned vertices into the edition
	 * and remapping the cloned edges onto them.
	 */
	public Map cloneCells(Object[] cells) {
		// Maps each original DisplayedVertex to the DisplayedVertex its clone received from
		// edition.drop; the edge pass below relies on it.
		Hashtable index = new Hashtable();
		// The returned map pairs each original cell with its clone, and it is also the method's
		// result.
		Map map = graphModel.cloneCells(cells);
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof CoguiGraphCell) {
				Object c = map.get(o);
				if (c instanceof CoguiGraphCell) {
					DisplayedVertex pcgo = ((CoguiGraphCell) c)
							.getDisplayedVertex();
					// One vertex that the edition refuses cancels the whole paste: after the
					// dialog an empty map is returned, so no cell gets a clone.
					if (!getEdition().canDrop(pcgo)) {
						JOptionPane
								.showMessageDialog(
										getEdition().getProject()
												.getFrame(),
										"Copied elements contain unwanted vertices",
										"Unable to paste elements from clipboard",
										JOptionPane.ERROR_MESSAGE);
						return new Hashtable();
					}

					((CoguiGraphCell) c).setDisplayedVertex(getEdition().drop(
							pcgo));
					((CoguiGraphCell) c).setUserObject(""
							+ ((CoguiGraphCell) c).getDisplayedVertex()
									.displayText(project));
					index.put(((CoguiGraphCell) o).getDisplayedVertex(),
							((CoguiGraphCell) c).getDisplayedVertex());
				}
			}
		}
		// This second pass needs the index to be complete, which is why edges are handled only
		// after all vertices. An edge whose two endpoints were both cloned gets its own cloned
		// DisplayedEdge, remapped onto the new vertices; any other edge keeps its original
		// DisplayedEdge.
		for (Iterator i = map.values().iterator(); i.hasNext();) {
			Object o = i.next();
			if (o instanceof CoguiEdgeGraphCell) {
				DisplayedEdge cnx = ((CoguiEdgeGraphCell) o).getEdge();
				DisplayedVertex clonedSource = (DisplayedVertex) index.get(cnx
						.getSource());
				DisplayedVertex clonedTarget = (DisplayedVertex) index.get(cnx
						.getTarget());
				if ((clonedSource != null) && (clonedTarget != null)) {
					DisplayedEdge new_cnx = (DisplayedEdge) cnx.clone();
					new_cnx.remap(clonedSource, clonedTarget);
					((CoguiEdgeGraphCell) o).de = new_cnx;
				}
			}
			else {
				if (o instanceof CoguiGraphCell) {
				}
			}

		}
		return map;
	}

	public void ungroupSelection()
	{
	}

	/**
	 * Each root is cast to MutableTreeNode, which DefaultGraphCell implements; a root of any other
	 * type would throw ClassCastException.
	 */
	public MutableTreeNode[] getTreeNodes() {
		GraphModel gmodel = getModel();
		int count = gmodel.getRootCount();
		MutableTreeNode[] treeNodes = new MutableTreeNode[count];
		for (int i = 0; i < count; i++) {
			Object o = gmodel.getRootAt(i);
			treeNodes[i] = (MutableTreeNode) o;
		}
		return treeNodes;
	}

	/**
	 * Vertices with no cell become null entries in the array passed to setSelectionCells.
	 */
	public void select(ArrayList<DisplayedVertex> v) {
		Object[] cells = getGraphCells(v);

		setSelectionCells(cells);

	}

	public void select(String[] selection) {
		Object[] cells = getGraphCells(selection);
		setSelectionCells(cells);
	}

	public void unSelect() {
		setSelectionCells(new Object[0]);
	}

	/**
	 * Returns the first child of the cell that the model reports as a port, or null if the cell
	 * has none.
	 */
	public Port getPortForCell(Object obj) {
		GraphModel graphmodel = this.getModel();
		for (int i = 0; i < graphmodel.getChildCount(obj); i++) {
			Object obj1 = this.getModel().getChild(obj, i);
			if (this.getModel().isPort(obj1))
				return (Port) obj1;
		}
		return null;
	}

	/*
	 * Connexions...
	 */
	public CoguiEdgeGraphCell connect(Port source, Port target) {
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		CoguiGraphCell cell1 = (CoguiGraphCell) getModel()
				.getParent(source);
		CoguiGraphCell cell2 = (CoguiGraphCell) getModel()
				.getParent(target);

		// ng1 and ng2 are the groups holding the two vertices, or null for vertices at the top
		// level.
		CoguiGraphCell ng1 = (CoguiGraphCell) getModel().getParent(
				cell1);

		CoguiGraphCell ng2 = (CoguiGraphCell) getModel().getParent(
				cell2);

		DisplayedEdge cnx = getEdition().createConnection(
				cell1.getDisplayedVertex(), cell2.getDisplayedVertex());
		CoguiEdgeGraphCell edge = new CoguiEdgeGraphCell(cnx);

		Map map = cnx.createEdgeCellAttributes(project, edge);
		edge.getAttributes().applyMap(map);
		edge.synchronizeCnx();
		nested.put(edge, map);

		// The edition may orient the edge from the second vertex to the first; the ports are then
		// swapped so that the cell's direction matches the DisplayedEdge.
		if (cnx.getSource() == cell2.getDisplayedVertex()) {
			connectionSet.connect(edge, target, source);
		}
		else {
			connectionSet.connect(edge, source, target);
		}
		// When both vertices share a group, or are both at the top level (both null), the edge
		// goes into that same parent.
		if (ng1 == ng2) {
			parentMap.addEntry(edge, ng1);
		}
		else {
			// Otherwise the edge is placed in the nearest group that holds both vertices. For
			// example, with cell1 in group A and cell2 in group B inside A, lastParentOf(cell1,
			// cell2) returns A.
			parentMap.addEntry(edge, lastParentOf(cell1, cell2));
		}
		getGraphLayoutCache().insert(new Object[] { edge }, nested,
				connectionSet, parentMap);
		return edge;
	}

	/**
	 * Walks up from child through its parents and returns true if parent appears at any depth.
	 * With parent null the walk ends at the top level, so the result is true.
	 */
	protected boolean isChildOf(CoguiGraphCell child, CoguiGraphCell parent) {
		do {
			child = (CoguiGraphCell) getModel().getParent(child);
		}
		while ((child != parent) && (child != null));
		return (child == parent);
	}

	/**
	 * Returns cell1 itself or its nearest ancestor that has cell2 as a descendant, or null if
	 * there is none or either argument is null. The first round tests cell1 itself, so if cell2 is
	 * nested in cell1 the result is cell1.
	 */
	protected CoguiGraphCell lastParentOf(CoguiGraphCell cell1, CoguiGraphCell cell2) {
		if ((cell1 == null) || (cell2 == null))
			return null;
		do {
			if (isChildOf(cell2, cell1))
				return cell1;
			cell1 = (CoguiGraphCell) getModel()
					.getParent(cell1);
		}
		while (cell1 != null);
		return null;
	}

	/*
	 * Returns the tooltip of the concept or relation under the mouse.
	 */
	public String getToolTipText(MouseEvent e)
	{
		// Only concept and relation vertices get a tooltip. Any Throwable is printed and turned
		// into no tooltip, so a failing lookup cannot break mouse handling.
		try {
			if (e == null) return null;
			Object cell = getFirstCellForLocation(e.getX(), e.getY());
			if (cell == null || (!(cell instanceof CoguiGraphCell)))
				return null;
			CgObject cgObj = null;
			DisplayedVertex dv = ((CoguiGraphCell) cell)
					.getDisplayedVertex();
			if (dv instanceof ConceptVertex) {
				cgObj = ((ConceptVertex) dv).getConcept();
			}
			else {
				if (dv instanceof RelationVertex) {
					cgObj = ((RelationVertex) dv).getRelation();
				}
			}
			return (cgObj == null) ? null : CoguiUtilities.getTooltipText(
					project.getVocModel(), cgObj);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return null;
	}

	public void valueChanged(GraphSelectionEvent e)
	{
		// Every selection change is passed on so the edition can update whatever depends on the
		// selection.
		edition.selectionGraphChanged();
	}

	/**
	 * Rejects connecting a vertex to itself, to one of its descendants or to one of its ancestors,
	 * because isNodeDescendant also counts the node itself. Other pairs are left to the edition,
	 * and any cast or lookup failure gives false.
	 */
	public boolean acceptsConnection(CellView port1, CellView port2) {
		try {
			CoguiGraphCell cell1 = (CoguiGraphCell) ((VertexView) port1
					.getParentView()).getCell();
			CoguiGraphCell cell2 = (CoguiGraphCell) ((VertexView) port2
					.getParentView()).getCell();
			if (cell1.isNodeDescendant(cell2) || cell2.isNodeDescendant(cell1))
				return false;
			else {
				return getEdition()
						.acceptConnection(cell1.getDisplayedVertex(),
								cell2.getDisplayedVertex());
			}
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
		return false;
	}

	public Object[] getAllCells() {
		return getDescendants(getRoots());
	}

	/**
	 * After zooming, the selected cell is scrolled back into view and the edition is told the
	 * scale changed.
	 */
	public void setScale(double newValue) {
		super.setScale(newValue);
		if (getSelectionCell() != null)
			scrollCellToVisible(getSelectionCell());
		edition.scaleChanged();
	}

	/**
	 * Builds, but does not apply, the attribute map that shows a vertex as a plain concept, a
	 * collapsed nested graph or an expanded container. If the cell has no view, the map is empty
	 * and the container flag is left unchanged.
	 */
	public Map updateContainerCell(CoguiGraphCell coguiCell) {

		Map map = new Hashtable();

		CellView view = getGraphLayoutCache().getMapping(coguiCell, false);
		if (view != null)
			if (view.isLeaf() && !(coguiCell.getDisplayedVertex().isNestedGraph())) {
				GraphConstants.setInset(map, 0);
				GraphConstants.setBorder(map,
						BorderFactory.createLineBorder(Preferences.borderColorConcept(), 1));
				coguiCell.getDisplayedVertex().setContainer(false);
				GraphConstants.setResize(map, true);
			}
			else {
				// A leaf that is a nested graph keeps its x, y and width, but its height is set to
				// 35, giving a collapsed title strip.
				if (view.isLeaf() && coguiCell.getDisplayedVertex().isNestedGraph()) {
					Rectangle2D currentBounds = getCellBounds(view.getCell());
					Rectangle2D bounds = new Rectangle2D.Double(currentBounds
							.getX(), currentBounds.getY(), currentBounds
							.getWidth(), 35);
					GraphConstants.setBounds(map, bounds);
				}
				else {
					// A vertex with child views becomes an opaque group with a 25-pixel inset,
					// leaving room for the titled border that carries its display text.
					GraphConstants.setGroupOpaque(map, true);
					GraphConstants.setInset(map, 25);
					GraphConstants.setBorder(
							map,
							BorderFactory
									.createTitledBorder(BorderFactory
											.createLineBorder(
													Preferences.borderColorNestedGraph(), 1),
											coguiCell.getDisplayedVertex()
													.displayText(project),
											TitledBorder.LEADING,
											TitledBorder.ABOVE_TOP));
				}
				coguiCell.getDisplayedVertex().setContainer(true);
			}
		return map;
	}

	public void cleanContainers() {
	}

	public ArrayList<DisplayedObject> getAll() {
		Object[] objs = getDescendants(getRoots());
		ArrayList<DisplayedObject> v = new ArrayList<DisplayedObject>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell)
				v.add(((CoguiGraphCell) objs[i])
						.getDisplayedVertex());
			else if (objs[i] instanceof CoguiEdgeGraphCell)
				v.add(((CoguiEdgeGraphCell) objs[i]).getEdge());
		}
		return v;
	}

	public ArrayList<DisplayedVertex> getAllVertices() {
		Object[] objs = getDescendants(getRoots());
		ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell) {
				v.add(((CoguiGraphCell) objs[i]).getDisplayedVertex());
			}
		}
		return v;
	}

	/**
	 * The result is aligned with the input: cells[j] is the cell whose vertex is the same object
	 * as cgos.get(j), or null. If a vertex appears twice in the list, only its first slot is
	 * filled.
	 */
	public CoguiGraphCell[] getGraphCells(ArrayList<DisplayedVertex> cgos) {
		CoguiGraphCell[] cells = new CoguiGraphCell[cgos.size()];
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell) {

				DisplayedVertex cog = ((CoguiGraphCell) objs[i])
						.getDisplayedVertex();
				for (int j = 0; j < cgos.size(); j++) {
					if (cog == cgos.get(j)) {
						cells[j] = (CoguiGraphCell) objs[i];
						break;
					}
				}
			}
		}
		return cells;
	}

	/**
	 * Matching is by id equality and the result is aligned with ids; an id with no vertex leaves
	 * null, and a repeated id fills only its first slot. If two cells share an id, the cell met
	 * later in the scan wins.
	 */
	public CoguiGraphCell[] getGraphCells(String[] ids) {
		CoguiGraphCell[] cells = new CoguiGraphCell[ids.length];
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell) {

				DisplayedVertex cog = ((CoguiGraphCell) objs[i])
						.getDisplayedVertex();
				for (int j = 0; j < ids.length; j++) {
					if (cog.getId().equals(ids[j])) {
						cells[j] = (CoguiGraphCell) objs[i];
						break;
					}
				}

			}
		}
		return cells;
	}

	/**
	 * Matching is by identity with the DisplayedEdge held by the cell; the result is null when no
	 * edge cell holds dobj.
	 */
	public CoguiEdgeGraphCell getEdgeGraphCell(DisplayedObject dobj) {
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if ((objs[i] instanceof CoguiEdgeGraphCell)
					&& (dobj == ((CoguiEdgeGraphCell) objs[i]).getEdge()))

				return (CoguiEdgeGraphCell) objs[i];

		}
		return null;
	}

	public CoguiGraphCell getGraphCell(DisplayedVertex dobj) {
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if ((objs[i] instanceof CoguiGraphCell)
					&& (dobj == ((CoguiGraphCell) objs[i])
							.getDisplayedVertex()))

				return (CoguiGraphCell) objs[i];

		}
		return null;
	}

	/**
	 * id must not be null, since equals is called on it.
	 */
	public CoguiGraphCell getGraphCell(String id) {
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if ((objs[i] instanceof CoguiGraphCell)
					&& id.equals(((CoguiGraphCell) objs[i])
							.getDisplayedVertex().getId()))

				return (CoguiGraphCell) objs[i];

		}
		return null;
	}

	public ArrayList<DisplayedEdge> getAllEdges() {
		Object[] objs = getDescendants(getRoots());
		ArrayList<DisplayedEdge> v = new ArrayList<DisplayedEdge>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiEdgeGraphCell)
				v.add(((CoguiEdgeGraphCell) objs[i]).getEdge());
		}
		return v;
	}

	public ArrayList<DisplayedVertex> getSelectedVertices() {
		Object[] objs = getSelectionCells();
		ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell)
				v.add(((CoguiGraphCell) objs[i])
						.getDisplayedVertex());
		}
		return v;
	}

	public ArrayList<DisplayedEdge> getSelectedEdges() {
		Object[] objs = getSelectionCells();
		ArrayList<DisplayedEdge> v = new ArrayList<DisplayedEdge>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiEdgeGraphCell)
				v.add(((CoguiEdgeGraphCell) objs[i]).getEdge());
		}
		return v;
	}

	/**
	 * Recolours vertices with a white foreground and hcolor as background and border, and
	 * recolours edges red whatever hcolor is. A cell's previous attributes are saved only the
	 * first time it is highlighted, so repeated calls still restore the original colours. With
	 * incremental false, earlier highlights of this kind are undone first.
	 */
	public void _highlight(DefaultGraphCell[] cells, Color hcolor,
			boolean incremental) {
		Map updates = new Hashtable();
		if (!incremental)
			_unHighlight();
		for (DefaultGraphCell cell : cells) {
			if (highlighted.get(cell) == null) {
				Map map = new Hashtable();
				Map old_attr = new Hashtable();
				if (cell instanceof CoguiGraphCell) {
					GraphConstants.setBackground(old_attr, GraphConstants
							.getBackground(cell.getAttributes()));
					GraphConstants.setForeground(old_attr, GraphConstants
							.getForeground(cell.getAttributes()));
					Color borderC = GraphConstants.getBorderColor(cell
							.getAttributes());
					if (borderC != null) {
						GraphConstants.setBorderColor(old_attr, borderC);
					}
					GraphConstants.setForeground(map, Color.white);
					GraphConstants.setBackground(map, hcolor);
					GraphConstants.setBorderColor(map, hcolor);

				}
				else if (cell instanceof CoguiEdgeGraphCell) {

					GraphConstants.setLineColor(old_attr, GraphConstants
							.getLineColor(cell.getAttributes()));
					GraphConstants.setLineColor(map, Color.red);

				}
				// Cells of any other type are also recorded, with empty maps, so restoring them
				// has no effect.
				highlighted.put(cell, old_attr);
				updates.put(cell, map);
			}
		}
		getGraphLayoutCache().edit(updates);
	}

	public void _unHighlight()
	{
		// The saved map already has the cell-to-attributes form, so one edit restores every cell,
		// and clearing it lets the next _highlight save fresh originals.
		if (highlighted.size() > 0) {
			getGraphLayoutCache().edit(highlighted);
			highlighted.clear();
		}

	}

	public void highlight(java.util.Set<String> vertices,java.util.Set<IEdge> edges,
			Color hcolor)
	{
		// By default, earlier highlights are removed before the new ones are applied.
		highlight(vertices, edges, hcolor, true);
	}

	/**
	 * Unlike _highlight, rebuilds each matched cell's attributes from its displayed object and
	 * overlays the highlight colours, without saving the old ones; unHighlight restores them
	 * through edition.refresh. vertices must not be null; a null edges set highlights no edges.
	 */
	public void highlight(java.util.Set<String> vertices,java.util.Set<IEdge> edges,
			Color hcolor, boolean unhighlightExisting)
	{

		if (unhighlightExisting) unHighlight();
		Map updates = new Hashtable();
		Object[] objs = getDescendants(getRoots());
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell
					&& vertices.contains(((CoguiGraphCell) objs[i])
							.getDisplayedVertex().getId())) {
				DisplayedVertex dv = ((CoguiGraphCell) objs[i])
						.getDisplayedVertex();
				Map map = dv.createCellAttributes(project,
						(CoguiGraphCell) objs[i]);
				((CoguiGraphCell) objs[i]).setUserObject(""
						+ dv.displayText(project));
				GraphConstants.setForeground(map, Color.white);
				GraphConstants.setBackground(map, hcolor);
				// Gradient vertices also get hcolor as their gradient colour, so the highlight
				// covers the whole fill.
				if (dv.isGradient()) {
					GraphConstants.setGradientColor(map, hcolor);
				}
				GraphConstants.setBorderColor(map, hcolor);
				updates.put(objs[i], map);
				highlight_objs.add(dv);
			}
			else {
				if (objs[i] instanceof CoguiEdgeGraphCell && edges != null) {
					DisplayedEdge de = ((CoguiEdgeGraphCell) objs[i]).getEdge();
					boolean highlight_edge = false;
				    for(IEdge edge : edges)
				    {
				    	// Edges match in either direction: a pair with source "a" and target "b"
				    	// highlights a displayed edge from b to a as well as one from a to b.
				    	if ((edge
								.getSource().equals(de.getSource().getId())
								&& edge.getTarget().equals(de.getTarget().getId()) || edge
								.getSource().equals(de.getTarget().getId())
								&& edge.getTarget().equals(de.getSource().getId())))
				    	{
				    		highlight_edge = true;
				    		break;
				    	}
				    }
					if (highlight_edge) {
						Map map = de.createEdgeCellAttributes(project,
								(CoguiEdgeGraphCell) objs[i]);
						((CoguiEdgeGraphCell) objs[i])
								.setUserObject("" + de.displayText(project));
						// Highlighted edges are drawn 3 pixels wide so they stand out from normal
						// edges.
						GraphConstants.setLineWidth(map, 3);
						GraphConstants.setLineColor(map, hcolor);
						updates.put(objs[i], map);
						highlight_objs.add(de);
					}
				}
			}
		}
		getGraphLayoutCache().edit(updates);

	}

	/**
	 * Refreshes the objects recoloured by highlight so they return to their model-derived look,
	 * then restores any attributes that _highlight saved.
	 */
	public void unHighlight() {
		if (highlight_objs != null && highlight_objs.size() > 0) {
			edition.refresh(highlight_objs);
		}
		highlight_objs.clear();
		_unHighlight();
	}

	public void clear() {
		// DefaultGraphModel.getAll includes ports and edges, so the model is emptied in one
		// remove.
		Object[] cells = DefaultGraphModel.getAll(getModel());
		getModel().remove(cells);
	}

	public BufferedImage getImage() {
		// The selection is cleared first so that selection handles do not appear in the image,
		// which is the component's current size at the current zoom.
		clearSelection();
		BufferedImage image = new BufferedImage(getWidth(), getHeight(),
				BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = image.createGraphics();
		paint(g2);
		g2.dispose();
		return image;
	}

	/**
	 * getNextCellForLocation cycles through the cells under the point and comes back to the first
	 * one after the last, so the loop ends on that wrap-around. The result is the last edge cell
	 * met in the cycle, or null if there is none.
	 */
	public Object getLastEdgeForLocation(double x, double y)
	{
		Object firstCell = getNextCellForLocation(null, x, y), lastCell = firstCell, edgeCell = null;
		if (firstCell == null)
			return null;
		if (firstCell instanceof CoguiEdgeGraphCell)
			edgeCell = firstCell;
		while (true) {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				break;
			lastCell = o;
			if (lastCell instanceof CoguiEdgeGraphCell)
				edgeCell = o;
		}
		return edgeCell;
	}

	/**
	 * True only for a vertex cell whose displayed vertex is a nested graph.
	 */
	protected boolean isNestingView(CellView port) {
		return (((port.getCell() instanceof CoguiGraphCell)) && ((CoguiGraphCell) port
				.getCell()).getDisplayedVertex().isNestedGraph());
	}

	/**
	 * Uses the last cell of the cycle at the point rather than the first one JGraph would pick,
	 * and returns that vertex's default port; edges yield null.
	 */
	public Object getPortForLocation(double x, double y)
	{
		Object cell = getLastCellForLocation(x, y);
		if ((cell != null) && !(cell instanceof CoguiEdgeGraphCell))
			return getDefaultPortForCell(cell);
		return null;
	}

	/**
	 * Follows the same wrap-around cycle as getLastEdgeForLocation, but returns the last cell of
	 * any kind.
	 */
	public Object getLastCellForLocation(double x, double y)
	{
		Object firstCell = getNextCellForLocation(null, x, y), lastCell = firstCell;
		if (firstCell == null)
			return null;
		while (true) {
			Object o = getNextCellForLocation(lastCell, x, y);
			if (o == firstCell)
				break;
			lastCell = o;
		}
		return lastCell;
	}

	/*
	 * Scrolls the cell of the vertex with the given id to visible.
	 */
	public void scrollVertexToVisible(String id) {
		Object cell = getGraphCell(id);
		if (cell != null)
			scrollCellToVisible(cell);
	}

	/**
	 * When the object has no cell, or is neither a vertex nor an edge, null is passed to
	 * scrollCellToVisible.
	 */
	public void scrollObjectToVisible(DisplayedObject cog) {
		Object cell = null;
		if (cog instanceof DisplayedVertex)
			cell = getGraphCell((DisplayedVertex) cog);
		else {
			if (cog instanceof DisplayedEdge)
				cell = getEdgeGraphCell((DisplayedEdge) cog);
		}
		scrollCellToVisible(cell);

	}

	/**
	 * XOR mode lets the same call repeated with the same arguments erase the line. coord is in
	 * model units and is multiplied by the scale: with coord 200 and scale 1.5 a RIGHT line is
	 * drawn at x 300, with its label at (310, 20). The edited object must be a CGraph; a nature of
	 * "rule", in any case, selects the rule labels.
	 */
	public void paintSplitLine(Color fg, Color bg, Graphics g, int orientation,
			int coord, int width) {
		g.setColor(fg);
		g.setXORMode(bg);
		boolean isRule = ((CGraph)edition.getEditedObject()).getNature().equalsIgnoreCase("rule");

		if (orientation == TOP) {
			g.drawRect(0, (int) (coord * getScale()), getSize().width, width);
			g.drawString(isRule?RULE_CONCLUSION:CONSTRAINT_OBLIGATION, 10, (int)
					(coord * getScale() + 20));

		}
		else {
			if (orientation == RIGHT) {
				g.drawRect((int) (coord * getScale()), 0, width, getSize().height);
				g.drawString(isRule?RULE_CONCLUSION:CONSTRAINT_OBLIGATION, 10 + (int) (coord
						* getScale()), 20);

			}
		}
		// The first-partition label always sits at the top-left corner, whatever the orientation.
		g.drawString(isRule?RULE_HYPOTHESIS:CONSTRAINT_CONDITION, 10, 20);
	}

	public void paint(Graphics g)
	{

		// A failure inside JGraph's own painting is printed and the split line is skipped for this
		// paint, so the component stays usable.
		try {
			super.paint(g);
		}
		catch (Throwable t) {
			System.out.println("Exception occurs in JGraph.paint: " + t);
			return;
		}
		if (splitOn()) {
			if (splitCoord < 0) {
				if (splitOrientation == TOP) {
					splitCoord = getSize().height / 2;

				}
				else {
					if (splitOrientation == RIGHT) {
						splitCoord = getSize().width / 2;

					}
				}
			}
			paintSplitLine(Color.black, getBackground(), g, splitOrientation,
					splitCoord, splitBarWidth);
		}
	}

	/**
	 * Returns the vertex's model bounds from its cell attributes; a vertex with no cell causes a
	 * NullPointerException that is caught and turned into null.
	 */
	public Rectangle2D getVertexPosition(DisplayedVertex cog) {
		try {
			CoguiGraphCell cell = getGraphCell(cog);
			Map cellAttr = cell.getAttributes();
			return (Rectangle2D) cellAttr
					.get(org.jgraph.graph.GraphConstants.BOUNDS);
		}
		catch (Exception e) {
			return null;
		}
	}

	public Rectangle2D getVertexPosition(String idVertex) {
		try {
			CoguiGraphCell cell = getGraphCell(idVertex);
			Map cellAttr = cell.getAttributes();
			return (Rectangle2D) cellAttr
					.get(org.jgraph.graph.GraphConstants.BOUNDS);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Unlike setSplitOrientation, the orientation is stored without checks, and vertices are not
	 * reclassified here; updateSplitVertices does that.
	 */
	public void setSplitOn(int orientation, int coord) {
		splitOn = true;
		this.splitCoord = coord;
		this.splitOrientation = orientation;

	}

	public void setSplitOff() {
		splitOn = false;
	}

	/**
	 * Any value other than 0 or 1 falls back to RIGHT; LEFT and BOTTOM are accepted because they
	 * equal TOP and RIGHT.
	 */
	public void setSplitOrientation(int orientation) {
		switch (orientation) {
		case TOP:
		case RIGHT:
			splitOrientation = orientation;
			break;
		default:
			splitOrientation = RIGHT;
		}
	}

	public void setSplitCoord(int coord) {
		splitCoord = coord;
	}

	public int getSplitOrientation() {
		return splitOrientation;
	}

	public int getSplitCoord() {
		return splitCoord;
	}

	public boolean splitOn() {
		return splitOn;
	}

	/**
	 * Reclassifies every vertex against the current split; it does nothing while the split is off.
	 */
	public void updateSplitVertices() {
		if (splitOn()) {
			Object[] objs = getDescendants(getRoots());
			ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof CoguiGraphCell) {
					updateSplitVertex((CoguiGraphCell) objs[i]);
				}
			}
		}
	}

	/**
	 * A vertex belongs to the first partition when the top-left corner of its bounds lies before
	 * splitCoord, on y for TOP and on x for RIGHT; every other vertex is marked as a conclusion.
	 * For example, with RIGHT and splitCoord 300, a vertex at x 250 gets setConclusion(false) even
	 * if its right edge crosses the line.
	 */
	public void updateSplitVertex(CoguiGraphCell cell) {
		if (splitOn()) {
			Map cellAttr = cell.getAttributes();
			Rectangle2D rect = (Rectangle2D) cellAttr
					.get(org.jgraph.graph.GraphConstants.BOUNDS);
			boolean isTop = (splitOrientation == TOP && rect.getY() < splitCoord)
					|| (splitOrientation == RIGHT && rect.getX() < splitCoord);
			DisplayedVertex cog = cell.getDisplayedVertex();
			cog.setConclusion(!isTop);
			getEdition().refresh(cell);

		}
	}

	/**
	 * Partition 0 is the top or left side and partition 1 the other side; any other value gives an
	 * empty list. With the split off, every vertex is in partition 0. The test is the same corner
	 * rule as updateSplitVertex.
	 */
	public ArrayList<DisplayedVertex> getVertices(int partition) {
		if (!splitOn()) {
			return partition == 0 ? getAllVertices()
					: new ArrayList<DisplayedVertex>();
		}
		Object[] objs = getDescendants(getRoots());
		ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell) {
				Map cellAttr = ((CoguiGraphCell) objs[i]).getAttributes();
				Rectangle2D rect = (Rectangle2D) cellAttr
						.get(org.jgraph.graph.GraphConstants.BOUNDS);
				boolean isTop = (splitOrientation == TOP && rect.getY() < splitCoord)
						|| (splitOrientation == RIGHT && rect.getX() < splitCoord);

				if (((partition == 0) && isTop)
						|| ((partition == 1) && !isTop))
					v.add(((CoguiGraphCell) objs[i])
							.getDisplayedVertex());
			}
		}
		return v;
	}

	public void selectAll() {
		// Only root cells are added, so vertices nested in a group are selected through their
		// group rather than one by one.
		addSelectionCells(getRoots());
	}

	public void updateUI()
	{
		// Replaces the default look with CoguiGraphUI, which keeps the custom painting order and
		// handle after a look-and-feel update.
		setUI(new CoguiGraphUI());
		invalidate();
	}

	public class CoguiGraphUI extends BasicGraphUI
	{

		/**
		 * Returns the point given, not the one computed by super, moved for vertices so that the
		 * in-place editor stays inside the visible area. For example, with a visible rect from x 0
		 * and width 500, an editor 100 wide requested at x 450 is moved to x 400. Edge editors
		 * keep the point unchanged.
		 */
		protected Point2D getEditorLocation(Object cell, Dimension2D editorSize,
				Point2D pt)
		{
			Point2D editionPt = super.getEditorLocation(cell, editorSize, pt);
			CellView view = graphLayoutCache.getMapping(cell, false);
			Rectangle visibleRect = graph.getVisibleRect();
			double x = pt.getX();
			double y = pt.getY();
			if (!(view instanceof EdgeView)) {
				if ((pt.getX() + editorSize.getWidth()) > (visibleRect.x + visibleRect.width)) {
					x = visibleRect.x + visibleRect.width - editorSize.getWidth();
				}
				if ((pt.getY() + editorSize.getHeight()) > (visibleRect.y + visibleRect.height)) {
					y = visibleRect.y + visibleRect.height - editorSize.getHeight();
				}
			}
			editionPt = new Point2D.Double(x, y);
			return editionPt;
		}

		/**
		 * Edges sort after vertices so they are painted last and appear on top; ties are broken by
		 * toString so the order is the same from one paint to the next.
		 */
		private void sort(CellView[] views) {
			// set to paint the edge on the top
			Arrays.sort(views, new Comparator<CellView>() {
				public int compare(CellView o1, CellView o2) {
					if (o1.getCell() instanceof CoguiEdgeGraphCell) {
						if(!(o2.getCell() instanceof CoguiEdgeGraphCell))
							return 1;
					}
					else {
						if(o2.getCell() instanceof CoguiEdgeGraphCell)
							return -1;
					}

					return o1.toString().compareTo(o2.toString());
				}

			});

		}

		/**
		 * Only roots are tested against the clip; once a root is painted, paintCell draws all its
		 * descendants without further clip checks.
		 */
		protected void paintCells(Graphics g, Rectangle2D realClipBounds)
		{
			CellView[] views = graphLayoutCache.getRoots();
			sort(views);

			for (int i = 0; i < views.length; i++) {
				Rectangle2D bounds = views[i].getBounds();
				if (bounds != null)
					if (realClipBounds == null)
						paintCell(g, views[i], bounds, false);
					else {
						if (bounds.intersects(realClipBounds)) {
							paintCell(g, views[i], bounds, false);
						}
					}

			}

		}

		/**
		 * The parent is painted before its children, which are sorted the same way, so nested
		 * vertices and edges are drawn over their container.
		 */
		public void paintCell(Graphics g, CellView view, Rectangle2D bounds,
				boolean preview)
		{
			if (view != null && bounds != null) {
				boolean bfocus = (view == focus);
				boolean sel = graph.isCellSelected(view.getCell());
				Component component = view.getRendererComponent(graph, sel, bfocus,
						preview);
				rendererPane.paintComponent(g, component, graph, (int) bounds
						.getX(), (int) bounds.getY(), (int) bounds.getWidth(),
						(int) bounds.getHeight(), true);
			}
			if (!view.isLeaf()) {
				CellView children[] = view.getChildViews();
				sort(children);

				for (int i = 0; i < children.length; i++) {
					paintCell(g, children[i], children[i].getBounds(), preview);
				}

			}

		}

		/**
		 * The returned root handle changes how the move preview is painted and which group may
		 * receive moved cells. A NullPointerException while building it yields no handle.
		 */
		public CellHandle createHandle(GraphContext context) {
			if (context != null && !context.isEmpty() && graph.isEnabled()) {
				try {
					return new RootHandle(context) {
						// Individual handles are drawn only below JGraph's MAXHANDLES limit. The
						// overlay preview is drawn only when XOR painting is off and the mouse has
						// actually moved from its start point.
						public void paint(Graphics g) {
							if (handles != null
									&& handles.length < BasicGraphUI.MAXHANDLES)
								for (int i = 0; i < handles.length; i++)
									if (handles[i] != null)
										handles[i].paint(g);
							blockPaint = true;
							if (!CoguiGraphUI.this.graph.isXorEnabled()
									&& current != null) {
								double dx = current.getX() - start.getX();
								double dy = current.getY() - start.getY();
								if (dx != 0 || dy != 0)
									overlay(g);
							}
							else
								blockPaint = true;
						}

						// Scans the cells from the last descendant backwards and returns the first
						// vertex under the point that is not being moved and that the edition
						// allows to contain every moved object; null means no such group was
						// found.
						protected CellView findUnselectedInnermostGroup(
								double x, double y) {
							Object[] cells = CoguiGraphUI.this.graph
									.getDescendants(CoguiGraphUI.this.graph
											.getRoots());
							for (int i = cells.length - 1; i >= 0; i--) {
								CellView view = CoguiGraphUI.this.graph
										.getGraphLayoutCache().getMapping(
												cells[i], false);
								if (view != null
										&& !context.contains(view.getCell())
										&& view.getBounds().contains(x, y)
										&& view.getCell() instanceof CoguiGraphCell) {
									// checks that the vertex can contain every moved object
									DisplayedObject cn[] = new DisplayedObject[context
											.getCells().length];
									// Any moved cell that is neither a vertex nor an edge sets
									// err, so the candidate is rejected without asking the
									// edition.
									boolean err = false;
									int ind = 0;
									for (Object cell : context.getCells()) {
										if (cell instanceof CoguiGraphCell) {
											cn[ind++] = ((CoguiGraphCell) cell)
													.getDisplayedVertex();
										}
										else if (cell instanceof CoguiEdgeGraphCell) {
											cn[ind++] = ((CoguiEdgeGraphCell) cell)
													.getEdge();
										}
										else
											err = true;
										if (err)
											break;
									}

									if (!err) {
										if (CoguiJGraph.this.getEdition()
												.canContain(
														((CoguiGraphCell) view
																.getCell())
																.getDisplayedVertex(),
														cn))
											return view;

									}
								}
							}
							return null;
						}
					};
				}
				catch (NullPointerException e) {
				}
			}
			return null;
		}

		public boolean isToggleSelectionEvent(MouseEvent e) {

			// Returning false means no mouse event is treated as a request to toggle a cell's
			// selection.
			return false;
		}

	}

	public JGraphEdition getEdition() {
		return edition;
	}

	/**
	 * A TransferHandler that can import a Graph and export it's Selection.
	 */

	public class CoGuiJGraphTransferHandler extends GraphTransferHandler
	{

		/**
		 * Drops the transferred data into the edited graph.
		 */
		public boolean importData(JComponent comp, Transferable t) {
			// Each flavour below is tried in this order, and the first whose block completes
			// returns. If a block throws, the exception is swallowed or printed and the next
			// supported flavour is tried. Insertion points are divided by the scale to get model
			// coordinates: (300, 150) at scale 1.5 becomes (200, 100).
			CoguiJGraph graph = null;
			try {
				graph = (CoguiJGraph) comp;
				if (!graph.isEditable())
					return false;

			}
			catch (Exception e) {
			}
			if (t.isDataFlavorSupported(IndividualTransferable.MARKER_FLAVOR)) {

				try {
					DisplayedVertex markerDv = (DisplayedVertex) t
							.getTransferData(IndividualTransferable.MARKER_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / getScale();
					double y = p.getY() / getScale();
					// A marker the edition refuses is simply not inserted, yet the import still
					// reports success and clears the insertion point.
					if (graph.edition.canDrop(markerDv)) {
						edition.insert(x, y, graph.edition.drop(markerDv));

					}
					graph.getUI().setInsertionLocation(null);

					return true;

				}
				catch (Exception e) {
				}
			}

			// A whole graph is handed to edition.drop with the drop point, and the edition places
			// its contents.
			if (t
					.isDataFlavorSupported(DatalogFactoryTransferable.DATALOG_FLAVOR)) {

				try {
					CGraph g = (CGraph) t
							.getTransferData(DatalogFactoryTransferable.DATALOG_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / getScale();
					double y = p.getY() / getScale();
					if (graph.edition.canDrop(g)) {
						graph.edition.drop(g, x, y);
					}
					graph.getUI().setInsertionLocation(null);
					return true;

				}
				catch (Exception e) {
				}
			}

			if (t.isDataFlavorSupported(ProjectTransferableTreeNode.GRAPH_FLAVOR)) {

				try {
					CGraph g = (CGraph) t.getTransferData(ProjectTransferableTreeNode.GRAPH_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / getScale();
					double y = p.getY() / getScale();

					if (graph.edition.canDrop(g)) {
						graph.edition.drop(g, x, y);

					}

					graph.getUI().setInsertionLocation(null);

					return true;
				}
				catch (Exception e) {
				}
			}

			if (t
					.isDataFlavorSupported(HierarchyTransferableTreeNode.NODE_FLAVOR)) {

				try {
					ArrayList nodes = (ArrayList) t
							.getTransferData(HierarchyTransferableTreeNode.NODE_FLAVOR);
					Point p = graph.getUI().getInsertionLocation();
					double x = p.getX() / getScale();
					double y = p.getY() / getScale();

					// Successive tree nodes are offset 30 units on both axes, so three nodes
					// dropped at (100, 100) land at (100, 100), (130, 130) and (160, 160); the
					// offset advances even for refused nodes.
					for (int i = 0; i < nodes.size(); i++) {
						DisplayedVertex cog = (DisplayedVertex) nodes.get(i);
						if (edition.canDrop(cog)) {
							edition.insert(x, y, edition.drop(cog));

						}
						x = x + 30;
						y = y + 30;

					}

					graph.getUI().setInsertionLocation(null);
					return true;

				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Any vertex the edition refuses rejects the whole transfer before anything is
			// inserted.
			if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)) {
				try {
					GraphTransferable gtransfer = (GraphTransferable) t
							.getTransferData(GraphTransferable.dataFlavor);
					Object[] cells = gtransfer.getCells();
					for (int i = 0; i < cells.length; i++)
						if ((cells[i] instanceof CoguiGraphCell)
								&& !edition.canDrop(((CoguiGraphCell) cells[i])
										.getDisplayedVertex())) {
							return false;
						}

					boolean ret = importData2(comp, t);
					getUI().setInsertionLocation(null);
					return ret;

				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}

			if (t.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

				try {

					java.util.List<File> fileList = (java.util.List<File>) t
							.getTransferData(DataFlavor.javaFileListFlavor);

					// Each file is first looked up as a loaded CGraph, then read from disk as a
					// graph. All graphs from one drop share the same insertion point.
					for (File file : fileList) {
					 	FileObject fo = FileUtil.toFileObject(file);
					 	DataObject dObject = DataObject.find(fo)	 	;
						CGraph droppedGraph = dObject.getLookup().lookup(CGraph.class);
						if(droppedGraph == null){
							droppedGraph =  CoguiUtilities.readGraph(fo);
						}

						if (droppedGraph != null) {
							Point p = graph.getUI().getInsertionLocation();
							double x = p.getX() / getScale();
							double y = p.getY() / getScale();
							if (graph.edition.canDrop(droppedGraph)) {
								graph.edition.drop(droppedGraph, x, y);
							}
						}
					}

					graph.getUI().setInsertionLocation(null);
					return true;

				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}

			// A plain string is treated as a resource id and left to the project to resolve.
			if (t.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				try {
					String id = (String) t.getTransferData(DataFlavor.stringFlavor);
					return project.dropResource(id, comp);
				}
				catch (Exception e) {
					e.printStackTrace();
				}

			}
			return false;
		}

		/**
		 * Imports cells of JGraph's own flavour, inserting clones produced by cloneCells so that
		 * pasted vertices go through edition.drop. in, out and inCount are inherited from
		 * GraphTransferHandler and track repeated transfers of the same cell array.
		 */
		public boolean importData2(JComponent comp, Transferable t) {
			try {
				if (comp instanceof JGraph) {
					JGraph graph = (JGraph) comp;
					GraphModel model = graph.getModel();
					GraphLayoutCache cache = graph.getGraphLayoutCache();

					if (t.isDataFlavorSupported(GraphTransferable.dataFlavor)
							&& graph.isEnabled()) {
						// If copy or move was accepted

						// Get Initial Location
						Point p = graph.getUI().getInsertionLocation();
						// Get Data
						Object obj = t.getTransferData(GraphTransferable.dataFlavor);
						GraphTransferable gt = (GraphTransferable) obj;
						Object[] cells = gt.getCells();
						boolean allInModel = true;
						for (int i = 0; i < cells.length && allInModel; i++)
							allInModel = allInModel && model.contains(cells[i]);
						// Check if Same Model Transfer
						if (in == cells)
							inCount++;
						else
							inCount = (allInModel) ? 1 : 0;
						in = cells;
						// When the cells being dropped are the ones this graph exported and a
						// handle exists, the drop is replayed as a mouse release on that handle so
						// JGraph moves them, or copies them with the Ctrl mask for a copy action.
						// The import then reports false.
						if (p != null && in == out && graph.getUI().getHandle() != null) {
							int mod = (graph.getUI().getDropAction() == DnDConstants.ACTION_COPY) ? InputEvent.CTRL_MASK
									: 0;
							graph.getUI().getHandle().mouseReleased(
								new MouseEvent(comp, 0, 0, mod, p.x, p.y, 1, false));
							return false;
						}

						Map nested = gt.getAttributeMap();
						Rectangle2D rect = gt.getBounds();
						ConnectionSet cs = gt.getConnectionSet();
						ParentMap pm = gt.getParentMap();
						// Without an insertion point (a paste), each paste cascades from the
						// visible area's corner. With the view at (0, 0), the first paste lands at
						// (10, 10), the next at (20, 20), and so on.
						if (p == null) {
							Rectangle visibleRect = graph.getVisibleRect();
							p = new Point(10+decalage_insert+(int) visibleRect.getX()+decalageX,(int) visibleRect.getY()
									+ 10 + decalage_insert);
							decalage_insert = decalage_insert + 10;
							if (decalage_insert > visibleRect.getHeight()) {
								decalage_insert = 0;
								decalageX = decalageX + 50;
							}
						}

						// Subtracting the transferred bounds' origin places the top-left corner of
						// the pasted group at the insertion point.
						double dx = p.x / getScale(), dy = p.y / getScale();
						double correction_dx = rect.getX(), correction_dy = rect.getY();

						cache.insertClones(cells, cloneCells(cells), nested, cs, pm,
								dx - correction_dx, dy - correction_dy);
						// True only for a move whose cells did not already belong to this model.
						return (graph.getUI().getDropAction() == DnDConstants.ACTION_MOVE && !allInModel);
					}
					return false;
				}
				else
					return importDataImpl(comp, t);
			}
			catch (Exception exception) {
				exception.printStackTrace();
				return false;
			}

		}

		public boolean canImport(JComponent c, DataFlavor[] flavors) {

			for (int i = 0; i < flavors.length; i++) {
				// Flavours are compared by identity. For any listed flavour, the edition's
				// acceptDropAction alone decides whether the drop is allowed.
				if (flavors[i] == DataFlavor.stringFlavor
						|| flavors[i] == DataFlavor.javaFileListFlavor
						|| flavors[i] == HierarchyTransferableTreeNode.NODE_FLAVOR
						|| flavors[i] == IndividualTransferable.MARKER_FLAVOR
						|| flavors[i] == ProjectTransferableTreeNode.GRAPH_FLAVOR
						|| flavors[i] == DatalogFactoryTransferable.DATALOG_FLAVOR
						|| flavors[i] == GraphTransferable.dataFlavor) {
					CoguiJGraph graph = (CoguiJGraph) c;
					return edition.acceptDropAction();
				}
			}
			return super.canImport(c, flavors);
		}

		public int getSourceActions(JComponent c) {
			return TransferHandler.COPY_OR_MOVE;
		}

		/**
		 * A cut or a move out of this graph removes the cells with their edges, as Delete does.
		 */
		protected void exportDone(JComponent comp, Transferable data, int action) {
			// A move out of this graph removes the cells and their connected edges here; passing
			// NONE keeps the superclass from treating the export as a move as well.
			if (action == MOVE && data instanceof GraphTransferable) {
				removeCellsAndEdges(((GraphTransferable) data).getCells());
				action = NONE;
			}
			super.exportDone(comp, data, action);
		}

	}

	// listener
	public void graphChanged(GraphModelEvent e)
	{

		// Drops the offscreen buffer so the next repaint shows the change.
		clearOffscreen();
		GraphModelEvent.GraphModelChange change = e.getChange();

		Object[] changed = change.getChanged();
		Object[] context = change.getContext();
		Object[] inserted = change.getInserted();
		Object[] removed = change.getRemoved();
		 // update is true for a pure attribute change: something changed, and nothing was inserted
		 // or removed.
		 boolean  update = changed != null && changed.length > 0
				&& (inserted == null || inserted.length == 0)
				&& (removed == null || removed.length == 0);

		// Structural changes, and any change that carries context cells, schedule cleanContainers
		// on the event thread after the current event is done.
		if (!update || (context != null && context.length > 0)) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					cleanContainers();
				}
			});
		}

		// Each removed vertex is recorded in the edition's removal history.
		if (removed != null && removed.length > 0) {
			for (int i = 0; i < removed.length; i++) {
				if (removed[i] instanceof CoguiGraphCell) {
					edition
							.addRemoveHistory(((CoguiGraphCell) removed[i])
									.getDisplayedVertex());

				}
				if (removed[i] instanceof CoguiEdgeGraphCell) {
				}
			}
		}
		// An attribute change with context is reported with true, and the extra edge handling
		// below is skipped.
		if (update && context != null && context.length != 0) {
			edition.graphChanged(true);
			return;
		}
		edition.graphChanged(false);
		// When a single edge cell alone changed, its DisplayedEdge is brought into line with the
		// cell and the edition is notified a second time.
		if (update && changed.length == 1 && changed[0] instanceof CoguiEdgeGraphCell) {
			CoguiEdgeGraphCell edgeCell = (CoguiEdgeGraphCell) changed[0];
			edgeCell.synchronizeCnx();
			edition.graphChanged(false);
		}

	}
}
