/*
 * Edits a default rule on a JGraph canvas, where each concept and relation carries a color:
 * hypothesis, conclusion or a numbered justification. display builds vertex and edge cells from
 * the rule, then draws frontier edges between each hypothesis concept and the concepts paired with
 * it. save writes the canvas back into the rule and rebuilds its couples from those frontier
 * edges. The popup menu recolors a vertex, and propagate spreads that color to every vertex
 * reachable through concept–relation edges. init registers the factories for new concepts and
 * relations and a frontier handler that only links concepts of different colors when one end is a
 * hypothesis.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.DeleteEdgeAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.FrontierConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.RelationFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.CorefEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.FrontierEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.openide.filesystems.FileObject;

/**
 * Rule-specific editor layered on CGraphEdition; editedObject is cast to Rule and DefaultRule, so
 * it must hold a DefaultRule.
 */
@SuppressWarnings("serial")
public class DefaultRuleEdition extends CGraphEdition {

	/**
	 * Convenience constructor for a full (not partial), editable view.
	 */
	public DefaultRuleEdition(ICoguiProject prj, FileObject container,
			CGraph edited) {
		this(prj, container, edited, false, true);
	}

	public DefaultRuleEdition(ICoguiProject prj, FileObject container,
			CGraph edited, boolean partial, boolean editable) {
		super(prj, container, edited, partial, editable);
	}

	/**
	 * Does nothing unless the canvas is dirty; split vertices are updated before the tree nodes
	 * are walked so saveGraph sees the current cells.
	 */
	public void save() {

		if (!isDirty())
			return;

		jgraph.updateSplitVertices();

		ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();

		// saveGraph fills the edited graph from the top-level tree nodes; of the edges it collects
		// in otherEdges, only FrontierEdge entries are read below.
		MutableTreeNode[] roots = jgraph.getTreeNodes();
		HashSet<String> edited_vertices = new HashSet<String>();
		saveGraph(roots, (CGraph) editedObject, new ArrayList<>(),
				otherEdges, edited_vertices);

		((Rule) editedObject).clearCouples();

		// Couples were cleared just before this loop, so a frontier edge deleted on the canvas
		// leaves no couple behind after the save.
		for (DisplayedEdge edge : otherEdges) {

			if (edge instanceof FrontierEdge) {
				if (edge.getSource() instanceof ConceptVertex
						&& edge.getTarget() instanceof ConceptVertex) {

					ConceptVertex c1 = (ConceptVertex) edge.getSource();
					ConceptVertex c2 = (ConceptVertex) edge.getTarget();

					// With c1 hypothesis and c2 conclusion the couple is (c1, c2); with only c2
					// hypothesis it is (c2, c1); with both hypothesis c1 is taken as the
					// hypothesis side; with neither, no couple is added.
					if (c1.getColor() == CgObject.HYPOTHESIS || c2.getColor() == CgObject.HYPOTHESIS) {
						String idHypt = (c1.getColor() == CgObject.HYPOTHESIS) ? c1.getId() : c2
								.getId();
						String idConc = (c1.getColor() == CgObject.HYPOTHESIS) ? c2.getId() : c1
								.getId();
						((DefaultRule) editedObject).addCouple(idHypt, idConc);
					}
				}
			}
		}

		// Types still undefined after the save are resolved against the project vocabulary, and
		// the dirty flag is cleared only after this.
		project.getVocabulary().resolveUndefTypes((CGraph) editedObject);
		setDirty(false);
	}

	/**
	 * Colors the model object and the displayed vertex, rebuilds the cell attributes and refreshes
	 * the cell, then recurses into each neighbor joined by a DisplayedCREdge; frontier and other
	 * edge kinds do not carry the color. Each call scans every edge, so a recolor costs about
	 * vertices × edges.
	 */
	protected void propagate(int color, DisplayedVertex dv,
			Set<DisplayedObject> done) {
		if (dv instanceof ConceptVertex) {
			((ConceptVertex) dv).getConcept().setColor(color);
		} else if (dv instanceof RelationVertex) {
			((RelationVertex) dv).getRelation().setColor(color);
		}
		dv.setColor(color);
		// Local variable shadowing the jgraph field, taken from the displayed component.
		CoguiJGraph jgraph = (CoguiJGraph) getComponent();
		CoguiGraphCell cell = jgraph.getGraphCell(dv);
		dv.createCellAttributes(project, cell);
		refresh(cell);

		// Marked done before the neighbors are visited, so an edge pointing back to this vertex
		// does not recurse into it again.
		done.add(dv);

		for (DisplayedEdge edge : getAllEdges()) {
			if (edge instanceof DisplayedCREdge) {
				DisplayedVertex dv2 = null;
				if (edge.getSource() == dv) {
					dv2 = edge.getTarget();
				} else if (edge.getTarget() == dv) {
					dv2 = edge.getSource();
				} else
					continue;
				if (!done.contains(dv2)) {
					propagate(color, dv2, done);
				}
			}
		}

	}

	/**
	 * Collects every color other than conclusion and hypothesis, sorted ascending so the menu
	 * lists justifications in order. Colors {HYPOTHESIS, CONCLUSION, 2, 5, 2} give {2, 5}.
	 */
	protected TreeSet<Integer> getJustificationSet() {
		TreeSet<Integer> colors = new TreeSet<Integer>();
		for (DisplayedVertex dv : ((CoguiJGraph) getComponent())
				.getAllVertices()) {
			if (dv.getColor() != CgObject.CONCLUSION && dv.getColor() != CgObject.HYPOTHESIS)
				colors.add(dv.getColor());
		}
		return colors;
	}

	/**
	 * Same filter as getJustificationSet but only counts distinct justification colors; for the
	 * colors above the result is 2.
	 */
	protected int nbJustification() {
		HashSet<Integer> colors = new HashSet<Integer>();
		for (DisplayedVertex dv : ((CoguiJGraph) getComponent())
				.getAllVertices()) {
			if (dv.getColor() != CgObject.CONCLUSION && dv.getColor() != CgObject.HYPOTHESIS)
				colors.add(dv.getColor());
		}
		return colors.size();
	}

	@Override
	protected void init() {
		addFactory(new ConceptFactory(getProject(), this) {
			public DisplayedVertex createGObject() {
				// The new concept gets a generated id with prefix "c" and the root of the concept
				// type hierarchy as type; if there is no root the type is left unset.
				Concept concept = new Concept(IDBuilder.generate("c", false));
				String type = projectEnv.getVocabulary()
						.getConceptTypeHierarchy().getRoot(false);
				if (type != null)
					concept.setType(type);
				return new ConceptVertex(concept);
			}

		});
		addFactory(new RelationFactory(getProject(), this) {
			public DisplayedVertex createGObject() {
				// Same as the concept factory, using prefix "r" and the root of the relation type
				// hierarchy.
				Relation relation = new Relation(
						IDBuilder.generate("r", false));
				String type = projectEnv.getVocabulary()
						.getRelationTypeHierarchy().getRoot(false);
				if (type != null)
					relation.setType(type);
				return new RelationVertex(relation);
			}
		});
		// Handler for ordinary concept–relation links.
		addConnectionHandler(new ConceptRelationConnection(getProject()));
		addConnectionHandler(new FrontierConnection(getProject()) {
			public boolean acceptConnection(DisplayedVertex cog1,
					DisplayedVertex cog2) {
				// Frontier links need two distinct concept vertices with different colors, one of
				// them hypothesis. Hypothesis–conclusion and hypothesis–justification 1 pass;
				// conclusion–justification 1 fails because neither end is hypothesis;
				// hypothesis–hypothesis fails because the colors match.
				return cog1 != cog2 && cog1 instanceof ConceptVertex
						&& cog2 instanceof ConceptVertex
						&& cog1.getColor() != cog2.getColor()
						&& ((cog1.getColor() == CgObject.HYPOTHESIS) || (cog2.getColor() == CgObject.HYPOTHESIS));
			}
		});
	}

	/**
	 * A null argument falls back to the edited graph.
	 */
	protected void display(CGraph initialGraph) {

		if (initialGraph == null) {
			initialGraph = this.getEditedGraph();
		}

		// The view is partial only when it shows the edited graph itself and that graph has a
		// parent.
		setPartial(getEditedGraph() == initialGraph
				&& getEditedGraph().getParent() != null);

		Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();
		Map<String, ConceptVertex> edited_frontier_concepts = new HashMap<String, ConceptVertex>();
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();

		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();

		// displayGraph fills cells, attributes, connections and parent entries, and records the
		// concepts that take part in a frontier so their edges can be drawn below.
		displayGraph(initialGraph, null, edited_frontier_concepts,
				edited_coref_concepts, cells, nested, connectionSet, parentMap);

		// creation des edges' cells

		ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();

		// The displayed graph is iterated for hypothesis ids while their frontier sets are read
		// from the edited rule; the cast requires a DefaultRule.
		DefaultRule dRule = (DefaultRule) initialGraph;
		Iterator<String> it = dRule.iteratorHypothesisFrontier();
		while (it.hasNext()) {
			String idHypt = it.next();
			Set<String> frontierIds = ((DefaultRule) editedObject)
					.getFrontierOf(idHypt);

			for (String idConc : frontierIds) {
				if (idConc != null && idHypt != null) {
					ConceptVertex cvHypt = edited_frontier_concepts.get(idHypt);
					ConceptVertex cvConc = edited_frontier_concepts.get(idConc);
					// A frontier edge is drawn only when both ends were recorded by displayGraph.
					if (cvHypt != null && cvConc != null) {
						FrontierEdge frontierEdge = new FrontierEdge(cvHypt,
								cvConc);
						CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(
								frontierEdge);

						Object source = null;
						Object target = null;

						// Linear scan of the new cells for the ports of both ends; an end without
						// a matching cell leaves its port null.
						for (DefaultGraphCell cell : cells) {

							if (cell instanceof CoguiGraphCell) {
								if (((CoguiGraphCell) cell).getDisplayedVertex() == cvHypt) {
									source = jgraph.getPortForCell(cell);
								} else if (((CoguiGraphCell) cell)
										.getDisplayedVertex() == cvConc) {
									target = jgraph.getPortForCell(cell);
								}
							}
						}

								Map map = frontierEdge
										.createEdgeCellAttributes(project,
												edgeCell);
								GraphConstants.setResize(map, true);
								nested.put(edgeCell, map);

								edgeCellToAdd.add(edgeCell);
								connectionSet.connect(edgeCell, source, target);
					}
				}
			}
		}

		// Edge cells are appended after the vertex cells so a single insert adds both.
		cells.addAll(edgeCellToAdd);

		// One insert applies the cells, their attribute maps, their connections and their parent
		// entries together.
		jgraph.getGraphLayoutCache().insert(cells.toArray(), nested,
				connectionSet, parentMap);
		// Vertices holding a nested graph are collapsed once they are in the layout cache.
		List groups = new ArrayList();
		for (Object node : cells)
			if ((node instanceof CoguiGraphCell)
					&& ((CoguiGraphCell) node).getDisplayedVertex()
							.isNestedGraph())
				groups.add(node);
		jgraph.getGraphLayoutCache().collapse(groups.toArray());
	}

	/**
	 * Builds one cell with a single port for each concept and relation of graph, then an edge cell
	 * for each CREdge wired to those ports. newCells maps ids to cells for the edge lookup, and
	 * every cell is registered under parentCell, which is null at top level.
	 */
	protected void displayGraph(CGraph graph, CoguiGraphCell parentCell,
			Map<String, ConceptVertex> edited_frontier_concepts,
			Map<String, ConceptVertex> edited_coref_concepts,
			List cells,
			AttributeMap nestedAttr,
			ConnectionSet cnxSet,
			ParentMap parentMap) {

		Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();

		for (Concept concept : graph.getConcepts()) {
			ConceptVertex cv = (concept.isLiteral()) ? new LiteralVertex(
					concept) : new ConceptVertex(concept);
			CoguiGraphCell cvertex = new CoguiGraphCell(cv);

			newCells.put(concept.getId(), cvertex);

			cvertex.add(new DefaultPort());
			// A missing position or one with a negative coordinate is reset to the origin; (-5,
			// 40) becomes (0, 0).
			if (cv.getPosition() == null) {
				cv.setPosition(0, 0);
			} else if (cv.getX() < 0 || cv.getY() < 0) {
				cv.setPosition(0, 0);
			}

			DefaultRule dRule = (DefaultRule) graph;

			// A concept counts as a frontier end when it is not a hypothesis but has a hypothesis
			// partner, or when it is a hypothesis with a non-empty frontier set.
			if ((cv.getColor() != CgObject.HYPOTHESIS && dRule.getHypothesisOf(cv.getId()) != null)
					|| (cv.getColor() == CgObject.HYPOTHESIS
							&& dRule.getFrontierOf(cv.getId()) != null && dRule
								.getFrontierOf(cv.getId()).size() > 0)) {
				edited_frontier_concepts.put(cv.getId(), cv);
			}

			// Concepts with at least one coreferent are recorded separately.
			String[] coreferents = graph.getCoreferents(concept.getId());
			if (coreferents.length > 0) {
				edited_coref_concepts.put(cv.getId(), cv);
			}

			updated(cv);
			cells.add(cvertex);
			Map map = cv.createCellAttributes(project, cvertex);
			setVertexPosition(map, cv.getX(), cv.getY());

			nestedAttr.put(cvertex, map);
			parentMap.addEntry(cvertex, parentCell);
		}

		for (Relation relation : graph.getRelations()) {
			RelationVertex rv = new RelationVertex(relation);
			CoguiGraphCell rvertex = new CoguiGraphCell(rv);

			newCells.put(relation.getId(), rvertex);

			rvertex.add(new DefaultPort());
			if (rv.getPosition() == null) {
				rv.setPosition(0, 0);
			} else if (rv.getX() < 0 || rv.getY() < 0) {
				rv.setPosition(0, 0);
			}

			updated(rv);
			cells.add(rvertex);
			Map map = rv.createCellAttributes(project, rvertex);
			setVertexPosition(map, rv.getX(), rv.getY());

			nestedAttr.put(rvertex, map);
			parentMap.addEntry(rvertex, parentCell);
		}

		Iterator<CREdge> i = graph.iteratorEdge();
		while (i.hasNext()) {
			CREdge cnx = i.next();

			// Edge ends are looked up only among cells created in this call, so both ids must
			// belong to this same graph.
			CoguiGraphCell cell1 = newCells.get(cnx.getSource());
			CoguiGraphCell cell2 = newCells.get(cnx.getTarget());

			Port port1 = jgraph.getPortForCell(cell1);
			Port port2 = jgraph.getPortForCell(cell2);

			DisplayedCREdge de = new DisplayedCREdge(cell1.getDisplayedVertex(),
					cell2.getDisplayedVertex(), cnx.getNumOrder());
			CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(de);

			Map map = de.createEdgeCellAttributes(project, edgeCell);
			GraphConstants.setResize(map, true);
			nestedAttr.put(edgeCell, map);
			cells.add(edgeCell);
			cnxSet.connect(edgeCell, port1, port2);

			parentMap.addEntry(edgeCell, parentCell);
		}
	}

	/**
	 * When editable, an edge gets order and delete entries and a vertex gets the category submenu;
	 * insertion items, vertex actions and the edit menu are added in every case.
	 */
	@Override
	public JPopupMenu createPopupMenu(DisplayedVertex focused_object,
			DisplayedEdge cnx, Point pt) {
		JPopupMenu menu = new JPopupMenu();
		final DisplayedVertex current_object = focused_object;
		if (isEditable()) {
			if (cnx instanceof DisplayedCREdge) {
				JMenu changeOrderMenu = new JMenu("Change edge order");
				// A null result means no order choices, so the submenu is omitted.
				JMenuItem items[] = createNumOrderMenuItems((DisplayedCREdge) cnx);
				if (items != null) {
					for (int i = 0; i < items.length; i++)
						changeOrderMenu.add(items[i]);
					menu.add(changeOrderMenu);
				}
			}
			if (cnx != null) {
				menu.add(new DeleteEdgeAction(project));
			}
		}

		if (isEditable() && current_object != null) {

			JMenu categ = new JMenu("Select category");
			categ.setMnemonic('c');

			JMenuItem menuItem = categ.add(new AbstractAction("Hypothesis") {
				public void actionPerformed(ActionEvent e) {
					propagate(CgObject.HYPOTHESIS, current_object, new HashSet<DisplayedObject>());
				}
			});
			// The vertex's current category is shown in bold.
			if (current_object.getColor() == CgObject.HYPOTHESIS) {
				menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
			}
			menuItem = categ.add(new AbstractAction("Conclusion") {
				public void actionPerformed(ActionEvent e) {
					propagate(CgObject.CONCLUSION, current_object, new HashSet<DisplayedObject>());
				}
			});
			if (current_object.getColor() == CgObject.CONCLUSION) {
				menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
			}

			// One entry per justification already in use, ascending; the icon color is picked by
			// the number modulo the palette length.
			TreeSet<Integer> sset = getJustificationSet();
			Iterator<Integer> it = sset.iterator();
			while (it.hasNext()) {
				// Final copy so the anonymous action can capture it.
				final int jn = it.next();
				menuItem = categ.add(new AbstractAction(
						"Justification " + jn) {
					public void actionPerformed(ActionEvent e) {
						propagate(jn, focused_object,
								new HashSet<DisplayedObject>());
					}
				});
				menuItem.setIcon(CoguiUtilities.createIcon(
						DisplayedVertex.justifColor[jn
								% DisplayedVertex.justifColor.length], false,
						false));
				if (focused_object.getColor() == jn) {
					menuItem.setFont(menuItem.getFont().deriveFont(Font.BOLD));
				}
			}

			// New number is the smallest positive integer not yet used: {1, 2, 4} gives 3 and an
			// empty set gives 1.
			int newJustifNumber = 1;
			while (sset.contains(newJustifNumber))
				newJustifNumber++;
			// Effectively final copy for the anonymous action below.
			int nJustif = newJustifNumber;
			menuItem = categ.add(new AbstractAction("New justification") {
				public void actionPerformed(ActionEvent e) {
					propagate(nJustif, focused_object,
							new HashSet<DisplayedObject>());
				}
			});
			menuItem.setIcon(CoguiUtilities.createIcon(
					DisplayedVertex.justifColor[nJustif
							% DisplayedVertex.justifColor.length], false, false));

			menu.add(categ);
			menu.addSeparator();
		}

		JMenuItem items[] = createInsertionMenuItems(project, pt);
		for (int i = 0; i < items.length; i++)
			menu.add(items[i]);

		menu.addSeparator();
		if (current_object != null)
			current_object.createActions(project, this, menu, pt);
		menu.add(project.getMenuEdition(pt));
		return menu;
	}

	// insert into the edited graph vertices of graph and edges that connect
	// newly added vertices
	protected ArrayList<DisplayedVertex> insertNewVertices(Set<String> selection) {

		// Keeps an edge when both ends are non-null, at least one end is in the selection, and the
		// other end is either selected or already displayed. With selection {c1}, edge c1–r2 is
		// kept if r2 is displayed and skipped otherwise; displayed means before this call's
		// insertion.
		ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
		Iterator<CREdge> it = getEditedGraph().iteratorEdge();
		while (it.hasNext()) {
			CREdge cnx = it.next();
			String source = cnx.getSource();
			String target = cnx.getTarget();
			if (source != null && target != null) {
				boolean sourceInNew = selection.contains(source);
				boolean targetInNew = selection.contains(target);
				boolean sourceInOld = getVertex(source) != null;
				boolean targetInOld = getVertex(target) != null;
				if (sourceInNew && targetInNew || sourceInNew && targetInOld
						|| sourceInOld && targetInNew)
					edges_to_add.add(cnx);
			}
		}

		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		// New vertices start at the center of the component and cascade 20 right and 10 down per
		// selection id, including ids that match nothing.
		int x_pos = (int) this.getComponent().getSize().getWidth() / 2;
		int y_pos = (int) this.getComponent().getSize().getHeight() / 2;

		for (String id : selection) {
			Concept c = getEditedGraph().getConcept(id);
			if (c != null) {
				ConceptVertex cv = (c.isLiteral()) ? new LiteralVertex(c)
						: new ConceptVertex(c);
				updated(cv);
				cv.setPosition(x_pos, y_pos);
				vertices_to_add.put(cv.getId(), cv);
			} else {
				Relation r = getEditedGraph().getRelation(id);
				if (r != null) {
					RelationVertex rv = new RelationVertex(r);
					updated(rv);
					rv.setPosition(x_pos, y_pos);
					vertices_to_add.put(rv.getId(), rv);
				}
			}
			x_pos += 20;
			y_pos += 10;
		}

		// Order follows the HashMap, not the selection.
		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(
				vertices_to_add.values());
		insertVertices(newVertices);

		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		// Edges are built after insertVertices so both ends resolve to displayed vertices.
		for (IEdge edge : edges_to_add) {
			DisplayedVertex dv1 = getVertex(edge.getSource());
			DisplayedVertex dv2 = getVertex(edge.getTarget());

			if (edge instanceof CREdge) {
				de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge) edge)
						.getNumOrder()));
			} else if (edge instanceof CorefEdge) {
				de2add.add(new CorefEdge(dv1, dv2));
			}
		}

		insertEdges(de2add, null);
		return newVertices;
	}

}
