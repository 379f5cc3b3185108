/*
 * Inserts a copy of a prototypic graph around an existing target vertex. The prototype's pointer
 * id names one of its concepts or relations, and that element is mapped onto the target instead of
 * getting a new vertex. All other concepts and relations become new displayed vertices. Edges are
 * rebuilt with the target standing in for any endpoint not among the new vertices. A spring layout
 * then runs for about two seconds on a background thread and may move only the new vertices.
 * actionPerformed runs this insertion and then calls the project's dirtyGraphSet.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.edit.edition.CoguiGraphCell;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

public class InsertProtoAction2 extends EditorAction {

	private static final String ACTION_COMMAND_KEY_PROTO = "insert-proto-command";

	@Override
	public void updateState() {}

	private static final String NAME_PROTO = null; // the name is taken from the prototypic graph
	private static final String SHORT_DESCRIPTION_PROTO = null;
	private static final String LONG_DESCRIPTION_PROTO = null;
	private static final int MNEMONIC_KEY_PROTO = 112;

	private CGraph proto = null;
	/**
	 * Existing vertex that stands for the prototype's pointer. It is cast to ConceptVertex or
	 * RelationVertex depending on whether the pointer matched a concept or a relation.
	 */
	private DisplayedVertex cible = null;
	private CGraph graph = null;
	private NestedGraphVertex nested_graph = null;
	private CGraph editedGraph = null;

	public InsertProtoAction2(ICoguiProject pEnv, CGraph graph, DisplayedVertex cible, CGraph proto, NestedGraphVertex nested_graph, JGraphEdition edition) {
		super(pEnv, edition);

		String protoLabel = proto.getName();

		putValue(NAME, protoLabel);
		putValue(SHORT_DESCRIPTION, "Insert prototypic graph \"" + protoLabel + "\"");
		putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PROTO);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PROTO));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROTO);

		this.proto = proto;
		this.cible = cible;
		this.graph = graph;
		this.nested_graph = nested_graph;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		insertProtoGraph();
		this.pEnv.dirtyGraphSet();
	}

	public void insertProtoGraph() {
		CGraph cloneProto = (CGraph) proto.clone();

		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		// Stays null if the pointer matches no concept or relation id in the clone.
		DisplayedVertex pointerVertex = null;

		// the pointer vertex of the prototype is mapped onto the target vertex
		for (Concept concept : cloneProto.getConcepts()) {
			// The element whose id equals the pointer gets no new vertex. The target is reused in
			// its place and is never added to vertices_to_add.
			if (cloneProto.getPointer().equals(concept.getId())) {
				pointerVertex = (ConceptVertex) cible;
				this.getEdition().updated(pointerVertex);
			} else {
				ConceptVertex cv = concept.isLiteral() ? new LiteralVertex(concept) : new ConceptVertex(concept);
				getEdition().updated(cv);
				vertices_to_add.put(cv.getId(), cv);
			}
		}
		for (Relation relation : cloneProto.getRelations()) {
			if (cloneProto.getPointer().equals(relation.getId())) {
				pointerVertex = (RelationVertex) cible;
				this.getEdition().updated(pointerVertex);
			} else {
				RelationVertex rv = new RelationVertex(relation);
				getEdition().updated(rv);
				vertices_to_add.put(rv.getId(), rv);
			}
		}

		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());

		getEdition().insertVertices(newVertices);

		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for (CREdge edge : cloneProto.getEdges()) {
			// Any endpoint id missing from the map is taken to be the pointer. For example, a
			// prototype edge from pointer concept c1 to relation r1 becomes an edge from the
			// target vertex to the new vertex for r1.
			DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
			DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
			if (dvsource == null)
				dvsource = pointerVertex;
			if (dvtarget == null)
				dvtarget = pointerVertex;

			de2add.add(new DisplayedCREdge(dvsource, dvtarget, edge.getNumOrder()));
		}
		
		getEdition().insertEdges(de2add, null);

		// REORGANIZE
		SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(this.getEdition().getComponent(), new IMoveValidator() {
			public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
				return newVertices.contains(cell.getDisplayedVertex());
			}
		}));

		try {
			// The layout runs on its own thread, so insertProtoGraph returns at once. That thread
			// starts the layout, sleeps 2000 ms, then stops it, and it prints any exception
			// instead of passing it on.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						slm.start();
						Thread.sleep(2000L);
						slm.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			t.start();// the layout runs for 2 seconds
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
