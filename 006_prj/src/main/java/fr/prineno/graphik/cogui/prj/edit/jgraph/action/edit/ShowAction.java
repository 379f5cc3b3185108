/*
 * Adds to a graph editor view the hidden neighbours of the selected concept vertices, taken from
 * the edited graph (or from its parent graph if it has one). showVertices drives the work.
 * getAdjacents gathers the ids to reveal and also fills the map of displayed vertices, which
 * insertNewVertices then reads to decide which graph edges and coreference links to draw. The new
 * vertices and edges are inserted into the view. A spring layout then runs on a separate thread
 * for two seconds and may move only the newly added vertices.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiGraphCell;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.CorefEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowAction extends EditorAction {

	
	/**
	 * Loaded once, when the class is initialised, from a classpath resource through the NetBeans
	 * ImageUtilities helper.
	 */
	protected static final ImageIcon showIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/eye2.gif",false);
																		 
	private static final String ACTION_COMMAND_KEY_SHOW = "show-command";
	  private static final String NAME_SHOW = "Show neighbors";
	  private static final String SHORT_DESCRIPTION_SHOW = "Show/Hide neighbors";
	  private static final String LONG_DESCRIPTION_SHOW = "Selected vertices and neighbors are always displayed";
	  private static final int MNEMONIC_KEY_SHOW = KeyEvent.VK_H;


	  
	  /***********************************************************************
	     * CONSTRUCTOR
	     */
	  
	    /**
	     * Constructor of ShowAction.
	     *
	     * @param pEnv the cogui project
	     */
	    public ShowAction(ICoguiProject pEnv)
	    {
	        super(pEnv);
	        
	        putValue(Action.NAME, NAME_SHOW);
	        putValue(Action.SMALL_ICON, showIcon);
	        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
	        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);

	        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
	        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	        
	        
	       
	    }

	    public void updateState()
	    {
	        JGraphEdition edition = getEdition();

	        // The action is enabled only while an editor is open and at least one object is
	        // selected; updateState must be called again when the selection changes.
	        boolean avail = (edition != null) && (edition.getSelectionCount() > 0) ;

	        setEnabled(avail);
	    }


	    public void actionPerformed(ActionEvent event)
	    {
	        JGraphEdition edition = getEdition();

	        if (edition == null)
	        {
	            return;
	        }
	        else
	        {

	            // Only ConceptVertex items are passed on, so selected relations and edges are
	            // ignored. An empty list still reaches showVertices, which then finds no
	            // neighbours and only refreshes the edges.
	            ArrayList<DisplayedVertex>  v = new ArrayList<DisplayedVertex> ();
	            for (DisplayedObject c : edition.getSelected())
	            	if (c instanceof ConceptVertex)
	            		v.add((ConceptVertex) c);
	            showVertices(edition, v);

	        }
	    }

	    public void showVertices(final JGraphEdition edition,  ArrayList<DisplayedVertex> v)
	    {
	   			CGraph graph = (CGraph)edition.getEditedObject();
	   			// Ids are looked up in the parent graph when there is one, so neighbours come from
	   			// the enclosing graph rather than from the edited sub-graph.
	   			if (graph.getParent()!= null)
	   				graph = graph.getParent();
	   			
	   			HashMap<String,DisplayedVertex> hdisplayed = new HashMap<String,DisplayedVertex>();
	   			for (DisplayedVertex cog : v)
	   				hdisplayed.put(cog.getId(),(ConceptVertex) cog);
	   				
	   			// This call also adds every vertex already on screen to hdisplayed, and
	   			// insertNewVertices depends on that filled map.
	   			Set<String> hadj = getAdjacents(hdisplayed, graph);
	   			ArrayList<DisplayedVertex> newVertices = null;
	   			 
	   			if (hadj.size() > 0)
	   				newVertices = insertNewVertices(hdisplayed, hadj, graph);
	   			else //aucun nouveau sommet n<est inseré, mais l'etat des arcs a changé
	   			{
	   				// Nothing new is shown in this branch, but the count of missing edges may
	   				// still have changed, so a CGraphEdition recomputes it.
	   				if (edition instanceof CGraphEdition)
	   					 ((CGraphEdition) edition).refreshMissingEdges();
	   			}
	   			
	   			// A final copy is needed because the anonymous validator below captures it. It is
	   			// null when no vertex was inserted.
	   			final ArrayList<DisplayedVertex>  to_move = newVertices;
	   			// on met a jour la selection
	   			edition.select(v);
	   			
	   			//on met à jour les nombres d'arcs manquants (refresh de v - les voisins ne sont pas  concernés)
	   			 ArrayList<DisplayedObject> v2 = new  ArrayList<DisplayedObject>();
	   			 for (DisplayedVertex dv : v)
	   				 v2.add(dv);
	   			 // Only the selected vertices are refreshed so that their missing-edge counts are
	   			 // redrawn; the inserted neighbours already had updated() called on them.
	   			 edition.refresh(v2);
	   			
	   		 
	   			if (newVertices != null){


					//disposition en automatique
	   				// RE PLAY LAYOUT
	   				SpringLayoutManager slm =  new SpringLayoutManager (new SpringLayout(getEdition().getComponent(), new IMoveValidator()
	   						{
	   							public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
	   								// Vertices that were on screen before this call stay fixed;
	   								// only the inserted ones can be pushed by the layout.
	   								return (to_move.contains(cell.getDisplayedVertex()));
	   							}
	   				}
	   				));
	   				
	   				try {
	   					// The layout runs off the calling thread, for a fixed 2000 ms between
	   					// start and stop. Any exception is only printed.
	   					Thread t = new Thread (new Runnable () {public void run() {
	   				   			try
	   							{
	   								slm.start();
	   								Thread.sleep(2000);
	   								slm.stop();
	   							}
	   							catch (Exception e)
	   							{ e.printStackTrace();	}

	   								
	   				   		}
	   				   		});
	   					
	   					t.start();
	   					 
	   				} catch (Exception e)	{
	   					e.printStackTrace();
	   				} 
	   			}
	   		 
	    	   
	    }

		/**
		 * Collects the ids to reveal for every vertex in hdisplayed: its adjacents, the adjacents
		 * of those, and its coreferents. For example, if A's adjacents are {R} and R's are {A, B},
		 * the set is {R, A, B}. It then drops every id already displayed, leaving {R, B} when only
		 * A is on screen. It also adds each displayed vertex to hdisplayed as a side effect. The
		 * TreeSet removes duplicates and gives sorted iteration order.
		 */
		protected Set<String> getAdjacents(HashMap<String,DisplayedVertex> hdisplayed,
				CGraph graph) {

				Set<String> hadj = new TreeSet<String> ();
				
				for (DisplayedVertex dv : hdisplayed.values())
				{
					Set<String> adjs = graph.getAdjacents(dv.getId());
					hadj.addAll(adjs);
					// on ajoute les sommets adjacents
					for (String adj: adjs) {
						Set<String> adjs2 = graph.getAdjacents(adj);
						hadj.addAll(adjs2);
					}

					//et les coréférents
					String[] coreferents = graph.getCoreferents(dv.getId());
					for (String s : coreferents)
						hadj.add(s);
				}
				
				//on enleve les sommets deja affichés
				 ArrayList<DisplayedVertex> displayed_vertices = getEdition().getAllVertices();
				
				
				for (  DisplayedVertex vertex : displayed_vertices ) 
				{
					// The contains test is not required, since remove on an absent element leaves
					// the set unchanged.
					if (hadj.contains(vertex.getId()))
						hadj.remove(vertex.getId());
					
					//on les remplit dans l'autre table de hachage
					hdisplayed.put(vertex.getId(), vertex);

				}
				
				return hadj;
		}

		/**
		 * An edge is kept only if at least one end is newly revealed and the other end is new or
		 * already displayed. Edges between two old vertices are skipped because they are already
		 * on screen.
		 */
		protected ArrayList<DisplayedVertex> insertNewVertices(HashMap<String,DisplayedVertex> hdisplayed, Set<String> hadj,
				CGraph graph) {
				// on va remplir les arcs de sommets s'il existent des deux cotes
				ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
				Iterator<CREdge> it = graph.iteratorEdge();
				while (it.hasNext())
				{
					CREdge cnx = it.next();
					String source = cnx.getSource();
					String target = cnx.getTarget();
					if (source != null && target != null)
					{
						boolean sourceInNew = hadj.contains(source);
						boolean targetInNew = hadj.contains(target);
						boolean sourceInOld = (hdisplayed.get(source)!= null);
						boolean targetInOld = (hdisplayed.get(target)!= null);
						if ((sourceInNew &&  targetInNew) || (sourceInNew &&  targetInOld) || (sourceInOld &&  targetInNew))
							edges_to_add.add(cnx);
					}
					
				}

				//ainsi que pour les corefs
				Coreference corefProp = graph.getCoreferences();
				// Coreference links go through the same endpoint test as relation edges and later
				// become CorefEdge objects.
				for (IEdge edge: corefProp.edgeSet())
				{
					
					String source = edge.getSource();
					String target = edge.getTarget();
					if (source != null && target != null)
					{
						boolean sourceInNew = hadj.contains(source);
						boolean targetInNew = hadj.contains(target);
						boolean sourceInOld = (hdisplayed.get(source)!= null);
						boolean targetInOld = (hdisplayed.get(target)!= null);
						if ((sourceInNew &&  targetInNew) || (sourceInNew &&  targetInOld) || (sourceInOld &&  targetInNew))
							edges_to_add.add(edge);
					}
				}
				
				HashMap<String,DisplayedVertex> vertices_to_add = new HashMap<String,DisplayedVertex>();
				//position de départ (centre de la fenetre)
				int x_pos = (int)getEdition().getComponent().getSize().getWidth() / 2;
				int y_pos = (int)getEdition().getComponent().getSize().getHeight() / 2;
				 
				for (String id : hadj)
				{
					Concept c = graph.getConcept(id);
					if (c != null)
					{
						// Literal concepts get their own vertex subclass. updated() is called
						// before insertion so that the vertex's neighbour data is computed.
						ConceptVertex cv= (c.isLiteral())? new LiteralVertex(c) : new ConceptVertex(c);
						//on le met a jour	(le calcul de ses voisins, etc)
						getEdition().updated(cv);
						cv.setPosition(x_pos, y_pos);
						
						vertices_to_add.put(cv.getId(), cv);
						
					}
					else {
						 // An id that is neither a concept nor a relation creates no vertex, but
						 // the offset below still advances.
						 Relation r = graph.getRelation(id);
						 if (r!=null)
						 {
							
							 RelationVertex rv = new RelationVertex(r);
								//on le met a jour	(le calcul de ses voisins, etc)
							 getEdition().updated(rv);
							 rv.setPosition(x_pos, y_pos);
								vertices_to_add.put(rv.getId(), rv);
						 }
							
					}
					
					//on decalle pour le p`rochain (un peu)					
					x_pos += 20;
					// Each id shifts the next start position by (20, 10), so the third id is
					// placed at (centre x + 40, centre y + 20).
					y_pos += 10;
				}
				
				// The order comes from the HashMap, so it does not follow the sorted order of the
				// ids.
				ArrayList<DisplayedVertex>  newVertices= new ArrayList<DisplayedVertex> (vertices_to_add.values());
				
				 
				 // on doit les ajouter physiquement au graphe
				 getEdition().insertVertices(newVertices);
				 
				// on ajoute aussi les arcs
			   	ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
			   	for (IEdge edge : edges_to_add)
			   	{
			   		
			   		// Vertices must be inserted first, because getVertex resolves edge ends by id
			   		// among the vertices already in the view.
			   		DisplayedVertex dv1 = getEdition().getVertex(edge.getSource());
			   		DisplayedVertex dv2 = getEdition().getVertex(edge.getTarget());
					// Edges that are not CREdge come from the coreferences and are drawn as CorefEdge.
					if (edge instanceof CREdge)
					{
						de2add.add(new DisplayedCREdge(dv1,dv2,((CREdge)edge).getNumOrder()));
					}
					else {
						de2add.add(new CorefEdge(dv1,dv2));
					}
			   	}
			   	getEdition().insertEdges(de2add, null);
				return newVertices;
		}
		
		/**
		 * For each concept vertex, the number of missing edges is its adjacent count in the graph
		 * minus the displayed relation edges that touch it; for example, 3 adjacents with 1
		 * displayed edge gives 2. Only vertices whose stored value changes are refreshed.
		 */
		protected void refreshMissingEdges(CGraph graph) {
			ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
			for (DisplayedVertex dv : getEdition().getAllVertices())
			{
				if (!(dv instanceof ConceptVertex)) continue;
				
				int nbadj = graph.getAdjacents(dv.getId()).size();
				for (DisplayedEdge de : getEdition().getAllEdges())
					if (de instanceof DisplayedCREdge && (de.getSource()==dv || de.getTarget()==dv))
						 nbadj --;
				
				if (nbadj != dv.missingEdges())
				{
					dv.setMissingEdges(nbadj);
					to_refresh.add(dv);
				}
			}
			if (to_refresh.size()>0)
				getEdition().refresh(to_refresh);
		}

	  
}
