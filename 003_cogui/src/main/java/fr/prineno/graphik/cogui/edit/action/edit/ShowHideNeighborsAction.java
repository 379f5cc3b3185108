/*
 * Toggles the neighbors of the selected concept vertices between shown and hidden in the current
 * graph edition. actionPerformed collects the selected ConceptVertex objects by id. If any of them
 * reports missing edges it calls show, otherwise hide. hide hides adjacent relation vertices and
 * then the concepts attached to them. show uses getAdjacents to find undisplayed ids and
 * insertNewVertices to create their vertices and edges, then runs a spring layout on a background
 * thread that may move only the new vertices. Both paths read adjacency from the parent graph when
 * the edited graph has one.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.CorefEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Action to toggle Showing of the neighbors of the objects(vertices)
 * 
 **/
public class ShowHideNeighborsAction extends EditorAction {
	/**
	 * Icon shared by every instance of this action.
	 */
	protected static final ImageIcon showIcon = IconFactory
			.getImageIcon("ghost.gif");
	private static final String ACTION_COMMAND_KEY_SHOW = "show-hide-command";
	private static final String NAME_SHOW = "Show/Hide neighbors";
	private static final String SHORT_DESCRIPTION_SHOW = "Show/Hide neighbors";
	private static final String LONG_DESCRIPTION_SHOW = "Show hidden neighbors if any, otherwise all neighbors are hidden";
	private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_H;

	public ShowHideNeighborsAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	/**
	 * The action is enabled only when an edition exists and something is selected; a selection
	 * with no concept vertices still reaches hide with an empty map.
	 */
	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null && edition.getSelectionCount() > 0;
		setEnabled(avail);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		// Hiding is the default, and one selected concept with missing edges switches the whole
		// selection to show mode. For example, with two selected concepts where one reports
		// missingEdges() == 2, show is called for both.
		boolean toHide = true;

		// Only concept vertices are kept, so selected relations and other objects take no part in
		// either branch.
		HashMap<String, DisplayedVertex> hdisplayed = new HashMap<String, DisplayedVertex>();
		for (Iterator iterator = edition.getSelected().iterator(); iterator
				.hasNext();) {
			DisplayedObject c = (DisplayedObject) iterator.next();
			if (c instanceof ConceptVertex) {
				ConceptVertex cVertex = (ConceptVertex) c;
				if (cVertex.missingEdges() > 0) {
					toHide = false;
				}
				hdisplayed.put(cVertex.getId(), cVertex);
			}
		}
		if (toHide) {
			hide(edition, hdisplayed);
		} else {
			show(edition, hdisplayed);
		}

	}

	/**
	 * Hides the neighbors of the selected vertices
	 * 
	 * @param edition
	 * @param hselected
	 */
	public void hide(JGraphEdition edition,
			final HashMap<String, DisplayedVertex> hselected) {
		// The cast assumes the edition edits a CGraph, and adjacency is then taken from its parent
		// when one is set.
		CGraph graph = (CGraph) edition.getEditedObject();
		if (graph.getParent() != null)
			graph = graph.getParent();

		// Relations are collected here and concepts separately, because concepts are filtered
		// again after the relations are hidden.
		HashSet<DisplayedObject> rel_to_hide = new HashSet<DisplayedObject>();
		HashSet<DisplayedObject> con_to_hide = new HashSet<DisplayedObject>();

		// Neighbors are collected only for a CGraphEdition; for any other edition both sets stay
		// empty.
		if (edition instanceof CGraphEdition) {
			for (DisplayedVertex dobj : hselected.values()) {

				// ---- Hide Neighbors of Concepts only not Relations --- //
				if (dobj instanceof ConceptVertex) {
					// The ids adjacent to a concept are cast to RelationVertex below, so this
					// relies on a concept's neighbors being relations.
					Set<String> adjs = graph.getAdjacents(((ConceptVertex) dobj)
							.getId());

					// --- Hide Neighbors --- //
					for (String relId : adjs) {
						// Relations with no displayed vertex return null and are skipped, together
						// with their concepts.
						DisplayedVertex dv = edition.getVertex(relId);
						if (dv != null) {
							rel_to_hide.add(dv);
							Set<String> adjs2 = graph
									.getAdjacents(((RelationVertex) dv).getId());
							for (String cId : adjs2) {
								// Concepts that are themselves selected are never queued, so the
								// selection stays visible.
								if (hselected.get(cId) == null)
									con_to_hide.add(edition.getVertex(cId));
							}
						}
					}

				}
			}
		}
		// Relations are hidden first, and rel_to_hide then serves as the test set for the concept
		// filter below.
		edition.hide(rel_to_hide);

		// keep the concepts that are still linked to a relation left visible
		for (DisplayedEdge de : edition.getAllEdges()) {
			if (de instanceof DisplayedCREdge) {
				if (con_to_hide.contains(de.getSource())
						&& !rel_to_hide.contains(de.getTarget())) {
					con_to_hide.remove(de.getSource());
				} else if (con_to_hide.contains(de.getTarget())
						&& !rel_to_hide.contains(de.getSource())) {
					con_to_hide.remove(de.getTarget());
				}
			}
		}

		edition.hide(con_to_hide);

	}

	/**
	 * Inserts the missing neighbors of the selection, reselects the original selection, refreshes
	 * every displayed vertex and lays out the new ones.
	 */
	public void show(final JGraphEdition edition,
			final HashMap<String, DisplayedVertex> hselected) {
		CGraph graph = (CGraph) edition.getEditedObject();
		if (graph.getParent() != null)
			graph = graph.getParent();

		// A copy is needed because getAdjacents adds every displayed vertex to the map, while
		// hselected must remain the original selection for the reselect step.
		final HashMap<String, DisplayedVertex> hdisplayed = new HashMap<String, DisplayedVertex>(
				hselected);
		Set<String> hadj = getAdjacents(hdisplayed, graph);
		ArrayList<DisplayedVertex> newVertices = null;
		// With no new ids, newVertices stays null, so no vertices are inserted and no layout runs.
		if (hadj.size() > 0)
			newVertices = insertNewVertices(hdisplayed, hadj, graph);
		final ArrayList<DisplayedVertex> to_move = newVertices;

		// Missing-edge counts are recomputed after the insertion, and these are the counts
		// actionPerformed tests on the next toggle.
		if (edition instanceof CGraphEdition) {
			((CGraphEdition) edition).refreshMissingEdges();
		}

		// v2 holds every displayed vertex to refresh, and v holds only the original selection to
		// reselect.
		final ArrayList<DisplayedObject> v2 = new ArrayList<DisplayedObject>();
		ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
		for (DisplayedVertex dv : hdisplayed.values()) {
			v2.add(dv);
		}
		for (DisplayedVertex dv : hselected.values()) {
			v.add(dv);
		}

		edition.select(v);

		edition.refresh(v2);
		if (to_move != null) {
			// only the newly inserted vertices may be moved by the layout
			SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(
					getEdition().getComponent(), new IMoveValidator() {

						@Override
						public boolean canMove(CoguiGraphCell cell,
								double xcoord, double ycoord) {
							return to_move.contains(cell.getDisplayedVertex());
						}
					}));
			try {
				final SpringLayoutManager slm2 = slm;
				// The layout runs on its own thread for 2000 ms and is then stopped, so
				// actionPerformed returns before the layout finishes; exceptions are only printed.
				Thread t = new Thread(new Runnable() {

					public void run() {
						try {
							slm2.start();
							Thread.sleep(2000);
							slm2.stop();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				t.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return;

	}

	/**
	 * Gets the neighbors of the selected vertices
	 * 
	 * @param hdisplayed
	 *            selected vertices; all displayed vertices are added to it
	 * @param graph
	 * @return ids of the neighbors of the selected vertices which are not
	 *         displayed yet
	 */
	@SuppressWarnings("unchecked")
	protected Set<String> getAdjacents(
			final HashMap<String, DisplayedVertex> hdisplayed, CGraph graph) {
		// A TreeSet keeps the ids sorted, which fixes the order, and so the diagonal placement, of
		// the vertices created in insertNewVertices.
		Set<String> hadj = new TreeSet<String>();

		for (DisplayedVertex dv : hdisplayed.values()) {
			Set<String> adjs = graph.getAdjacents(dv.getId());
			hadj.addAll(adjs);
			// Neighbors are taken two steps out: the vertex's adjacents, such as relations, and
			// then their adjacents, such as the other concepts of those relations.
			for (String adj : adjs) {
				Set<String> adjs2 = graph.getAdjacents(adj);
				hadj.addAll(adjs2);
			}
			// Coreferent vertices count as neighbors even when no relation links them.
			String[] coreferents = graph.getCoreferents(dv.getId());
			for (String s : coreferents)
				hadj.add(s);

		}
		// remove id that designate neighbors which are already displayed
		ArrayList<DisplayedVertex> displayed_vertices = getEdition()
				.getAllVertices();
		// Besides removing displayed ids from the result, this loop adds every displayed vertex to
		// hdisplayed, and insertNewVertices uses that map as the set of already-displayed ids.
		for (DisplayedVertex vertex : displayed_vertices) {
			if (hadj.contains(vertex.getId()))
				hadj.remove(vertex.getId());

			hdisplayed.put(vertex.getId(), vertex);
		}
		return hadj;
	}

	/**
	 * 
	 * @param hdisplayed
	 * @param hadj
	 *            Set of ids designating vertices
	 * @param graph
	 * @return The vertices(by ref) added to the vertices selected
	 */
	protected ArrayList<DisplayedVertex> insertNewVertices(
			final HashMap<String, DisplayedVertex> hdisplayed, Set<String> hadj,
			CGraph graph) {
		// An edge is kept when one endpoint is new and the other is new or already displayed.
		// Edges between two displayed vertices, or to a vertex that is neither, are skipped.
		ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
		// find edges linking the new vertices and the vertices displayed

		for (Iterator<CREdge> it = graph.iteratorEdge(); it.hasNext();) {
			CREdge cnx = it.next();
			String source = cnx.getSource();
			String target = cnx.getTarget();
			if (source != null && target != null) {
				boolean sourceInNew = hadj.contains(source);
				boolean targetInNew = hadj.contains(target);
				boolean sourceInOld = hdisplayed.get(source) != null;
				boolean targetInOld = hdisplayed.get(target) != null;
				if ((sourceInNew && targetInNew)
						|| (sourceInNew && targetInOld)
						|| (sourceInOld && targetInNew)) {
					edges_to_add.add(cnx);
				}
			}
		}

		// coreference
		Coreference corefProp = graph.getCoreferences();
		// Coreference edges follow the same endpoint rule as the CR edges above.
		for (@SuppressWarnings("unchecked")
		Iterator<IEdge> it = corefProp.edgeSet().iterator(); it.hasNext();) {
			IEdge edge = it.next();
			String source = edge.getSource();
			String target = edge.getTarget();
			if (source != null && target != null) {
				boolean sourceInNew = hadj.contains(source);
				boolean targetInNew = hadj.contains(target);
				boolean sourceInOld = hdisplayed.get(source) != null;
				boolean targetInOld = hdisplayed.get(target) != null;
				if ((sourceInNew && targetInNew)
						|| (sourceInNew && targetInOld)
						|| (sourceInOld && targetInNew)) {
					edges_to_add.add(edge);
				}
			}
		}

		// -------------------------- Create new vertices ------------------- //

		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		// Placement starts at the centre of the edition component.
		int x_pos = (int) (getEdition().getComponent().getSize().getWidth() / 2);
		int y_pos = (int) (getEdition().getComponent().getSize().getHeight() / 2);
		// The offset advances by 20 horizontally and 10 vertically for every id, even when no
		// vertex is created for it. In an 800×600 component the first three ids land at (400,300),
		// (420,310) and (440,320).
		for (String id : hadj) {
			Concept c = graph.getConcept(id);
			if (c != null) {
				// Literal concepts get a LiteralVertex; other concepts get a plain ConceptVertex.
				ConceptVertex cv = c.isLiteral() ? new LiteralVertex(c)
						: new ConceptVertex(c);
				getEdition().updated(cv);
				// get the cv updated by the jgraph edition

				// We place the vertex near the middle of the screen
				cv.setPosition(x_pos, y_pos);
				vertices_to_add.put(cv.getId(), cv);
			} else {
				// An id that is neither a concept nor a relation creates no vertex.
				Relation r = graph.getRelation(id);
				if (r != null) {
					RelationVertex rv = new RelationVertex(r);
					getEdition().updated(rv);

					rv.setPosition(x_pos, y_pos);
					vertices_to_add.put(rv.getId(), rv);
				}
			}
			x_pos += 20;
			y_pos += 10;
		}
		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(
				vertices_to_add.values());
		// Vertices are inserted before the edges are built, because the edge loop looks up both
		// endpoints through getVertex.
		getEdition().insertVertices(newVertices);

		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();

		// ----------------------- Create displayed edges --------------- //
		for (IEdge edge : edges_to_add) {
			DisplayedVertex dv1 = getEdition().getVertex(edge.getSource());
			DisplayedVertex dv2 = getEdition().getVertex(edge.getTarget());
			// CR edges keep their argument order number. All other edges come from the
			// coreferences and become coreference edges.
			if (edge instanceof CREdge)
				de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge) edge)
						.getNumOrder()));

			else
				de2add.add(new CorefEdge(dv1, dv2));
		}

		// The returned list is the set of vertices that show allows the spring layout to move.
		getEdition().insertEdges(de2add, null);
		return newVertices;
	}

}
