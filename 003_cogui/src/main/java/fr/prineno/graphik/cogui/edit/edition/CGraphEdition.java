/*
 * Shows a CGraph, with its nested graphs and coreference links, as JGraph cells, and writes the
 * edited cells back into the model. display and displayGraph walk the model recursively and build
 * one batch of cells, attributes, port connections and parent links, which is inserted in a single
 * call, with each nested graph cell parented under its concept cell. save and saveGraph walk the
 * cell tree the same way in reverse: they copy positions and rebuild concept-relation edges level
 * by level, and then coreferences are updated. The reduced flag, set by edit and hide, records
 * that only part of the graph is shown, and refreshMissingEdges then gives each concept a count of
 * its edges that are not displayed. Drag and drop, the delete, copy, cut and paste keys, the
 * toolbar and the context menu all act on this same displayed model.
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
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
 * Editing a CGraph.
 * 
 * 
 */
public class CGraphEdition extends JGraphEdition
{
	/**
	 * Set by edit, true when a selection is shown and false for the whole graph, and forced true
	 * by hide; read through isReduced.
	 */
	protected boolean reduced; // false when editing an entire graph

	/**
	 * 
	 * @param prj
	 * @param container
	 * @param editedObject
	 */
	public CGraphEdition(final ICoguiProject prj, final GraphSet container,
			final CGraph editedObject)
	{
		// Delegates with partial false and editable true.
		this(prj, container, editedObject, false, true);
	}

	/**
	 * 
	 * @param prj
	 * @param container
	 * @param editedObject
	 *            the graph currently edited
	 * @param partial
	 *            true if we edit a part of a whole original graph
	 * @param editable
	 */
	public CGraphEdition(final ICoguiProject prj, final GraphSet container,
			final CGraph editedObject, final boolean partial,
			final boolean editable)
	{
		// The super constructor builds jgraph and installs its own edit-in-place manager and key
		// adapter; the lines below detach both and replace the adapter.
		super(prj, container, editedObject, partial, editable);
		if (editInPlaceManager != null)
			jgraph.removeMouseListener(editInPlaceManager);
		// replace the key listener installed by the super class
		jgraph.removeKeyListener(keyAdapter);
		// Dropped once detached, so this edition keeps no edit-in-place manager.
		editInPlaceManager = null;
		// The replacement adapter maps Delete or Backspace to removal, Ctrl+C or Ctrl+Insert to
		// copy, Ctrl+V or Shift+Insert to paste, and Ctrl+X to cut; it is assigned before
		// setEditable runs at the end of the constructor.
		keyAdapter = new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				// delete a cell
				if (e.getKeyCode() == KeyEvent.VK_DELETE
						|| e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
				{
					if (jgraph.isEditable())
					{
						Object[] selected = jgraph.getSelectionCells();
						// pointer vertices cannot be removed
						boolean removable = true;
						// The scan stops at the first pointer vertex, and one pointer blocks the
						// whole selection: selecting a pointer concept and two relations removes
						// nothing.
						for (Object o : selected)
						{
							if (o instanceof CoguiGraphCell)
							{
								DisplayedVertex dv = ((CoguiGraphCell) o).getDisplayedVertex();
								removable = !(dv.isPointer());
							}
							if (!removable) break;
						}
						if (removable) jgraph.removeCellsAndEdges(selected);
					}
				}
				// Copy
				else if ((e.getKeyCode() == KeyEvent.VK_C || e.getKeyCode() == KeyEvent.VK_INSERT)
						&& (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)
				{
					// Copy goes through Swing's TransferHandler copy action with jgraph as the
					// event source, and it runs whether or not the graph is editable.
					TransferHandler.getCopyAction().actionPerformed(
							new ActionEvent(jgraph, e.getID(), "copy-command"));
					// The paste flag on PasteAction is set after copying, the same step that cut
					// takes.
					PasteAction.setPaste(true);
				}
				// Paste
				else if (
				// allow paste with ctrl+v even if editable==false
				(e.getKeyCode() == KeyEvent.VK_V && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)
						|| (e.getKeyCode() == KeyEvent.VK_INSERT
								&& (e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0 && jgraph.isEditable()))
				{
					// The insertion location is cleared before each keyboard paste, so no point
					// stored earlier is passed along to the paste.
					jgraph.getUI().setInsertionLocation(null);
					TransferHandler.getPasteAction().actionPerformed(
							new ActionEvent(jgraph, e.getID(), "paste-command"));
				}
				// Cut
				else if (e.getKeyCode() == KeyEvent.VK_X && (e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0
						&& jgraph.isEditable())
				{
					// Same pointer check as for Delete: the cut runs only when no selected vertex
					// is a pointer, and the paste flag is set only when the cut has run.
					Object[] selected = jgraph.getSelectionCells();
					// pointer vertices cannot be removed
					boolean removable = true;
					for (Object o : selected)
					{
						if (o instanceof CoguiGraphCell)
						{
							DisplayedVertex dv = ((CoguiGraphCell) o).getDisplayedVertex();
							removable = !(dv.isPointer());
						}
						if (!removable) break;
					}
					if (removable)
					{
						TransferHandler.getCutAction().actionPerformed(
								new ActionEvent(jgraph, e.getID(), "cut-command"));
						PasteAction.setPaste(true);
					}
				}
			}
		};
		// Runs last, after keyAdapter already holds the replacement listener.
		setEditable(editable);
	}

	@Override
	public String getTitle()
	{
		// The title and the name both come from the edited graph's name.
		return editedObject.getName();
	}

	@Override
	public String getName()
	{
		return editedObject.getName();
	}

	@Override
	public void save() throws Exception
	{
		// Nothing is written while the edition is not dirty.
		if (!isDirty()) return;
		// build a graph structure from the GObject model
		ArrayList<DisplayedEdge> otherEdges = new ArrayList<DisplayedEdge>(); // edges
																				// other
																				// than
																				// concept-relation
																				// edges
		MutableTreeNode[] roots = jgraph.getTreeNodes();
		// this call creates a CGraph from objects displayed in the JGraph
		HashSet<String> edited_vertices = new HashSet<String>();
		// The concept-relation edge list passed here is thrown away afterwards; otherEdges
		// collects the other edges whose source is a displayed concept, and edited_vertices
		// collects every vertex id met at any nesting level.
		saveGraph(roots, (CGraph) editedObject, new ArrayList<DisplayedEdge>(), otherEdges, edited_vertices);
		// -------------------------------------------------------------------------
		// actual work on the edited object begins here
		ArrayList<String> removed = new ArrayList<String>();
		// Ids of vertices removed during this edition are handed to the coreference update,
		// together with the edited ids.
		for (String s : getRemovedHistory(true).keySet())
			removed.add(s);
		ArrayList<IEdge> corefEdges = new ArrayList<IEdge>();
		// Only coreference edges are kept; each is wrapped as an IEdge view giving the ids of its
		// two ends, and the casts expect both ends to be ConceptVertex.
		for (final DisplayedEdge edge : otherEdges)
		{
			if (edge instanceof CorefEdge)
			{
				corefEdges.add(new IEdge()
				{
					public String getSource()
					{
						return ((ConceptVertex) edge.getSource()).getId();
					};

					public String getTarget()
					{
						return ((ConceptVertex) edge.getTarget()).getId();
					};
				});
			}
		}
		((CGraph) editedObject).getCoreferences().update(edited_vertices, removed, corefEdges);
		// Undefined types are resolved only after the structure and the coreferences have been
		// written back.
		project.getVocabulary().resolveUndefTypes((CGraph) editedObject);
		// Cleared last, so an exception thrown by any earlier step leaves the edition dirty.
		setDirty(false);
	}

	/**
	 * Saves a graph structure from the GObject model
	 * 
	 * @param roots
	 *            list of roots for that graph (concepts and relations)
	 * @param graphToSave
	 *            the graph that modifications will be made on
	 */
	protected void saveGraph(MutableTreeNode[] roots, CGraph graphToSave, ArrayList<DisplayedEdge> edges,
			ArrayList<DisplayedEdge> other_edges, HashSet<String> edited_vertices) throws Exception
	{
		// new_concepts and new_relations hold only the vertices found at this level, and they
		// decide which edges and removals apply to graphToSave.
		Hashtable<String, ConceptVertex> new_concepts = new Hashtable<String, ConceptVertex>();
		Hashtable<String, RelationVertex> new_relations = new Hashtable<String, RelationVertex>();
		ArrayList<DisplayedCREdge> new_edges = new ArrayList<DisplayedCREdge>();

		ArrayList<CoguiGraphCell> concept_with_ng = new ArrayList<CoguiGraphCell>();
		for (int i = 0; i < roots.length; i++)
		{
			MutableTreeNode node = roots[i];
			if (node instanceof CoguiEdgeGraphCell)
			{
				edges.add(((CoguiEdgeGraphCell) node).getEdge());
			}
			else if (node instanceof CoguiGraphCell)
			{
				// displayGraph gives each vertex cell a DefaultPort child, so a cell with more
				// than one child also holds nested graph cells.
				if (node.getChildCount() > 1) concept_with_ng.add((CoguiGraphCell) node);
				DisplayedVertex vertex = ((CoguiGraphCell) node).getDisplayedVertex();
				if (vertex instanceof ConceptVertex)
				{
					// bounds
					java.util.Map cellAttr = ((CoguiGraphCell) node).getAttributes();
					// The cell's bounds are copied to the vertex and to its model object; when no
					// bounds are stored, the old position is kept.
					Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
					if (rect == null)
					{
						System.out.println("can't store bounds for " + vertex);
					}
					else
					{
						vertex.setPosition((int) rect.getX(), (int) rect.getY());
						((ConceptVertex) vertex).getConcept().setPosition(vertex.getPosition());
					}
					// -----------------------------------
					new_concepts.put(vertex.getId(), (ConceptVertex) vertex);
					edited_vertices.add(vertex.getId());
					// The model object, not the displayed vertex, is what goes into graphToSave.
					graphToSave.addVertex(((ConceptVertex) vertex).getConcept());
				}
				else if (vertex instanceof RelationVertex)
				{
					// bounds
					java.util.Map cellAttr = ((CoguiGraphCell) node).getAttributes();
					Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
					if (rect == null)
					{
						System.out.println("can't store bounds for " + vertex);
					}
					else
					{
						vertex.setPosition((int) rect.getX(), (int) rect.getY());
						((RelationVertex) vertex).getRelation().setPosition(vertex.getPosition());
					}
					// -----------------------------------
					new_relations.put(vertex.getId(), (RelationVertex) vertex);
					edited_vertices.add(vertex.getId());
					graphToSave.addVertex(((RelationVertex) vertex).getRelation());
				}
				else
				{
					// Vertices of any other kind at this level are reported and skipped, so they
					// are not saved.
					System.out.println("Unauthorized object at top level: only concepts and relations are accepted");
				}
			}
		}

		// saves nested graphs for each concept that has one
		for (CoguiGraphCell cell : concept_with_ng)
		{
			// The cast expects only concepts to carry nested graph children.
			ConceptVertex c_with_ng = (ConceptVertex) cell.getDisplayedVertex(); // concept
																					// at
																					// top
																					// level
																					// with
																					// some
																					// nested
																					// graphs
			ArrayList<NestedGraphVertex> ngs = new ArrayList<NestedGraphVertex>();
			Enumeration childEnum = cell.children();
			while (childEnum.hasMoreElements())
			{
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) childEnum.nextElement();
				// Ports are skipped, and every other child is taken as a nested graph vertex.
				if (!(childNode instanceof CoguiGraphCell)) continue;
				NestedGraphVertex ng = (NestedGraphVertex) ((CoguiGraphCell) childNode).getDisplayedVertex();
				// The nested graph gets graphToSave as its parent and is attached to its concept
				// before its own content is saved.
				ng.getGraph().setParent(graphToSave);
				c_with_ng.getConcept().addNestedGraph(ng.getGraph());
				// The grandchildren become the roots of the nested level. The nested cell's port
				// is one of them and is ignored there, because it is neither an edge cell nor a
				// vertex cell.
				MutableTreeNode[] n_roots = new MutableTreeNode[childNode.getChildCount()];
				int count = 0;
				Enumeration grandchildEnum = childNode.children();
				while (grandchildEnum.hasMoreElements())
				{
					n_roots[count] = (MutableTreeNode) grandchildEnum.nextElement();
					count++;
				}
				// recursive call from the displayed graph model
				saveGraph(n_roots, ng.getGraph(), edges, other_edges, edited_vertices);
				ngs.add(ng);
			}
		}

		// remove "undesired" edges
		ArrayList<CREdge> to_remove = new ArrayList<CREdge>();
		// Every stored edge between a concept and a relation that are both present at this level
		// is dropped, and it is rebuilt below from the displayed edges, so edges deleted or
		// renumbered on screen take effect.
		for (CREdge edge : graphToSave.getEdges())
		{
			if (new_concepts.get(edge.getSource()) != null && new_relations.get(edge.getTarget()) != null
					|| new_concepts.get(edge.getTarget()) != null && new_relations.get(edge.getSource()) != null)
				to_remove.add(edge);
		}
		for (CREdge edge : to_remove)
		{
			graphToSave.removeAllEdges(edge.getSource(), edge.getTarget());
		}

		// simply remove vertices that have been removed from the graphToSave if
		// they were not "re-used"
		for (DisplayedObject removed : remove_history.values())
		{
			if (removed instanceof ConceptVertex)
			{
				if (new_concepts.get(((ConceptVertex) removed).getId()) == null)
					graphToSave.removeVertex(((ConceptVertex) removed).getId());
			}
			if (removed instanceof RelationVertex)
			{
				if (new_relations.get(((RelationVertex) removed).getId()) == null)
					graphToSave.removeVertex(((RelationVertex) removed).getId());
			}
		}
		// a vertex shown at another level, as one grouped into a nested graph, is saved there
		// only
		for (String id : edited_vertices)
		{
			// Because edited_vertices is shared, a nested level drops the top-level ids here, and
			// the top level drops ids that were placed inside nested graphs.
			if (new_concepts.get(id) == null && new_relations.get(id) == null) graphToSave.removeVertex(id);
		}

		// add new edges
		for (int i = 0; i < edges.size(); i++)
		{
			DisplayedEdge cnx = edges.get(i);
			String id_source = cnx.getSource().getId();
			String id_target = cnx.getTarget().getId();
			if (cnx instanceof DisplayedCREdge)
			{
				if (new_concepts.get(id_source) != null && new_relations.get(id_target) != null)
				{
					new_edges.add((DisplayedCREdge) cnx);
					graphToSave.addEdge(id_source, id_target, ((DisplayedCREdge) cnx).getNumorder());
				}
				else if (new_concepts.get(id_target) != null && new_relations.get(id_source) != null)
				{
					new_edges.add((DisplayedCREdge) cnx);
					graphToSave.addEdge(id_target, id_source, ((DisplayedCREdge) cnx).getNumorder());
				}
			}
			else if (new_concepts.get(id_source) != null)
			{
				// Any other edge, such as a coreference edge, is collected once, at the level that
				// holds its source concept.
				other_edges.add(cnx);
			}
		}
	}

	/**
	 * Created and registered as a vocabulary listener by createToolBar, and unregistered by close;
	 * it stays null if no toolbar was built.
	 */
	private ControlLocalAction ctrlAction = null;

	@Override
	public void close()
	{
		super.close();
		if (this.ctrlAction != null) project.removeVocabularyListener(this.ctrlAction);
	}

	@Override
	protected void init()
	{
		// Factories are registered in this order, which is also the order in which createToolBar
		// adds their insert buttons.
		addFactory(new ConceptFactory(getProject()));
		addFactory(new RelationFactory(getProject()));
		addFactory(new LiteralFactory(getProject()));
		addFactory(new NestedGraphFactory(getProject()));
		// Connection handlers are registered for concept-relation links and for coreference links.
		addConnectionHandler(new ConceptRelationConnection(getProject()));
		addConnectionHandler(new CorefConnection(project));
	}

	@Override
	public JToolBar createToolBar()
	{
		JToolBar toolbar = new JToolBar();
		// insertion actions (factories and finders)
		for (int i = 0; i < getFactoryCount(); i++)
		{
			IGObjectFactory factory = getFactoryAt(i);
			// Only factories that accept an insert action get a toolbar button.
			if (factory.acceptInsertAction())
			{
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

		// From here on the control action listens to vocabulary changes, until close removes it.
		this.ctrlAction = new ControlLocalAction(project, this);
		toolbar.add(this.ctrlAction);
		project.addVocabularyListener(this.ctrlAction);
		return toolbar;
	}

	public void edit(Set<String> selection, boolean showNeighbors)
	{
		reduced = (selection != null);
		if (selection != null)
		{
			// edit a subgraph containing selected vertex ID and their adjacents
			CGraph reducedGraph = getEditedGraph().subGraph(selection);
			display(reducedGraph);
			// Only a reduced display can leave edges undisplayed, so the missing-edge counts are
			// recomputed here.
			refreshMissingEdges();
		}
		else
		{
			// With null, display shows the whole edited graph.
			display(null);
		}
		boolean arrange = Preferences.arrangeCGraph();
		// check that the graph is outside the view port
		if (arrange)
		{
			// display() puts a vertex without position at the origin, so the graph's first concept
			// is checked: layout runs when it has no position (a negative coordinate).
			Iterator<Concept> v = getEditedGraph().iteratorConcept();
			// An empty graph is never arranged.
			Concept first = v.hasNext() ? v.next() : null;
			arrange = (first != null && (first.getX() < 0 || first.getY() < 0));
		}
		if (arrange)
		{
			try
			{
				// Layout errors are printed, and the graph stays displayed without being arranged.
				arrange("spring_layout");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		// Edits recorded while the display was built are discarded, so the first undo cannot take
		// the fresh display apart.
		getUndoManager().discardAllEdits();
	}

	/**
	 * Edits the entire edited graph.
	 */
	@Override
	public void edit()
	{
		// showNeighbors is passed as false; a null selection displays the whole graph.
		edit(null, false);
	}

	protected CGraph getEditedGraph()
	{
		return ((CGraph) editedObject);
	}

	@Override
	public void hide(Set<DisplayedObject> dobjs)
	{
		// Hiding objects makes the display partial, so reduced is set and the missing-edge counts
		// on concepts are recomputed.
		super.hide(dobjs);
		reduced = true;
		refreshMissingEdges();
	}

	/**
	 * Displays given graph. Also displays connections between vertices and
	 * nested graphs.
	 * 
	 * @param initialGraph
	 *            the graph to edit. If null, get the edited graph.
	 */
	protected void display(CGraph initialGraph)
	{
		// With null the whole edited graph is shown. Partial is then set only when that graph has
		// a parent, as with a nested graph, and a subgraph from edit(selection) is never marked
		// partial.
		if (initialGraph == null) initialGraph = getEditedGraph();
		// partial graph when editing a nested graph
		setPartial((getEditedGraph() == initialGraph && getEditedGraph().getParent() != null));
		// to keep concepts ids of edges between vertices:
		Map<String, ConceptVertex> edited_coref_concepts = new HashMap<String, ConceptVertex>();
		// The connection set, attribute map, parent map and cell list are filled by displayGraph
		// for every level, and then they are inserted together.
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		List<DefaultGraphCell> cells = new ArrayList<DefaultGraphCell>();
		displayGraph(initialGraph, null, edited_coref_concepts, cells, nested, connectionSet, parentMap);
		ArrayList<CoguiEdgeGraphCell> edgeCellToAdd = new ArrayList<CoguiEdgeGraphCell>();
		// Treat edge coref
		for (IEdge edge : getEditedGraph().getCoreferences().edgeSet())
		{
			// A coreference edge is drawn only when both of its concepts were displayed at some
			// level; edges that lead outside a reduced subgraph are skipped.
			ConceptVertex cv1 = edited_coref_concepts.get(edge.getSource());
			ConceptVertex cv2 = edited_coref_concepts.get(edge.getTarget());
			if (cv1 != null && cv2 != null)
			{
				CorefEdge corefEdge = new CorefEdge(cv1, cv2);
				CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(corefEdge);
				Object source = null;
				Object target = null;
				// Ports are found by scanning all collected cells and matching on the vertex
				// object itself.
				for (DefaultGraphCell cell : cells)
				{
					if (cell instanceof CoguiGraphCell)
					{
						if (((CoguiGraphCell) cell).getDisplayedVertex() == cv1)
						{
							source = jgraph.getPortForCell(cell);
						}
						else if (((CoguiGraphCell) cell).getDisplayedVertex() == cv2)
						{
							target = jgraph.getPortForCell(cell);
						}
						Map map = corefEdge.createEdgeCellAttributes(project, edgeCell);
						GraphConstants.setResize(map, true);
						nested.put(edgeCell, map);
						edgeCellToAdd.add(edgeCell);
						connectionSet.connect(edgeCell, source, target);
					}
				}
			}
		}
		// an edge cell was listed once per vertex cell met while its ports were looked for
		cells.addAll(new LinkedHashSet<CoguiEdgeGraphCell>(edgeCellToAdd));
		// A single insert adds every cell with its attributes, connections and parents.
		jgraph.getGraphLayoutCache().insert(cells.toArray(), nested, connectionSet, parentMap);
		// Collapse nested graphs
		List groups = new ArrayList();
		// Nested graph cells are gathered from every level and collapsed after the insert.
		for (Object node : cells)
		{
			if (node instanceof CoguiGraphCell && ((CoguiGraphCell) node).getDisplayedVertex().isNestedGraph()) groups.add(node);
		}
		jgraph.getGraphLayoutCache().collapse(groups.toArray());
	}

	/**
	 * Recursively map cell and nested graph cell for displayed a graph with
	 * nested graph.
	 * 
	 * @param graph
	 *            Graph to map edge.
	 * @param parentCell
	 *            Parent of the map.
	 * @param edited_coref_concepts
	 *            Concepts having coreferents, by id.
	 * @param cells
	 *            Cells for mapping graph to cell graph.
	 * @param nestedAttr
	 *            Nested map for mapping graph to cell graph.
	 * @param cnxSet
	 *            Edge map for mapping Edge to cell Edge.
	 * @param parentMap
	 *            Parent of each created cell.
	 */
	protected void displayGraph(CGraph graph, CoguiGraphCell parentCell,
			Map<String, ConceptVertex> edited_coref_concepts, List cells, AttributeMap nestedAttr, ConnectionSet cnxSet,
			ParentMap parentMap)
	{

		// newCells maps the ids of this graph's own concepts and relations to their cells; edge
		// ends are looked up here only, so each edge's ends are expected among this graph's
		// vertices.
		Hashtable<String, CoguiGraphCell> newCells = new Hashtable<String, CoguiGraphCell>();

		for (Concept concept : graph.getConcepts())
		{
			ConceptVertex cv = concept.isLiteral() ? new LiteralVertex(concept) : new ConceptVertex(concept);

			// Set if the concept is pointer
			if (graph.getNature().equals("prototypic") || graph.getNature().equals("individual"))
			{
				// to display the pointer
				if (graph.getPointer().equals(concept.getId())) cv.setPointer(true);
			}

			// A concept is flagged as a pointer only in a prototypic or individual graph, and only
			// when its id equals the graph's pointer; the delete and cut keys refuse any selection
			// holding such a vertex.
			CoguiGraphCell cvertex = new CoguiGraphCell(cv);
			newCells.put(concept.getId(), cvertex);

			// The port lets edges connect to the cell, and saveGraph relies on it being the only
			// child of a cell that has no nested graphs.
			cvertex.add(new DefaultPort());

			// A missing or negative position is reset to the origin: (-1, 40) becomes (0, 0).
			if (cv.getPosition() == null || cv.getX() < 0 || cv.getY() < 0)
			{
				cv.setPosition(0, 0);
			}
			String coreferents[] = graph.getCoreferents(concept.getId());
			// Concepts with at least one coreferent are recorded, so display can draw coreference
			// edges once every level is built.
			if (coreferents.length > 0) edited_coref_concepts.put(cv.getId(), cv);

			// treat nested graphs
			Iterator<CGraph> nestedIterator = concept.iteratorNestedGraphs();
			// Read before the loop uses up the iterator, and used to mark the concept as a
			// container afterwards.
			boolean isContainer = nestedIterator.hasNext();
			while (nestedIterator.hasNext())
			{
				CGraph ng = nestedIterator.next();

				// Each nested graph gets its own cell, placed at its concept's position and
				// parented under the concept cell; its content is then displayed recursively with
				// that cell as parent.
				NestedGraphVertex ngv = new NestedGraphVertex(ng);
				CoguiGraphCell ngvertex = new CoguiGraphCell(ngv);
				updated(ngv);
				ngvertex.add(new DefaultPort());
				cells.add(ngvertex);
				Map map = ngv.createCellAttributes(project, ngvertex);
				setVertexPosition(map, cv.getX(), cv.getY());
				nestedAttr.put(ngvertex, map);
				parentMap.addEntry(ngvertex, cvertex);

				displayGraph(ng, ngvertex, edited_coref_concepts, cells, nestedAttr, cnxSet, parentMap);

			}

			updated(cv);

			if (isContainer) cv.setContainer(true);

			// The concept cell is listed after its nested graph cells and their contents.
			cells.add(cvertex);

			Map map = cv.createCellAttributes(project, cvertex);
			setVertexPosition(map, cv.getX(), cv.getY());
			nestedAttr.put(cvertex, map);
			// At the top level parentCell is null, so the cell has no parent.
			parentMap.addEntry(cvertex, parentCell);

		}
		// Treat all relation
		for (Relation relation : graph.getRelations())
		{
			RelationVertex rv = new RelationVertex(relation);
			// Set if the relation is pointer
			if (graph.getNature().equals("prototypic"))
			{
				// to display the pointer
				if (graph.getPointer().equals(relation.getId())) rv.setPointer(true);
			}

			// Relations become pointers only in prototypic graphs, while concepts can also be
			// pointers in individual graphs.
			CoguiGraphCell rvertex = new CoguiGraphCell(rv);
			newCells.put(relation.getId(), rvertex);

			rvertex.add(new DefaultPort());

			// Same reset to the origin as for concepts.
			if (rv.getPosition() == null || rv.getX() < 0 || rv.getY() < 0)
			{
				rv.setPosition(0, 0);
			}

			updated(rv);

			cells.add(rvertex);

			Map map = rv.createCellAttributes(project, rvertex);
			setVertexPosition(map, rv.getX(), rv.getY());
			nestedAttr.put(rvertex, map);
			parentMap.addEntry(rvertex, parentCell);
		}

		// Treat all edge
		Iterator<CREdge> cnxIterator = graph.iteratorEdge();

		while (cnxIterator.hasNext())
		{
			CREdge cnx = cnxIterator.next();
			// The displayed edge keeps the model edge's source, target and numorder.
			CoguiGraphCell cell1 = newCells.get(cnx.getSource());
			CoguiGraphCell cell2 = newCells.get(cnx.getTarget());
			Port port1 = jgraph.getPortForCell(cell1);
			Port port2 = jgraph.getPortForCell(cell2);

			// create CoguiGraphCell for the edge
			DisplayedCREdge de = new DisplayedCREdge(cell1.getDisplayedVertex(), cell2.getDisplayedVertex(),
					cnx.getNumOrder());
			CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(de);
			Map map = de.createEdgeCellAttributes(project, edgeCell);
			GraphConstants.setResize(map, true);
			nestedAttr.put(edgeCell, map);

			cells.add(edgeCell);
			cnxSet.connect(edgeCell, port1, port2);
			// Edges are parented in the same way as the vertices of their level.
			parentMap.addEntry(edgeCell, parentCell);
		}
	}

	@Override
	public JPopupMenu createPopupMenu(DisplayedVertex focused_object, NestedGraphVertex nested_graph,
			DisplayedEdge cnx, Point pt)
	{
		JPopupMenu menu = new JPopupMenu();

		DisplayedVertex current_object = focused_object;

		// Edge entries appear only when the graph is editable: an order submenu for
		// concept-relation edges whose two ends resolve, and a delete entry for any edge.
		if (isEditable())
		{
			// numorder edges menu
			if (cnx instanceof DisplayedCREdge)
			{
				JMenu changeOrderMenu = new JMenu("Change edge order");
				JMenuItem items[] = createNumOrderMenuItems((DisplayedCREdge) cnx);
				if (items != null)
				{
					for (int i = 0; i < items.length; i++)
						changeOrderMenu.add(items[i]);

					menu.add(changeOrderMenu);
				}
			}
			if (cnx != null) menu.add(new DeleteEdgeAction(project));
		}

		// The focused vertex adds its own actions, which may act on the graph being viewed, even a
		// nested one.
		if (current_object != null)
		{
			// these actions can affect the currently viewed graph (may be a
			// nested graph)
			current_object.createActions(project, this, menu, pt);
		}

		if (isEditable())
		{
			menu.addSeparator();
			// Insertion entries are built for the clicked point pt.
			JMenuItem items[] = createInsertionMenuItems(project, pt);
			for (int i = 0; i < items.length; i++)
				menu.add(items[i]);
			menu.addSeparator();
		}

		if (current_object instanceof ConceptVertex)
		{
			// Showing or hiding neighbours is offered for concepts only, editable or not.
			menu.add(new ShowHideNeighborsAction(project));
		}

		menu.addSeparator();

		if (isEditable() && current_object instanceof ConceptVertex)
		{
			// The project supplies the prototypic graphs for the concept; each becomes an insert
			// entry that also gets the nested graph the menu was opened in.
			ArrayList<CGraph> pr = project.getPrototypics(((ConceptVertex) current_object).getConcept());
			if (pr != null && pr.size() > 0)
			{
				JMenu menuPr = new JMenu("Insert prototypic graph");
				Iterator<CGraph> iter = pr.iterator();
				while (iter.hasNext())
				{
					CGraph proto = iter.next();
					JMenuItem item = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object,
							proto, nested_graph, this));
					menuPr.add(item);
				}
				menu.add(menuPr);
			}
		}

		if (isEditable() && current_object instanceof RelationVertex)
		{
			// Same prototypic graph lookup for a focused relation.
			ArrayList<CGraph> pr = project.getPrototypics(((RelationVertex) current_object).getRelation());
			if (pr != null && pr.size() > 0)
			{
				JMenu menuPr = new JMenu("Insert prototypic graph");
				Iterator<CGraph> iter = pr.iterator();
				while (iter.hasNext())
				{
					CGraph proto = iter.next();
					JMenuItem item = new JMenuItem(new InsertProtoAction2(project, getEditedGraph(), current_object,
							proto, nested_graph, this));
					menuPr.add(item);
				}
				menu.add(menuPr);
			}
		}

		menu.add(project.getMenuEdition(pt));
		// patterns (if the edited or selected graph has a type)
		if (isEditable())
		{
			// Patterns come from the first type only: the edited graph's type when nothing is
			// focused and the graph is nested, or the type of the focused nested graph vertex's
			// graph.
			ArrayList<CGraph> patterns = null; // List of patterns to apply (defined
												// by a type)
			// the edited graph is a nested graph

			if (current_object == null && getEditedGraph().getParent() != null)
			{
				if (getEditedGraph().getType().length > 0)
					patterns = project.getKnowledgeBase().getPatterns(getEditedGraph().getType()[0]);
			}
			else
			// or the current object is a nested graph
			if (current_object instanceof NestedGraphVertex)
			{
				CGraph g = ((NestedGraphVertex) current_object).getGraph();
				if (g.getType().length > 0) patterns = project.getKnowledgeBase().getPatterns(g.getType()[0]);
			}
			if (patterns != null && patterns.size() > 0)
			{
				JMenu menuP = new JMenu("Insert pattern");
				Iterator<CGraph> patternIterator = patterns.iterator();
				while (patternIterator.hasNext())
				{
					CGraph p = patternIterator.next();
					JMenuItem item1 = new JMenuItem(new InsertPatternAction(project, getEditedGraph(), nested_graph, p,
							this, pt));
					menuP.add(item1);
				}
				menu.add(menuP);
			}
		}

		// A nested graph gets an entry that goes back to the root graph through the edition
		// handler.
		if (getEditedGraph().getParent() != null) menu.add(new AbstractAction("Edit root graph")
		{
			public void actionPerformed(ActionEvent e)
			{
				project.getEditionHandler().zoomOutGraph(getEditedGraph(), true);
			}
		});

		return menu;
	}

	/**
	 * Creates a JMenuItem list used for changing the numorder of the DisplayedCREdge
	 * arg. The DisplayedCREdge must link a ConceptVertex and a RelationVertex. These
	 * menu items set the numorder of the edge.
	 * 
	 * @param cnx
	 *            the DisplayedCREdge
	 * @return an array containing numbered JMenuItems, null if the edge attributes are
	 *         incompletes
	 */
	protected JMenuItem[] createNumOrderMenuItems(final DisplayedCREdge cnx)
	{
		RelationVertex relationV = cnx.getRelationVertex();
		ConceptVertex conceptV = cnx.getConceptVertex();
		// Returns null when the edge does not link a concept and a relation, and then no order
		// submenu is shown.
		if (relationV == null || conceptV == null)
		{
			return null;
		}
		else
		{
			String[] rtypes = relationV.getRelation().getType();
			// An untyped relation gets ten italic entries numbered 1 to 10, none of them checked
			// against a signature.
			if (rtypes == null || rtypes.length == 0)
			{
				JMenuItem def_items[] = new JMenuItem[10];
				for (int i = 0; i < 10; i++)
				{
					final int numorder = i + 1;
					def_items[i] = new JMenuItem(new AbstractAction(String.valueOf(numorder))
					{
						@Override
						public void actionPerformed(ActionEvent e)
						{
							cnx.setNumorder(numorder);
							refresh(cnx);
						}
					});
					def_items[i].setFont(def_items[i].getFont().deriveFont(Font.ITALIC));
				}
				return def_items;
			}
			// Otherwise the signature of the first relation type gives one entry per argument
			// position: a signature of 3 types yields entries 1, 2 and 3, each of which sets
			// numorder to its label and refreshes the edge.
			List<String[]> signature = project.getVocabulary().getConjunctiveSignature(rtypes[0]);
			JMenuItem items[] = new JMenuItem[signature.size()];
			for (int i = 0; i < signature.size(); i++)
			{
				final int numorder = i + 1;
				items[i] = new JMenuItem(new AbstractAction(String.valueOf(numorder))
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						cnx.setNumorder(numorder);
						refresh(cnx);
					}
				});
				// An entry is shown in italics when the concept's type is not a kind of the
				// signature type at that position.
				if (!project.getVocabulary().getConceptTypeHierarchy().isKindOf(conceptV.getConcept().getType(),
						signature.get(i)))
				{
					items[i].setFont(items[i].getFont().deriveFont(Font.ITALIC));
				}
			}
			return items;
		}
	}

	public void refreshMissingEdges()
	{
		ArrayList<DisplayedObject> to_refresh = new ArrayList<DisplayedObject>();
		for (DisplayedVertex dv : getAllVertices())
		{
			if (!(dv instanceof ConceptVertex)) continue;
			// The missing count is the number of adjacents in the model minus the concept-relation
			// edges touching this vertex on screen: 3 adjacents with 1 shown edge gives 2.
			int nbadj = getEditedGraph().getAdjacents(dv.getId()).size();
			for (DisplayedEdge de : getAllEdges())
				if (de instanceof DisplayedCREdge && (de.getSource() == dv || de.getTarget() == dv)) nbadj--;
			// Only vertices whose count changed are refreshed, all in one refresh call.
			if (nbadj != dv.missingEdges())
			{
				dv.setMissingEdges(nbadj);
				to_refresh.add(dv);
			}
		}
		if (to_refresh.size() > 0) refresh(to_refresh);
	}

	public boolean isReduced()
	{
		return reduced;
	}

	/**
	 * Inserts vertices of the edited graph with the given ids, with their edges
	 * to already displayed vertices, and returns the new vertices' models
	 * 
	 * @param selection
	 *            set of ids of the vertices to insert
	 * @return all the new vertices
	 */
	protected ArrayList<DisplayedVertex> insertNewVertices(Set<String> selection)
	{
		// add relevant edges (former + new ones)
		ArrayList<IEdge> edges_to_add = new ArrayList<IEdge>();
		// An edge is taken when one end is in the selection and the other end is either in the
		// selection or already displayed; edges with a null end are skipped, and so are edges
		// whose two ends are both already displayed.
		Iterator<CREdge> it = getEditedGraph().iteratorEdge();
		while (it.hasNext())
		{
			CREdge cnx = it.next();
			String source = cnx.getSource();
			String target = cnx.getTarget();
			if (source == null || target == null) continue;
			boolean sourceInNew = selection.contains(source);
			boolean targetInNew = selection.contains(target);
			boolean sourceInOld = getVertex(source) != null;
			boolean targetInOld = getVertex(target) != null;
			if (sourceInNew && targetInNew // both end in new stuff
					|| sourceInNew && targetInOld // source in new stuff
					|| sourceInOld && targetInNew) // target in new stuff
				edges_to_add.add(cnx);
		}
		// Coreference edges follow the same rule.
		Coreference corefProp = getEditedGraph().getCoreferences();
		for (IEdge edge : corefProp.edgeSet())
		{
			String source = edge.getSource();
			String target = edge.getTarget();
			if (source == null || target == null) continue;
			boolean sourceInNew = selection.contains(source);
			boolean targetInNew = selection.contains(target);
			boolean sourceInOld = getVertex(source) != null;
			boolean targetInOld = getVertex(target) != null;
			if (sourceInNew && targetInNew // both end in new stuff
					|| sourceInNew && targetInOld // source in new stuff
					|| sourceInOld && targetInNew) // target in new stuff
				edges_to_add.add(edge);
		}

		// add all selected vertices
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		// temporary location
		int x_pos = (int) getComponent().getSize().getWidth() / 2;
		int y_pos = (int) getComponent().getSize().getHeight() / 2;
		// New vertices start at the component's centre and move 20 right and 10 down per selected
		// id, even for an id that matches nothing: on a 400 by 300 component the first sits at
		// (200, 150) and the second at (220, 160).
		for (String id : selection)
		{
			// Each id is tried as a concept first, then as a relation; an id that matches neither
			// adds no vertex.
			Concept c = getEditedGraph().getConcept(id);
			if (c != null)
			{
				ConceptVertex cv = c.isLiteral() ? new LiteralVertex(c) : new ConceptVertex(c);
				updated(cv);
				cv.setPosition(x_pos, y_pos);
				vertices_to_add.put(cv.getId(), cv);
			}
			else
			{
				Relation r = getEditedGraph().getRelation(id);
				if (r != null)
				{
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
		// Vertices are inserted before edges, so the edges can find their ends through getVertex.
		insertVertices(newVertices);
		// insert edges
		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for (IEdge edge : edges_to_add)
		{
			// Edge ends are looked up among all displayed vertices, both the old ones and the new
			// ones.
			DisplayedVertex dv1 = getVertex(edge.getSource());
			DisplayedVertex dv2 = getVertex(edge.getTarget());
			if (edge instanceof CREdge)
			{
				de2add.add(new DisplayedCREdge(dv1, dv2, ((CREdge) edge).getNumOrder()));
			}
			else
			{
				de2add.add(new CorefEdge(dv1, dv2));
			}
		}
		insertEdges(de2add, null);
		return newVertices;
	}

	@Override
	public boolean canDrop(CGraph graph)
	{
		// Rules are refused; any other graph is accepted while the edition is editable.
		if (isEditable() && !(graph instanceof Rule)) return true;
		return false;
	}

	@Override
	public void drop(CGraph graph, double x, double y)
	{
		graph = (CGraph) graph.clone();

		// insert all vertices at the drop location
		HashMap<String, DisplayedVertex> vertices_to_add = new HashMap<String, DisplayedVertex>();
		for (Concept concept : graph.getConcepts())
		{
			// Every vertex starts at the drop point rounded to whole pixels, so (10.6, 4.2) gives
			// (11, 4), and the spring layout below spreads the vertices apart.
			concept.setPosition((int) Math.round(x), (int) Math.round(y));
			ConceptVertex cv = concept.isLiteral() ? new LiteralVertex(concept) : new ConceptVertex(concept);
			updated(cv);
			vertices_to_add.put(cv.getId(), cv);
		}

		for (Relation relation : graph.getRelations())
		{
			relation.setPosition((int) Math.round(x), (int) Math.round(y));
			RelationVertex rv = new RelationVertex(relation);
			updated(rv);
			vertices_to_add.put(rv.getId(), rv);
		}

		ArrayList<DisplayedVertex> newVertices = new ArrayList<DisplayedVertex>(vertices_to_add.values());
		insertVertices(newVertices);
		// insert edges
		ArrayList<DisplayedEdge> de2add = new ArrayList<DisplayedEdge>();
		for (CREdge edge : graph.getEdges())
		{
			// Edge ends are looked up by id among the dropped vertices only.
			DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
			DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
			de2add.add(new DisplayedCREdge(dvsource, dvtarget, edge.getNumOrder()));
		}
		Coreference coreference = graph.getCoreferences();
		for (IEdge edge : coreference.edgeSet())
		{
			DisplayedVertex dvsource = vertices_to_add.get(edge.getSource());
			DisplayedVertex dvtarget = vertices_to_add.get(edge.getTarget());
			de2add.add(new CorefEdge(dvsource, dvtarget));
		}
		insertEdges(de2add, null);
		// The layout may move only the vertices just dropped, and everything already shown stays
		// in place.
		final SpringLayoutManager slm = new SpringLayoutManager(new SpringLayout(this.getComponent(), new IMoveValidator()
		{
			public boolean canMove(CoguiGraphCell gc, double dx, double dy)
			{
				// allows to move vertices in the last inserted block
				return (newVertices.contains(gc.getDisplayedVertex()));
			}
		}));

		try
		{
			// The layout runs on its own thread for about two seconds and then stops, so drop
			// returns at once; any failure is printed.
			Thread t = new Thread(new Runnable()
			{
				public void run()
				{
					try
					{
						slm.start();
						Thread.sleep(2000);
						slm.stop();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});

			t.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

}
