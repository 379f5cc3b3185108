/*
 * Reveals the hidden neighbourhood of the selected concept vertices in a graph editor. It gathers
 * ids lying one or two steps away in the model graph, plus their coreferents, and drops any
 * already on screen. It then inserts display vertices for the rest, together with every relation
 * or coreference edge linking them to new or shown vertices. A spring layout then runs for about
 * two seconds on a background thread, moving only the inserted vertices. When nothing new is
 * found, a CGraphEdition refreshes its missing-edge markers instead.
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
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ShowAction extends EditorAction {
	///////////////////////////////////////////////////////////////////////////
	// Static DATA
	///////////////////////////////////////////////////////////////////////////
	protected final static ImageIcon showIcon  = IconFactory.getImageIcon("eye2.gif");
	private static final String ACTION_COMMAND_KEY_SHOW = "show-command";
	private static final String NAME_SHOW = "Show neighbors";
	private static final String SHORT_DESCRIPTION_SHOW = "Show/Hide neighbors";
	private static final String LONG_DESCRIPTION_SHOW = "Selected vertices and neighbors are always displayed";
	private static final int   MNEMONIC_KEY_SHOW = KeyEvent.VK_H;
	
	///////////////////////////////////////////////////////////////////////////
	// CONSTRUCTOR
	///////////////////////////////////////////////////////////////////////////
	public ShowAction(ICoguiProject pEnv) {
		super(pEnv);
		
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION,LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}

	///////////////////////////////////////////////////////////////////////////
	// METHODES
	///////////////////////////////////////////////////////////////////////////
	public void updateState() {
		final JGraphEdition edition = getEdition();
		// Enabled for any non-empty selection, although only the ConceptVertex objects in it are
		// acted on.
		boolean avail = edition!=null && edition.getSelectionCount()>0;
		this.setEnabled(avail);
	}
	
	public void actionPerformed(ActionEvent event) {
		final JGraphEdition edition = getEdition();
		if (edition==null) {
			return;
		}
		// A selection without concepts gives an empty list; showVertices then finds no adjacents
		// and falls back to the missing-edge refresh.
		ArrayList<DisplayedVertex> vertices = new ArrayList<DisplayedVertex>();
		for (DisplayedObject c : edition.getSelected()) {
			if (c instanceof ConceptVertex) {
				vertices.add((ConceptVertex)c);
			}
		}
		this.showVertices(edition, vertices);
	}

	public void showVertices(JGraphEdition edition, ArrayList<DisplayedVertex> vertices) {
		// Only one level is climbed: ids are resolved in the parent graph when there is one, never
		// in the parent's parent.
		CGraph graph = (CGraph)edition.getEditedObject();
		if (graph.getParent() != null) {
			graph = graph.getParent();
		}

		// Determine les sommets sélecionnés
		HashMap<String, DisplayedVertex> hdisplayed = new HashMap<String, DisplayedVertex>();
		for (DisplayedVertex cog : vertices) {
			// Every vertex passed in must be a ConceptVertex or this cast throws; getAdjacents
			// later adds every vertex already on screen to this same map.
			hdisplayed.put(cog.getId(), (ConceptVertex)cog);
		}
		
		// Cherche les adjacants
		Set<String> hadj = this.getAdjacents(hdisplayed, graph);

		ArrayList<DisplayedVertex> newVertices = null;
		if (hadj.size()>0) {
			newVertices = this.insertNewVertices(hdisplayed, hadj, graph);

		} else {
			// On tente de trouver de nouvelles connexions entre les anciens sommets
			if (edition instanceof CGraphEdition) {
				((CGraphEdition)edition).refreshMissingEdges();
			}
		}
		// The validator below is an anonymous class and needs an effectively final variable, which
		// newVertices is not, since it may be assigned twice.
		var to_move = newVertices;
		
		// The original vertices are selected again, so the selection stays on them rather than on
		// the inserted ones.
		edition.select(vertices);

		ArrayList<DisplayedObject> verticesToRefresh = new ArrayList<>();
		for (DisplayedVertex dv : vertices) {
			verticesToRefresh.add(dv);
		}
		edition.refresh(verticesToRefresh);
		
		// Lance le layout
		if (newVertices!=null) {
			// canMove accepts only cells whose display vertex was inserted by this call, pinning
			// everything that was already on screen.
			SpringLayoutManager slm = new SpringLayoutManager(
					new SpringLayout(
							this.getEdition().getComponent(),
							new IMoveValidator() {

								public boolean canMove(CoguiGraphCell cell, double x, double y) {
									return to_move.contains(cell.getDisplayedVertex());
								}
								
							}));
			try {
				// The layout runs off the calling thread, so the action returns at once;
				// exceptions here are only printed.
				Thread t = new Thread(new Runnable(){

					@Override
					public void run() {
						try {
							slm.start();
							Thread.sleep(2000);
							slm.stop();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					
				});
				t.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * For each selected vertex, collects its adjacents, their adjacents and its coreferents. With
	 * concept C linked by relation R to concept D, C yields R and R yields C and D, so the set is
	 * {C, R, D}. Displayed ids such as C are then removed. The TreeSet keeps the ids sorted, which
	 * fixes the order of the diagonal positions assigned later.
	 */
	protected Set<String> getAdjacents(HashMap<String, DisplayedVertex> hdisplayed, CGraph graph) {
		Set<String> hadj = new TreeSet<>();
		
		for (DisplayedVertex dv : hdisplayed.values()) {
			Set<String> adjs = graph.getAdjacents(dv.getId());
			
			hadj.addAll(adjs);
			
			for (String adj : adjs) {
				Set<String> adjs2 = graph.getAdjacents(adj);
				hadj.addAll(adjs2);
			}

			String[] coreferents = graph.getCoreferents(dv.getId());
			for (String s : coreferents) {
				hadj.add(s);
			}
		}
		
		// Determine les noeuds déjà affichés
		ArrayList<DisplayedVertex> displayed_vertices = this.getEdition().getAllVertices();
		for (DisplayedVertex vertex : displayed_vertices) {
			if (hadj.contains(vertex.getId())) {
				hadj.remove(vertex.getId());
			}
			// Side effect relied on by insertNewVertices: afterwards hdisplayed holds every vertex
			// on screen, not just the selection.
			hdisplayed.put(vertex.getId(), vertex);
		}
		
		return hadj;
	}
	
	/**
	 * Keeps a model edge when at least one end is new and the other end is new or already
	 * displayed. Edges between two displayed vertices are skipped, and so are edges with a null
	 * end.
	 */
	protected ArrayList<DisplayedVertex> insertNewVertices(
			HashMap<String, DisplayedVertex> hdisplayed,
			Set<String> hadj, CGraph graph) {
		ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
		Iterator<CREdge> it = graph.iteratorEdge();
		while (it.hasNext()) {
			CREdge cnx = it.next();
			String source = cnx.getSource();
			String target = cnx.getTarget();
			if ((source!=null) && (target!=null)) {
				boolean sourceInNew = hadj.contains(source);
				boolean targetInNew = hadj.contains(target);
				boolean sourceInOld = hdisplayed.get(source)!=null;
				boolean targetInOld = hdisplayed.get(target)!=null;
				if ((sourceInNew && targetInNew)
						|| (sourceInNew && targetInOld)
						|| (sourceInOld && targetInNew)) {
					edges_to_add.add(cnx);
				}
			}
		}

		// Coreference edges go through the same keep rule as relation edges.
		Coreference corefProp = graph.getCoreferences();
		for (IEdge edge : corefProp.edgeSet()) {
			String source = edge.getSource();
			String target = edge.getTarget();
			if ((source!=null) && (target!=null)) {
				boolean sourceInNew = hadj.contains(source);
				boolean targetInNew = hadj.contains(target);
				boolean sourceInOld = hdisplayed.get(source)!=null;
				boolean targetInOld = hdisplayed.get(target)!=null;
				if ((sourceInNew && targetInNew)
						|| (sourceInNew && targetInOld)
						|| (sourceInOld && targetInNew)) {
					edges_to_add.add(edge);
				}
			}
		}
		
		// New vertices are placed diagonally from the centre of the component
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<>();
		// Positions start at the component centre and shift 20 right and 10 down per id, including
		// ids matching neither a concept nor a relation, which leave a gap. An 800x600 component
		// puts the first vertex at (400,300) and the second at (420,310).
		int x_pos = (int)this.getEdition().getComponent().getSize().getWidth()/2;
		int y_pos = (int)this.getEdition().getComponent().getSize().getHeight()/2;
		for (String id: hadj) {
			Concept c = graph.getConcept(id);
			if (c!=null) {
				ConceptVertex cv = null;
				// A literal concept gets a LiteralVertex, which still fits the ConceptVertex
				// variable.
				if (c.isLiteral()) {
					cv = new LiteralVertex(c);
				} else {
					cv = new ConceptVertex(c);
				}
				
				this.getEdition().updated(cv);
				
				cv.setPosition(x_pos, y_pos);
				vertices_to_add.put(cv.getId(), cv);
			} else {
				Relation r = graph.getRelation(id);
				if (r!=null) {
					RelationVertex rv = new RelationVertex(r);

					this.getEdition().updated(rv);
					
					rv.setPosition(x_pos, y_pos);
					vertices_to_add.put(rv.getId(), rv);
				}
			}
			x_pos += 20;
			y_pos += 10;
		}
		
		// The list is filled from a HashMap, so its order is not the sorted id order.
		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		
		// Ajout des noeuds
		this.getEdition().insertVertices(newVertices);

		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		// Ajout des connexions
		for (IEdge edge : edges_to_add) {
			DisplayedVertex dv1 = this.getEdition().getVertex(edge.getSource());
			DisplayedVertex dv2 = this.getEdition().getVertex(edge.getTarget());
			
			if (edge instanceof CREdge) {
				// Relation edges keep their argument order number; all other edges in the list
				// came from the coreference set.
				de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge)edge).getNumOrder()));
			} else {
				de2add.add(new CorefEdge(dv1, dv2));
			}
		}
		this.getEdition().insertEdges(de2add, null);
		return newVertices;
	}
	
	/**
	 * For each concept vertex on screen, the missing count is its model adjacents minus the
	 * relation edges drawn touching it, matched by reference. For example, 3 adjacents and 1 drawn
	 * edge gives 2. Only vertices whose stored count changes are refreshed.
	 */
	protected void refreshMissingEdges(CGraph graph) {
		ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
		for (DisplayedVertex dv : this.getEdition().getAllVertices()) {
			if (!(dv instanceof ConceptVertex)) {
				continue;
			}
			int nbadj = graph.getAdjacents(dv.getId()).size();
			for (DisplayedEdge de : this.getEdition().getAllEdges()) {
				if (de instanceof DisplayedCREdge) {
					if (de.getSource()==dv || de.getTarget()==dv) {
						nbadj--;
					}
				}
			}
			if (nbadj!=((ConceptVertex)dv).missingEdges()) {
				((ConceptVertex)dv).setMissingEdges(nbadj);
				to_refresh.add(dv);
			}
		}
		if (to_refresh.size()>0) {
			this.getEdition().refresh(to_refresh);
		}
	}
	
}
