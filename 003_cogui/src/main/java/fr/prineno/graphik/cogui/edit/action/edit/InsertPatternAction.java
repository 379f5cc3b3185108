/*
 * Inserts a copy of a pattern graph into the current edition at a given point, passing a nesting
 * vertex along to the insert calls. On each run the pattern is cloned, and one displayed vertex is
 * built per concept (a LiteralVertex for literal concepts) and per relation. The group is then
 * shifted so that its top-left corner lies at the point. Vertices are inserted before edges,
 * because each edge is rebuilt by looking up its source and target ids in the vertex map.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

public class InsertPatternAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_PATTERN = "insert-pattern-command";

	@Override
	public void updateState() {}

	/**
	 * The menu name and short description are built from the pattern's name in the constructor
	 * instead of from these constants.
	 */
	private static final String NAME_PATTERN = null;
	private static final String SHORT_DESCRIPTION_PATTERN = null;
	private static final String LONG_DESCRIPTION_PATTERN = null;
	private static final int MNEMONIC_KEY_PATTERN = 112;
	/**
	 * Nesting vertex passed unchanged to both insertVertices and insertEdges.
	 */
	private NestedGraphVertex nesting = null;
	private CGraph pattern = null;
	private CGraph graph = null;
	/**
	 * Insertion point that adjustCoordinates uses as the new top-left corner of the inserted
	 * group.
	 */
	private java.awt.Point pt = null;

	public InsertPatternAction(ICoguiProject pEnv, CGraph graph, NestedGraphVertex nesting, CGraph pattern, JGraphEdition ed, java.awt.Point pt) {
		super(pEnv, ed);

		putValue(NAME, pattern.getName());
		putValue(SHORT_DESCRIPTION, "Insert pattern \"" + pattern.getName() + "\"");
		putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PATTERN);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PATTERN));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PATTERN);

		this.pattern = pattern;
		this.nesting = nesting;
		this.graph = graph;
		this.pt = pt;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Works on a clone rather than on the stored pattern, so the new displayed vertices wrap
		// the clone's concepts and relations.
		CGraph clonePattern = (CGraph) pattern.clone();

		// Keyed by vertex id. The edge loop below finds its endpoints by the CREdge source and
		// target ids, so these keys must match those ids.
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		for (Concept concept : clonePattern.getConcepts()) {
			ConceptVertex cv = concept.isLiteral() ? new LiteralVertex(concept) : new ConceptVertex(concept);
			getEdition().updated(cv);
			vertices_to_add.put(cv.getId(), cv);
		}

		for (Relation relation : clonePattern.getRelations()) {
			RelationVertex rv = new RelationVertex(relation);
			getEdition().updated(rv);
			vertices_to_add.put(rv.getId(), rv);
		}

		// The same vertex objects are moved by adjustCoordinates and then inserted, so the shifted
		// positions are the ones the edition receives.
		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		adjustCoordinates(newVertices);

		getEdition().insertVertices(newVertices, nesting);

		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for (CREdge edge : clonePattern.getEdges()) {
			de2add.add(new DisplayedCREdge(vertices_to_add.get(edge.getSource()), vertices_to_add.get(edge.getTarget()), edge.getNumOrder()));
		}
		getEdition().insertEdges(de2add, nesting);
		
	}

	// Moves the vertices so that their top-left corner lies at the insertion point.
	protected void adjustCoordinates(ArrayList<DisplayedVertex> v) {
		// -1 means no minimum has been found yet, so the first vertex sets both minima. For
		// example, vertices at (50,80) and (120,60) with pt (10,10) give a minimum of (50,60).
		// They then move to (10,30) and (80,10), keeping their relative layout. An empty list
		// leaves nothing to move.
		int min_x = -1;
		int min_y = -1;
		for (DisplayedVertex cog : v) {
			if (min_x == -1 || cog.getX() < min_x)
				min_x = cog.getX();
			if (min_y == -1 || cog.getY() < min_y)
				min_y = cog.getY();
		}
		for (DisplayedVertex cog : v) {
			int x = cog.getX();
			int y = cog.getY();

			x -= min_x;
			y -= min_y;
			x += pt.x;
			y += pt.y;
			cog.setPosition(x, y);
		}
	}

}
