/*
 * Toggles the visibility of the graph neighbours of the selected concept vertices in a conceptual
 * graph editor. actionPerformed gathers the selected ConceptVertex objects. If any of them reports
 * missing edges, show runs; otherwise hide runs. hide removes the adjacent relation vertices, plus
 * those neighbour concepts that have no other visible link. show uses getAdjacents to find
 * neighbour ids not yet on screen, and insertNewVertices to create their vertices and edges. It
 * then runs a spring layout for two seconds on a background thread, and that layout may move only
 * the newly inserted vertices.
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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ShowHideNeighborsAction extends EditorAction{
    
    /**
     * Loaded once from a classpath resource and shared by every instance as the action's small
     * icon.
     */
    protected static final ImageIcon showIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/ghost.gif",
            false);

    private static final String ACTION_COMMAND_KEY_SHOW = 
            "show-hide-command";
    
    private static final String        NAME_SHOW                = "Show/Hide neighbors";

    private static final String        SHORT_DESCRIPTION_SHOW   = "Show/Hide neighbors";

    private static final String        LONG_DESCRIPTION_SHOW    = "Show hidden neighbors if any, otherwise all neighbors are hidden";

    private static final int           MNEMONIC_KEY_SHOW        = KeyEvent.VK_H;

    public ShowHideNeighborsAction(ICoguiProject pEnv) {
        // Registers the standard Swing Action properties, so menus and toolbars take the label,
        // tooltip, icon and H mnemonic from this action.
        super(pEnv);
        putValue(NAME, NAME_SHOW);
        putValue(SMALL_ICON, showIcon);
        putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
        putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
        putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
    }

    @Override
    public void updateState() {
        JGraphEdition edition = getEdition();
        // Any selection enables the action, even one with no concept vertex; in that case
        // actionPerformed builds an empty map, toHide stays true, and hide hides nothing.
        boolean avail = (edition != null && edition.getSelectionCount() > 0);
        this.setEnabled(avail);
    }

    // lorsque l'utilisateur effectue cette action, on cache tous les adjacents
    // de tout les sommets d'objets concepts selectionnes
    // ou bien on ajoute les sommets d'objets concepts cache.
    @Override
    public void actionPerformed(ActionEvent event) {
        JGraphEdition edition = getEdition();
        if(edition == null)
            return;
        // Hiding is the default; a single selected concept with missing edges switches the whole
        // selection to showing.
        boolean toHide = true;

        HashMap<String,DisplayedVertex> hdisplayed = new HashMap<String,DisplayedVertex>();
        for (DisplayedObject c : edition.getSelected()) {
            if (c instanceof ConceptVertex) {
                ConceptVertex cVertex = (ConceptVertex) c;
                if (cVertex.missingEdges() > 0) {
                    toHide = false;
                }
                // Only concept vertices are collected, keyed by id; the hide and show steps look
                // up selection membership in this map by id.
                hdisplayed.put(cVertex.getId(),cVertex);
            }
        }
        if (toHide) {
            hide(edition,hdisplayed);
        } else {
            show(edition,hdisplayed);
        }
    }

    /**
     * Hides the relation vertices adjacent to the selected concepts, then the concepts on those
     * relations, unless a concept is selected or still linked to a relation that stays visible.
     */
    public void hide(JGraphEdition edition, HashMap<String,DisplayedVertex> hselected) {
        CGraph graph = (CGraph)edition.getEditedObject(); 
        // Adjacency is read from the parent graph whenever the edited graph has one.
        if(graph.getParent() != null)
            graph = graph.getParent();            
        HashSet<DisplayedObject> rel_to_hide = new HashSet<DisplayedObject>();
        HashSet<DisplayedObject> con_to_hide = new HashSet<DisplayedObject>();
        // Only a CGraphEdition fills the two sets; for any other edition both stay empty and the
        // two hide calls below hide nothing.
        if(edition instanceof CGraphEdition){
           for(DisplayedVertex dobj : hselected.values()){
                if (dobj instanceof ConceptVertex) {
                    Set<String> adjs = graph.getAdjacents(((ConceptVertex)dobj).getId());
                    for (String relId : adjs) {
                        // getVertex gives null for a neighbour that is not displayed, so hidden or
                        // absent relations are skipped.
                        DisplayedVertex dv = edition.getVertex(relId);
                        if (dv != null) {
                            rel_to_hide.add(dv);
                            // A displayed vertex adjacent to a concept is treated as a
                            // RelationVertex, and its own adjacents are the concepts it links.
                            Set<String> adjs2 = graph.getAdjacents(((RelationVertex)dv).getId());
                            for (String cId : adjs2) {
                                // Selected concepts are never candidates, so the selection itself
                                // stays visible.
                                if (hselected.get(cId) == null) {
                                    con_to_hide.add(edition.getVertex(cId));
                                }
                            }
                        }
                    }
                }
            }
        }
        edition.hide(rel_to_hide);
        // Prunes candidate concepts that keep a visible link. Example: selected A and concept B
        // are both on relation R, and B is also on relation S, which is not adjacent to A. R is
        // hidden, but the edge B–S has B as a candidate and S not in rel_to_hide, so B is removed
        // from con_to_hide and stays shown.
        for (DisplayedEdge de : edition.getAllEdges()) {
            if (de instanceof DisplayedCREdge) {
                if (con_to_hide.contains(de.getSource()) && !rel_to_hide.contains(de.getTarget())) {
                    con_to_hide.remove(de.getSource());
                } else if (con_to_hide.contains(de.getTarget()) && !rel_to_hide.contains(de.getSource())) {
                    con_to_hide.remove(de.getTarget());
                }
            }
        }
        edition.hide(con_to_hide);
    }

    /**
     * Inserts every missing neighbour of the selected concepts, restores the selection, refreshes
     * the displayed vertices and lays out only the new ones.
     */
    public void show(JGraphEdition edition,HashMap<String,DisplayedVertex> hselected) {
        CGraph graph = (CGraph)edition.getEditedObject();
        if(graph.getParent() != null)
            graph = graph.getParent();
            
        // pour tous les concepts selectionnes, on cherche leur voisinnage
        // et on regarde si les voisins ne sont pas deja visibles
        HashMap<String,DisplayedVertex> hdisplayed = new HashMap<String,DisplayedVertex>(hselected);
        Set<String> hadj = getAdjacents(hdisplayed, graph);
        
        // Stays null when nothing is missing, which also skips the spring layout below.
        ArrayList<DisplayedVertex> newVertices = null;
        if (hadj.size() > 0) {
            newVertices = insertNewVertices(hdisplayed, hadj, graph);
        }
        // The anonymous IMoveValidator can only capture a final variable, hence this final alias.
        final ArrayList<DisplayedVertex> to_move = newVertices;
        // Runs after insertion, so the missing-edge counts reflect the edges just added.
        if(edition instanceof CGraphEdition)
            ((CGraphEdition)edition).refreshMissingEdges();
        
        // on selectionne et on affiche ce qui est deja caché de tout ce qui est selectionne
        ArrayList<DisplayedObject> v2 = new ArrayList<DisplayedObject>();
        ArrayList<DisplayedVertex> v = new ArrayList<DisplayedVertex>();
        // hdisplayed was filled before insertNewVertices ran, so v2 holds the selection and the
        // previously displayed vertices, not the new ones.
        for(DisplayedVertex dv : hdisplayed.values()){
                v2.add(dv); 
        }
        for(DisplayedVertex dv : hselected.values()){
                v.add(dv); 
        }
        edition.select(v);
        edition.refresh(v2);
        
        // on applique l'arrangement par ressort sur les resources qui été 
        // inséré uniqument (celles qui lui est selectionne)
        if (newVertices != null) {
            
            // canMove accepts only cells whose vertex was just inserted, so the existing layout
            // stays fixed while the new vertices spread out.
            final SpringLayoutManager slm = new SpringLayoutManager(
                    new SpringLayout(getEdition().getComponent(), 
            new IMoveValidator() {
                public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
                    return to_move.contains(cell.getDisplayedVertex());
                }                    
            }));
            
            try {
                // The layout runs off the calling thread: start, wait 2000 ms, then stop. Failures
                // are printed and not propagated.
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {                           
                            slm.start();
                            Thread.sleep(2000);
                            slm.stop();            
                        }catch (Exception e) {
                            e.printStackTrace();
                        }                    
                    }
                });
                t.start();                
            }catch (Exception e) {
                e.printStackTrace();
            }            
        }
    }

    /**
     * Returns the ids of neighbours that are not displayed: relations adjacent to each vertex,
     * concepts on those relations and coreferent concepts. As a side effect it adds every
     * displayed vertex to hdisplayed. Example: selected A is on relation R with B, and A is
     * coreferent with C. The set becomes {R, A, B, C}, and if A and R are displayed the result is
     * {B, C}.
     */
    protected Set<String> getAdjacents(HashMap<String,DisplayedVertex> hdisplayed, CGraph graph) {
        // A TreeSet gives sorted id order, which fixes the order in which insertNewVertices places
        // the new vertices.
        Set<String> hadj = new TreeSet<String>();
        
        for(DisplayedVertex dv: hdisplayed.values()){
            Set<String> adjs = graph.getAdjacents(dv.getId());
            hadj.addAll(adjs);
            for(String adj: adjs){
                // on ajoute les concepts adjacents à la relation
                Set<String> adjs2 = graph.getAdjacents(adj);
                hadj.addAll(adjs2);
            }  
            
            String [] coreferents = graph.getCoreferents(dv.getId());
            for(String s : coreferents)
                hadj.add(s);
        }
            
        // Removing every displayed id here also drops the selected vertices themselves, which the
        // loop above collected as adjacents of their own relations.
        ArrayList<DisplayedVertex> displayed_vertices = getEdition().getAllVertices();
        for(DisplayedVertex vertex : displayed_vertices){
            if(hadj.contains(vertex.getId()))
                hadj.remove(vertex.getId());
            hdisplayed.put(vertex.getId(),vertex);
        }
        
        return hadj;    
    }
    
    /**
     * Creates vertices for the ids in hadj and edges for every graph or coreference edge that
     * touches at least one of them. Returns the new vertices for the layout step.
     */
    protected ArrayList<DisplayedVertex> insertNewVertices(HashMap<String,DisplayedVertex> hdisplayed, 
            Set<String> hadj, CGraph graph) {
        // on crée les sommets qui ne sont pas encore visible
        ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
        Iterator<CREdge> it = graph.iteratorEdge();
        while(it.hasNext()){
            CREdge cnx = it.next();
            String source = cnx.getSource();
            String target = cnx.getTarget();
            // Edges with an unset end are ignored.
            if(source == null || target == null)
                continue;
                      
            boolean sourceInNew = hadj.contains(source); 
            boolean targetInNew = hadj.contains(target);
            // "Old" means already in hdisplayed; an edge whose two ends are both old is not added
            // again.
            boolean sourceInOld = hdisplayed.get(source) != null; 
            boolean targetInOld = hdisplayed.get(target) != null;
             
            // ajout des cnx si les 2 vertex sont dans new ou
            // source dans new et target dans old
            // source dans old et target dans new    
            if(( sourceInNew && targetInNew ) || 
               ( sourceInNew && targetInOld ) ||
               ( sourceInOld && targetInNew )  ) 
                edges_to_add.add(cnx);
        }
        
        // Coreference edges use the same new/old rule as the relation edges above.
        Coreference corefProp = graph.getCoreferences();
        for(IEdge edge : corefProp.edgeSet()){
            String source = edge.getSource();
            String target = edge.getTarget();
            if(source == null || target == null)
                continue;
                      
            boolean sourceInNew = hadj.contains(source); 
            boolean targetInNew = hadj.contains(target);
            boolean sourceInOld = hdisplayed.get(source) != null; 
            boolean targetInOld = hdisplayed.get(target) != null;
             
            // ajout des cnx si les 2 vertex sont dans new ou
            // source dans new et target dans old
            // source dans old et target dans new    
            if(( sourceInNew && targetInNew ) || 
               ( sourceInNew && targetInOld ) ||
               ( sourceInOld && targetInNew )  ) 
                edges_to_add.add(edge);
        }
        
        HashMap<String,DisplayedVertex> vertices_to_add = new HashMap<String,DisplayedVertex>();
        
        // New vertices start at the centre of the component and are staggered by (20, 10).
        // Example: with an 800×600 component the first id goes to (400, 300), the second to (420,
        // 310) and the third to (440, 320).
        int x_pos = (int) getEdition().getComponent().getSize().getWidth() / 2;
        int y_pos = (int) getEdition().getComponent().getSize().getHeight() / 2;
        
        for(String id : hadj){
            
            Concept c = graph.getConcept(id);
            if (c != null) {
                // A literal concept gets a LiteralVertex, and any other concept a ConceptVertex.
                ConceptVertex cv = (c.isLiteral())? new LiteralVertex(c):
                    new ConceptVertex(c);
                getEdition().updated(cv);
                cv.setPosition(x_pos,y_pos);
                vertices_to_add.put(cv.getId(),cv);
            } else {
                Relation r = graph.getRelation(id);
                if (r != null) {
                    RelationVertex rv = new RelationVertex(r);
                    getEdition().updated(rv);
                    rv.setPosition(x_pos,y_pos);
                    vertices_to_add.put(rv.getId(),rv);
                } 
            }       
            // The offset advances even for an id that is neither a concept nor a relation.
            x_pos += 20;
            y_pos += 10;
        }   
        
        // ajout de sommets pas encore visibles
        ArrayList<DisplayedVertex> newVertices = 
            new ArrayList<DisplayedVertex>(vertices_to_add.values()); 
        // Vertices are inserted before the edges, because the edge loop below resolves its ends
        // through getVertex by id.
        getEdition().insertVertices(newVertices);
       
        // on ajoute les edges de jgraph
        ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();        
        for(IEdge edge : edges_to_add){
                
            DisplayedVertex dv1 = getEdition().getVertex(edge.getSource());
            DisplayedVertex dv2 = getEdition().getVertex(edge.getTarget());
            
            // A relation edge keeps its argument position through getNumOrder; any other edge is a
            // coreference link.
            if(edge instanceof CREdge){
                de2add.add(new DisplayedCREdge(
                        dv1, dv2, ((CREdge)edge).getNumOrder())); 
            }
            else {
                de2add.add(new CorefEdge(dv1, dv2)); 
            }
            
        }     
        // insertion des liens
        getEdition().insertEdges(de2add, null);
        return newVertices;
    }
}
