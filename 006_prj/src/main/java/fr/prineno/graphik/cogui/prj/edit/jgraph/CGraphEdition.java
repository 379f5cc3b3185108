/*
 * Edits a conceptual graph (CGraph) on a JGraph canvas and writes the canvas back into the graph.
 * Going from model to canvas, display and displayGraph turn concepts, relations, concept–relation
 * edges and coreference links into cells, ports and edge cells, then insert them in one batch.
 * Going back, save and saveGraph read the top-level cells and copy positions, vertices and edges
 * into the CGraph, then update its coreferences. The keyboard handler, the toolbar, the popup
 * menus, drop and insertNewVertices all work on the same jgraph and editedObject. The reduced flag
 * and the per-concept missing-edge counts track views that show only part of the graph.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.PasteAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CopyAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.CutAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.DeleteEdgeAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.EditionModeAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.InsertProtoAction2;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.NormalizeGraphAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.RefreshAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ShowHideNeighborsAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.CorefConnection;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.LiteralFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.RelationFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.CorefEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.JGraphZoomSlider;
import fr.prineno.graphik.cogui.edit.util.SmallButton;
import fr.prineno.graphik.cogui.prj.edit.jgraph.util.SpringLayoutButton;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JEditorPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;
import org.openide.filesystems.FileObject;
import org.openide.text.CloneableEditorSupport;

public class CGraphEdition extends JGraphEdition {

    /**
     * Becomes true when edit receives a non-null selection or when hide is called, and false when
     * edit is called with null. When it is set, refreshMissingEdges recomputes the count of hidden
     * edges.
     */
    protected boolean reduced;

    /**
     * Stays null until getCommentEditorPane first runs. After that the same pane is reused.
     */
    protected JEditorPane commentEditorPane = null;

    /**
     * Opens a full (not partial), editable edition of the graph.
     */
    public CGraphEdition(ICoguiProject prj, FileObject container, CGraph editedObject) {
        this(prj, container, editedObject, false, true);
    }

    /**
     * After the superclass builds jgraph, replaces the single-click in-place editing and the
     * inherited key handler. setEditable is called last, once keyAdapter already holds the new
     * handler.
     */
    public CGraphEdition(ICoguiProject prj, FileObject container, CGraph editedObject, boolean partial, boolean editable) {
        super(prj, container, editedObject, partial, editable);

        // Remove edition in place on simple click
        if (editInPlaceManager != null) {
            // Guarded because the superclass may leave editInPlaceManager null.
            jgraph.removeMouseListener(editInPlaceManager);
        }

        // Replace the key handling: delete, copy, paste and cut
        jgraph.removeKeyListener(keyAdapter);
        editInPlaceManager = null;
        keyAdapter = new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Delete and Backspace act only in an editable edition. The selection is either
                // removed entirely or not at all.
                if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
                        && jgraph.isEditable()) {
                    // Pointer vertices cannot be removed
                    Object[] selected = jgraph.getSelectionCells();
                    // One pointer vertex blocks the whole removal. With a concept, a relation and
                    // the pointer concept selected, none of the three is removed.
                    boolean removable = true;
                    for( Object o : selected)
                        if( o instanceof CoguiGraphCell && ((CoguiGraphCell)o).getDisplayedVertex().isPointer())
                            removable = false;
                    if( removable )
                        jgraph.removeCellsAndEdges(selected);
                } else if ((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_INSERT)
                        && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)) {
                    // Copy action
                    TransferHandler.getCopyAction().actionPerformed(
                            new ActionEvent(jgraph, e.getID(), "copy-to-clipboard"));
                    // Notify that something has been copied to clipboard
                    PasteAction.setPaste(true);

                } else if ((e.getKeyCode() == KeyEvent.VK_V && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0))
                        || ((e.getKeyCode() == KeyEvent.VK_INSERT
                                && ((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) && jgraph.isEditable()))) {
                    // Keyboard paste clears the insertion point, so it does not reuse the point
                    // left by the last popup-menu paste. The key press is consumed: the platform's
                    // Paste bound to the same key would paste a second time.
                    jgraph.getUI().setInsertionLocation(null);
                    // Ctrl+V enters this branch whatever the editable state, because isEditable is
                    // tested only together with Shift+Insert.
                    TransferHandler.getPasteAction().actionPerformed(
                            new ActionEvent(jgraph, e.getID(), "paste-command"));
                    e.consume();
                } else if ((e.getKeyCode() == KeyEvent.VK_X)
                        && ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) && jgraph.isEditable()) {
                    // CUT action
                    Object[] selected = jgraph.getSelectionCells();
                    // Uses the same pointer check as Delete. When a pointer is selected, nothing
                    // goes to the clipboard and the paste flag is left unchanged.
                    boolean removable = true;
                    for( Object o : selected)
                        if( o instanceof CoguiGraphCell && ((CoguiGraphCell)o).getDisplayedVertex().isPointer())
                            removable = false;
                    if( removable) {
                        // The paste flag is set only when the cut action has actually been
                        // triggered.
                        TransferHandler.getCutAction().actionPerformed(
                                new ActionEvent(jgraph, e.getID(), "cut-command"));
                        // Notify that something has been copied to clipboard
                        PasteAction.setPaste(true);
                    }
                }
            }


        };

        // Applied after the handlers are replaced, so the editable state is set on the
        // reconfigured graph.
        setEditable(editable);

    }

    /**
     * The title and the name are both the graph's own name, read on each call.
     */
    @Override
    public String getTitle() {
        return editedObject.getName();
    }

    @Override
    public String getName() {
        return editedObject.getName();
    }

    /**
     * Returns at once when nothing changed. Otherwise it rebuilds the graph's vertices and edges
     * from the canvas, then its coreferences, then resolves types that were undefined.
     */
    @Override
    public void save() {
        if( !isDirty())
            return;
        ArrayList<DisplayedEdge> other_edges = new ArrayList<DisplayedEdge>();
        MutableTreeNode[] roots = jgraph.getTreeNodes();
        HashSet<String> edited_vertices = new HashSet<String>();
        // The fresh list passed as the edges argument only collects concept–relation edge cells
        // inside saveGraph. save uses only other_edges and edited_vertices afterwards.
        saveGraph(roots, (CGraph) editedObject, new ArrayList<DisplayedEdge>(), other_edges, edited_vertices);
        // Removed coreferences
        ArrayList<String> removed = new ArrayList<String>();
        // Only the keys of the removal history are kept. They go to the coreference update as the
        // removed entries.
        for( String s : getRemovedHistory(true).keySet())
            removed.add(s);
        // New coreferences
        ArrayList<IEdge> corefEdges = new ArrayList<IEdge>();
        // Each CorefEdge is wrapped in an IEdge that reads its ids from the ConceptVertex ends
        // every time getSource or getTarget is called; the ids are not copied when the wrapper is
        // made.
        for( final DisplayedEdge edge : other_edges) {
            if( edge instanceof CorefEdge) {
                corefEdges.add(
                new IEdge() {
                    @Override
                    public String getSource() {
                        return ((ConceptVertex)edge.getSource()).getId();
                    }

                    @Override
                    public String getTarget() {
                        return ((ConceptVertex)edge.getTarget()).getId();
                    }
                });
            }
        }
        // Update coreference graph
        ((CGraph)editedObject).getCoreferences().update(edited_vertices, removed, corefEdges);
        // Refresh types that were previously unknown
        project.getVocabulary().resolveUndefTypes((CGraph) editedObject);
        // The dirty flag is cleared only after the coreference update and the type resolution have
        // finished. If either throws, the edition stays dirty.
        setDirty(false);
    }

    /**
     * Only the top-level nodes are visited; cells below a node are not descended into. Concepts
     * and relations are added to graphToSave with positions taken from their cells. The
     * concept–relation edges among those vertices are then rebuilt from the displayed edges.
     * Removed vertices are deleted, and edges of other kinds leaving a displayed concept are
     * collected in other_edges.
     */
    protected void saveGraph(MutableTreeNode[] roots, CGraph graphToSave, ArrayList<DisplayedEdge> edges, ArrayList<DisplayedEdge> other_edges, HashSet<String> edited_vertices) {
        Hashtable<String, ConceptVertex> new_concepts = new Hashtable<String, ConceptVertex>();
        Hashtable<String, RelationVertex> new_relations = new Hashtable<String, RelationVertex>();
        ArrayList<DisplayedCREdge> new_edges = new ArrayList<DisplayedCREdge>();
        for (int i = 0; i < roots.length; i++) {
            MutableTreeNode dmt = roots[i];
            if( dmt instanceof CoguiEdgeGraphCell )
                edges.add(((CoguiEdgeGraphCell) dmt).getEdge());
            else if( dmt instanceof CoguiGraphCell ) {
                DisplayedVertex vertex = ((CoguiGraphCell) dmt).getDisplayedVertex();
                if (vertex instanceof ConceptVertex) {
                    Map cellAttr = ((CoguiGraphCell) dmt).getAttributes();
                    // "bounds" is the JGraph key for a cell's bounds. The int casts truncate, so x
                    // = 12.7 is stored as 12.
                    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                    if( rect == null)
                        System.out.println("can't store bounds for " + vertex);
                    else {
                        vertex.setPosition((int) rect.getX(), (int) rect.getY());
                        ((ConceptVertex) vertex).getConcept().setPosition(vertex.getPosition());
                    }
                    // new_concepts and new_relations record which ids are on the canvas. They
                    // decide which model edges are rebuilt and which removed vertices are really
                    // deleted.
                    new_concepts.put(vertex.getId(), (ConceptVertex) vertex);
                    edited_vertices.add(vertex.getId());
                    graphToSave.addVertex(((ConceptVertex) vertex).getConcept());
                } else if (vertex instanceof RelationVertex) {
                    Map cellAttr = ((CoguiGraphCell) dmt).getAttributes();
                    Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
                    if( rect == null)
                        System.out.println("can't store bounds for " + vertex);
                    else {
                        vertex.setPosition((int) rect.getX(), (int) rect.getY());
                        ((RelationVertex) vertex).getRelation().setPosition(vertex.getPosition());
                    }
                    new_relations.put(vertex.getId(), (RelationVertex) vertex);
                    edited_vertices.add(vertex.getId());
                    graphToSave.addVertex(((RelationVertex) vertex).getRelation());
                } else
                    System.out.println("Unauthorized object at top level: only concepts and relations are accepted");
            }
        }

        // Delete edges connecting edited concepts/relations
        // because they are re-added below from the displayed edges
        ArrayList<CREdge> to_remove = new ArrayList<CREdge>();
        // Selects an edge when one end is a displayed concept and the other a displayed relation,
        // in either order. removeAllEdges then drops every edge between that pair, so two edges
        // c1–r1 with numorders 1 and 2 both go, and only the displayed ones come back below.
        for (CREdge edge : graphToSave.getEdges()) {
            if ((new_concepts.get(edge.getSource()) != null &&  new_relations.get(edge.getTarget()) != null)
                    || (new_concepts.get(edge.getTarget()) != null && new_relations.get(edge.getSource()) != null) ) {
                to_remove.add(edge);
            }
        }
        // The edges are collected first and removed afterwards, so the graph's edge collection is
        // not changed while it is being iterated.
        for (CREdge edge : to_remove)
            graphToSave.removeAllEdges(edge.getSource(), edge.getTarget());

        // Remove deleted vertices
        for (DisplayedObject removed : remove_history.values()) {
            if (removed instanceof ConceptVertex)
                if (new_concepts.get(((ConceptVertex) removed).getId()) == null)
                    graphToSave.removeVertex(((ConceptVertex) removed).getId());
            if (removed instanceof RelationVertex)
                if (new_relations.get(((RelationVertex) removed).getId()) == null)
                    graphToSave.removeVertex(((RelationVertex) removed).getId());
        }

        // Add the displayed edges to the graph
        for (int i = 0; i < edges.size(); i++) {
            DisplayedEdge cnx = edges.get(i);
            String id_source = cnx.getSource().getId();
            String id_target = cnx.getTarget().getId();
            if( cnx instanceof DisplayedCREdge) {
                // Move an edge from the treeModel to the graph
                if( new_concepts.get(id_source) != null && new_relations.get(id_target) != null ) {
                    new_edges.add((DisplayedCREdge) cnx);
                    graphToSave.addEdge(id_source, id_target, ((DisplayedCREdge) cnx).getNumorder());
                } else if( new_concepts.get(id_target) != null && new_relations.get(id_source) != null ) {
                    new_edges.add((DisplayedCREdge) cnx);
                    graphToSave.addEdge(id_target, id_source, ((DisplayedCREdge) cnx).getNumorder());
                }
            } else {
                // Other edges
                if( new_concepts.get(id_source) != null ) {
                    other_edges.add(cnx);
                }
            }
        }
    }


    /**
     * The three vertex factories are registered in this order. createToolBar walks them by index,
     * so the insert buttons appear in the same order.
     */
    @Override
    protected void init() {
        addFactory(new ConceptFactory(getProject(), this));
        addFactory(new RelationFactory(getProject(), this));
        addFactory(new LiteralFactory(getProject(), this));
        addConnectionHandler(new ConceptRelationConnection(getProject()));
        addConnectionHandler(new CorefConnection(project));
    }


    @Override
    public JToolBar createToolBar() {
        // Adds one insert button for each factory that accepts an insert action, then the mode,
        // layout, zoom, view and normalize controls.
        JToolBar toolbar = new JToolBar();
        for (int i = 0; i < getFactoryCount(); i++) {
            IGObjectFactory factory = getFactoryAt(i);
            if (factory.acceptInsertAction()) {
                Action action = new FactoryInsertAction(project, this, factory);
                toolbar.add(new SmallButton(action));
            }
        }
        EditionModeAction paction = new EditionModeAction(project, this);
        toolbar.add(new SmallButton(paction));
        toolbar.addSeparator();

        JToggleButton toggleButton = new SpringLayoutButton(project, this);
        toolbar.add(toggleButton);




        toolbar.addSeparator();
        JGraphZoomSlider zoomSlider = new JGraphZoomSlider(project, this);
        toolbar.add(zoomSlider);

        toolbar.add(new ZoomResetAction(project, this));
        toolbar.add(new ScrollToVisibleAction(project, this));
        toolbar.add(new RefreshAction(project, this));
        toolbar.addSeparator();
        toolbar.add(new NormalizeGraphAction(project, this));
        return toolbar;
    }

    /**
     * With a selection, only the subgraph on those ids is shown and the hidden-edge counts are
     * recomputed. With null, the whole graph is shown. An optional spring layout follows. The undo
     * history is then emptied so the freshly opened state is the first one the undo manager holds.
     */
    public void edit( Set<String> selection, boolean showNeighbors) {
        this.reduced = selection != null;
        if( selection != null)   {


            CGraph reducedGraph = getEditedGraph().subGraph(selection);
            display(reducedGraph);
            refreshMissingEdges();
        } else
            display(null);
        boolean arrange = Preferences.arrangeCGraph();
        // With the graph's first concept at (-1, 40), the layout runs. At (0, 0) or (15, 30) it is
        // skipped, and it is also skipped when the graph has no concept.
        if( arrange ) {
            // Only the first concept is checked. display() puts a vertex without position at the
            // origin, so the graph's own concept is read: the layout is skipped when there is no
            // concept or when that concept has both coordinates >= 0.
            Iterator<Concept> v = getEditedGraph().iteratorConcept();
            Concept first = v.hasNext() ? v.next() : null;
            if( first == null || first.getX() >= 0 && first.getY() >= 0)
                arrange = false;
        }
        if( arrange)
            try {
                // A layout failure is only printed; the graph stays displayed without the layout.
                arrange("spring_layout");
            } catch( Exception e) {
                e.printStackTrace();
            }
        getUndoManager().discardAllEdits();
    }

    @Override
    public void edit() {
        edit(null, false);
    }


    /**
     * The constructors take the edited object as a CGraph, so this cast matches what was passed
     * in.
     */
    protected CGraph getEditedGraph() {
        return (CGraph)editedObject;
    }


    /**
     * Once vertices are hidden, the view counts as reduced. The missing-edge markers are
     * recomputed for the vertices that remain.
     */
    @Override
    public void hide(Set<DisplayedObject> dobjs) {
        super.hide(dobjs);
        reduced = true;
        refreshMissingEdges();
    }


    /**
     * The jgraph model listener is removed during the bulk insert and added back at the end. If an
     * exception is thrown in between, it stays removed.
     */
    protected void display( CGraph initialGraph) {
        jgraph.getModel().removeGraphModelListener(jgraph);
        if( initialGraph == null)
            initialGraph = getEditedGraph();
        // The check is an identity comparison. The view is partial only when the edited graph
        // object itself is shown and that graph has a parent.
        setPartial( getEditedGraph() == initialGraph && getEditedGraph().getParent() != null);
        Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();
        ConnectionSet connectionSet = new ConnectionSet();
        AttributeMap nested = new AttributeMap();
        ParentMap parentMap = new ParentMap();
        List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
        // A null parent cell puts every vertex and edge of the graph at the top level.
        displayGraph(initialGraph, null, edited_coref_concepts, cells, nested, connectionSet, parentMap);
        ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();
        // Coreference links come from the edited graph's full coreference set. Only links whose
        // two concepts were just displayed and have coreferents become edge cells, so a link to a
        // concept outside a reduced selection is skipped.
        for( IEdge edge : getEditedGraph().getCoreferences().edgeSet()) {
            ConceptVertex cv1 = edited_coref_concepts.get( edge.getSource());
            ConceptVertex cv2 = edited_coref_concepts.get( edge.getTarget());
            if( cv1 != null && cv2 != null) {
                CorefEdge corefEdge = new CorefEdge( cv1, cv2);

                CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell( corefEdge);
                Object source = null, target = null;
                // Searches the cells linearly for each link's two ports, so the cost is the number
                // of cells times the number of links.
                for( DefaultGraphCell cell : cells) {
                    if( cell instanceof CoguiGraphCell) {
                        if( ((CoguiGraphCell)cell).getDisplayedVertex() == cv1)
                            source  = jgraph.getPortForCell( cell);
                        else if( ((CoguiGraphCell)cell).getDisplayedVertex() == cv2)
                            target = jgraph.getPortForCell( cell);
                    }
                }
                Map map = corefEdge.createEdgeCellAttributes(project, edgeCell);
                GraphConstants.setResize(map, true);
                nested.put( edgeCell, map);
                edgeCellToAdd.add(edgeCell);
                connectionSet.connect(edgeCell, source, target);
            }
        }
        cells.addAll(edgeCellToAdd);
        // All vertex, relation-edge and coreference cells go into the layout cache in a single
        // insert, with their attributes, connections and parents.
        jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);

        // Nested-graph vertices are collapsed only after the insert, because collapse works on
        // cells already in the cache.
        List groups = new ArrayList<Object>();
        for( Object node : cells)
            if( node instanceof CoguiGraphCell && ((CoguiGraphCell)node).getDisplayedVertex().isNestedGraph())
                groups.add(node);
        jgraph.getGraphLayoutCache().collapse(groups.toArray());
        jgraph.getModel().addGraphModelListener(jgraph);
    }

    /**
     * Creates one cell with one DefaultPort for each concept and relation of the graph, then one
     * edge cell for each concept–relation edge. These fill the shared lists and maps, and display
     * inserts them all together. parentCell becomes the parent of everything created here.
     */
    protected void displayGraph( CGraph graph, CoguiGraphCell parentCell, Map<String, ConceptVertex> edited_coref_concepts, List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap ) {


        Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();




        for( Concept concept : graph.getConcepts()) {
            ConceptVertex cv = concept.isLiteral() ? new LiteralVertex( concept) : new ConceptVertex( concept);
            // A concept can be the pointer of a "prototypic" or an "individual" graph, while a
            // relation is marked only for "prototypic". Pointer vertices are the ones the keyboard
            // delete and cut refuse to remove.
            if( (graph.getNature().equals("prototypic") || graph.getNature().equals("individual")) &&
                    graph.getPointer().equals(concept.getId()))
                 cv.setPointer(true);
            CoguiGraphCell cvertex = new CoguiGraphCell( cv);
            newCells.put(concept.getId(), cvertex);
            cvertex.add( new DefaultPort());
            // A missing or negative position is reset to (0, 0) on the displayed vertex, so (-5,
            // 20) is shown at the origin.
            if( cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0)
                cv.setPosition(0, 0);




            // Only concepts with at least one coreferent are recorded. display draws coreference
            // links between those concepts alone.
            String[] coreferents = graph.getCoreferents(concept.getId());
            if( coreferents.length > 0 ) {
                edited_coref_concepts.put(cv.getId(), cv);
            }
            updated(cv);
            cells.add(cvertex);
            Map map = cv.createCellAttributes(project, cvertex);
            // The position is written into the attribute map after the map has been created from
            // the vertex.
            setVertexPosition(map, cv.getX(), cv.getY());
            nestedAttr.put(cvertex, map);
            parentMap.addEntry(cvertex, parentCell);
        }
        for( Relation relation : graph.getRelations()) {
            RelationVertex rv = new RelationVertex(relation);
            if( graph.getNature().equals("prototypic") && graph.getPointer().equals(relation.getId()))
                 rv.setPointer(true);
            CoguiGraphCell rvertex = new CoguiGraphCell( rv);
            newCells.put(relation.getId(), rvertex);
            rvertex.add( new DefaultPort());
            if( rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0)
                rv.setPosition(0, 0);
            updated(rv);
            cells.add(rvertex);
            Map map = rv.createCellAttributes(project, rvertex);
            setVertexPosition(map, rv.getX(), rv.getY());
            nestedAttr.put(rvertex, map);
            parentMap.addEntry(rvertex, parentCell);
        }
        Iterator<CREdge> i = graph.iteratorEdge();
        while( i.hasNext()) {
            CREdge cnx = i.next();
            // Edge ends are looked up among the cells created for this same graph call.
            CoguiGraphCell cell1 = newCells.get(cnx.getSource());
            CoguiGraphCell cell2 = newCells.get(cnx.getTarget());
            Port port1 = jgraph.getPortForCell(cell1);
            Port port2 = jgraph.getPortForCell(cell2);
            // The displayed edge keeps the model's source, target and numorder.
            DisplayedCREdge de = new DisplayedCREdge( cell1.getDisplayedVertex(), cell2.getDisplayedVertex(), cnx.getNumOrder());
            CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell( de);
            Map map = de.createEdgeCellAttributes(project, edgeCell);
            GraphConstants.setResize(map, true);
            nestedAttr.put(edgeCell, map);
            cells.add(edgeCell);
            cnxSet.connect(edgeCell, port1, port2);
            parentMap.addEntry(edgeCell, parentCell);
        }
    }



    /**
     * Order change and edge deletion need an editable edition and a clicked edge. Vertex actions,
     * cut and copy appear only for a clicked vertex. Paste is always offered. Insertion items and
     * prototypic graphs need an editable edition.
     */
    @Override
    public JPopupMenu createPopupMenu(final DisplayedVertex focused_object, DisplayedEdge cnx, final Point pt) {
        JPopupMenu menu = new JPopupMenu();
        DisplayedVertex current_object = focused_object;
        if( isEditable() ) {
            // The order submenu is added only for concept–relation edges, and only when
            // createNumOrderMenuItems finds both a relation end and a concept end.
            if ( cnx instanceof DisplayedCREdge) {
                JMenu changeOrderMenu = new JMenu("Change edge order");
                JMenuItem[] items = createNumOrderMenuItems( (DisplayedCREdge)cnx);
                if( items != null) {
                    for( int i = 0; i < items.length; i++)
                        changeOrderMenu.add( items[i]);
                    menu.add( changeOrderMenu);


                }
            }
            if (cnx != null) {
                menu.add(new DeleteEdgeAction(project));
            }
        }
        if (current_object != null) {
            current_object.createActions(project, this, menu, pt);
            menu.addSeparator();
            menu.add( new CutAction(project, this));
            menu.add( new CopyAction(project, this));
        }

        menu.add(new AbstractAction("Paste      Ctrl+V") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A paste from the menu lands at the click point. Keyboard paste clears this
                // location again.
                jgraph.getUI().setInsertionLocation(pt);
                TransferHandler.getPasteAction().actionPerformed(
                        new ActionEvent(jgraph, ActionEvent.ACTION_PERFORMED, "paste-command"));
            }
        });
        if( isEditable() ) {
            menu.addSeparator();
            JMenuItem[] items = createInsertionMenuItems(project, pt);
            for( int i = 0; i < items.length; i++)
                menu.add( items[i]);
        }
        menu.addSeparator();
        if( current_object instanceof ConceptVertex)
            menu.add( new ShowHideNeighborsAction( project));

        menu.addSeparator();

        if( isEditable() && current_object instanceof ConceptVertex ) {
            // Lists one item for each prototypic graph the project returns for the clicked
            // concept. No submenu appears when the list is null or empty.
            ArrayList<CGraph> pr = project.getPrototypics(((ConceptVertex)current_object).getConcept());
            if( pr != null && pr.size() > 0) {
                JMenu menuPr = new JMenu("Insert prototypic graph");
                Iterator<CGraph> iter = pr.iterator();
                while( iter.hasNext() ) {
                    CGraph proto = iter.next();
                    JMenuItem item1 = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object, proto, this));
                    menuPr.add(item1);
                }
                menu.add( menuPr);
            }
        }
        if( isEditable() && current_object instanceof RelationVertex ) {
            // Same as for concepts, but the lookup is done with the clicked relation.
            ArrayList<CGraph> pr = project.getPrototypics(((RelationVertex)current_object).getRelation());
            if( pr != null && pr.size() > 0) {
                JMenu menuPr = new JMenu("Insert prototypic graph");
                Iterator<CGraph> iter = pr.iterator();
                while( iter.hasNext() ) {
                    CGraph proto = iter.next();
                    JMenuItem item1 = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object, proto, this));
                    menuPr.add(item1);
                }
                menu.add( menuPr);
            }
        }
        return menu;
    }

    /**
     * Builds one item per argument position of the relation's first type; the arity comes from its
     * conjunctive signature. A binary relation gives the items "1" and "2". Without a type, ten
     * italic items are offered. Returns null when the edge lacks a relation end or a concept end.
     */
    protected JMenuItem[] createNumOrderMenuItems(final DisplayedCREdge cnx) {
        final RelationVertex relationV = cnx.getRelationVertex();
        final ConceptVertex conceptV = cnx.getConceptVertex();
        if( relationV != null && conceptV != null) {
            String[] rtypes = relationV.getRelation().getType();
            if( rtypes != null && rtypes.length != 0) {
                List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rtypes[0]);
                final int arity = signature.size();
                JMenuItem[] items = new JMenuItem[arity];
                for( int i = 0; i < arity; i++ ) {
                    // The position index i maps to numorder i + 1, so edge orders are 1-based.
                    final int numorder = i+1;
                    items[i] = new JMenuItem(new AbstractAction(""+numorder) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            cnx.setNumorder( numorder);
                            // Only the displayed edge is changed and redrawn. The model receives
                            // the new numorder when save rebuilds the edges.
                            refresh(cnx);
                        }
                    });
                    // Italic when the concept type does not fit the signature
                    if( !project.getVocabulary().getConceptTypeHierarchy().isKindOf(conceptV.getConcept().getType(), signature.get(i)) )
                        items[i].setFont(items[i].getFont().deriveFont(Font.ITALIC));
                }
                return items;
            } else {
                // With no relation type, no arity is known, so ten fixed positions are offered,
                // all in italic.
                JMenuItem[] def_items = new JMenuItem[10];
                for( int i = 0; i < 10; i++ ) {
                    final int numorder = i+1;
                    def_items[i] = new JMenuItem(new AbstractAction(""+numorder) {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            cnx.setNumorder( numorder);
                            refresh(cnx);
                        }
                    });
                    def_items[i].setFont(def_items[i].getFont().deriveFont(Font.ITALIC));
                }
                return def_items;
            }

        } else
            return null;
    }


    /**
     * For each displayed concept, the number of hidden edges is its adjacents in the model minus
     * the displayed concept–relation edges touching it. With 3 adjacents and 1 edge shown, the
     * count is 2. Only vertices whose count changed are redrawn, in one batch.
     */
    public void refreshMissingEdges() {
        ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
        for( DisplayedVertex dv : getAllVertices()) {
            if( !( dv instanceof ConceptVertex))
                continue;
            int nbadj = getEditedGraph().getAdjacents(dv.getId()).size();
            for( DisplayedEdge de : getAllEdges() ) {
                if( de instanceof DisplayedCREdge && (de.getSource() == dv || de.getTarget() == dv))
                    nbadj--;
            }
            if( nbadj != dv.missingEdges()) {
                dv.setMissingEdges(nbadj);
                to_refresh.add(dv);
            }
        }
        if( to_refresh.size() > 0)
            refresh(to_refresh);
    }

    public boolean isReduced() {
        return reduced;
    }

    /**
     * The editor of the graph's comment, made once. Each change of its text is written to the
     * graph's comment and marks the edition dirty, so saving the graph saves the comment.
     */
    public JEditorPane getCommentEditorPane() {
        if (commentEditorPane == null) {
            commentEditorPane = new JEditorPane();
            // The plain-text editor kit is taken from the NetBeans editor support.
            commentEditorPane.setEditorKit(CloneableEditorSupport.getEditorKit("text/plain"));
            // The text is set before the listener is added, so filling the pane does not mark the
            // edition dirty.
            commentEditorPane.setText(getEditedGraph().getComment());
            commentEditorPane.getDocument().addDocumentListener(new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent e) {
                    // Insertions and removals are handled like any other change: the whole text is
                    // copied back.
                    changedUpdate(e);
                }

                @Override
                public void removeUpdate(DocumentEvent e) {
                    changedUpdate(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    getEditedGraph().setComment(commentEditorPane.getText());
                    setDirty(true);
                }
            });
        }
        return commentEditorPane;
    }

    /**
     * Shows the selected model vertices at the canvas centre, each one offset from the previous,
     * and then adds their model edges. An edge is taken when one end is selected and the other end
     * is either selected or already displayed. Edges between two vertices that were already
     * displayed are left out. Returns the new displayed vertices.
     */
    protected ArrayList<DisplayedVertex> insertNewVertices(Set<String> selection) {
        // Find edges concerned by the new nodes
        ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
        Iterator<CREdge> it = getEditedGraph().iteratorEdge();
        while( it.hasNext() ) {
            CREdge cnx = it.next();
            String source = cnx.getSource();
            String target = cnx.getTarget();
            if( source != null && target != null) {
                boolean sourceInNew = selection.contains(source);
                boolean targetInNew = selection.contains(target);
                boolean sourceInOld = getVertex(source) != null;
                boolean targetInOld = getVertex(target) != null;
                if( sourceInNew && targetInNew ||  // Both in new vertices
                    sourceInNew && targetInOld ||   // Only source
                    sourceInOld && targetInNew )   // Only target
                    ((ArrayList) edges_to_add).add(cnx);
            }
        }
        Coreference corefProp = getEditedGraph().getCoreferences();
        for( IEdge edge : corefProp.edgeSet()) {
            String source = edge.getSource();
            String target = edge.getTarget();
            if( source != null && target != null) {
                boolean sourceInNew = selection.contains(source);
                boolean targetInNew = selection.contains(target);
                boolean sourceInOld = getVertex(source) != null;
                boolean targetInOld = getVertex(target) != null;
                if( sourceInNew && targetInNew ||  // Both in new vertices
                    sourceInNew && targetInOld ||   // Only source
                    sourceInOld && targetInNew )   // Only target
                    edges_to_add.add(edge);
            }
        }
        HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
        // Placement starts at the centre of the component. With an 800×600 canvas, the first
        // vertex goes to (400, 300), the next to (420, 310).
        int x_pos = (int)getComponent().getSize().getWidth()/2;
        int y_pos = (int)getComponent().getSize().getHeight()/2;
        for( String id : selection) {
            Concept c = getEditedGraph().getConcept( id);
            if( c != null) {
                ConceptVertex cv = c.isLiteral() ? new LiteralVertex(c) : new ConceptVertex(c);
                updated( cv);
                cv.setPosition(x_pos, y_pos);
                vertices_to_add.put(cv.getId(), cv);
            } else {
                Relation r = getEditedGraph().getRelation(id);
                if( r != null) {
                    RelationVertex rv = new RelationVertex( r);
                    updated(rv);
                    rv.setPosition(x_pos, y_pos);
                    vertices_to_add.put(rv.getId(), rv);
                }
            }
            // Naive anti-sticking disposal
            x_pos += 20;
            y_pos += 10;
        }
        // HashMap order decides the list order, so the new vertices are not inserted in selection
        // order.
        ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
        insertVertices(newVertices);
        ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
        for( IEdge edge : edges_to_add) {
            // Ends are resolved only after insertVertices, so both newly inserted and previously
            // displayed vertices are found.
            DisplayedVertex dv1 = getVertex( edge.getSource());
            DisplayedVertex dv2 = getVertex( edge.getTarget());
            // Relation edges keep their numorder. Every other edge here comes from the coreference
            // set and is drawn as a CorefEdge.
            if( edge instanceof CREdge )
                de2add.add( new DisplayedCREdge( dv1, dv2, ((CREdge)edge).getNumOrder()));
            else
                de2add.add(new CorefEdge( dv1,  dv2));
        }
        insertEdges( de2add, null);
        return newVertices;
    }




    /**
     * Graphs can be dropped only into an editable edition, and never when they are rules.
     */
    @Override
    public boolean canDrop( CGraph graph) {
        return isEditable() && !(graph instanceof Rule );
    }

    /**
     * Works on the clone returned by clone(). Every vertex is placed at the drop point, rounded so
     * that x = 10.6 becomes 11. The vertices are inserted before the edges, whose ends are looked
     * up only among the dropped vertices. A short spring layout then spreads out the new vertices.
     */
    @Override
    public void drop( CGraph graph, double x, double y) {
        graph = (CGraph) graph.clone();
        HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();

        for( Concept concept : graph.getConcepts()) {
            concept.setPosition((int)Math.round(x), (int)Math.round(y));
            ConceptVertex cv = concept.isLiteral() ? new LiteralVertex( concept) : new ConceptVertex( concept);
            updated( cv);
            vertices_to_add.put(cv.getId(), cv);
        }
        for( Relation relation : graph.getRelations()) {
            relation.setPosition((int)Math.round(x), (int)Math.round(y));
            RelationVertex rv = new RelationVertex( relation);
            updated( rv);

            vertices_to_add.put(rv.getId(), rv);
        }
        ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
        insertVertices(newVertices);
        ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
        for( CREdge edge : graph.getEdges() ) {
            DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
            DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
            de2add.add( new DisplayedCREdge( dvsource, dvtarget, edge.getNumOrder()));
        }
        Coreference coreference = graph.getCoreferences();
        for( IEdge edge : coreference.edgeSet() ) {
            DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
            DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
            de2add.add( new CorefEdge( dvsource, dvtarget));
        }
        insertEdges( de2add, null);

        // Rearrange new nodes
        final SpringLayoutManager slm = new SpringLayoutManager
        (new SpringLayout(getComponent(), new IMoveValidator() {
            @Override
            public boolean canMove(CoguiGraphCell cell, double dx, double dy) {
                return newVertices.contains(cell.getDisplayedVertex());
            }
        }));
        try {
            // The layout runs on its own thread for about two seconds, so drop returns at once.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        slm.start();
                        Thread.sleep(2000);
                        slm.stop();

                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Displays the whole edited graph.
     */
    @Override
    protected void display() {
        display(null);
    }

}
