/*
 * Shows a conceptual graph of concepts and relations in a JGraph component, lets the user edit it,
 * and writes the edited cells back into the model. The display methods turn the model into one
 * batch of cells, attribute maps, connections and parent links and insert that batch in a single
 * call. Nested graphs become child cells of their concept and start collapsed. Saving walks the
 * cell tree recursively, rebuilds concept–relation edges, deletes removed vertices and then
 * updates coreferences from the displayed coreference edges. Partial views, popup and toolbar
 * actions, keyboard shortcuts and dropping a cloned graph with a short spring layout all work on
 * the same jgraph and edited graph.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.Coreference;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.action.PasteAction;
import fr.prineno.graphik.cogui.edit.action.edit.ControlLocalAction;
import fr.prineno.graphik.cogui.edit.action.edit.DeleteEdgeAction;
import fr.prineno.graphik.cogui.edit.action.edit.EditionModeAction;
import fr.prineno.graphik.cogui.edit.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.edit.action.edit.InsertPatternAction;
import fr.prineno.graphik.cogui.edit.action.edit.InsertProtoAction2;
import fr.prineno.graphik.cogui.edit.action.edit.NormalizeGraphAction;
import fr.prineno.graphik.cogui.edit.action.edit.RefreshAction;
import fr.prineno.graphik.cogui.edit.action.edit.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.edit.action.edit.ShowHideNeighborsAction;
import fr.prineno.graphik.cogui.edit.action.edit.SpringLayoutAction;
import fr.prineno.graphik.cogui.edit.action.edit.ZoomResetAction;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.edit.dialog.ZoomSlider;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptRelationConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.CorefConnection;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.LiteralFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.NestedGraphFactory;
import fr.prineno.graphik.cogui.edit.edition.factory.RelationFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.CorefEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedCREdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.LiteralVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.SmallButton;

import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Specialized class to edit bipartite CoGUI graphs.
 * @see JGraphEdition
 */
public class CGraphBinRelEdition extends JGraphEdition {

  /** true if only a subset of the edited graph is displayed */
  protected boolean reduced;

  /**
   * Created by createToolBar and registered there as a vocabulary listener; close unregisters it
   * only when it is non-null, so an editor whose toolbar was never built skips that step.
   */
  private ControlLocalAction ctrlAction = null;

  /**
   * Constructor
   * @param prj   the related project
   * @param container the graph set containing the edited graph
   * @param editedObject  the graph to be edited
   */
  public CGraphBinRelEdition(ICoguiProject prj, GraphSet container, CGraph editedObject) {
    // Delegates with partial set to false and editable set to true.
    this(prj, container, editedObject, false, true);
  }

  public CGraphBinRelEdition(ICoguiProject prj, GraphSet container, CGraph editedObject, boolean partial, boolean editable) {
    super(prj, container, editedObject, partial, editable);

    // the edit-in-place manager and the inherited key handler are replaced
    if (editInPlaceManager != null){
      jgraph.removeMouseListener(editInPlaceManager);
    }
    jgraph.removeKeyListener(keyAdapter);
    editInPlaceManager = null;
    // Delete and cut are refused as a whole when any selected cell shows a pointer vertex; one
    // pointer in the selection blocks the others too.
    keyAdapter = new KeyAdapter(){
      @Override
      public void keyPressed(KeyEvent e) {
        // DEL
        if ((e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_BACK_SPACE) && (jgraph.isEditable())) {
          Object[] selected = jgraph.getSelectionCells();
          boolean removable = true;
          for (Object o : selected) {
            if (o instanceof CoguiGraphCell && ((CoguiGraphCell)o).getDisplayedVertex().isPointer()) {
              removable = false;
              break;
            }
          }
          if (removable) jgraph.removeCellsAndEdges(selected);
        }

        // Ctrl-C
        else if ((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_INSERT) && ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)) {
          javax.swing.TransferHandler.getCopyAction().actionPerformed(
            new ActionEvent(jgraph, e.getID(), "copy-command"));
          // Sets the static paste flag on PasteAction after the copy command has run, and the cut
          // branch below does the same.
          PasteAction.setPaste(true);
        }
        // Ctrl-V
        else if ((e.getKeyCode() == KeyEvent.VK_V && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0)
          || (e.getKeyCode() == KeyEvent.VK_INSERT && ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) && jgraph.isEditable())) {
          jgraph.getUI().setInsertionLocation(null);//force to insert in place on the graph
          javax.swing.TransferHandler.getPasteAction().actionPerformed(
            new ActionEvent(jgraph, e.getID(), "paste-command"));
        }
        // Ctrl-X
        else if (e.getKeyCode() == KeyEvent.VK_X && ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) && jgraph.isEditable()) {
          // Uses the same pointer check as Delete, so a selection holding a pointer vertex is
          // neither cut nor given the paste flag.
          Object[] selected = jgraph.getSelectionCells();
          boolean removable = true;
          for (Object o : selected) {
            if (o instanceof CoguiGraphCell && ((CoguiGraphCell)o).getDisplayedVertex().isPointer()) {
              removable = false;
              break;
            }
          }
          if (removable) {
            javax.swing.TransferHandler.getCutAction().actionPerformed(
              new ActionEvent(jgraph, e.getID(), "cut-command"));
            PasteAction.setPaste(true);
          }
        }

      }
    };
    setEditable(editable);
  }

  public String getTitle() {
    return editedObject.getName();
  }


  /**
   * Returns the name of the edited object
   */
  public String getName() {
    return editedObject.getName();
  }

  /**
   * Save the current state
   */
  public void save() throws Exception {
    // An editor that is not dirty returns at once, so the model and its coreferences are left
    // untouched.
    if(!isDirty()) return;
    ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>();
    MutableTreeNode[] roots = jgraph.getTreeNodes();
    HashSet<String> edited_vertices = new HashSet<String>();
    // The first list starts empty and gathers displayed edges from every nesting level. otherEdges
    // receives the non-concept–relation edges, and edited_vertices receives the id of each saved
    // vertex.
    saveGraph(roots, (CGraph)editedObject, new ArrayList<DisplayedEdge>(), otherEdges, edited_vertices);
    ArrayList<String> removed = new ArrayList<String>();
    // Only the keys of the removed history are used here, as the ids of vertices removed in the
    // editor.
    for (String s : getRemovedHistory(true).keySet())
      removed.add(s);

    ArrayList<IEdge> corefEdges = new ArrayList<IEdge>();
    for (DisplayedEdge edge : otherEdges) {
      if(!(edge instanceof CorefEdge)) continue;
      // The wrapper reads the ids from the displayed coreference edge when it is asked, and it
      // casts both ends to ConceptVertex.
      corefEdges.add(new IEdge() {
        public String getSource() {return ((ConceptVertex)edge.getSource()).getId();}
        public String getTarget() {return ((ConceptVertex)edge.getTarget()).getId();}
      });
    }
    ((CGraph)editedObject).getCoreferences().update(edited_vertices, removed, corefEdges);
    project.getVocabulary().resolveUndefTypes((CGraph)editedObject);
    // This runs only after every step above has completed, so an exception keeps the editor dirty.
    setDirty(false);
  }

  /**
   * Recursive. Each call saves one graph level from its tree nodes, and the edges, other_edges and
   * edited_vertices collections are shared with nested calls.
   */
  protected void saveGraph(MutableTreeNode[] roots, CGraph graphToSave, ArrayList<DisplayedEdge> edges, ArrayList<DisplayedEdge> other_edges, HashSet<String> edited_vertices) throws Exception{
    Hashtable<String, ConceptVertex> new_concepts = new Hashtable<String, ConceptVertex>();
    Hashtable<String, RelationVertex> new_relations = new Hashtable<String, RelationVertex>();
    ArrayList<DisplayedCREdge> new_edges = new ArrayList<DisplayedCREdge>();
    ArrayList<CoguiGraphCell> concept_with_ng = new ArrayList<CoguiGraphCell>();
    for(int i = 0; i < roots.length; i++){
      MutableTreeNode dmt = roots[i];
      if(dmt instanceof CoguiEdgeGraphCell){
        edges.add(((CoguiEdgeGraphCell)dmt).getEdge());
      }
      else if(dmt instanceof CoguiGraphCell){
        // displayGraph gives each vertex cell one DefaultPort child, so more than one child means
        // nested-graph cells hang under this concept.
        if(dmt.getChildCount() > 1){
          concept_with_ng.add((CoguiGraphCell)dmt);
        }
        DisplayedVertex vertex = ((CoguiGraphCell)dmt).getDisplayedVertex();
        if(vertex instanceof ConceptVertex){
          Map cellAttr = ((CoguiGraphCell)dmt).getAttributes();
          // Takes the position from the cell's bounds attribute, truncated to int, so x 12.7
          // becomes 12. Without bounds, the model keeps its previous position.
          Rectangle2D rect = (Rectangle2D)cellAttr.get("bounds");
          if(rect == null){
            System.out.println("can't store bounds for " + vertex);
          }
          else{
            vertex.setPosition((int)rect.getX(), (int)rect.getY());
            ((ConceptVertex)vertex).getConcept().setPosition(vertex.getPosition());
          }
          // Ids saved at this level are recorded so the edge and removed-history passes below can
          // tell this level's vertices from those of other levels.
          new_concepts.put(vertex.getId(), (ConceptVertex)vertex);
          edited_vertices.add(vertex.getId());
          graphToSave.addVertex(((ConceptVertex)vertex).getConcept());
        }
        else if(vertex instanceof RelationVertex){
          Map cellAttr = ((CoguiGraphCell)dmt).getAttributes();
          Rectangle2D rect = (Rectangle2D)cellAttr.get("bounds");
          if(rect == null){
            System.out.println("can't store bounds for " + vertex);
          }
          else{
            vertex.setPosition((int)rect.getX(), (int)rect.getY());
            ((RelationVertex)vertex).getRelation().setPosition(vertex.getPosition());
          }
          new_relations.put(vertex.getId(), (RelationVertex)vertex);
          edited_vertices.add(vertex.getId());
          graphToSave.addVertex(((RelationVertex)vertex).getRelation());
        }
        else
          System.out.println("Unauthorized object at top level: only concepts and relations are accepted");
      }
    }
    // The second pass runs after all top-level vertices are added, so each nested graph is
    // attached to a concept that already exists in graphToSave.
    for (CoguiGraphCell dmt : concept_with_ng) {
      ConceptVertex c_with_ng = (ConceptVertex) dmt.getDisplayedVertex();
      ArrayList<NestedGraphVertex> ngs = new ArrayList<NestedGraphVertex>();
      Enumeration e2 = dmt.children();
      while(e2.hasMoreElements()){
        DefaultMutableTreeNode dmt2 = (DefaultMutableTreeNode)e2.nextElement();
        // Skips the concept's port child, and each other child is cast to a nested-graph vertex.
        if(!(dmt2 instanceof CoguiGraphCell)) continue;
        NestedGraphVertex ng = (NestedGraphVertex)((CoguiGraphCell)dmt2).getDisplayedVertex();
        ng.getGraph().setParent(graphToSave);
        c_with_ng.getConcept().addNestedGraph(ng.getGraph());
        // The array is sized by the child count, which includes the nested cell's own port. The
        // port is then ignored by the recursive call because it is neither an edge cell nor a
        // graph cell.
        MutableTreeNode[] n_roots = new MutableTreeNode[dmt2.getChildCount()];
        int count = 0;
        Enumeration e3 = dmt2.children();
        while(e3.hasMoreElements()){
          n_roots[count] = (MutableTreeNode)e3.nextElement();
          count++;
        }
        saveGraph(n_roots, ng.getGraph(), edges, other_edges, edited_vertices);
        ngs.add(ng);
      }
    }

    // remove the existing edges between saved concepts and relations; they are rebuilt from the displayed edges below
    ArrayList<CREdge> to_remove = new ArrayList<CREdge>();
    // An edge is collected when one end is a concept and the other a relation saved at this level,
    // in either direction. The edges are gathered first and removed afterwards, so getEdges is not
    // changed while it is being iterated.
    for (CREdge edge : graphToSave.getEdges()) {
      if((new_concepts.get(edge.getSource()) != null
          && new_relations.get(edge.getTarget()) != null)
          || ((new_concepts.get(edge.getTarget()) != null
              && new_relations.get(edge.getSource()) != null))) {
        to_remove.add(edge);
      }
    }
    for (CREdge edge : to_remove) {
      // Removes every edge between that pair, including parallel ones with other orders, and they
      // are re-added from the displayed edges.
      graphToSave.removeAllEdges(edge.getSource(), edge.getTarget());
    }

    // removed history
    for(DisplayedObject removed : remove_history.values()){
      // A vertex from the removed history is deleted from this level only if no cell with its id
      // was saved here again. This runs once per nesting level with the same history.
      if (removed instanceof ConceptVertex && new_concepts.get(((ConceptVertex)removed).getId()) == null) {
        graphToSave.removeVertex(((ConceptVertex)removed).getId());
      }
      if (removed instanceof RelationVertex && new_relations.get(((RelationVertex)removed).getId()) == null) {
        graphToSave.removeVertex(((RelationVertex)removed).getId());
      }
    }
    // The shared list holds edges from the outer levels too, and each level keeps only those whose
    // endpoints are among its own saved vertices.
    for(int i = 0; i < edges.size(); i++){
      DisplayedEdge cnx = edges.get(i);
      String id_source = cnx.getSource().getId();
      String id_target = cnx.getTarget().getId();
      if(cnx instanceof DisplayedCREdge){
        // Model edges always run from concept to relation. A displayed edge drawn from relation r1
        // to concept c1 with order 2 is stored as addEdge(c1, r1, 2).
        if(new_concepts.get(id_source) != null && new_relations.get(id_target) != null){
          new_edges.add((DisplayedCREdge)cnx);
          graphToSave.addEdge(id_source, id_target, ((DisplayedCREdge)cnx).getNumorder());
        }
        else if(new_concepts.get(id_target) != null && new_relations.get(id_source) != null){
          new_edges.add((DisplayedCREdge)cnx);
          graphToSave.addEdge(id_target, id_source, ((DisplayedCREdge)cnx).getNumorder());
        }
      }
      else{
        // Non-concept–relation edges, such as coreference edges, are handed back only by the level
        // whose concepts include their source.
        if(new_concepts.get(id_source) != null){
          other_edges.add(cnx);
        }
      }
    }
  }

  @Override
	public void close() {
	  super.close();
	  // Removes the listener added in createToolBar.
	  if(ctrlAction != null) project.removeVocabularyListener(ctrlAction);
	}

	@Override
  protected void init() {
    // createToolBar walks these factories by index, and only those that accept an insert action
    // get a button.
    addFactory(new ConceptFactory(getProject()));
    addFactory(new LiteralFactory(getProject()));
    addFactory(new RelationFactory(getProject()));
    addFactory(new NestedGraphFactory(getProject()));
    addConnectionHandler(new ConceptRelationConnection(getProject()));
    addConnectionHandler(new CorefConnection(project));
  }

  @Override
  public JToolBar createToolBar(){
    // Builds the toolbar in groups split by separators: insertion and edition mode, then spring
    // layout, then zoom and view, then normalize and control.
    JToolBar toolbar = new JToolBar();
    for(int i = 0; i < getFactoryCount(); i++){
      IGObjectFactory factory = getFactoryAt(i);
      if(factory.acceptInsertAction()){
        Action action = new FactoryInsertAction(project, this, factory);
        toolbar.add(new SmallButton(action));
      }
    }
    EditionModeAction paction = new EditionModeAction(project, this);
    toolbar.add(new SmallButton(paction));

    toolbar.addSeparator();

    SpringLayoutAction splaction = new SpringLayoutAction(project, this);
    toolbar.add(new SmallButton(splaction));

    toolbar.addSeparator();

    ZoomSlider zoomSlider = new ZoomSlider(project, this);
    toolbar.add(zoomSlider);
    toolbar.add(new ZoomResetAction(project, this));

    toolbar.add(new ScrollToVisibleAction(project, this));
    toolbar.add(new RefreshAction(project, this));
    toolbar.addSeparator();
    toolbar.add(new NormalizeGraphAction(project, this));
    // Kept in the field so that close can unregister this vocabulary listener.
    ctrlAction = new ControlLocalAction(project, this);
    toolbar.add(ctrlAction);
    project.addVocabularyListener(ctrlAction);
    return toolbar;
  }

  /**
   * Fill the graph display with this object
   */
  public void edit(Set<String> selection, boolean showNeighbors) {
    // A non-null selection displays only the induced subgraph and marks the view as reduced. The
    // count of hidden edges per concept is then refreshed, while a null selection shows the whole
    // graph.
    reduced = (selection != null);
    if(selection != null){
      CGraph reducedGraph = getEditedGraph().subGraph(selection);
      display(reducedGraph);
      refreshMissingEdges();
    } else {
      display(null);
    }

    // very basic auto-arrangement
    boolean arrange = Preferences.arrangeCGraph();
    if(arrange){
      // display() puts a vertex without position at the origin, so the graph's first concept
      // serves as a sample: arrangement runs only when it has a negative coordinate.
      Iterator<Concept> v = getEditedGraph().iteratorConcept();
      Concept first = v.hasNext() ? v.next() : null;
      if(first == null || (first.getX() >= 0 && first.getY() >= 0))
        arrange = false;
    }
    if(arrange){
      try {
        // A layout failure is printed and not rethrown, so the view stays open unarranged.
        arrange("spring_layout");
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    // initialize the related history
    getUndoManager().discardAllEdits();
  }

  public void edit() {
    edit(null, false);
  }

  /**
   * editedObject is inherited untyped; both constructors receive a CGraph, which makes this cast
   * hold.
   */
  protected CGraph getEditedGraph(){
    return (CGraph) editedObject;
  }

  @Override
  public void hide(Set<DisplayedObject> dobjs) {
    // Hiding objects makes the view partial, so the hidden-edge counts of the remaining concepts
    // are recomputed.
    super.hide(dobjs);
    reduced = true;
    refreshMissingEdges();
  }

  /**
   * Display the specified CGraph.
   * @param initialGraph the graph to display, or null for the whole edited graph
   */
  protected void display(CGraph initialGraph){
    if (initialGraph == null) {
      initialGraph = getEditedGraph();
    }
    // The comparison is by reference: partial is set only when the whole edited graph is shown and
    // that graph has a parent, meaning a nested graph opened on its own.
    setPartial(getEditedGraph() == initialGraph && getEditedGraph().getParent() != null);
    Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();
    ConnectionSet connectionSet = new ConnectionSet();
    AttributeMap nested = new AttributeMap();
    ParentMap parentMap = new ParentMap();
    List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
    // Fills the four collections recursively for all nesting levels. Nothing is inserted into the
    // jgraph until the single insert call below.
    displayGraph(initialGraph, null, edited_coref_concepts, cells, nested, connectionSet, parentMap);
    ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();
    //construction des CorefEdge
    for (IEdge edge : getEditedGraph().getCoreferences().edgeSet()) {
      ConceptVertex cv1 = edited_coref_concepts.get(edge.getSource());
      ConceptVertex cv2 = edited_coref_concepts.get(edge.getTarget());
      // A coreference edge is drawn only if both ends are displayed concepts that have
      // coreferents. Otherwise it is skipped, as happens when the view shows a subset.
      if(cv1 == null || cv2 == null) continue;
      CorefEdge corefEdge = new CorefEdge(cv1, cv2);
      CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(corefEdge);
      Port source = null;
      Port target = null;
      // Finds the two ports by scanning all new cells and comparing vertex identity. A vertex that
      // is never matched leaves its port null.
      for(DefaultGraphCell cell : cells) {
        if(cell instanceof CoguiGraphCell) {
          if(((CoguiGraphCell)cell).getDisplayedVertex() == cv1)
            source = jgraph.getPortForCell(cell);
          else if(((CoguiGraphCell)cell).getDisplayedVertex() == cv2)
            target = jgraph.getPortForCell(cell);
        }
      }
      Map map = corefEdge.createEdgeCellAttributes(project, edgeCell);
      GraphConstants.setResize(map, true);
      nested.put(edgeCell, map);
      edgeCellToAdd.add(edgeCell);
      // edges link the coreferent concepts that appear in the view
      connectionSet.connect(edgeCell, source, target);
    }
    cells.addAll(edgeCellToAdd);
    // Inserts cells, attributes, connections and parent links in one call, which is why the
    // recursion only collects them.
    jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);

    // collapse nested graphs
    List groups = new ArrayList();
    // Collapsing happens after insertion, so the nested cells and their contents exist but stay
    // hidden until expanded.
    for(Object node : cells)
      if(node instanceof CoguiGraphCell && ((CoguiGraphCell)node).getDisplayedVertex().isNestedGraph())
        groups.add(node);
    jgraph.getGraphLayoutCache().collapse(groups.toArray());
  }

  /**
   * Display the specified CGraph from the IGraphCell parentCell.
   * @param graph the graph to display
   * @param parentCell the parent cell
   */
  protected void displayGraph(CGraph graph, CoguiGraphCell parentCell,
          Map<String, ConceptVertex> edited_coref_concepts,
          List cells, AttributeMap nestedAttr, ConnectionSet cnxSet, ParentMap parentMap){

    // Maps model ids to the cells of this level only, so concept–relation edges are resolved
    // within the graph being displayed.
    Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();
    for (Concept concept : graph.getConcepts()) {
      ConceptVertex cv = (concept.isLiteral())? new LiteralVertex(concept): new ConceptVertex(concept);
      // A concept is marked as pointer when the graph is prototypic or individual and names this
      // concept as its pointer. Relations get the mark only in prototypic graphs.
      if ((graph.getNature().equals("prototypic") || graph.getNature().equals("individual")) && graph.getPointer().equals(concept.getId())) {
        cv.setPointer(true);
      }
      CoguiGraphCell cvertex = new CoguiGraphCell(cv);
      newCells.put(concept.getId(), cvertex);
      // This one port is the single child that saveGraph's child-count test expects of a concept
      // without nested graphs.
      cvertex.add( new DefaultPort());
      // A missing or negative position becomes (0, 0), so (-5, 30) is shown at the origin.
      if (cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0){
        cv.setPosition(0, 0);
      }

      // update coreferenced concepts
      String[] coreferents = graph.getCoreferents(concept.getId());
      if(coreferents.length > 0)
        edited_coref_concepts.put(cv.getId(), cv);

      // show nested graphs
      Iterator<CGraph> ing = concept.iteratorNestedGraphs();
      // Read before the loop consumes the iterator, so a concept with at least one nested graph is
      // marked as a container.
      boolean isContainer = ing.hasNext();
      while (ing.hasNext()) {
        CGraph ng = ing.next();
        NestedGraphVertex ngv = new NestedGraphVertex(ng);
        CoguiGraphCell ngvertex = new CoguiGraphCell(ngv);
        updated(ngv);
        ngvertex.add(new DefaultPort());
        cells.add(ngvertex);
        Map map = ngv.createCellAttributes(project, ngvertex);
        // A nested-graph cell starts at its concept's coordinates and is parented under the
        // concept cell. Its content is then parented under the nested cell by the recursive call.
        setVertexPosition(map, cv.getX(), cv.getY());
        nestedAttr.put(ngvertex, map);
        parentMap.addEntry(ngvertex, cvertex);
        displayGraph(ng, ngvertex, edited_coref_concepts, cells, nestedAttr, cnxSet, parentMap);
      }
      updated(cv);
      if (isContainer)
        cv.setContainer(true);
      cells.add(cvertex);
      Map map = cv.createCellAttributes(project, cvertex);
      setVertexPosition(map, cv.getX(), cv.getY());
      nestedAttr.put(cvertex, map);
      // At the top level parentCell is null, so the cell is added as a root.
      parentMap.addEntry(cvertex, parentCell);
    }

    for (Relation relation : graph.getRelations()) {
      RelationVertex rv = new RelationVertex(relation);
      if (graph.getNature().equals("prototypic") && graph.getPointer().equals(relation.getId())) {
        rv.setPointer(true);
      }
      CoguiGraphCell rvertex = new CoguiGraphCell(rv);
      newCells.put(relation.getId(), rvertex);
      rvertex.add( new DefaultPort());
      if (rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0){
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
      CoguiGraphCell cell1 = newCells.get(cnx.getSource());
      CoguiGraphCell cell2 = newCells.get(cnx.getTarget());
      Port port1 = jgraph.getPortForCell(cell1);
      Port port2 = jgraph.getPortForCell(cell2);
      // The displayed edge keeps the model's source, target and order. saveGraph accepts either
      // direction when writing it back.
      DisplayedCREdge de = new DisplayedCREdge(cell1.getDisplayedVertex(), cell2.getDisplayedVertex(), cnx.getNumOrder());
      CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(de);
      Map map = de.createEdgeCellAttributes(project, edgeCell);
      GraphConstants.setResize(map, true);
      nestedAttr.put(edgeCell,map);
      cells.add(edgeCell);
      cnxSet.connect(edgeCell, port1, port2);
      parentMap.addEntry(edgeCell,parentCell);
    }
  }

  /**
   * 	Create a popup menu depending on the focused graphical object.
   * @param focused_object the graphical object related to the popup
   * @param pt the location of the menu
   * @return the build popup menu
   */
  public JPopupMenu createPopupMenu(DisplayedVertex focused_object, NestedGraphVertex nested_graph, DisplayedEdge cnx, Point pt){
    // The menu is built in sections: edge order and delete, the vertex's own actions, insertion
    // items, neighbors, prototypic graphs, the project edit menu, patterns and the root-graph
    // entry. Items that change the graph appear only when editable.
    JPopupMenu menu = new JPopupMenu();
    DisplayedVertex current_object = focused_object;
    if(isEditable()){
      if(cnx instanceof DisplayedCREdge){
        JMenu changeOrderMenu = new JMenu("Change edge order");
        JMenuItem[] items = createNumOrderMenuItems((DisplayedCREdge)cnx);
        // A null result, for an edge that lacks a relation end or a concept end, leaves out the
        // whole order submenu.
        if(items != null) {
          for (int i = 0; i < items.length; i++) {
            changeOrderMenu.add(items[i]);
          }
          menu.add(changeOrderMenu);
        }
      }
      if (cnx != null)
        menu.add(new DeleteEdgeAction(project));
    }
    if(current_object != null){
      // The focused vertex adds its own type-specific actions to the menu.
      current_object.createActions(project, this, menu, pt);
    }

    if(isEditable()){
      menu.addSeparator();
      JMenuItem[] items = createInsertionMenuItems(project, pt);
      for(int i = 0; i < items.length; i++){
        menu.add(items[i]);
      }
      menu.addSeparator();
    }

    if(current_object instanceof ConceptVertex)
      menu.add(new ShowHideNeighborsAction(project));
    menu.addSeparator();

    //prototypics menu
    if(isEditable() && current_object instanceof ConceptVertex){
      // Offers a submenu only when the project has at least one prototypic graph for the focused
      // concept. Each entry inserts that prototype.
      ArrayList<CGraph> pr = project.getPrototypics(((ConceptVertex)current_object).getConcept());
      if(pr != null && pr.size() > 0){
        JMenu menuPr = new JMenu("Insert prototypic graph");
        Iterator<CGraph> iter = pr.iterator();
        JMenuItem item;
        while (iter.hasNext()) {
          CGraph proto = iter.next();
          item = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object, proto, nested_graph, this));
          menuPr.add(item);
        }
        menu.add(menuPr);
      }
    }
    if(isEditable() && current_object instanceof RelationVertex){
      ArrayList<CGraph> pr = project.getPrototypics(((RelationVertex)current_object).getRelation());
      if(pr != null && pr.size() > 0){
        JMenu menuPr = new JMenu("Insert prototypic graph");
        Iterator<CGraph> iter = pr.iterator();
        JMenuItem item;
        while (iter.hasNext()) {
          CGraph proto = iter.next();
          item = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object, proto, nested_graph, this));
          menuPr.add(item);
        }
        menu.add(menuPr);
      }
    }

    // The project's edit menu is added for every popup, including read-only views.
    menu.add(project.getMenuEdition(pt));

    if(isEditable()) {
      ArrayList<CGraph> patterns = null;
      // On the background of a nested graph or on a nested graph vertex, patterns come from that
      // graph's first type, and are offered only when the graph has a type.
      if (current_object == null && getEditedGraph().getParent() != null) {
        if(getEditedGraph().getType().length > 0) patterns = project.getKnowledgeBase().getPatterns(getEditedGraph().getType()[0]);
      }
      else if (current_object instanceof NestedGraphVertex) {
        CGraph g = ((NestedGraphVertex)current_object).getGraph();
        if(g.getType().length > 0) patterns = project.getKnowledgeBase().getPatterns(g.getType()[0]);
      }
      if(patterns != null && patterns.size() > 0) {
        JMenu menuP = new JMenu("Insert pattern");
        Iterator<CGraph> i = patterns.iterator();
        while(i.hasNext()){
          CGraph p = i.next();
          JMenuItem item1 = new JMenuItem(
            new InsertPatternAction(project, getEditedGraph(), nested_graph, p, this, pt));
          menuP.add(item1);
        }
        menu.add(menuP);
      }
    }
    // Shown only for a nested graph, and the entry asks the edition handler to zoom out to the
    // graph containing it.
    if(getEditedGraph().getParent() != null)
    menu.add(new AbstractAction("Edit root graph"){
      @Override
      public void actionPerformed(ActionEvent e) {
        project.getEditionHandler().zoomOutGraph(getEditedGraph(), true);
      }
    } );
    return menu;
  }

  /**
   * Returns one item per argument position of the relation's first type, or null when the edge
   * does not join a relation and a concept. Picking an item sets the edge order and refreshes it.
   */
  protected JMenuItem[] createNumOrderMenuItems(final DisplayedCREdge cnx) {
    RelationVertex relationV = cnx.getRelationVertex();
    ConceptVertex conceptV = cnx.getConceptVertex();
    if(relationV == null || conceptV == null) return null;
    String[] rtypes = relationV.getRelation().getType();
    // An untyped relation has no signature, so positions 1 to 10 are offered, all in italics.
    if(rtypes == null || rtypes.length == 0){
      JMenuItem[] def_items = new JMenuItem[10];
      for (int i = 0; i < 10; i++) {
        final int numorder = i + 1;
        def_items[i] = new JMenuItem(new AbstractAction(""+numorder) {
          public void actionPerformed(ActionEvent e) {
            cnx.setNumorder(numorder);
            refresh(cnx);
          }
        });
        def_items[i].setFont(def_items[i].getFont().deriveFont(Font.ITALIC));
      }
      return def_items;
    }
    // Only the first relation type drives the signature. A signature of three entries gives items
    // "1", "2" and "3".
    List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rtypes[0]);
    JMenuItem[] items= new JMenuItem[signature.size()];
    for(int i = 0; i < signature.size(); i++) {
      final int numorder = i+1;
      items[i] = new JMenuItem(new AbstractAction(""+numorder) {
        public void actionPerformed(ActionEvent e) {
          cnx.setNumorder(numorder);
          refresh(cnx);
        }
      });
      // Italics mark positions whose signature types the concept's type is not a kind of. A
      // concept fitting only argument 1 of a binary relation shows "2" in italics.
      if(!project.getVocabulary().getConceptTypeHierarchy().isKindOf(
        conceptV.getConcept().getType(),
        signature.get(i))) {
        items[i].setFont(items[i].getFont().deriveFont(Font.ITALIC));
      }
    }
    return items;
  }

  /**
   * For each displayed concept, the missing count is the model's adjacency count minus the
   * displayed concept–relation edges touching it. With 5 adjacents and 3 shown edges it becomes 2,
   * and only vertices whose count changed are refreshed.
   */
  public void refreshMissingEdges(){
    ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
    for(DisplayedVertex dv : getAllVertices()){
      if(!(dv instanceof ConceptVertex)) continue;
      int nbadj = getEditedGraph().getAdjacents(dv.getId()).size();
      for(DisplayedEdge de : getAllEdges()){
        if(de instanceof DisplayedCREdge && (de.getSource() == dv || de.getTarget() == dv)){
          nbadj--;
        }
      }
      if(nbadj != dv.missingEdges()){
        dv.setMissingEdges(nbadj);
        to_refresh.add(dv);
      }
    }
    if (to_refresh.size() > 0)
      refresh(to_refresh);
  }

  /**
   * Return true if only a sub-set of the edited graph is displayed
   */
  public boolean isReduced() {
    return reduced;
  }

  /**
   * Adds the selected vertices to the current view and then the edges that connect them to each
   * other or to vertices already shown.
   */
  protected ArrayList<DisplayedVertex> insertNewVertices(Set<String> selection) {
    ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
    for (Iterator<CREdge> it = getEditedGraph().iteratorEdge(); it.hasNext();) {
      CREdge cnx = it.next();
      String source = cnx.getSource();
      String target = cnx.getTarget();
      if(source == null || target == null) continue;

      boolean sourceInNew = selection.contains(source);
      boolean targetInNew = selection.contains(target);
      boolean sourceInOld = (getVertex(source) != null);
      boolean targetInOld = (getVertex(target) != null);

      // An edge is kept when both ends are selected, or when one is selected and the other is
      // already displayed. Edges between two vertices already shown are not added again.
      if((sourceInNew && targetInNew)
        || (sourceInNew && targetInOld)
        || (sourceInOld && targetInNew))
        edges_to_add.add(cnx);
    }

    Coreference corefProp = getEditedGraph().getCoreferences();
    for(IEdge edge : corefProp.edgeSet()) {
      String source = edge.getSource();
      String target = edge.getTarget();
      if(source == null || target == null) continue;

      boolean sourceInNew = selection.contains(source);
      boolean targetInNew = selection.contains(target);
      boolean sourceInOld = (getVertex(source) != null);
      boolean targetInOld = (getVertex(target) != null);

      if((sourceInNew && targetInNew)
        || (sourceInNew && targetInOld)
        || (sourceInOld && targetInNew))
        edges_to_add.add(edge);
    }

    HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
    // New vertices start at the component's center and each selected id shifts the next spot by
    // (20, 10), even an id that matches nothing. On a 400×300 view, the first two go to (200, 150)
    // and (220, 160).
    int x_pos = (int)getComponent().getSize().getWidth() / 2;
    int y_pos = (int)getComponent().getSize().getHeight() / 2;
    for (String id : selection) {
      Concept c = getEditedGraph().getConcept(id);
      if(c != null) {
        ConceptVertex cv = (c.isLiteral())? new LiteralVertex(c) : new ConceptVertex(c);
        updated(cv);
        cv.setPosition(x_pos, y_pos);
        vertices_to_add.put(cv.getId(), cv);
      }
      else {
        Relation r = getEditedGraph().getRelation(id);
        if(r != null) {
          RelationVertex rv = new RelationVertex(r);
          updated(rv);
          rv.setPosition(x_pos, y_pos);
          vertices_to_add.put(rv.getId(), rv);
        }
      }
      x_pos += 20;
      y_pos += 10;
    }
    ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
    // Vertices are inserted before edges so that getVertex can resolve the new endpoints.
    insertVertices(newVertices);
    ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
    for (IEdge edge : edges_to_add) {
      DisplayedVertex dv1 = getVertex(edge.getSource());
      DisplayedVertex dv2 = getVertex(edge.getTarget());
      // Concept–relation edges keep their order, and any other edge from the coreference set
      // becomes a coreference edge.
      if(edge instanceof CREdge) {
        de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge)edge).getNumOrder()));
      }
      else {
        de2add.add(new CorefEdge(dv1, dv2));
      }
    }
    insertEdges(de2add, null);
    return newVertices;
  }

 /**
  *	Only graphs that are not rules can be dropped, and only when editable
  */
  public boolean canDrop(CGraph graph) {
    // Rules are refused, and read-only views refuse every graph.
    if (!isEditable() || graph instanceof Rule) {
      return false;
    } else {
      return true;
    }
  }

 /**
  *	Add the graph entities to the jgraph.
  */
  public void drop(CGraph graph, double x, double y) {
    // Works on a clone so the dropped source graph is not repositioned or shared with this view.
    graph = (CGraph) graph.clone();
    HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();

    for (Concept concept : graph.getConcepts()) {
      // Every dropped vertex starts at the drop point rounded to whole pixels, so x 10.6 becomes
      // 11, and the layout below spreads them apart.
      concept.setPosition((int)Math.round(x), (int)Math.round(y));
      ConceptVertex cv = (concept.isLiteral())? new LiteralVertex(concept): new ConceptVertex(concept);
      updated(cv);
      vertices_to_add.put(cv.getId(), cv);
    }

    for (Relation relation : graph.getRelations()) {
      relation.setPosition((int)Math.round(x), (int)Math.round(y));
      RelationVertex rv = new RelationVertex(relation);
      updated(rv);
      vertices_to_add.put(rv.getId(), rv);

    }
    ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
    insertVertices(newVertices);

    ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
    for (CREdge edge : graph.getEdges()) {
      // Endpoints are resolved from the dropped vertices only, since the edges of the clone refer
      // to its own ids.
      DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
      DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
      de2add.add(new DisplayedCREdge(dvsource, dvtarget, edge.getNumOrder()));
    }
    insertEdges(de2add, null);

    // only the dropped vertices are moved by the spring layout
    SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(
        this.getComponent(), new IMoveValidator() {
          // Lets the layout move only cells whose vertex is among those just dropped, so existing
          // vertices stay put.
          public boolean canMove(CoguiGraphCell cell, double newX, double newY) {
            return newVertices.contains(cell.getDisplayedVertex());
          }
        }));
    try {
      // The layout runs on its own thread for two seconds and is then stopped, so drop returns
      // without waiting for it.
      Thread t = new Thread(new Runnable() {
        public void run() {
          try {
            slm.start();
            Thread.sleep(2 * 1000);
            slm.stop();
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

}
