/*
 * A NetBeans window that shows the relation type hierarchy of one VocModel as a graph scene, with
 * a toolbar of insertion, layout, zoom and view actions and a status bar for selection counts,
 * mode and mouse coordinates. The constructor builds the scene, an explorer manager whose children
 * mirror the model's relation types, and a proxy lookup that joins fixed objects, the currently
 * selected scene objects, the scene's lookup and the explorer actions. While the window is open it
 * listens to model property changes and keeps scene nodes, edges and labels in step, and on close
 * it writes widget locations back to the model. SelectionAdapter mirrors the scene selection into
 * the explorer selection and the lookup content. Mouse moves record scaled coordinates, and paste
 * uses them as the insertion point.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.InsertRTAction;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTTreeLayoutAction;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RelationTypeNode;
import fr.prineno.graphik.cogui.prj.navigator.GraphSceneNavigatorLookupHint;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.VisualUtils;
import fr.prineno.graphik.cogui.prj.util.ZoomSlider;
import fr.prineno.graphik.cogui.prj.visual.BirdViewAction;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.visual.ForceDirectedLayoutAction;
import fr.prineno.graphik.cogui.prj.visual.RefreshWidgetsAction;
import fr.prineno.graphik.cogui.prj.visual.ScrollToVisibleAction;
import fr.prineno.graphik.cogui.prj.visual.ZoomResetAction;
import fr.prineno.graphik.cogui.prj.visual.layout.IMoveValidator;
import fr.prineno.graphik.cogui.prj.visual.layout.SpringLayout;
import fr.prineno.graphik.cogui.prj.voc.Edge;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.model.ObjectSceneEvent;
import org.netbeans.api.visual.model.ObjectSceneEventType;
import org.netbeans.api.visual.model.ObjectSceneListener;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.Widget;
import org.netbeans.spi.navigator.NavigatorHandler;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.NodeTransfer;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;
import org.openide.windows.TopComponent;

/**
 * Top component displaying the relation type hierarchy editor.
 */
@TopComponent.Description(
        preferredID = "RTEditorTopComponent",
        iconBase = "fr/prineno/graphik/cogui/prj/icons/relation_type.png",
        persistenceType = TopComponent.PERSISTENCE_NEVER
)
public final class RTEditorTopComponent extends TopComponent implements ExplorerManager.Provider, PropertyChangeListener, MouseMotionListener {

    /**
     * Its root context is set in the constructor to a node whose children come from
     * RTBackgroundChildFactory. Its selection is driven from the scene by SelectionAdapter, and it
     * backs the copy and delete actions and part of the component lookup.
     */
    private final ExplorerManager explorerManager = new ExplorerManager();

    /**
     * instance content of top component capacities
     */
    private final InstanceContent content = new InstanceContent();
    /**
     * visual scene
     */
    protected RTHierarchyScene editor;

    private JScrollPane viewPane;

    /**
     * Model being edited; every change event, stored position and import goes through it.
     */
    private VocModel vmodel;

    private final JToolBar toolbar = new JToolBar();
    protected JLabel label_selected = new JLabel("selected:  ");
    protected JLabel label_total = new JLabel();
    protected JLabel label_coordinates = new JLabel();
    protected JLabel label_mode = new JLabel();
    /**
     * Last mouse position in scene units, written only by mouseMoved; paste inserts there and
     * mouseDragged measures from it.
     */
    private double x;
    private double y;

    public RTEditorTopComponent() {
        this(null);
    }

    /**
     * The model is dereferenced at once to read its project, so it must be non-null.
     */
    public RTEditorTopComponent(final VocModel model) {
        vmodel = model;
        // Installs a GroupLayout that is replaced by the BorderLayout set just below.
        initComponents();

        ProjectInformation info = vmodel.getProject().getLookup().lookup(ProjectInformation.class);
        // The window name is set only when the project exposes ProjectInformation; otherwise it
        // keeps its default.
        if (info != null) {
            setName("Relation types: " + info.getDisplayName());
        }
        setToolTipText("<html>Relation types editor <br>" + vmodel.getProject().getProjectDirectory().getPath() + "</html>");

        // create scene
        viewPane = new JScrollPane();

        setLayout(new BorderLayout());
        add(viewPane, BorderLayout.CENTER);

        this.setFocusable(true);

        editor = new RTHierarchyScene(vmodel);

        viewPane.setViewportView(editor.createView());
        // Lets the scene grow up to the full int range, so large hierarchies are not clipped by a
        // bounded scene size.
        editor.setMaximumBounds(new Rectangle(0, 0, Integer.MAX_VALUE, Integer.MAX_VALUE));
        editor.setCheckClipping(true);
        // Key events go to the focused widget and its children rather than to every widget.
        editor.setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_CHILDREN);

        //bind action for processing selections using node selection
        editor.addObjectSceneListener(new SelectionAdapter(), new ObjectSceneEventType[]{ObjectSceneEventType.OBJECT_SELECTION_CHANGED});

        /*
         * Toolbars
         */
        add(toolbar, BorderLayout.NORTH);
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        toolbar.setFloatable(false);

        toolbar.add(new InsertRTAction(vmodel, editor));
        toolbar.addSeparator();

        // After a force-directed layout runs, the new widget locations are copied into the model
        // through updateCoordinates.
        ForceDirectedLayoutAction forceLayoutAction = new ForceDirectedLayoutAction(editor) {
            @Override
            protected void updateCoords() {
                updateCoordinates();
            }
        };

        toolbar.add(forceLayoutAction.getToolbarPresenter());
        toolbar.addSeparator();
        // The two tree layout actions differ only in the boolean flag passed to
        // RTTreeLayoutAction.
        RTTreeLayoutAction treeLayoutActionH = new RTTreeLayoutAction(vmodel, editor, false);
        toolbar.add(treeLayoutActionH.getToolbarPresenter());
        RTTreeLayoutAction treeLayoutActionV = new RTTreeLayoutAction(vmodel, editor, true);
        toolbar.add(treeLayoutActionV.getToolbarPresenter());

        toolbar.addSeparator();
        toolbar.add(new ZoomSlider(editor));

        toolbar.add(new ZoomResetAction(editor).getToolbarPresenter());

        toolbar.add(new ScrollToVisibleAction(editor).getToolbarPresenter());
        toolbar.add(new BirdViewAction(editor).getToolbarPresenter());
        toolbar.add(new RefreshWidgetsAction(editor).getToolbarPresenter());

        // Selection counter, total and mode go on the left of the status bar, and mouse
        // coordinates go on the right.
        JPanel statusPanel = new JPanel(new BorderLayout());
        JPanel p2 = new JPanel();
        FlowLayout flr = new FlowLayout();
        flr.setVgap(0);
        p2.setLayout(flr);
        p2.add(label_selected);
        p2.add(label_total);
        p2.add(Box.createHorizontalStrut(20));
        p2.add(label_mode);
        statusPanel.add(p2, BorderLayout.WEST);
        statusPanel.add(label_coordinates, BorderLayout.EAST);
        Font f = new Font("SansSerif", Font.PLAIN, 10);
        label_selected.setFont(f);
        label_selected.setToolTipText("selected objects counter");
        label_coordinates.setFont(f);
        label_coordinates.setToolTipText("<html>scaled mouse coordinates<br>and drag dimension</html>");
        label_total.setFont(f);
        label_total.setToolTipText("selected objects counter");
        // Starts with the current node count; SelectionAdapter rewrites it on every selection
        // change.
        label_total.setText("/ " + editor.getNodes().size());
        label_mode.setToolTipText("<html>edition mode"
            + "<li><b>full</b>: whole graph is displayed</li>"
            + "<li><b>reduced</b>: a partition of the graph is displayed</li>"
            + "</html>");
        label_mode.setFont(f);
        // Nothing in this class changes the mode label after this.
        label_mode.setText("full view");
        add(statusPanel, BorderLayout.SOUTH);

        // node hierarchy + selection explorer manager
        explorerManager.setRootContext(new AbstractNode(
                Children.create(new RTBackgroundChildFactory(vmodel), false)));

        // The same action map is placed in the component lookup and in the explorer lookup, so the
        // global copy, paste and delete actions resolve to these entries.
        ActionMap map = getActionMap();
        map.put("copy-to-clipboard", ExplorerUtils.actionCopy(explorerManager));
        // Paste imports each relation type on the clipboard that comes from a different model,
        // starting at the last mouse position and moving down 30 units for each one. For example,
        // with y = 100 and three valid nodes, they land at y 100, 130 and 160. Skipped nodes do
        // not advance the offset.
        map.put("paste-from-clipboard", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
                Transferable cop = c.getContents(null);
                Node[] nodes = NodeTransfer.nodes(cop, NodeTransfer.DND_COPY_OR_MOVE);
                int decal = 0;
                if (nodes != null) {
                    for (int i = 0; i < nodes.length; i++) {
                        Node node = nodes[i];
                        if (node != null) {
                            RelationType item = node.getLookup().lookup(RelationType.class);
                            VocModel originVoc = node.getLookup().lookup(VocModel.class);
                            // Reference comparison: copies taken from this same model are ignored.
                            if (item != null && originVoc != vmodel) {
                                vmodel.importRT(originVoc, item.getId(), new Point((int) x, (int) y + decal));
                                decal += 30;
                            }
                        }
                    }
                }
            }
        });
        // The true flag makes the delete action ask for confirmation before deleting.
        map.put("delete", ExplorerUtils.actionDelete(explorerManager, true));

        // SelectionAdapter adds and removes selected scene objects in this content, so the current
        // selection can be found through the component lookup.
        AbstractLookup abstrLookup = new AbstractLookup(content);

        // scene's lookup
        Lookup proxyLookup = new ProxyLookup(
                new Lookup[]{
                    // own editor lookup
                    Lookups.fixed(vmodel, vmodel.getProject(), editor, new GraphSceneNavigatorLookupHint(), map),
                    // abstract lookup content
                    abstrLookup,
                    editor.getLookup(),
                    ExplorerUtils.createLookup(explorerManager, map)
                });
        // lookup proxy
        associateLookup(proxyLookup);
    }

    /**
     * get project name coloured html string
     * @return string
     */
    public String getHtmlDisplayName() {
        return CoguiUtilities.getHtmlDisplay(vmodel, getName());
    }

    public GraphScene getScene() {
        return editor;
    }

    /**
     * Builds a map from each scene node's RelationType id to its widget location and hands the
     * whole map to the model in one call. Nodes whose location is null are left out. It is called
     * after a force layout and when the window closes.
     */
    private void updateCoordinates() {
        HashMap<String, Point> updates = new HashMap<String, Point>();
        for (Object object : editor.getNodes()) {
            Widget w = editor.findWidget(object);
            Point point = w.getLocation();
            if ((object != null) && (point != null)) {
                updates.put(((RelationType) object).getId(), point);
            }
        }
        vmodel.setRTPositions(updates);
    }

    /**
     * Initializes the form layout.
     */
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * The scene is reloaded from the model before the listener is added. The mouse listener goes
     * on the scene view, which is created if it does not exist yet. These registrations are undone
     * in componentClosed.
     */
    @Override
    public void componentOpened() {
        editor.readHierarchy();

        vmodel.addPropertyChangeListener(this);

        JComponent view = editor.getView();
        if (view == null) {
            view = editor.createView();
        }
        view.addMouseMotionListener(this);

        NavigatorHandler.activateNavigator();
    }

    @Override
    public void componentClosed() {
        // Positions are saved first, while the widgets and their locations still exist.
        updateCoordinates();

        editor.getView().removeMouseMotionListener(this);

        vmodel.removePropertyChangeListener(this);
    }

    /**
     * Only a fixed version value is persisted; readProperties reads it back and does not use it.
     */
    void writeProperties(Properties p) {
        p.setProperty("version", "1.0");
    }

    void readProperties(Properties p) {
        p.getProperty("version");
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return explorerManager;
    }

    /**
     * Dispatches on the property name. Rename, language and signature events relabel every widget,
     * edge and type events add or remove scene items, and any other name is ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "LANG":
                refreshDisplayName();
                break;
            case "SIGNATURE":
            case "RENAME_CT":
                refreshDisplayName();
                break;
            case "RENAME_RT":

                refreshDisplayName();
                break;

            case "ADD_RT_EDGE":
                Edge edge = (Edge) evt.getNewValue();
                if (edge != null) {
                    // A kind-of edge is added only when the scene has no edge between the two
                    // types yet, so a repeated event does not create a duplicate edge.
                    Collection<CoguiEdge> listEdge = editor.findEdgesBetween(vmodel.getRT(edge.getSource()), vmodel.getRT(edge.getTarget()));
                    if (listEdge.isEmpty()) {
                        CoguiEdge edge2 = new CoguiKindOfEdge();
                        editor.addEdge(edge2);
                        editor.setEdgeSource(edge2, vmodel.getRT(edge.getSource()));
                        editor.setEdgeTarget(edge2, vmodel.getRT(edge.getTarget()));
                        editor.validate();
                    }
                }
                break;

            case "REMOVE_RT_EDGE":
                Edge oldEdge = (Edge) evt.getOldValue();

                // Removes every scene edge between the old edge's endpoints, not just one.
                Collection<CoguiEdge> listEdge = editor.findEdgesBetween(vmodel.getRT(oldEdge.getSource()), vmodel.getRT(oldEdge.getTarget()));
                for (Iterator<CoguiEdge> it = listEdge.iterator(); it.hasNext();) {
                    editor.removeEdge(it.next());
                }
                editor.validate();
                break;

            // Types already in the scene are skipped. A type with a stored position is placed
            // there. A new type goes to the centre of the scene bounds, for example (400, 300) for
            // an 800 x 600 scene.
            case "ADD_RT": {
                boolean layoutIt = false;
                final RelationType newRT = (RelationType) evt.getNewValue();
                if ((newRT != null) && (!editor.isNode(newRT))) {
                    RTWidget widget = (RTWidget) editor.addNode(newRT);
                    Point position = vmodel.getRTPosition(newRT);
                    if (position == null) {
                        //it's a creation: place the new node at the center of the scene
                        position = new Point(editor.getBounds().width / 2, editor.getBounds().height / 2);

                        widget.setPreferredLocation(position);

                        if (layoutIt
                        ) {
                            // compute position using force directed layout
                            final SpringLayout<RelationType> graphLayout = new SpringLayout<RelationType>(editor, new IMoveValidator() {
                                @Override
                                public boolean canMove(Object cell, double dx, double dy) {
                                    return cell == newRT;
                                }
                            });
                            // make a relayout
                            SwingUtilities.invokeLater(new Runnable() {
                                @Override
                                public void run() {
                                    do {
                                        graphLayout.layoutGraph(graphLayout.getGraph());
                                        editor.validate();
                                    } while (graphLayout.shouldExecuteStep());
                                }
                            });
                        }

                        // The chosen position is stored in the model, so the type reopens at the
                        // same place.
                        vmodel.setRTPosition(newRT.getId(), widget.getPreferredLocation());
                    } else {
                        widget.setPreferredLocation(position);
                    }
                }
            }

            break;

            case "REMOVE_RT":
                RelationType oldRT = (RelationType) evt.getOldValue();
                // A type is removed, together with its edges, only when the scene holds a widget
                // for it.
                if ((oldRT != null) && (editor.findWidget(oldRT) != null)) {
                    editor.removeNodeWithEdges(oldRT);
                    editor.validate();
                }
                break;

        }
    }

    /**
     * Only RTWidget nodes are touched. A label is replaced only when its text differs, but the
     * tooltip is recomputed every time, and the scene is validated once at the end.
     */
    private void refreshDisplayName() {
        for (RelationType vertex : editor.getNodes()) {
            Widget w = editor.findWidget(vertex);
            if (w instanceof RTWidget) {
                String oldLabel = ((RTWidget) w).getLabel();
                String newLabel = vmodel.getLabel(vertex);
                if (!newLabel.equals(oldLabel)) {
                    ((RTWidget) w).setLabel(newLabel);
                }
                w.setToolTipText(CoguiUtilities.getTooltipText(vmodel, vertex));
            }
        }
        editor.validate();
    }

    /**
     * Maps the root ids to relation types and remembers their widgets for scrolling. It then adds
     * the scene edges that join each given edge's endpoints and highlights the union. Duplicate
     * ids collapse in the set, and an empty roots array means no scrolling.
     */
    public void highlightObjects(String[] roots, Set<IEdge> edges) {

        Set<Object> selection = new HashSet<>();
        for (String root : roots) {
            selection.add(vmodel.getRT(root));
        }
        Widget[] nodeWidgets = null;
        if (!selection.isEmpty()) {
            nodeWidgets = new Widget[selection.size()];
            Iterator<Object> it = selection.iterator();
            // The count is read before any edges are added, so the scroll targets hold only node
            // widgets.
            for (int i = 0; i < selection.size(); i++) {
                nodeWidgets[i] = editor.findWidget(it.next());
            }
        }
        // A null edge set highlights nodes only.
        if (edges != null) {
            for (IEdge edge : edges) {
                RelationType sourceNode = vmodel.getRT(edge.getSource());
                RelationType targetNode = vmodel.getRT(edge.getTarget());
                Collection<CoguiEdge> edges2 = editor.findEdgesBetween(sourceNode, targetNode);
                selection.addAll(edges2);
            }
        }
        editor.setHighlightedObjects(selection);

        // scroll to
        if (nodeWidgets != null) {
            VisualUtils.scrollAndZoomToVisible(nodeWidgets);

        }
        editor.validate();
    }

    /**
     * Replaces the scene selection with the given ids and scrolls to one member; because the
     * selection is a HashSet, which member is not fixed.
     */
    void selectObjects(String[] relationTypes) {

        Set<RelationType> selection = new HashSet<>();
        for (String root : relationTypes) {
            selection.add(vmodel.getRT(root));
        }
        editor.setSelectedObjects(selection);
        // scroll to
        if (!selection.isEmpty()) {
            Widget w = editor.findWidget(selection.iterator().next());
            VisualUtils.scrollToVisible(w);
            editor.validate();
        }
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Dividing by the zoom factor turns view pixels into scene units; at zoom 2, pixel 300
        // becomes 150.
        x = e.getX() / editor.getZoomFactor();
        y = e.getY() / editor.getZoomFactor();
        label_coordinates.setText("" + ((int) x) + ":" + ((int) y));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // Shows the drag offset from the last mouseMoved position; moved to 100:50 then dragged to
        // 160:80, the label reads 60:30.
        double x2 = e.getX() / editor.getZoomFactor();
        double y2 = e.getY() / editor.getZoomFactor();
        label_coordinates.setText("" + ((int) (x2 - x)) + ":" + ((int) (y2 - y)));
    }

    /**
     * Registered in the constructor only for OBJECT_SELECTION_CHANGED events.
     */
    private class SelectionAdapter implements ObjectSceneListener {

        @Override
        public void selectionChanged(ObjectSceneEvent event, Set<Object> previousSelection, Set<Object> newSelection) {
            //Lookup content
            if (previousSelection != null) {
                // Objects from the previous selection are removed from the lookup content before
                // the new ones are added.
                for (Object o : previousSelection) {
                    content.remove(o);
                }
            }
            try {
                if (newSelection != null) {
                    List<Node> nodes = new ArrayList<>();
                    // Selected objects are matched to explorer children through each child's
                    // RelationType, so edges in the selection get no node and are not counted in
                    // the label.
                    for (Node cn : getExplorerManager().getRootContext().getChildren().getNodes()) {
                        if (newSelection.contains(cn.getLookup().lookup(RelationType.class))) {
                            nodes.add(cn);
                        }
                    }
                    getExplorerManager().setSelectedNodes(nodes.toArray(new Node[nodes.size()]));
                    for (Object o : newSelection) {
                        content.add(o);
                    }
                    label_selected.setText("<html>selected: <b>" + nodes.size() + "</b></html>");
                    label_total.setText("/ " + editor.getNodes().size());
                } else {
                    // A null selection clears the explorer selection and the counter.
                    getExplorerManager().setSelectedNodes(new Node[0]);
                    label_selected.setText("no selection");
                    label_total.setText("/ " + editor.getNodes().size());
                }
            } catch (PropertyVetoException ex) {
                // If setSelectedNodes is vetoed, the new objects are not added to the lookup and
                // the labels keep their old text.
                Exceptions.printStackTrace(ex);
            }
        }

        @Override
        public void highlightingChanged(ObjectSceneEvent event, Set<Object> previousHighlighting, Set<Object> newHighlighting) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void hoverChanged(ObjectSceneEvent event, Object previousHoveredObject, Object newHoveredObject) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void focusChanged(ObjectSceneEvent event, Object previousFocusedObject, Object newFocusedObject) {
        }

        @Override
        public void objectAdded(ObjectSceneEvent event, Object addedObject) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void objectRemoved(ObjectSceneEvent event, Object removedObject) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void objectStateChanged(ObjectSceneEvent event, Object changedObject, ObjectState previousState, ObjectState newState) {
            throw new UnsupportedOperationException("Not supported yet.");
        }

    }

    /**
     * Produces one leaf node per relation type in the model. The listener is held weakly by the
     * model, so the model does not keep this factory alive.
     */
    class RTBackgroundChildFactory extends ChildFactory.Detachable<RelationType> implements PropertyChangeListener {

        VocModel voc_model;

        public RTBackgroundChildFactory(VocModel voc_model) {
            super();
            this.voc_model = voc_model;
            voc_model.addPropertyChangeListener(WeakListeners.propertyChange(this, voc_model));
        }

        @Override
        protected boolean createKeys(List toPopulate) {
            // Keys come from the enclosing component's vmodel; returning true marks the key list
            // as complete.
            toPopulate.addAll(vmodel.getRelationTypes());
            return true;
        }

        @Override
        protected Node createNodeForKey(RelationType key) {
            // The node lookup carries the model and the type, and paste and RTHSceneAcceptProvider
            // read both to find the item and its origin model.
            return new RelationTypeNode(Children.LEAF, key, Lookups.fixed(vmodel, key));
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (null != evt.getPropertyName()) {
                // Only ADD_RT and REMOVE_RT rebuild the children, immediately; all other events
                // are ignored.
                switch (evt.getPropertyName()) {
                    case "ADD_RT":
                        refresh(true);
                        break;
                    case "REMOVE_RT":
                        refresh(true);
                        break;
                    default:
                        break;
                }
            }
        }

    }

}
