/*
 * Inserts a copy of a prototype graph into the current edition, merging the prototype's pointer
 * node with an existing target vertex. insertProtoGraph clones the prototype, builds a display
 * vertex for each concept and relation except the pointer, and inserts them. It then rebuilds each
 * prototype edge, with any endpoint that is not a new vertex sent to the target. Finally it runs a
 * spring layout for about two seconds on a background thread, letting only the new vertices move.
 * updateState is empty, so this action never changes its own enabled state.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * An action to insert a prototypic graph attached to a target vertex
 * 
 */
public class InsertProtoAction2 extends EditorAction
{
	// insert proto action command key
	private static final String ACTION_COMMAND_KEY_PROTO="insert-proto-command";
	// insert proto action name
	private static final String NAME_PROTO=null;
	// insert proto action short description
	private static final String	SHORT_DESCRIPTION_PROTO=null;
	// insert proto action long description
	private static final String LONG_DESCRIPTION_PROTO=null;
	// insert proto action mnemonic key
	private static final int MNEMONIC_KEY_PROTO = 112 ;
	
	
	/**
	 * Prototype graph; each insertion works on a clone of it.
	 */
	private CGraph                proto=null;
	/**
	 * Stands in for the prototype's pointer: it must be a ConceptVertex when the pointer is a
	 * concept and a RelationVertex when it is a relation, or the casts in insertProtoGraph fail.
	 */
	private DisplayedVertex       cible=null;
	private CGraph              graph=null;
	private CGraph      editedGraph=null;
	
	/** Constructor
	 * @param pEnv
	 * @param graph
	 * @param cible
	 * @param proto
	 * @param edition
	 */
	public InsertProtoAction2(ICoguiProject pEnv, CGraph graph, DisplayedVertex cible, CGraph proto, JGraphEdition edition)
	{
		super(pEnv,edition);
		// Example: a prototype named Person gives the menu label Person and the tooltip Insert
		// prototypic graph "Person".
		String protoLabel = proto.getName();
		putValue(NAME, protoLabel);
		putValue(SHORT_DESCRIPTION, "Insert prototypic graph \""+protoLabel+"\"");
		putValue(LONG_DESCRIPTION, SHORT_DESCRIPTION_PROTO);
		putValue(MNEMONIC_KEY,  new Integer(MNEMONIC_KEY_PROTO)) ;
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROTO) ;
		
		this.proto=proto;
		this.cible=cible;
		this.graph=graph;
	}


	@Override
	public void updateState()
	{
	}



	public void actionPerformed(ActionEvent event)
	{
		insertProtoGraph();
	}
	
	
	
	

	
	
	
	
	/** Insert a copy of the prototypic graph into the current edition,
	 * its pointer being mapped onto the target vertex
	 */
	public void insertProtoGraph()
	{
		CGraph cloneProto = (CGraph)proto.clone();
		
		//// Add vertices
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		DisplayedVertex pointerVertex = null;
		for(Concept concept : cloneProto.getConcepts())
		{
			// No vertex is created for the pointer concept; the existing target is marked updated
			// and used in its place.
			if(cloneProto.getPointer().equals(concept.getId()))
			{
				pointerVertex = (ConceptVertex)cible;
				this.getEdition().updated(pointerVertex);
				continue;
			}
			// Literal concepts get a LiteralVertex so they are displayed as literals.
			ConceptVertex cv = concept.isLiteral()?new LiteralVertex(concept):new ConceptVertex(concept);
			getEdition().updated(cv);
			// Vertices are keyed by id so the edge loop below can look up each endpoint.
			vertices_to_add.put(cv.getId(), cv);
		}
		for(Relation relation : cloneProto.getRelations())
		{
			if(cloneProto.getPointer().equals(relation.getId()))
			{
				pointerVertex = (RelationVertex)cible;
				this.getEdition().updated(pointerVertex);
				continue;
			}
			RelationVertex rv = new RelationVertex(relation);
			getEdition().updated(rv);
			vertices_to_add.put(rv.getId(), rv);
		}
		final ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		// Vertices are inserted before edges so every new edge can refer to cells already in the
		// edition.
		getEdition().insertVertices(newVertices);
		
		//// Add edges
		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for(CREdge edge : cloneProto.getEdges())
		{
			DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
			DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
			// Only the pointer is missing from the map, so a missing endpoint maps to the target;
			// for example, an edge from pointer c0 to relation r1 becomes an edge from the target
			// to r1's new vertex.
			if(dvsource==null) dvsource=pointerVertex;
			if(dvtarget==null) dvtarget=pointerVertex;
			// The edge's order number is carried over so relation arguments keep their positions.
			de2add.add(new DisplayedCREdge(dvsource,dvtarget,edge.getNumOrder()));
		}
		getEdition().insertEdges(de2add,null);
		
		

		
		//// Automatic arrangement of the newly inserted vertices for a short time
		final SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(getEdition().getComponent(), new IMoveValidator()
		{
			public boolean canMove(CoguiGraphCell cell, double dx, double dy)
			{
				// Only newly inserted vertices may move; existing cells, the target included, stay
				// where they are.
				return newVertices.contains(cell.getDisplayedVertex());
			}

		}));
		try
		{
			// The layout runs on its own thread so this method returns at once; the thread starts
			// the layout, sleeps 2000 ms, then stops it.
			Thread t = new Thread(new Runnable ()
			{
				public void run ()
				{
					try
					{
						slm.start () ;
						Thread.sleep(2000);
						slm.stop () ;
					}
					catch(Exception e){e.printStackTrace();}
				}
			});
			t.start();
		}
		catch(Exception e){e.printStackTrace();}
	}

}
