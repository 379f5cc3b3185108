/*
 * Shows a set of displayed vertices and edges in a CoguiJGraph and lets the user edit them, as the
 * abstract base of the graph editors. The constructor builds and configures the graph component in
 * initJGraph, including its model, key, wheel and focus listeners, undo manager and layout
 * arrangements, and then calls the subclass's init. Choices about the domain are handed to the
 * registered factories and connection handlers, where the first one in list order that accepts the
 * request wins. Insert, refresh and move build JGraph attribute maps and push them through the
 * GraphLayoutCache. A refreshing flag makes graphChanged ignore calls while refresh(ArrayList)
 * applies its batch, and remove_history keeps removed vertices keyed by id.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.PasteAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.GraphArrangement;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.IMoveValidator;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SpringLayoutArrangement;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SugiyamaHorizontalArrangement;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement.SugiyamaVerticalArrangement;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit.FactoryInsertAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.IGObjectFactory;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedEdge;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.RelationVertex;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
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
import org.openide.filesystems.FileObject;
import org.openide.util.ImageUtilities;

/**
 * Subclasses supply edit, init, createToolBar, getTitle and createPopupMenu. Because init runs
 * from this class's constructor, the subclass's own field initializers have not run yet when init
 * executes, which is plain Java construction order.
 */
public abstract class JGraphEdition extends Edition {

  /**
   * Read by initJGraph to enable selection, by setEditable for port visibility, and by the insert
   * methods, which clear the selection when it is false.
   */
  protected boolean selectable = true;
  protected boolean editable = true;
  protected boolean grid = false;
  /**
   * Set to true only inside refresh(ArrayList), around its layout-cache edit. While it is true,
   * graphChanged does nothing.
   */
  private boolean refreshing = false;

  /**
   * Only read and written through pinned() and setPinned. Nothing else in this class acts on it.
   */
  protected boolean pinned = false;

  /**
   * Holds CoguiEditionListener entries. addListener skips a listener that is already registered,
   * but addScaleListener does not do this for scaleListenerList.
   */
  protected EventListenerList listenerList = new EventListenerList();
  protected EventListenerList scaleListenerList = new EventListenerList();

  /**
   * Created in initJGraph and registered as an UndoableEditListener on the graph model, so it
   * receives every undoable model edit.
   */
  protected CoguiUndoManager undoManager = null;


  /**
   * Built in initJGraph during construction. Almost every public method delegates to it.
   */
  protected CoguiJGraph jgraph = null;
  protected JToolBar toolBar = null;
  /**
   * Used as the background only when the edition is not partial. A partial edition gets light
   * gray.
   */
  private Color editBackgroundColor = new Color(250, 249, 247);

  /**
   * Keyed by GraphArrangement.getName(). Adding an arrangement with a name already present
   * replaces the old one, and arrange looks them up by that name.
   */
  protected Hashtable<String, GraphArrangement> arrangements = new Hashtable<>();
  /**
   * Maps vertex ids to removed vertices. Only DisplayedVertex instances with a non-null id are
   * stored, and a later vertex with the same id replaces an earlier one.
   */
  protected Hashtable<String, DisplayedObject> remove_history = new Hashtable<>();

  /**
   * List order is priority order. editInPlace, drop, updated and group each use the first factory
   * that accepts.
   */
  protected ArrayList<IGObjectFactory> factories = new ArrayList<>();
  /**
   * Consulted in list order. createConnection and updatedCnx use the first handler that accepts.
   */
  protected ArrayList<CGConnectionHandler> cnxHandlers = new ArrayList<>();

  /**
   * Created by setEditable when editing is turned on and set back to null when it is turned off.
   */
  protected EditInPlaceManager editInPlaceManager = null;
  /**
   * Built in initJGraph. setEditable attaches it to jgraph only while the edition is editable.
   */
  protected KeyAdapter keyAdapter = null;

  public JGraphEdition(ICoguiProject prj, FileObject container,
      CgObject editedObject, boolean partial) {
    // Same as the full constructor with editable set to true.
    this(prj, container, editedObject, partial, true);
  }

  public JGraphEdition(ICoguiProject prj, FileObject container,
      CgObject editedObject, boolean partial, boolean editable) {
    // partial and editable are assigned before initJGraph because initJGraph reads both, for the
    // layout cache, the background, setEditable and port visibility. init runs last, once jgraph
    // is fully set up.
    super(prj, container, editedObject);
    this.partial = partial;
    this.editable = editable;
    initJGraph();
    init();
  }

  /**
   * Called by replaceEditedObject after the graph and the remove history have been cleared.
   */
  public abstract void edit();

  /**
   * Runs at the very end of construction, after initJGraph has configured jgraph.
   */
  protected abstract void init();

  public abstract JToolBar createToolBar();

  /**
   * No second toolbar by default. Subclasses may override this.
   */
  public JToolBar createSecondToolBar() {
    return null;
  }

  /**
   * The order matters: the new object is stored first, then the displayed cells and the remove
   * history are cleared, and only then does edit() rebuild the display.
   */
  public void replaceEditedObject(CgObject editedObject) {
    this.editedObject = editedObject;
    jgraph.clear();
    clearRemoveHistory();
    edit();
  }

  @SuppressWarnings("serial")
  protected void initJGraph() {
    jgraph = new CoguiJGraph(project, this);
    // Called when an in-place cell edit is committed. For a CoguiGraphCell, the value goes through
    // editInPlace so a factory can convert it. The label is then rebuilt by refresh from the
    // vertex's displayText rather than taken from the typed value. The previous user object is
    // returned to the model. Any other cell gets null and is left untouched.
    GraphModel gmodel = new DefaultGraphModel() {
      public Object valueForCellChanged(Object cell, Object newValue) {
        if (cell instanceof CoguiGraphCell) {
          newValue = editInPlace(
              ((CoguiGraphCell) cell).getDisplayedVertex(), newValue);
          DefaultMutableTreeNode node = (DefaultMutableTreeNode) cell;

          Object oldValue = node.getUserObject();
          refresh((CoguiGraphCell) cell);
          return oldValue;
        }
        return null;
      }
    };
    // Keyboard shortcuts for delete, copy, paste and cut. Copy with Ctrl+Insert is checked before
    // paste, so Ctrl+Insert always copies, while Shift+Insert falls through to paste.
    keyAdapter = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Delete or Backspace removes the selected cells, along with their edges, through jgraph,
        // but only when the graph is editable.
        if ((e.getKeyCode() == KeyEvent.VK_DELETE
            || e.getKeyCode() == KeyEvent.VK_BACK_SPACE)
            && jgraph.isEditable()) {
          Object[] selected = jgraph.getSelectionCells();
          jgraph.removeCellsAndEdges(selected);
        } else if ((e.getKeyCode() == KeyEvent.VK_C
                    || e.getKeyCode() == KeyEvent.VK_INSERT)
            && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
          // Copies the selection with Swing's standard TransferHandler action, using jgraph as the
          // source. The PasteAction flag is then set so that a paste is possible.
          TransferHandler.getCopyAction().actionPerformed(new ActionEvent(
                jgraph, e.getID(), "copy-to-clipboard"));
          PasteAction.setPaste(true);
        } else if (e.getKeyCode() == KeyEvent.VK_V
                   && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0
                || e.getKeyCode() == KeyEvent.VK_INSERT
                    && (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0
                    && jgraph.isEditable()) {
          // paste
          jgraph.getUI().setInsertionLocation(null);
          // Pastes through the TransferHandler paste action, after the UI's insertion location has
          // been cleared.
          TransferHandler.getPasteAction().actionPerformed(
              new ActionEvent(
                  jgraph, e.getID(), "paste-command"));
        } else if (e.getKeyCode() == KeyEvent.VK_X
                   && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0
                   && jgraph.isEditable()) {
          // cut
          TransferHandler.getCutAction().actionPerformed(new ActionEvent(jgraph, e.getID(), "cut-command"));
          // Cut sets the same paste flag that copy sets.
          PasteAction.setPaste(true);
        }
      }
    };
    // Must follow the creation of keyAdapter, since setEditable attaches or detaches that
    // listener.
    setEditable(editable);
    // Here port visibility follows editable alone. This replaces the value that setEditable just
    // derived from editable and selectable.
    jgraph.setPortsVisible(editable);
    jgraph.setModel(gmodel);
    // The layout cache wraps the same model that was just installed. The partial flag gives
    // JGraph's partial mode, where only cells made visible get views.
    jgraph.setGraphLayoutCache(new GraphLayoutCache(gmodel,
        new CoguiCellViewFactory(), partial));
    jgraph.setAntiAliased(true);
    // Drag and drop are turned on if any factory or connection handler accepts them, as checked by
    // acceptDragAction and acceptDropAction at the moment of this call.
    jgraph.setDragEnabled(acceptDragAction());
    jgraph.setDropEnabled(acceptDropAction());
    // Cells can be dropped into groups but cannot be dragged out of them.
    jgraph.setMoveOutOfGroups(false);
    jgraph.setMoveIntoGroups(true);
    jgraph.getGraphLayoutCache().setResizesParentsOnCollapse(false);
    jgraph.setName(this.getTitle());
    // jgraph listens to its own model and selection, so it sees every change to cells and
    // selection.
    jgraph.getModel().addGraphModelListener(jgraph);
    jgraph.getSelectionModel().addGraphSelectionListener(jgraph);
    jgraph.setMarqueeHandler(new CoguiMouseHandler(project, jgraph));
    // Snapping to the grid is always enabled, while grid visibility comes from the user
    // preference. The grid step is 5 units and the tolerance is 2 pixels.
    jgraph.setGridEnabled(true);
    jgraph.setGridVisible(Preferences.showGridCGraph());
    jgraph.setGridSize(5f);
    jgraph.setTolerance(2);
    // When editing is interrupted, the edit is committed rather than cancelled, so it still
    // reaches valueForCellChanged.
    jgraph.setInvokesStopCellEditing(true);
    jgraph.setJumpToDefaultPort(true);
    jgraph.setBackground(isPartial() ? Color.lightGray : editBackgroundColor);
    // These delays are set on the shared ToolTipManager, so they apply to every component in the
    // application: 1 second before a tooltip shows and 60 seconds before it is dismissed.
    ToolTipManager.sharedInstance().registerComponent(jgraph);
    ToolTipManager.sharedInstance().setInitialDelay(1000);
    ToolTipManager.sharedInstance().setDismissDelay(60000);
    // Any gain or loss of focus is reported to listeners as a selection change.
    jgraph.addFocusListener(new FocusAdapter() {
      public void focusLost(FocusEvent e) {
        selectionGraphChanged();
      }

      public void focusGained(FocusEvent e) {
        selectionGraphChanged();
      }

    });

    // Ctrl+wheel zooms by 0.01 per scrolled unit. For example, at scale 1.0, scrolling 3 units
    // down gives 0.97, and 3 units up gives 1.03. Block scrolling with Ctrl held is consumed and
    // ignored. Without Ctrl, the event is passed on to the parent, because a component with a
    // wheel listener does not let wheel events bubble up, so the enclosing scroll pane would
    // otherwise stop scrolling.
    jgraph.addMouseWheelListener(new MouseWheelListener() {
      public void mouseWheelMoved(MouseWheelEvent e) {
        if (e.isControlDown()) {
          if (e.getScrollType() == MouseWheelEvent.WHEEL_UNIT_SCROLL) {
            jgraph.setScale(
                jgraph.getScale()
                - 0.01 * e.getUnitsToScroll());
          }
          e.consume();
        } else {
          jgraph.getParent().dispatchEvent(e);
        }
      }
    });

    // The undo manager is bound to jgraph and hears every undoable edit from the model.
    undoManager = new CoguiUndoManager(jgraph);
    gmodel.addUndoableEditListener(undoManager);
    jgraph.cancelEditing();
    // Selection is enabled according to the selectable flag as it stands during construction.
    jgraph.setSelectionEnabled(isSelectable());
    // Each layout is stored under its own name so that arrange(name) can find it.
    addArrangement(new SpringLayoutArrangement());
    addArrangement(new SugiyamaHorizontalArrangement());
    addArrangement(new SugiyamaVerticalArrangement());
  }

  public void addRemoveHistory(DisplayedObject cog) {
    // Anything that is not a vertex, or a vertex without an id, is silently ignored.
    if (cog instanceof DisplayedVertex
        && ((DisplayedVertex) cog).getId() != null) {
      remove_history.put(((DisplayedVertex) cog).getId(), cog);
    }
  }

  /**
   * With clean set to true, entries whose id still belongs to a vertex on screen are dropped
   * first, so only vertices no longer displayed remain. The returned table is the field itself, so
   * any change made by the caller changes the history too.
   */
  public Hashtable<String, DisplayedObject> getRemovedHistory(boolean clean) {
    if (clean) {
      for (DisplayedVertex vertex : jgraph.getAllVertices()) {
        if (vertex.getId() != null && remove_history.get(vertex.getId()) != null) {
          remove_history.remove(vertex.getId());
        }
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

  /**
   * Only the flag changes. The layout cache and the background chosen in initJGraph keep their
   * earlier settings.
   */
  public void setPartial(boolean partial) {
    this.partial = partial;
  }

  @SuppressWarnings("unchecked")
  protected void refresh(Object cell) {
    Map updates = new Hashtable();
    if (cell instanceof CoguiGraphCell) {
      DisplayedVertex dv = ((CoguiGraphCell) cell).getDisplayedVertex();
      Map map = dv.createCellAttributes(project, (CoguiGraphCell) cell);
      ((CoguiGraphCell) cell)
          .setUserObject(dv.displayText(project));
      updates.put(cell, map);
    } else if (cell instanceof CoguiEdgeGraphCell) {
      DisplayedEdge de = ((CoguiEdgeGraphCell) cell).getEdge();
      Map map = de.createEdgeCellAttributes(project, (CoguiEdgeGraphCell) cell);
      ((CoguiEdgeGraphCell) cell)
          .setUserObject("" + ((CoguiEdgeGraphCell) cell).getEdge()
              .displayText(project));
      updates.put(cell, map);
    }
    jgraph.getGraphLayoutCache().edit(updates, null, null, null);
  }

  /**
   * Refreshes the vertex's attributes and shifts its current bounds while keeping their size. For
   * example, bounds (100, 50, 80, 30) with dx 10 and dy -5 become (110, 45, 80, 30).
   */
  public void refresh(CoguiGraphCell cell, int dx, int dy) {
    Map updates = new Hashtable();
    Map map =
        cell.getDisplayedVertex().createCellAttributes(project, cell);
    cell.setUserObject(cell.getDisplayedVertex().displayText(project));
    Rectangle2D currentBounds = jgraph.getCellBounds(cell);
    GraphConstants.setBounds(map, new Rectangle2D.Double(
        currentBounds.getX() + dx, currentBounds.getY() + dy,
        currentBounds.getWidth(), currentBounds.getHeight()));
    updates.put(cell, map);
    jgraph.getGraphLayoutCache().edit(updates, null, null, null);
  }

  /**
   * Wraps the single object in a list and uses the batch refresh.
   */
  public void refresh(DisplayedObject dobj) {
    ArrayList<DisplayedObject> array = new ArrayList<>();
    array.add(dobj);
    refresh(array);
  }

  @SuppressWarnings("unchecked")
  public void refresh(ArrayList<DisplayedObject> cg_objects) {
    Map updates = new Hashtable();

    Object[] objs = jgraph.getDescendants(jgraph.getRoots());

    for (int j = 0; j < cg_objects.size(); j++) {
      for (int i = 0; i < objs.length; i++) {
        if (objs[i] instanceof CoguiGraphCell
            && ((CoguiGraphCell) objs[i]).getDisplayedVertex() == cg_objects
                .get(j)) {
          Map map =
              ((DisplayedVertex) cg_objects.get(j))
                  .createCellAttributes(project, (CoguiGraphCell) objs[i]);
          ((CoguiGraphCell) objs[i]).setUserObject(cg_objects.get(j)
              .displayText(project));
          updates.put(objs[i], map);
        } else if (objs[i] instanceof CoguiEdgeGraphCell
            && ((CoguiEdgeGraphCell) objs[i]).getEdge() == cg_objects.get(j)) {
          DisplayedEdge dEdge = (DisplayedEdge) cg_objects.get(j);
          Map map =
              dEdge.createEdgeCellAttributes(project,
                  (CoguiEdgeGraphCell) objs[i]);
          String display_text = dEdge.displayText(project);
          if (display_text == null) {
            display_text = "";
          }
          ((CoguiEdgeGraphCell) objs[i]).setUserObject(display_text);
          updates.put(objs[i], map);
        }
      }
    }
    refreshing = true;
    jgraph.getGraphLayoutCache().edit(updates, null, null, null);
    refreshing = false;
  }

  /**
   * Returns true as soon as any connection handler accepts the pair, and false if the list is
   * empty.
   */
  public boolean acceptConnection(DisplayedVertex do1, DisplayedVertex do2) {
    for (CGConnectionHandler cnxH : cnxHandlers) {
      if (cnxH.acceptConnection(do1, do2)) {
        return true;
      }
    }
    return false;
  }

  /**
   * The first factory that accepts converts the value. If none accepts, the value is returned
   * unchanged.
   */
  public Object editInPlace(DisplayedVertex cog, Object newValue) {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptEditInPlace(cog, newValue)) {
        return factory.editInPlace(cog, newValue);
      }
    }
    return newValue;
  }

  /**
   * Returns null when no handler accepts the pair, so callers must be ready for null.
   */
  public DisplayedEdge createConnection(DisplayedVertex cgo1,
      DisplayedVertex cgo2) {
    for (CGConnectionHandler cnx : cnxHandlers) {
      if (cnx.acceptConnection(cgo1, cgo2)) {
        return cnx.createConnection(cgo1, cgo2);
      }
    }
    return null;
  }

  /**
   * Returns true if any factory, or else any connection handler, accepts dragging.
   */
  public boolean acceptDragAction() {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptDragAction()) {
        return true;
      }
    }
    for (CGConnectionHandler cnx : cnxHandlers) {
      if (cnx.acceptDragAction()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Same rule as acceptDragAction, but for dropping.
   */
  public boolean acceptDropAction() {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptDropAction()) {
        return true;
      }
    }
    for (CGConnectionHandler cnx : cnxHandlers) {
      if (cnx.acceptDropAction()) {
        return true;
      }
    }
    return false;
  }

  /**
   * 
   * @return the title of this editor
   */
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
   * A move still notifies listeners but does not mark the edition dirty. Nothing happens at all
   * while a refresh batch is running.
   */
  public void graphChanged(boolean move) {
    if (!refreshing) {
      if (!move) {
        setDirty(true);
      }
      fireEditorChanged(false, move);
    }
  }

  public void selectionGraphChanged() {
    fireEditorChanged(true, false);
  }

  /**
   * Duplicates are detected by identity, so registering the same listener twice adds it only once.
   */
  public void addListener(CoguiEditionListener l) {
    CoguiEditionListener[] listeners =
        (listenerList.getListeners(CoguiEditionListener.class));
    for (int i = 0; i < listeners.length; i++) {
      if (listeners[i] == l) {
        return;
      }
    }
    listenerList.add(CoguiEditionListener.class, l);
  }

  public void removeCoguiEditorListener(CoguiEditionListener l) {
    listenerList.remove(CoguiEditionListener.class, l);
  }

  public CoguiEditionListener[] getCoguiEditorListeners() {
    return listenerList
        .getListeners(CoguiEditionListener.class);
  }

  public void addScaleListener(ScaleListener l) {
    scaleListenerList.add(ScaleListener.class, l);
  }

  public void removeScaleListener(ScaleListener l) {
    scaleListenerList.remove(ScaleListener.class, l);
  }

  public ScaleListener[] getScaleListeners() {
    return scaleListenerList
        .getListeners(ScaleListener.class);
  }

  /**
   * EventListenerList keeps a flat array of class and listener pairs. The loop walks it from the
   * end in steps of 2, so the listener added last is called first. For example, with two listeners
   * the array length is 4, and i takes the values 2 and then 0.
   */
  protected void fireEditorChanged(boolean selection, boolean move) {
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == CoguiEditionListener.class) {
        ((CoguiEditionListener) listeners[i + 1]).editorChanged(this,
            selection, move);
      }
    }
  }

  /**
   * Same reverse walk over pairs as fireEditorChanged, but for ScaleListener entries.
   */
  protected void fireScaleChanged() {
    Object[] listeners = scaleListenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2) {
      if (listeners[i] == ScaleListener.class) {
        ((ScaleListener) listeners[i + 1]).scaleChanged(this);
      }
    }
  }

  /**
   * Returns true only if a single factory accepts every child, because acceptance is not combined
   * across factories. With an empty childs array, the answer is true whenever at least one factory
   * exists.
   */
  public boolean canContain(DisplayedVertex parent, DisplayedObject[] childs) {
    for (IGObjectFactory factory : factories) {
      boolean ok = true;
      for (DisplayedObject child : childs) {
        if (!factory.canContain(parent, child)) {
          ok = false;
          break;
        }
      }
      if (ok) {
        return true;
      }
    }
    return false;
  }

  /**
   * The same factory must accept both the drop action and this particular vertex.
   */
  public boolean canDrop(DisplayedVertex cog) {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptDropAction() && factory.canDrop(cog)) {
        return true;
      }
    }
    return false;
  }

  /**
   * By default a whole graph cannot be dropped, and the drop method below does nothing. Subclasses
   * override both.
   */
  public boolean canDrop(CGraph graph) {
    return false;
  }

  public void drop(CGraph graph, double x, double y) {

  }

  /**
   * Returns the first result from a factory that accepts dropping this vertex, or null if none
   * does.
   */
  public DisplayedVertex drop(DisplayedVertex cog) {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptDropAction() && factory.canDrop(cog)) {
        return factory.drop(cog);
      }
    }
    return null;
  }

  /**
   * The first handler that can update the edge produces the result, and null is returned if none
   * can.
   */
  public DisplayedEdge updatedCnx(DisplayedEdge cnx) {
    for (CGConnectionHandler cnx_handler : cnxHandlers) {
      if (cnx_handler.canUpdate(cnx)) {
        return cnx_handler.updated(cnx);
      }
    }
    return null;
  }

  /**
   * The first factory that can update the vertex produces the result, and null is returned if none
   * can.
   */
  public DisplayedVertex updated(DisplayedVertex cgo) {
    for (IGObjectFactory factory : factories) {
      if (factory.canUpdate(cgo)) {
        return factory.updated(cgo);
      }
    }
    return null;
  }

  /**
   * Unlike most lookups here, this one collects every accepting factory, in list order. The list
   * is empty if none accepts.
   */
  public List<IGObjectFactory> acceptInsertWith(DisplayedVertex neighbor) {
    ArrayList<IGObjectFactory> selectedFactories = new ArrayList<>();
    for (IGObjectFactory factory : factories) {
      if (factory.acceptInsertionWith(neighbor)) {
        selectedFactories.add(factory);
      }
    }
    return selectedFactories;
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
   * Bounds are written only when both coordinates are non-negative, otherwise the map is left
   * alone. The width and height are 0, and with setResize on, as the insert methods do, JGraph
   * sizes the cell to its preferred size.
   */
  public void setVertexPosition(Map map, double x, double y) {
    if (x >= 0 && y >= 0) {
      Point2D point = new Point2D.Double(x, y);
      jgraph.snap((Point2D) point.clone());
      GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, 0, 0));
    }
  }

  /**
   * Factories that cannot group the selection are skipped. One whose group returns null also lets
   * the next factory try. Only the first non-null container gets grouped.
   */
  public void group() {
    ArrayList<DisplayedObject> v = getSelected();
    for (IGObjectFactory factory : factories) {
      if (!factory.canGroup(v)) {
        continue;
      }
      DisplayedVertex dv = factory.group(v);
      if (dv != null) {
        groupSelection(dv);
        break;
      }
    }
  }

  /**
   * Keeps the selection order and skips selected cells that are neither vertex cells nor edge
   * cells, such as ports.
   */
  public ArrayList<DisplayedObject> getSelected() {
    Object[] objs = jgraph.getSelectionCells();
    ArrayList<DisplayedObject> v = new ArrayList<>();
    for (int i = 0; i < objs.length; i++) {
      if (objs[i] instanceof CoguiGraphCell) {
        v.add(((CoguiGraphCell) objs[i]).getDisplayedVertex());
      } else if (objs[i] instanceof CoguiEdgeGraphCell) {
        v.add(((CoguiEdgeGraphCell) objs[i]).getEdge());
      }
    }
    return v;
  }

  public DisplayedObject getSelectedObject() {
    if (getSelectionCount() > 0) {
      return getSelected().get(0);
    } else {
      return null;
    }
  }

  /**
   * Marks the vertex as a container and places its cell at (30, 20) around the children's cells. A
   * nested-graph container is then collapsed straight away.
   */
  public void group(DisplayedVertex container,
      ArrayList<DisplayedVertex> children) {
    container.setContainer(true);
    Object[] cells = jgraph.getGraphCells(children);
    jgraph.order(cells);
    CoguiGraphCell group = this.jgraph.getGraphCell(container);
    group.add(new DefaultPort());
    Map map = container.createCellAttributes(project, group);
    this.setVertexPosition(map, 30, 20);
    group.getAttributes().applyMap(map);
    jgraph.getGraphLayoutCache().insertGroup(group, cells);
    if (container.isNestedGraph()) {
      jgraph.getGraphLayoutCache().collapse(new Object[] {group});
    }
  }

  @SuppressWarnings("unchecked")
  protected void groupSelection(DisplayedVertex container) {
    Object[] cells = jgraph.getSelectionCells();

    cells = jgraph.order(cells);
    if (cells != null && cells.length != 0) {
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
      if (!container_exist) {
        group = new CoguiGraphCell(container);
        group.add(new DefaultPort());
      } else {
        // Remove group from cells
        Object[] ncells = new Object[cells.length - 1];
        int k = 0;
        for (int j = 0; j < cells.length; j++) {
          if (cells[j] != group) {
            ncells[k++] = cells[j];
          }
        }
        cells = ncells;
      }

      Map map = container.createCellAttributes(project, (CoguiGraphCell) group);

      // choose position of container
      setVertexPosition(map, 40, 40);

      group.getAttributes().applyMap(map);
      jgraph.getGraphLayoutCache().insertGroup(group, cells);
      // The group is sent behind its children so that the children stay visible on top of it.
      jgraph.getGraphLayoutCache().toBack(new Object[] {group});

    }
  }

  @SuppressWarnings("unchecked")
  public void insertVertex(DisplayedVertex cgo) {
    CoguiGraphCell cell = new CoguiGraphCell(cgo);
    cell.add(new DefaultPort());
    Map map = cgo.createCellAttributes(project, cell);
    if (cgo.getX() >= 0 && cgo.getY() >= 0) {
      setVertexPosition(map, cgo.getX(), cgo.getY());
    } else {
      setVertexPosition(map, 10, 10);
    }

    GraphConstants.setResize(map, true);
    cell.getAttributes().applyMap(map);
    jgraph.getGraphLayoutCache().insert(new Object[] {cell});
    jgraph.updateSplitVertex(cell);

    // Insertion may leave the new cell selected, so the selection is cleared when selection is not
    // allowed.
    if (!isSelectable()) {
      jgraph.unSelect();
    }
  }

  /**
   * Each edge is connected to the ports of its source and target cells, so those vertices have to
   * be on the graph before their edges. The edges get the nested graph's cell as parent, or no
   * parent when nestedGraph is null. They are all added in one insert call, brought to the front
   * over the vertices, and the selection is cleared afterwards.
   */
  public void insertEdges(ArrayList<DisplayedEdge> cog_objects,
      DisplayedVertex nestedGraph) {
    ConnectionSet connectionSet = new ConnectionSet();

    AttributeMap nested = new AttributeMap();
    ParentMap parentMap = new ParentMap();

    Object[] cells = new Object[cog_objects.size()];
    CoguiGraphCell nestedGraphCell = this.jgraph.getGraphCell(nestedGraph);

    for (int i = 0; i < cog_objects.size(); i++) {
      CoguiEdgeGraphCell edgeCell =
          new CoguiEdgeGraphCell(cog_objects.get(i));

      CoguiGraphCell cell1 =
          jgraph.getGraphCell(cog_objects.get(i).getSource());
      CoguiGraphCell cell2 =
          jgraph.getGraphCell(cog_objects.get(i).getTarget());

      Port port1 = jgraph.getPortForCell(cell1);
      Port port2 = jgraph.getPortForCell(cell2);

      Map map =
          cog_objects.get(i).createEdgeCellAttributes(project, edgeCell);
      GraphConstants.setResize(map, true);
      nested.put(edgeCell, map);
      cells[i] = edgeCell;
      connectionSet.connect(edgeCell, port1, port2);
      if (nestedGraph != null) {
        parentMap.addEntry(edgeCell, nestedGraphCell);
      } else {
        parentMap.addEntry(edgeCell, null);
      }
    }
    jgraph.getGraphLayoutCache().insert(cells,
        nested, connectionSet, parentMap);
    jgraph.getGraphLayoutCache().toFront(cells);
    jgraph.getSelectionModel().setSelectionCells(new Object[] {});
  }

  @SuppressWarnings("unchecked")
  public void insertVertices(List<DisplayedVertex> cog_objects) {
    Object[] cells = new Object[cog_objects.size()];
    for (int i = 0; i < cog_objects.size(); i++) {
      DisplayedVertex cog = cog_objects.get(i);
      CoguiGraphCell cell = new CoguiGraphCell(cog);
      cell.add(new DefaultPort());
      Map map = cog.createCellAttributes(project, cell);
      if (cog.getX() >= 0 && cog.getY() >= 0) {
        setVertexPosition(map, cog.getX(), cog.getY());
      } else {
        setVertexPosition(map, 10, 10);
      }
      jgraph.updateSplitVertex(cell);
      GraphConstants.setResize(map, true);
      cell.getAttributes().applyMap(map);

      cells[i] = cell;
    }

    CoguiGraphCell parent = null;

    if (parent != null && parent.getDisplayedVertex().isNestedGraph()) {
      jgraph.getGraphLayoutCache().insertGroup(parent, cells);
    } else {
      jgraph.getGraphLayoutCache().insert(cells);
    }

    if (!isSelectable()) {
      jgraph.unSelect();
    }
  }

  @SuppressWarnings("unchecked")
  public CoguiGraphCell insert(double x, double y, DisplayedVertex cog_object) {
    CoguiGraphCell parent = null;

    CoguiGraphCell cell = new CoguiGraphCell(cog_object);
    cell.add(new DefaultPort());
    Map map = cog_object.createCellAttributes(project, cell);

    this.setVertexPosition(map, x, y);
    cell.setUserObject(cog_object.displayText(project));
    GraphConstants.setResize(map, true);
    cell.getAttributes().applyMap(map);

    jgraph.getGraphLayoutCache().insert(new Object[] {cell});

    jgraph.updateSplitVertex(cell);

    if (!isSelectable()) {
      jgraph.unSelect();
    }
    return cell;
  }

  /**
   * Each object maps to the first cell showing it, at the same index. Every matched cell is then
   * removed from the model in one call, after the project's graph set has been marked dirty.
   */
  public void remove(ArrayList<DisplayedObject> cg_objects) {
    project.dirtyGraphSet();

    Object[] to_remove = new Object[cg_objects.size()];
    Object[] objs = jgraph.getDescendants(jgraph.getRoots());

    for (int j = 0; j < cg_objects.size(); j++) {
      DisplayedObject cog_object = cg_objects.get(j);
      for (int i = 0; i < objs.length; i++) {
        if (objs[i] instanceof CoguiGraphCell
            && ((CoguiGraphCell) objs[i]).getDisplayedVertex() == cog_object) {
          to_remove[j] = objs[i];
          break;
        } else if (objs[i] instanceof CoguiEdgeGraphCell
            && ((CoguiEdgeGraphCell) objs[i]).getEdge() == cog_object) {
          to_remove[j] = objs[i];
          break;
        }
      }
    }
    jgraph.getModel().remove(to_remove);
  }

  /**
   * Hides the given objects from screen.
   * <br><br>
   * <b>Hiding a vertex will also hide all its adjacent edges.</b>
   * @param dobjs - The collection of objects to hide.
   */
  public void hide(Set<DisplayedObject> dobjs) {
    ArrayList<DisplayedVertex> dvList = new ArrayList<>();
    for (DisplayedObject dobj : dobjs) {
      if(dobj instanceof DisplayedVertex) {
        dvList.add((DisplayedVertex)dobj);
      }
    }
    removeVerticesAndEdges(dvList);
    // After removal, each hidden vertex's id is dropped from remove_history. A vertex missing from
    // the history only causes a console message.
    for (DisplayedVertex dv : dvList) {
      if (remove_history.get(dv.getId()) != null) {
        remove_history.remove(dv.getId());
      } else {
        System.out.println("can't find " + dv.displayText(project));
      }
    }

  }

  /**
   * Removes all edges, from 'source' to 'target'.
   * @param source - id of source vertex
   * @param target - id of target vertex
   */
  public void removeEdges(String source, String target) {
    // Each removal method marks the project's graph set dirty before delegating to jgraph.
    project.dirtyGraphSet();
    this.jgraph.removeEdges(source, target);
  }

  /**
   * Removes a given set of vertices, specified by their IDs, with all their adjacent edges.
   * @param vertexIds - The list of IDs of the vertices to hide.
   */
  public void removeVerticesAndEdges(String[] vertexIds) {
    project.dirtyGraphSet();
    this.jgraph.removeVerticesAndEdges(vertexIds);
  }

  /**
   * Removes a given set of vertices, with all their adjacent edges.
   * @param vertices - the collection of vertices to remove
   */
  public void removeVerticesAndEdges(ArrayList<DisplayedVertex> vertices) {
    project.dirtyGraphSet();
    this.jgraph.removeVerticesAndEdges(vertices);
  }


  /**
   * Highlights the given vertices and edges with the given color,
   * removing any existing highlights first.
   */
  public void highlight(Set<String> vertices, Set<IEdge> edges, Color color) {
    highlight(vertices, edges, color, true);
  }

  /**
   * The view scrolls to the first id the set yields. For an unordered set, that is any one of the
   * vertices. An empty set means no scrolling.
   */
  public void highlight(Set<String> vertices,Set<IEdge> edges,Color color, boolean unhighlightExisting) {
    if (vertices.size() >= 1) {
      jgraph.scrollVertexToVisible(vertices.iterator().next());
    }
    jgraph.highlight(vertices,edges, color, unhighlightExisting);
  }

  /**
   * Removes the highlight color from any existing highlights.
   */
  public void unHighlight() {
    jgraph.unHighlight();
  }

  /**
   * The vertex comes from lastCell when it is a vertex cell. A non-null edgeGraphCell sets the
   * edge and overrides an edge taken from lastCell, and it must be a CoguiEdgeGraphCell or the
   * cast fails.
   */
  public JPopupMenu preparePopupMenu(Point pt, Object edgeGraphCell,
      Object lastCell) {
    DisplayedObject cog =null;
    DisplayedObject ng =null;

    DisplayedObject edge =null;
    if (lastCell instanceof CoguiGraphCell) {
      cog = ((CoguiGraphCell) lastCell).getDisplayedVertex();
    }
    if (lastCell instanceof CoguiEdgeGraphCell) {
      edge = ((CoguiEdgeGraphCell) lastCell).getEdge();
    }
    if (edgeGraphCell != null) {
      edge = ((CoguiEdgeGraphCell) edgeGraphCell).getEdge();
    }
    return createPopupMenu((DisplayedVertex) cog,(DisplayedEdge)edge, pt);
  }

  /**
   * Either argument may be null, for example when the click was not on a vertex.
   */
  public abstract JPopupMenu createPopupMenu(DisplayedVertex cog, DisplayedEdge edge,Point pt);

  public CoguiUndoManager getUndoManager() {
    return undoManager;
  }

  /**
   * Shifts each vertex and its cell by (x, y) from the vertex's own stored coordinates. A vertex
   * with a negative coordinate is first reset to (0, 0), which changes the vertex itself.
   */
  @SuppressWarnings("unchecked")
  public void move(ArrayList<DisplayedVertex> v, int x, int y) {
    Map updates = new Hashtable();

    Object[] objs = jgraph.getDescendants(jgraph.getRoots());

    for (int j = 0; j < v.size(); j++) {
      for (int i = 0; i < objs.length; i++) {
        if (objs[i] instanceof CoguiGraphCell
            && ((CoguiGraphCell) objs[i]).getDisplayedVertex() == v.get(j)) {
          DisplayedVertex cog =
              ((CoguiGraphCell) objs[i]).getDisplayedVertex();
          if (cog.getX() < 0 || cog.getY() < 0) {
            cog.setPosition(0, 0);
          }
          cog.setPosition(cog.getX() + x, cog.getY() + y);
          Map map = new Hashtable();
          setVertexPosition(map, cog.getX(), cog.getY());
          GraphConstants.setResize(map, true);
          updates.put(objs[i], map);
        }
      }
    }
    jgraph.getGraphLayoutCache().edit(updates, null, null, null);

  }

  public void addFactory(IGObjectFactory factory) {
    factories.add(factory);
  }

  public void addConnectionHandler(CGConnectionHandler cnxHandler) {
    cnxHandlers.add(cnxHandler);
  }

  /**
   * An unknown name is ignored without any error.
   */
  public void arrange(String algo_name) {
    GraphArrangement arrangement = arrangements.get(algo_name);
    if (arrangement != null) {
      arrangement.arrange(jgraph);
    }
  }

  /**
   * Clears only the displayed graph. The remove history is kept, unlike in replaceEditedObject.
   */
  public void clear() {
    jgraph.clear();
  }

  public int getSelectionCount() {
    return jgraph.getSelectionCount();
  }

  public Component getComponent() {
    return jgraph;
  }

  public void close() {}

  /**
   * Returns null for an index past the end. A negative index throws from ArrayList.get.
   */
  public IGObjectFactory getFactoryAt(int index) {
    if (index >= factories.size()) {
      return null;
    }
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

  /**
   * Returns null when no cell has this id.
   */
  public DisplayedVertex getVertex(String id) {
    CoguiGraphCell cell = jgraph.getGraphCell(id);
    return cell == null ? null : cell.getDisplayedVertex();
  }

  /**
   * The point is in view coordinates and is divided by the scale to get model coordinates. For
   * example, (300, 150) at scale 1.5 becomes (200, 100). A null point defaults to (30, 30), which
   * gives (15, 15) at scale 2.
   */
  public DisplayedVertex insertVertex(IGObjectFactory factory, Point point) {
    if (point == null) {
      point = new Point(30, 30);
    }
    DisplayedVertex cgo = factory.createGObject();
    insert(point.getX() / this.getScale(), point.getY() / this.getScale(), cgo);
    return cgo;
  }

  public java.awt.geom.Rectangle2D getVertexPosition(DisplayedVertex cog) {
    return jgraph.getVertexPosition(cog);
  }

  public java.awt.geom.Rectangle2D getVertexPosition(String idVertex) {
    return jgraph.getVertexPosition(idVertex);
  }

  public void scrollObjectToVisible(DisplayedObject o) {
    jgraph.scrollObjectToVisible(o);
  }

  public void scrollVertexToVisible(String s) {
    jgraph.scrollVertexToVisible(s);
  }

  public void scrollRectToVisible(java.awt.Rectangle r) {
    jgraph.scrollRectToVisible(r);
  }

  /**
   * Returns true if any factory accepts grouping.
   */
  public boolean acceptGroupingAction() {
    for (IGObjectFactory factory : factories) {
      if (factory.acceptGroupingAction()) {
        return true;
      }
    }
    return false;
  }

  /**
   * Creates one menu item per factory that accepts insertion, in factory order. When none does, a
   * single disabled placeholder is returned instead, so the array is never empty.
   */
  protected JMenuItem[] createInsertionMenuItems(ICoguiProject pEnv, Point pt) {
    JMenuItem[] items = null;
    Vector v = new Vector();

    for (int i = 0; i < getFactoryCount(); i++) {
      IGObjectFactory factory = this.getFactoryAt(i);
      if (factory.acceptInsertAction()) {
        Action a = new FactoryInsertAction(
            pEnv, factory, pt);
        v.addElement(a);
      }
    }
    if (v.size() == 0) {
      JMenuItem item = new JMenuItem("no insertion available");
      item.setEnabled(false);
      items = new JMenuItem[1];
      items[0] = item;
      return items;
    }

    items = new JMenuItem[v.size()];
    for (int i = 0; i < v.size(); i++) {
      JMenuItem item = new JMenuItem((Action) v.elementAt(i));
      items[i] = item;
    }
    return items;
  }

  public java.awt.Rectangle getVisibleRect() {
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

  /**
   * The key adapter is always removed first, so repeated calls never register it twice. It is
   * added back only when editing is turned on. The in-place edit manager is created lazily when
   * editing is turned on and dropped when it is turned off.
   */
  public void setEditable(boolean editable) {
    jgraph.setEditable(editable);
    // Set these display features on if the graph is editable
    jgraph.setPortsVisible(editable && isSelectable());
    jgraph.setDisconnectable(editable);
    jgraph.setConnectable(editable);
    jgraph.setCloneable(editable);
    jgraph.removeKeyListener(keyAdapter);
    if (editable){
      jgraph.addKeyListener(keyAdapter);
      if (editInPlaceManager == null){
        editInPlaceManager = new EditInPlaceManager();
      }
    } else if (editInPlaceManager != null ) {
      jgraph.removeKeyListener(keyAdapter);
      editInPlaceManager = null;
    }
    this.editable = editable;
  }

  /**
   * Copies the cell bounds back into the model. The "bounds" attribute is truncated to int, so
   * 120.7 becomes 120, and only concept and relation vertices are stored, both on the vertex and
   * on its underlying concept or relation. A cell without bounds only prints a console message.
   */
  public void savePositions() {
    MutableTreeNode[] roots = jgraph.getTreeNodes();
    // update position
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
            ((ConceptVertex) vertex).getConcept()
                .setPosition(vertex.getPosition());
          } else if (vertex instanceof RelationVertex) {
            vertex.setPosition((int) rect.getX(), (int) rect.getY());
            ((RelationVertex) vertex).getRelation().
                setPosition(vertex.getPosition());
          }

        }
      }
    }
  }

  /**
   * No move validator by default. Subclasses may supply one.
   */
  public IMoveValidator getMoveValidator() {
    return null;
  }

  /**
   * A null path clears the image. Otherwise the path is loaded as a non-localized resource through
   * ImageUtilities.
   */
  public void setBackgroundImage(String image) {
    if (image == null) {
      jgraph.setBackgroundImage(null);
    } else {
      setBackgroundImage(ImageUtilities.loadImageIcon(image, false));
    }
  }

  public void setBackground(Color color) {
    jgraph.setBackground(color);
  }

  /**
   * Changes only grid visibility. Snapping stays enabled as set in initJGraph, and the grid field
   * is not updated.
   */
  public void setGrid(boolean flag) {
    jgraph.setGridVisible(flag);
  }

}
