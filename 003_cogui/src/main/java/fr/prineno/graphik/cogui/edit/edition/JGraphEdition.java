/*
 * Hosts a JGraph canvas that shows and edits DisplayedVertex and DisplayedEdge objects, and hands
 * each semantic decision to the registered factories and connection handlers. The constructor
 * builds the model, layout cache, listeners and undo manager in initJGraph, then calls the
 * subclass hook init; subclasses fill the canvas through edit. The insert, refresh, move and group
 * methods find the cells of display objects and push attribute changes through the layout cache,
 * whose model feeds the undo manager. Listeners added through addListener and addScaleListener
 * hear of content, selection and zoom changes. remove_history keeps vertices taken off the
 * display, keyed by id, so they can be restored.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.edit.action.PasteAction;
import fr.prineno.graphik.cogui.edit.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.edit.arrangement.GraphArrangement;
import fr.prineno.graphik.cogui.edit.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutArrangement;
import fr.prineno.graphik.cogui.edit.arrangement.SugiyamaHorizontalArrangement;
import fr.prineno.graphik.cogui.edit.arrangement.SugiyamaVerticalArrangement;
import fr.prineno.graphik.cogui.edit.edition.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestedGraphVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;
import javax.swing.event.EventListenerList;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.GraphLayoutCache;
import org.jgraph.graph.GraphModel;
import org.jgraph.graph.ParentMap;
import org.jgraph.graph.Port;

/**
 * Subclasses supply edit, init, createToolBar, getTitle and createPopupMenu, and register the
 * factories and connection handlers whose answers drive drag, drop, grouping, connections and
 * in-place editing.
 */
public abstract class JGraphEdition extends Edition {
	// //////////////
	// Attributes//
	// //////////////
	protected boolean selectable = true;

	/**
	 * Set by the constructor before initJGraph runs, so the setEditable call there installs or
	 * leaves out the key bindings and the in-place manager to match.
	 */
	protected boolean editable = true;

	protected boolean grid = false;

	protected boolean pinned = false;

	/**
	 * Holds CoguiEditionListener entries notified by fireEditorChanged; addListener keeps out
	 * duplicates.
	 */
	protected EventListenerList listenerList = new EventListenerList();

	/**
	 * Holds ScaleListener entries notified by fireScaleChanged; unlike listenerList, duplicates
	 * are not filtered here.
	 */
	protected EventListenerList scaleListenerList = new EventListenerList();

	/**
	 * Created in initJGraph and attached to the graph model as its undoable edit listener.
	 */
	protected CoguiUndoManager undoManager = null;

	/**
	 * The canvas component that every display operation delegates to; initJGraph creates it first,
	 * so it is non-null once the constructor returns.
	 */
	protected CoguiJGraph jgraph = null;
	
	
	protected JToolBar toolBar = null;

	/**
	 * Background for full editions; partial editions use light gray instead.
	 */
	private Color editBackgroundColor = new Color(250, 249, 247);

	/**
	 * Layout algorithms keyed by their own name; adding a second arrangement with the same name
	 * replaces the first.
	 */
	protected Hashtable<String, GraphArrangement> arrangements = new Hashtable<String, GraphArrangement>();

	// removes cgobjects from display content but keeps it to easily restore it
	protected Hashtable<String, DisplayedObject> remove_history = new Hashtable<String, DisplayedObject>();

	/**
	 * Consulted in registration order; for drop, update, edit-in-place and grouping, the first
	 * factory that accepts wins.
	 */
	protected ArrayList<IGObjectFactory> factories = new ArrayList<IGObjectFactory>();

	/**
	 * Consulted in registration order with the same first-match rule as factories, but for edges.
	 */
	protected ArrayList<CGConnectionHandler> cnxHandlers = new ArrayList<CGConnectionHandler>();

	// in-place editing
	protected EditInPlaceManager editInPlaceManager = null;

	/**
	 * Built in initJGraph before setEditable is called, because setEditable adds and removes
	 * exactly this instance.
	 */
	protected KeyAdapter keyAdapter = null;

	// ////////////////
	// Constructors//
	// ////////////////
	public JGraphEdition(ICoguiProject prj, CgObject container, CgObject editedObject, boolean partial) {
		// Delegates with editing enabled.
		this(prj,container,editedObject,partial,true);
	}
	/**
	 * The order matters: partial and editable must be set before initJGraph reads them for the
	 * background and key bindings, and init runs last so subclasses see a fully built jgraph.
	 */
	public JGraphEdition(ICoguiProject prj, CgObject container, CgObject editedObject, boolean partial, boolean editable) {
		super(prj,container,editedObject);
		this.partial = partial;
		this.editable = editable;
		initJGraph();
		init();
	}

	// /////////////////////////
	// Construction/ edition//
	// /////////////////////////

	/**
	 * Should be implemented in editions to init specificities (like
	 * grid,background,...)
	 * 
	 */
	public abstract void edit();

	/**
	 * General initialization used by subclasses
	 * 
	 */
	protected abstract void init();

	public abstract JToolBar createToolBar();
	
	
	/**
	 * The default has no second toolbar.
	 */
	public JToolBar createSecondToolBar(){return null;}

	/**
	 * Clears the canvas and the remove history together, so ids kept from the old object cannot
	 * match vertices of the new one, then asks the subclass to redisplay.
	 */
	public void replaceEditedObject(CgObject editedObject) {
		this.editedObject = editedObject;
		jgraph.clear();
		this.clearRemoveHistory();
		this.edit();
	}

	/**
	 * Builds the canvas in a fixed order: the model with its in-place editing hook, the key
	 * bindings, editability, the layout cache, the interaction flags, the listeners, the undo
	 * manager and the default arrangements.
	 */
	protected void initJGraph() {
		jgraph = new CoguiJGraph(project, this);

		// Text typed into a vertex cell goes through the factories, and the cell is then rebuilt
		// from its DisplayedVertex rather than storing the raw text. The value read before refresh
		// is returned to JGraph as the old value.
		GraphModel gmodel = new DefaultGraphModel() {
			public Object valueForCellChanged(Object cell, Object newValue) {
				CoguiGraphCell jcell = null;
				if (cell instanceof CoguiGraphCell) {
					jcell = (CoguiGraphCell) cell;
					newValue = editInPlace(jcell.getDisplayedVertex(), newValue);
					DefaultMutableTreeNode dmt = (DefaultMutableTreeNode)cell;
					Object oldValue = dmt.getUserObject();
					refresh((CoguiGraphCell) cell);
					return oldValue;
				}
				// Cells that are not vertex cells keep their value.
				return null;
			}
						
		};

		
		// Delete or Backspace removes the selection with its edges; Ctrl+C or Ctrl+Insert copies,
		// Ctrl+V or Shift+Insert pastes, and Ctrl+X cuts. Delete, Backspace, Shift+Insert and
		// Ctrl+X check isEditable; copy and Ctrl+V do not, though setEditable attaches this
		// listener only while editing is on.
		keyAdapter = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if(((e.getKeyCode() == KeyEvent.VK_DELETE)||(e.getKeyCode() == KeyEvent.VK_BACK_SPACE))&&jgraph.isEditable())
				{
					Object[] selected = jgraph.getSelectionCells();
					jgraph.removeCellsAndEdges(selected);
				}
				else if(((e.getKeyCode() == KeyEvent.VK_C)||(e.getKeyCode() == KeyEvent.VK_INSERT))&&
						((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0))
				{
					TransferHandler.getCopyAction().actionPerformed(
							new ActionEvent(jgraph, e.getID(),"copy-command"));
					PasteAction.setPaste(true);

				}
				else if(((e.getKeyCode() == KeyEvent.VK_V)&&((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0))||
						((e.getKeyCode() == KeyEvent.VK_INSERT)&&((e.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0)&&jgraph.isEditable()))
				{
					jgraph.getUI().setInsertionLocation(null);
					TransferHandler.getPasteAction().actionPerformed(
							new ActionEvent(jgraph, e.getID(),"paste-command"));
				}
				else if((e.getKeyCode() == KeyEvent.VK_X)&&
						((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0)&&jgraph.isEditable())
				{
					TransferHandler.getCutAction().actionPerformed(
							new ActionEvent(jgraph, e.getID(),"cut-command"));
					PasteAction.setPaste(true);

				}
				
				
			}

		};
		// Runs after keyAdapter exists, since setEditable attaches it. The next line then shows
		// ports whenever the edition is editable, which overrides the selectable check made inside
		// setEditable.
		setEditable(editable);
		jgraph.setPortsVisible(editable);
		// The model is installed before the layout cache that is built on it.
		jgraph.setModel(gmodel);
		// The cache is always partial: JGraph hides the children of collapsed nested graphs only in
		// a partial cache.
		jgraph.setGraphLayoutCache(new GraphLayoutCache(gmodel, new CoguiCellViewFactory(), true));
		
		jgraph.setAntiAliased(true);
		
		// Both flags are computed once, from the factories and handlers registered at this point;
		// registering more later does not update them.
		jgraph.setDragEnabled(acceptDragAction());
		jgraph.setDropEnabled(acceptDropAction());
		
		
	    // Cells may be dragged into a group but not out of one, and collapsing a nested graph
	    // leaves the size of its parent unchanged.
	    jgraph.setMoveOutOfGroups(false);
	    jgraph.setMoveIntoGroups(true);
	    jgraph.getGraphLayoutCache().setResizesParentsOnCollapse(false);
		
		
		jgraph.setName(getTitle());
		jgraph.getModel().addGraphModelListener(jgraph);
		jgraph.getSelectionModel().addGraphSelectionListener(jgraph);
		jgraph.setMarqueeHandler(new CoguiMouseHandler(project, jgraph));
		jgraph.setGridEnabled(true);
		jgraph.setGridVisible(Preferences.showGridCGraph());
		// Snapping to a 5-unit grid stays on even when the grid is hidden; the preference only
		// decides whether it is drawn.
		jgraph.setGridSize(5.0);
		jgraph.setTolerance(2);
		jgraph.setInvokesStopCellEditing(true);
		jgraph.setJumpToDefaultPort(true);
		// Partial editions get a light gray background so they can be told apart from full ones.
		jgraph.setBackground(isPartial() ? Color.lightGray : editBackgroundColor);
		
        // These settings act on Swing's shared tooltip manager, so the 1000 ms initial delay and
        // 60000 ms dismiss delay apply to every component registered with it in the application.
        ToolTipManager.sharedInstance().registerComponent(jgraph);
        ToolTipManager.sharedInstance().setInitialDelay(1000);
        ToolTipManager.sharedInstance().setDismissDelay(60000);
        
        // Focus gain and focus loss are both reported as selection changes, which also makes the
        // project update its actions.
        jgraph.addFocusListener(new FocusAdapter(){
			@Override
			public void focusLost(FocusEvent e) {
				selectionGraphChanged();
			}
			
			@Override
			public void focusGained(FocusEvent e) {
				selectionGraphChanged();
			}
			
			
		});
        
        // Ctrl plus the wheel zooms by 0.01 per scrolled unit: scrolling down by 3 units takes a
        // scale of 1.0 to 0.97. Without Ctrl, the event is forwarded to the parent so the
        // enclosing container can scroll instead.
        jgraph.addMouseWheelListener(new MouseWheelListener() {
			
			@Override
			public void mouseWheelMoved(MouseWheelEvent e) {
                if (e.isControlDown()) {
                    if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
                        jgraph.setScale(jgraph.getScale()-0.01*e.getUnitsToScroll());
                    }
                    // The event is consumed even for block scrolls, which then change nothing.
                    e.consume();
                } else {
                	jgraph.getParent().dispatchEvent(e);
                }
			}
		});

		// Hooked to the model so that the layout-cache edits made by the methods below are
		// recorded for undo.
		undoManager = new CoguiUndoManager(jgraph);
		gmodel.addUndoableEditListener(undoManager);
		jgraph.cancelEditing();
		jgraph.addMouseListener(new NestedGraphFoldingManager());
		// Selection is enabled here from selectable; calling setSelectable later does not change
		// the canvas.
		jgraph.setSelectionEnabled(this.isSelectable());

		// Registered under their own names, which is how arrange looks them up.
		addArrangement(new SpringLayoutArrangement());
		addArrangement(new SugiyamaHorizontalArrangement());
		addArrangement(new SugiyamaVerticalArrangement());
	}

	// remove edges and vertices from Display
	// they will still remain in object model

	public void addRemoveHistory(DisplayedObject cog) {
		// Only vertices that have an id are kept, keyed by that id; a later vertex with the same
		// id replaces the earlier one, and edges are ignored.
		if(cog instanceof DisplayedVertex && ((DisplayedVertex)cog).getId() != null)
			remove_history.put(((DisplayedVertex)cog).getId(), cog);
	}

	/**
	 * With clean set, drops the entries whose id is back on the canvas, so only still-hidden
	 * vertices remain; the live table is returned, not a copy.
	 */
	public Hashtable<String, DisplayedObject> getRemovedHistory(boolean clean) {

		if (clean) {
			for (DisplayedVertex vertex : jgraph.getAllVertices()) {
				if (remove_history.get(vertex.getId()) != null)
					remove_history.remove(vertex.getId());
			}
		}

		return remove_history;
	}

	public void clearRemoveHistory() {
		remove_history.clear();
	}

	public boolean isPartial() {
		return partial;
	}

	public void setPartial(boolean partial) {
		this.partial = partial;
	}

	// rebuilds the attributes and the displayed text of a single cell
	protected void refresh(Object cell) {
		// Recomputes the attributes and label from the display object and applies them in one
		// layout-cache edit; any other kind of cell produces an empty edit.
		Map updates = new Hashtable();
		if (cell instanceof CoguiGraphCell) {
			DisplayedVertex dv = ((CoguiGraphCell) cell).getDisplayedVertex();
			Map map = dv.createCellAttributes(project, (CoguiGraphCell) cell);
			((CoguiGraphCell) cell).setUserObject(dv.displayText(project));
			updates.put(cell, map);
		} else if (cell instanceof CoguiEdgeGraphCell) {
			DisplayedEdge de = ((CoguiEdgeGraphCell) cell).getEdge();
			Map map = de.createEdgeCellAttributes(project, (CoguiEdgeGraphCell) cell);
			((CoguiEdgeGraphCell) cell).setUserObject("" + ((CoguiEdgeGraphCell) cell).getEdge().displayText(project));
			updates.put(cell, map);
		}
		jgraph.getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Works like refresh(Object), but also moves the cell by (dx, dy) from its current bounds
	 * while keeping its size: bounds (100, 50, 80, 30) with dx 10 and dy -5 become (110, 45, 80,
	 * 30).
	 */
	public void refresh(CoguiGraphCell cell, int dx, int dy) {
		Map updates = new Hashtable();
		Map map = cell.getDisplayedVertex().createCellAttributes(project, cell);
		cell.setUserObject(cell.getDisplayedVertex().displayText(project));
		Rectangle2D currentBounds = jgraph.getCellBounds(cell);
		GraphConstants.setBounds(map, new Rectangle2D.Double(currentBounds.getX() + dx, currentBounds.getY() + dy,
				currentBounds.getWidth(), currentBounds.getHeight()));
		updates.put(cell, map);
		jgraph.getGraphLayoutCache().edit(updates, null, null, null);
	}

	/**
	 * Wraps the single object in a list.
	 */
	public void refresh(DisplayedObject dobj) {
		ArrayList<DisplayedObject> array = new ArrayList<DisplayedObject>();
		array.add(dobj);
		refresh(array);
	}

	/**
	 * Scans every cell under every root for each object, matching by identity, so the cost grows
	 * with objects times cells. Objects that have no cell are skipped without notice, and all
	 * changes go out in one edit.
	 */
	public void refresh(ArrayList<DisplayedObject> cg_objects) {
		Map updates = new Hashtable();
		Object objs[] = jgraph.getDescendants(jgraph.getRoots());

		for (int j = 0; j < cg_objects.size(); j++) {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof CoguiGraphCell
						&& ((CoguiGraphCell) objs[i]).getDisplayedVertex() == cg_objects.get(j)) {
					Map map = ((DisplayedVertex) cg_objects.get(j)).createCellAttributes(project,
							(CoguiGraphCell) objs[i]);
					((CoguiGraphCell) objs[i]).setUserObject(cg_objects.get(j).displayText(project));
					updates.put(objs[i], map);
				} else if (objs[i] instanceof CoguiEdgeGraphCell
						&& ((CoguiEdgeGraphCell) objs[i]).getEdge() == cg_objects.get(j)) {
					DisplayedEdge dEdge = (DisplayedEdge) cg_objects.get(j);
					Map map = dEdge.createEdgeCellAttributes(project, (CoguiEdgeGraphCell) objs[i]);
					String display_text = dEdge.displayText(project);
					if (display_text == null)
						display_text = "";
					((CoguiEdgeGraphCell) objs[i]).setUserObject(display_text);
					updates.put(objs[i], map);
				}
			}
		}

		jgraph.getGraphLayoutCache().edit(updates, null, null, null);
	}

	// /////////////////////////////
	// Management of Actions edit//
	// /////////////////////////////

	public abstract String getTitle();

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public void setBackgroundImage(ImageIcon image) {
		jgraph.setBackgroundImage(image);
	}

	public void scaleChanged() {
		fireScaleChanged();
	}

	/**
	 * Only non-move changes mark the edition dirty; moves are still reported to listeners with
	 * move set.
	 */
	public void graphChanged(boolean move) {
		if (!move)
			setDirty(true);
		fireEditorChanged(false, move);

	}

	/**
	 * Selection changes are reported without marking the edition dirty.
	 */
	public void selectionGraphChanged() {
		fireEditorChanged(true, false);
	}

	/**
	 * A listener is added at most once, compared by identity.
	 */
	public void addListener(CoguiEditionListener l) {
		CoguiEditionListener[] listeners = listenerList.getListeners(CoguiEditionListener.class);

		for (int i = 0; i < listeners.length; i++)
			if (listeners[i] == l)
				return;

		listenerList.add(CoguiEditionListener.class, l);
	}

	public void removeCoguiEditorListener(CoguiEditionListener l) {
		listenerList.remove(CoguiEditionListener.class, l);
	}

	public CoguiEditionListener[] getCoguiEditorListeners() {
		return listenerList.getListeners(CoguiEditionListener.class);
	}

	public void addScaleListener(ScaleListener l) {
		scaleListenerList.add(ScaleListener.class, l);
	}

	public void removeScaleListener(ScaleListener l) {
		scaleListenerList.remove(ScaleListener.class, l);
	}

	public ScaleListener[] getScaleListeners() {
		return scaleListenerList.getListeners(ScaleListener.class);
	}

	/**
	 * After the listeners, this always asks the project to update its actions, so their enabled
	 * states follow every change.
	 */
	protected void fireEditorChanged(boolean selection, boolean move) {

		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == CoguiEditionListener.class)
				((CoguiEditionListener) listeners[i + 1]).editorChanged(this, selection, move);
		}

		project.updateActions();
	}

	protected void fireScaleChanged() {

		// Guaranteed to return a non-null array
		Object[] listeners = scaleListenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ScaleListener.class)
				((ScaleListener) listeners[i + 1]).scaleChanged(this);
		}
	}

	// ////////////////////
	// Process actions //
	// ////////////////////

	public boolean canContain(DisplayedVertex parent, DisplayedObject[] candidates) {
		// True when a single factory accepts every candidate under parent; children cannot be
		// split across factories. An empty candidates array passes if any factory exists; with no
		// factories the answer is false.
		boolean ok = true;
		for (IGObjectFactory factory : factories) {
			ok = true;
			for (DisplayedObject child : candidates) {
				if (!factory.canContain(parent, child)) {
					ok = false;
					break;
				}
			}
			if (ok == true)
				return true;
		}

		return false;

	}

	/**
	 * Only factories that accept drop actions are asked.
	 */
	public boolean canDrop(DisplayedVertex cog) {
		for (IGObjectFactory factory : factories) {
			if (factory.acceptDropAction() && factory.canDrop(cog))
				return true;
		}
		return false;
	}

	/**
	 * Whole graphs are refused by default, and the matching drop below does nothing; subclasses
	 * may override both.
	 */
	public boolean canDrop(CGraph graph) {
		return false;
	}

	public void drop(CGraph graph, double x, double y) {
	}

	/**
	 * Uses the first factory that accepts drops and accepts this vertex; returns null when none
	 * does.
	 */
	public DisplayedVertex drop(DisplayedVertex cog) {
		DisplayedVertex result = null;
		for (IGObjectFactory factory : factories) {
			if (factory.acceptDropAction() && factory.canDrop(cog)) {
				result = factory.drop(cog);
				break;
			}
		}
		return result;
	}

	/**
	 * The first handler able to update the edge produces the result; null when no handler claims
	 * it.
	 */
	public DisplayedEdge updatedCnx(DisplayedEdge cnx) {
		DisplayedEdge result = null;
		for (CGConnectionHandler cnx_handler : cnxHandlers) {
			if (cnx_handler.canUpdate(cnx)) {
				result = cnx_handler.updated(cnx);
				break;
			}
		}
		return result;
	}

	/**
	 * The first factory able to update the vertex produces the result; null when none does.
	 */
	public DisplayedVertex updated(DisplayedVertex cgo) {
		DisplayedVertex result = null;
		for (IGObjectFactory factory : factories) {
			if (factory.canUpdate(cgo)) {
				result = factory.updated(cgo);
				break;
			}
		}
		return result;
	}

	// edit in place
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		// Returns newValue unchanged when no factory accepts it. The model hook in initJGraph
		// discards this return and redraws from the vertex, so an accepting factory must apply the
		// edit to the vertex itself.
		for (IGObjectFactory factory : factories) {
			if (factory.acceptEditInPlace(cog, newValue)) {
				newValue = factory.editInPlace(cog, newValue);
				break;
			}
		}
		return newValue;
	}

	/**
	 * Unlike the first-match lookups, this collects every factory that accepts insertion next to
	 * neighbor, in registration order; the list is empty when none does.
	 */
	public List<IGObjectFactory> acceptInsertWith(DisplayedVertex neighbor) {
		ArrayList<IGObjectFactory> selectedFactories = new ArrayList<IGObjectFactory>();

		for (IGObjectFactory factory : factories) {
			if (factory.acceptInsertionWith(neighbor)) {
				selectedFactories.add(factory);
			}
		}
		return selectedFactories;
	}

	/**
	 * Null when no handler accepts the pair; the two vertices are passed on in the given order.
	 */
	public DisplayedEdge createConnection(DisplayedVertex cgo1, DisplayedVertex cgo2) {
		DisplayedEdge cnx = null;
		for (CGConnectionHandler cnx_handler : cnxHandlers) {
			if (cnx_handler.acceptConnection(cgo1, cgo2)) {
				cnx = cnx_handler.createConnection(cgo1, cgo2);
				break;
			}
		}
		return cnx;
	}

	public boolean acceptConnection(DisplayedVertex cgo1, DisplayedVertex cgo2) {
		for (CGConnectionHandler cnxH : cnxHandlers) {
			if (cnxH.acceptConnection(cgo1, cgo2))
				return true;
		}
		return false;
	}

	/**
	 * True if any factory or any connection handler supports dragging; acceptDropAction below
	 * applies the same rule to drops.
	 */
	public boolean acceptDragAction() {
		for (IGObjectFactory factory : factories) {
			if (factory.acceptDragAction())
				return true;
		}

		for (CGConnectionHandler cnx : cnxHandlers) {
			if (cnx.acceptDragAction())
				return true;
		}
		return false;
	}
	
	public boolean acceptDropAction() {
		for (IGObjectFactory factory : factories) {
			if (factory.acceptDropAction())
				return true;
		}

		for (CGConnectionHandler cnx : cnxHandlers) {
			if (cnx.acceptDropAction())
				return true;
		}
		return false;
	}

	public double getScale() {
		return jgraph.getScale();
	}

	public void setScale(double newValue) {
		jgraph.setScale(newValue);
	}

	public void addArrangement(GraphArrangement graphArrangement) {
		arrangements.put(graphArrangement.getName(), graphArrangement);
	}

	/**
	 * Writes zero-size bounds at (x, y) only when both coordinates are non-negative; otherwise the
	 * map gets no bounds. The insert methods pair this with setResize so the view gives the cell
	 * its size.
	 */
	public void setVertexPosition(Map map, double x, double y) {
		if (x >= 0 && y >= 0) {
			Point2D point = new Point2D.Double(x, y);
			point = (Point2D) point.clone();
			jgraph.snap(point);
			GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
		}
	}

	/**
	 * Offers the selection to the factories in order; the first one that can group it and returns
	 * a container has that container wrapped around the selected cells.
	 */
	public void group() {
		ArrayList<DisplayedObject> v = getSelected();
		DisplayedVertex dv = null;
		for (IGObjectFactory factory : factories) {
			if (factory.canGroup(v)) {
				dv = factory.group(v);
				if(dv != null){
					groupSelection(dv);
					break;
				}
			}
		}
	}

	/**
	 * Vertex and edge cells are turned into their display objects in selection order; other
	 * selected cells, such as ports, are skipped.
	 */
	public ArrayList<DisplayedObject> getSelected() {
		Object[] objs = jgraph.getSelectionCells();
		ArrayList<DisplayedObject> v = new ArrayList<DisplayedObject>();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof CoguiGraphCell)
				v.add(((CoguiGraphCell) objs[i]).getDisplayedVertex());
			else if (objs[i] instanceof CoguiEdgeGraphCell)
				v.add(((CoguiEdgeGraphCell) objs[i]).getEdge());
		}
		return v;
	}
	
	/**
	 * Null when nothing is selected.
	 */
	public DisplayedObject getSelectedObject(){
		if(getSelectionCount() > 0){
			return getSelected().get(0);
		}
		return null;
	}

	/**
	 * Marks container as a container and makes its existing cell, given a port and placed at (30,
	 * 20), the group parent of the children's cells. A nested graph is folded straight away. The
	 * container must already have a cell, because it is looked up here and not created.
	 */
	public void group(DisplayedVertex container, ArrayList<DisplayedVertex> children) {

		container.setContainer(true);
		
		Object[] cells = jgraph.getGraphCells(children);
		jgraph.order(cells);
		
		
		CoguiGraphCell group = jgraph.getGraphCell(container);
		group.add(new DefaultPort());
		Map map = container.createCellAttributes(project, group);
		setVertexPosition(map, 30, 20);

		group.getAttributes().applyMap(map);
		jgraph.getGraphLayoutCache().insertGroup(group, cells);
		if(container.isNestedGraph()){
			jgraph.getGraphLayoutCache().collapse(new Object[] { group });
		}

	}

	/**
	 * If the container's cell is among the selected cells, it is taken out of the child list and
	 * reused as the group; otherwise a new cell with a port is made. For example, selecting A, B
	 * and container C groups A and B under C. The group is placed at (40, 40) and sent behind the
	 * other cells.
	 */
	protected void groupSelection(DisplayedVertex container) {
		Object[] cells = jgraph.getSelectionCells();
		cells = jgraph.order(cells);

		// An empty selection does nothing.
		if (cells == null || cells.length == 0)
			return;

		DefaultGraphCell group = null;
		boolean container_exist = false;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] instanceof CoguiGraphCell) {
				DisplayedVertex cgo = ((CoguiGraphCell) cells[i]).getDisplayedVertex();
				if (container == cgo) {
					container_exist = true;
					group = (DefaultGraphCell) cells[i];
					break;
				}

			}

		}

		if (container_exist) {
			// The array shrinks by exactly one, since the container cell appears once in the
			// ordered selection.
			Object[] ncells = new Object[cells.length - 1];
			int k = 0;
			for (int j = 0; j < cells.length; j++) {
				if (cells[j] != group)
					ncells[k++] = cells[j];
			}
			cells = ncells;
		} else {
			group = new CoguiGraphCell(container);
			group.add(new DefaultPort());
		}

		Map map = container.createCellAttributes(project, (CoguiGraphCell) group);
		setVertexPosition(map, 40, 40);
		group.getAttributes().applyMap(map);

		jgraph.getGraphLayoutCache().insertGroup(group, cells);
		jgraph.getGraphLayoutCache().toBack(new Object[] { group });
	}

	/**
	 * Uses the vertex's stored position when both coordinates are non-negative, otherwise (10,
	 * 10). Split-vertex handling runs after the cell is inserted, and the selection is cleared
	 * when the edition is not selectable.
	 */
	public void insertVertex(DisplayedVertex cgo) {
		CoguiGraphCell cell = new CoguiGraphCell(cgo);
		cell.add(new DefaultPort());
		Map map = cgo.createCellAttributes(project, cell);
		if (cgo.getX() >= 0 && cgo.getY() >= 0)
			setVertexPosition(map, cgo.getX(), cgo.getY());
		else
			setVertexPosition(map, 10, 10);
		GraphConstants.setResize(map,true);
		cell.getAttributes().applyMap(map);
		jgraph.getGraphLayoutCache().insert(new Object[] { cell });
		jgraph.updateSplitVertex(cell);
		if (!isSelectable()) {
			jgraph.unSelect();
		}
	}
	
	public void insertVertices(List<DisplayedVertex> cgobjects){
		
		// A null nested graph sends the vertices to the top level.
		insertVertices(cgobjects,null);
		
	}
	
	


	/**
	 * Builds every edge cell first, then inserts them all in one layout-cache call along with
	 * their attributes, their links to the ports of the source and target cells, and their parent:
	 * the nested graph's cell, or the root when nestedGraph is null. Source and target must
	 * already be displayed, since their cells and ports are looked up here. The edges are then
	 * brought to the front and the selection is cleared.
	 */
	public void insertEdges(ArrayList<DisplayedEdge> cog_objects, DisplayedVertex nestedGraph) {
		
		
		ConnectionSet connectionSet = new ConnectionSet();
		AttributeMap nested = new AttributeMap();
		ParentMap parentMap = new ParentMap();
		Object[] cells = new Object[cog_objects.size()];
		
		CoguiGraphCell nestedGraphCell = jgraph.getGraphCell(nestedGraph);
		
		for (int i = 0; i < cog_objects.size(); i++) {
			CoguiEdgeGraphCell edgeCell = new CoguiEdgeGraphCell(cog_objects.get(i));
			
			CoguiGraphCell cell1 = jgraph.getGraphCell(cog_objects.get(i).getSource());
			CoguiGraphCell cell2 = jgraph.getGraphCell(cog_objects.get(i).getTarget());
			
			Port port1 = jgraph.getPortForCell(cell1);
			Port port2 = jgraph.getPortForCell(cell2);
			
			Map map = cog_objects.get(i).createEdgeCellAttributes(project, edgeCell);
			GraphConstants.setResize(map, true);
		
			nested.put(edgeCell, map);
			cells[i] = edgeCell;
			connectionSet.connect(edgeCell, port1, port2);
			if(nestedGraph != null)
				parentMap.addEntry(edgeCell, nestedGraphCell);
			else
				parentMap.addEntry(edgeCell, null);
			
		}
		jgraph.getGraphLayoutCache().insert(cells, nested, connectionSet, parentMap);
		jgraph.getGraphLayoutCache().toFront(cells);
		jgraph.getSelectionModel().setSelectionCells(new Object[0]);
		
		
	}

	/**
	 * Places each cell as insertVertex does, then inserts them all at once. If nested_graph has a
	 * cell that is a nested graph, that cell is expanded and the new cells become its children;
	 * otherwise they go to the top level. Here updateSplitVertex runs before insertion, not after
	 * as in insertVertex.
	 */
	public void insertVertices(List<DisplayedVertex> cog_objects, NestedGraphVertex nested_graph) {
		
		Object[] cells = new Object[cog_objects.size()];
		

		for (int i = 0; i < cog_objects.size(); i++) {
			DisplayedVertex cog = cog_objects.get(i);
			CoguiGraphCell cell = new CoguiGraphCell(cog);
			cell.add(new DefaultPort());
			Map map = cog.createCellAttributes(project, cell);
			
			if (cog.getX() >= 0 && cog.getY() >= 0)
				setVertexPosition(map, cog.getX(), cog.getY());
			else
				setVertexPosition(map, 10, 10);
			
			jgraph.updateSplitVertex(cell);
			
			GraphConstants.setResize(map,true);
			cell.getAttributes().applyMap(map);
			cells[i] = cell;
		}
		
		CoguiGraphCell parent = null;
		if(nested_graph != null)
			parent = jgraph.getGraphCell(nested_graph);
		if(parent != null && parent.getDisplayedVertex().isNestedGraph()){
			// a folded nested graph is unfolded, so that it shows all its vertices with the new ones
			jgraph.getGraphLayoutCache().expand(new Object[] { parent });
			jgraph.getGraphLayoutCache().insertGroup(parent, cells);
		}
		else{
			jgraph.getGraphLayoutCache().insert(cells);
		}
			
		
		
		if (!isSelectable()) {
			jgraph.unSelect();
		}
		
	}

	/**
	 * The parent is the cell of nested_graph or, when that is null, the nested graph that
	 * getLastNestedGraphCellForLocation finds at (x, y); the new cell joins it after expanding, or
	 * goes to the top level. Returns the new cell.
	 */
	public CoguiGraphCell insert(double x, double y, DisplayedVertex cog_object,
			NestedGraphVertex nested_graph) {

		CoguiGraphCell parent = null;
		
		if(nested_graph != null)
			parent = jgraph.getGraphCell(nested_graph);
		else 
			parent = (CoguiGraphCell) getLastNestedGraphCellForLocation(x,y);
			
		CoguiGraphCell cell = new CoguiGraphCell(cog_object);
		cell.add(new DefaultPort());
		Map map = cog_object.createCellAttributes(project, cell);
		setVertexPosition(map, x, y);
		cell.setUserObject(cog_object.displayText(project));
		
		GraphConstants.setResize(map,true);
		cell.getAttributes().applyMap(map);
		if(parent != null && parent.getDisplayedVertex().isNestedGraph()){
			jgraph.getGraphLayoutCache().expand(new Object[] { parent });
			jgraph.getGraphLayoutCache().insertGroup(parent, new Object[] { cell });
		}
		else{
			jgraph.getGraphLayoutCache().insert(new Object[] { cell });
		}
		
		jgraph.updateSplitVertex(cell);
		if (!isSelectable()) {
			jgraph.unSelect();
		}
		return cell;
	}
	
	/**
	 * Follows JGraph's cycle of cells under (x, y), starting from null, until it comes back to the
	 * first cell, and keeps the last nested-graph vertex seen. Returns null when no cell is there
	 * or none is a nested graph. For example, with the cycle A, N1, N2 and back to A, where N1 and
	 * N2 are nested graphs, N2 is returned.
	 */
	public Object getLastNestedGraphCellForLocation(double x,double y){
		
		Object firstCell = jgraph.getNextCellForLocation(null, x, y);
		Object lastCell = firstCell;
		Object ngCell = null;
		if (firstCell == null)
			return null;
		if(firstCell instanceof CoguiGraphCell && ((CoguiGraphCell)firstCell).getDisplayedVertex().isNestedGraph())
			ngCell = firstCell;
		while(true){
			Object o = jgraph.getNextCellForLocation(lastCell, x, y);
			if(o == firstCell)
				return ngCell;
			lastCell = o;
			if(lastCell instanceof CoguiGraphCell && ((CoguiGraphCell)lastCell).getDisplayedVertex().isNestedGraph())
				ngCell = o;
		}
		
	}

	/**
	 * Matches each object to its first cell by identity and removes the cells through the model
	 * directly, not through the layout cache.
	 */
	public void remove(ArrayList<DisplayedObject> cg_objects) {
		Object[] to_remove = new Object[cg_objects.size()];
		Object objs[] = jgraph.getDescendants(jgraph.getRoots());

		for (int j = 0; j < cg_objects.size(); j++) {

			DisplayedObject cog_object = cg_objects.get(j);

			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof CoguiGraphCell) {
					if (((CoguiGraphCell) objs[i]).getDisplayedVertex() == cog_object) {
						to_remove[j] = objs[i];
						break;
					}
				} else if (objs[i] instanceof CoguiEdgeGraphCell) {
					if (((CoguiEdgeGraphCell) objs[i]).getEdge() == cog_object) {
						to_remove[j] = objs[i];
						break;
					}
				}
			}

		}
		jgraph.getModel().remove(to_remove);
	}

	/**
	 * remove cells (vertices and edges) from display but keeps c/cg elements
	 * alive
	 * 
	 * @param dobjs
	 */
	public void hide(Set<DisplayedObject> dobjs) {

		// Edge objects in dobjs are ignored; only vertices are passed on for removal.
		ArrayList<DisplayedVertex> dvList = new ArrayList<DisplayedVertex>();
		for (DisplayedObject dobj : dobjs) {
			if (dobj instanceof DisplayedVertex) {
				dvList.add((DisplayedVertex)dobj);
			}
		}
		removeVerticesAndEdges(dvList);
		// Each hidden vertex's id is then taken out of remove_history, and a missing entry is
		// printed to standard output.
		for (DisplayedVertex dv : dvList) {
			
				if (remove_history.get(dv.getId()) != null) {
					remove_history.remove(dv.getId());
				} else {
					System.out.println("can't find " + dv.displayText(project));
				}
			
		}
		
		
	}

	// /////////////////////////////
	// Extend jgraph capabilities//
	// /////////////////////////////

	public void removeEdges(String source, String target) {
		jgraph.removeEdges(source, target);
	}

	public void removeVerticesAndEdges(String[] vertexIds) {
		jgraph.removeVerticesAndEdges(vertexIds);
	}

	public void removeVerticesAndEdges(ArrayList<DisplayedVertex> vertices) {
		jgraph.removeVerticesAndEdges(vertices);
	}

	public void highlight(Set<String> vertices, Set<IEdge> edges, Color color) {
		highlight(vertices, edges, color, true);
	}

	/** manages vertex highlighting */
	public void highlight(Set<String> vertices, Set<IEdge> edges, Color color, boolean unhighlightExisting) {
		// Scrolls to one vertex of the set, whichever the iterator yields first, before
		// highlighting; an empty set skips the scrolling.
		if(vertices.size() >= 1){
			jgraph.scrollVertexToVisible(vertices.iterator().next());
		}
		
		jgraph.highlight(vertices, edges, color, unhighlightExisting);
	}

	public void unHighlight() {
		jgraph.unHighlight();
	}

	// /////////////////////
	// Popup Menu management//
	// /////////////////////

	public JPopupMenu preparePopupMenu(Point pt, Object edgeGraphCell, Object lastNestedGraphCell, Object lastCell) {
		// An explicit edge cell overrides an edge found under lastCell. A non-null
		// lastNestedGraphCell must be a CoguiGraphCell whose vertex is a NestedGraphVertex, or the
		// casts below fail.
		DisplayedObject cog=null,ng=null,edge=null;
		if(lastCell instanceof CoguiGraphCell) cog=((CoguiGraphCell)lastCell).getDisplayedVertex();
		if(lastCell instanceof CoguiEdgeGraphCell) edge=((CoguiEdgeGraphCell)lastCell).getEdge();
		
		if(lastNestedGraphCell != null) ng=((CoguiGraphCell)lastNestedGraphCell).getDisplayedVertex();
		if(edgeGraphCell != null) edge=((CoguiEdgeGraphCell)edgeGraphCell).getEdge();
		
		

		return createPopupMenu((DisplayedVertex) cog, (NestedGraphVertex) ng, (DisplayedEdge) edge, pt);
	}

	public abstract JPopupMenu createPopupMenu(DisplayedVertex selectedVertex, NestedGraphVertex lastNestedGraph,
			DisplayedEdge selectedEdge, Point pt);

	public CoguiUndoManager getUndoManager() {
		return undoManager;
	}

	// shifts the given vertices and their cells by (x, y) from the vertices' stored positions
	public void move(ArrayList<DisplayedVertex> v, int x, int y) {
		// Negative stored positions are reset to (0, 0) first, so a vertex at (-1, 5) moved by
		// (10, 10) ends at (10, 10). The vertex model is updated as well as the cells, and all
		// cells change in one edit.
		Map updates = new Hashtable();

		Object objs[] = jgraph.getDescendants(jgraph.getRoots());

		for (int j = 0; j < v.size(); j++) {
			for (int i = 0; i < objs.length; i++) {
				if (objs[i] instanceof CoguiGraphCell) {
					if (((CoguiGraphCell) objs[i]).getDisplayedVertex() == v.get(j)) {
						DisplayedVertex cog = ((CoguiGraphCell) objs[i]).getDisplayedVertex();
						if (cog.getX() < 0 || cog.getY() < 0)
							cog.setPosition(0, 0);
						cog.setPosition(cog.getX() + x, cog.getY() + y);
						Map map = new Hashtable();
						setVertexPosition(map, cog.getX(), cog.getY());
						GraphConstants.setResize(map,true);
						updates.put(objs[i], map);
					}
				}
			}
		}

		jgraph.getGraphLayoutCache().edit(updates, null, null, null);

	}

	/**
	 * Registration order decides which factory wins in the first-match lookups.
	 */
	public void addFactory(IGObjectFactory factory) {
		factories.add(factory);
	}

	public void addConnectionHandler(CGConnectionHandler cnxHandler) {
		cnxHandlers.add(cnxHandler);
	}

	public void arrange(String algo_name) {
		GraphArrangement arrangement = arrangements.get(algo_name);
		// Unknown names do nothing.
		if (arrangement != null)
			arrangement.arrange(jgraph);
	}

	public void clear() {
		jgraph.clear();
	}

	public int getSelectionCount() {
		return jgraph.getSelectionCount();
	}

	public Component getComponent() {
		return jgraph;
	}

	public void close() {
	}

	public IGObjectFactory getFactoryAt(int index) {
		// Returns null for an index at or past the count.
		if (index >= factories.size())
			return null;
		return factories.get(index);
	}

	public int getFactoryCount() {
		return factories.size();
	}

	public ArrayList<DisplayedObject> getAll() {
		return jgraph.getAll();
	}
	
	public ArrayList<DisplayedVertex> getAllVertices() {
		return jgraph.getAllVertices();
	}
	
	public ArrayList<DisplayedEdge> getAllEdges() {
		return jgraph.getAllEdges();
	}

	public BufferedImage getImage() {
		return jgraph.getImage();
	}

	public void selectAll() {
		jgraph.selectAll();
	}

	public void select(ArrayList<DisplayedVertex> v) {
		jgraph.select(v);
	}

	public void select(String[] selectionIds) {
		jgraph.select(selectionIds);
	}


	public DisplayedVertex getVertex(String id) {
		CoguiGraphCell cell = jgraph.getGraphCell(id);
		// Null when no cell has that id.
		return (cell == null) ? null : cell.getDisplayedVertex();
	}

	public DisplayedVertex insertVertex(IGObjectFactory factory, Point point) {
		// The point is in screen pixels and is divided by the scale to get graph coordinates: at
		// scale 2, (200, 100) inserts at (100, 50). A null point means (30, 30) pixels, and insert
		// picks the parent nested graph from the location.
		if (point == null) {
			point = new Point(30, 30);
		}
		DisplayedVertex cgo = factory.createGObject();
		insert(point.getX() / getScale(), point.getY() / getScale(), cgo, null);
		return cgo;

	}

	public Rectangle2D getVertexPosition(DisplayedVertex cog) {
		return jgraph.getVertexPosition(cog);
	}

	public Rectangle2D getVertexPosition(String idVertex) {
		return jgraph.getVertexPosition(idVertex);
	}

	public void scrollObjectToVisible(DisplayedObject o) {
		jgraph.scrollObjectToVisible(o);
	}
	public void scrollVertexToVisible(String s) {
		jgraph.scrollVertexToVisible(s);
	}

	public void scrollRectToVisible(Rectangle r) {
		jgraph.scrollRectToVisible(r);
	}

	public boolean acceptGroupingAction() {
		// True if any factory supports grouping.
		for (IGObjectFactory factory : factories) {
			if (factory.acceptGroupingAction())
				return true;
		}
		return false;
	}

	protected JMenuItem[] createInsertionMenuItems(ICoguiProject pEnv, Point pt) {

		// Gives one item per factory that accepts insertion, each bound to a FactoryInsertAction
		// at pt; with none, a single disabled placeholder, so the menu is never empty.
		JMenuItem[] items = null;
		Vector v = new Vector();

		for (int i = 0; i < getFactoryCount(); i++) {
			IGObjectFactory factory = getFactoryAt(i);
			if (factory.acceptInsertAction()) {
				Action a = new FactoryInsertAction(pEnv, factory, pt);
				v.addElement(a);
			}
		}

		if (v.size() == 0) {
			JMenuItem item = new JMenuItem("no insertion available");
			item.setEnabled(false);
			items = new JMenuItem[1];
			items[0] = item;
			return items;
		} else {
			items = new JMenuItem[v.size()];

			for (int i = 0; i < v.size(); i++) {
				JMenuItem item = new JMenuItem((Action) v.elementAt(i));
				items[i] = item;
			}
			return items;
		}
	}

	public Rectangle getVisibleRect() {
		return jgraph.getVisibleRect();
	}

	public boolean pinned() {
		return pinned;
	}

	public void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		// Sets the canvas flags first, and stores the field last.
		jgraph.setEditable(editable);
		jgraph.setPortsVisible(editable && this.isSelectable());
		jgraph.setDisconnectable(editable);
		jgraph.setConnectable(editable);jgraph.setCloneable(editable);

		// Removing the listener first means repeated calls never attach it twice; it is added back
		// only when editing is on.
		jgraph.removeKeyListener(keyAdapter);

		if (editable) {
			jgraph.addKeyListener(keyAdapter);
			// The in-place manager is created once and kept across repeated enables, and dropped
			// when editing is turned off.
			if (editInPlaceManager == null)
				editInPlaceManager = new EditInPlaceManager();

		} else if (editInPlaceManager != null) {
			jgraph.removeKeyListener(keyAdapter);
			editInPlaceManager = null;
		}
		this.editable = editable;
	}

	/**
	 * saves display positions for objects
	 * 
	 */
	public void savePositions() {

		// Copies each visited vertex cell's bounds origin, cut to int, into the vertex and then
		// into its concept or relation, so later saves see on-screen positions: x 120.7 is stored
		// as 120. Other vertex kinds are skipped, and a cell without bounds is printed to standard
		// output.
		MutableTreeNode[] roots = jgraph.getTreeNodes();
		for (int i = 0; i < roots.length; i++) {
			MutableTreeNode dmt = roots[i];
			if (dmt instanceof CoguiGraphCell) {
				Map cellAttr = ((CoguiGraphCell) dmt).getAttributes();
				Rectangle2D rect = (Rectangle2D) cellAttr.get("bounds");
				DisplayedVertex vertex = ((CoguiGraphCell) dmt).getDisplayedVertex();
				if (rect == null) {
					System.out.println("can't store bounds for " + vertex);
				} else {
					if (vertex instanceof ConceptVertex) {
						vertex.setPosition((int) rect.getX(), (int) rect.getY());
						((ConceptVertex) vertex).getConcept().setPosition(vertex.getPosition());
					} else if (vertex instanceof RelationVertex) {
						vertex.setPosition((int) rect.getX(), (int) rect.getY());
						((RelationVertex) vertex).getRelation().setPosition(vertex.getPosition());
					}
				}
			}
		}
	}

	public IMoveValidator getMoveValidator() {
		// No move validation by default.
		return null;
	}

	public void setBackgroundImage(String image) {
		// Null removes the image; otherwise the name is resolved through IconFactory.
		if (image == null) {
			jgraph.setBackgroundImage(null);
		} else {
			setBackgroundImage(IconFactory.getImageIcon(image));
		}

	}

	public void setBackground(Color color) {
		jgraph.setBackground(color);
	}

	public void setGrid(boolean flag) {
		// Only changes whether the grid is drawn; snapping stays on as set in initJGraph.
		jgraph.setGridVisible(flag);

	}
	
	
}
