/*
 * Displays the relation-type hierarchy of a VocModel as an editable graph. Each RelationType
 * becomes an RTWidget on the main layer, and each hierarchy edge becomes a directed
 * ConnectionWidget on the connection layer. The interaction layer shows the temporary feedback of
 * connect drags and rubber-band selection. readHierarchy fills the scene from the model, adding
 * all nodes before wiring edges by id. Scene-level actions handle selection, Delete-key edge
 * removal, popup menus, panning, zooming and drops; an edge deletion updates the scene first and
 * is then propagated to the model through removeRTEdge.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTEdgeMenuProvider;
import fr.prineno.graphik.cogui.prj.edit.voc.rt.RTHSceneMenuProvider;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.visual.MultiMoveProvider;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.netbeans.api.visual.action.ActionFactory;
import org.netbeans.api.visual.action.RectangularSelectDecorator;
import org.netbeans.api.visual.action.RectangularSelectProvider;
import org.netbeans.api.visual.action.WidgetAction;
import org.netbeans.api.visual.anchor.AnchorFactory;
import org.netbeans.api.visual.anchor.AnchorShape;
import org.netbeans.api.visual.anchor.PointShape;
import org.netbeans.api.visual.border.BorderFactory;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.model.ObjectState;
import org.netbeans.api.visual.router.Router;
import org.netbeans.api.visual.router.RouterFactory;
import org.netbeans.api.visual.widget.ConnectionWidget;
import org.netbeans.api.visual.widget.EventProcessingType;
import org.netbeans.api.visual.widget.LabelWidget;
import org.netbeans.api.visual.widget.LayerWidget;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.util.Utilities;

/**
 * Base l'interface contient la hierarchy des RT
 */
public class RTHierarchyScene extends GraphScene<RelationType, CoguiEdge> implements PropertyChangeListener {

    /**
     * Holds the RTWidget of every relation type added through attachNodeWidget.
     */
    private LayerWidget mainLayer;
    /**
     * Holds every edge widget; it is added to the scene after mainLayer, so edges paint over
     * nodes.
     */
    private LayerWidget connectionLayer;
    /**
     * Receives the temporary connect line and selection rectangle; it is added last, so this
     * feedback paints above everything else.
     */
    private LayerWidget interactionLayer;
    /**
     * One direct router shared by all edge widgets, so edges are straight segments between their
     * anchors.
     */
    private Router myRouter;
    /**
     * These actions are created once in the constructor and shared by every node or edge widget
     * created afterwards.
     */
    private WidgetAction connectAction;
    private WidgetAction moveAction;
    private WidgetAction moveControlPointAction;
    private WidgetAction selectAction;
    private WidgetAction reconnectAction;
    /**
     * Vocabulary model the scene reads from and writes edge deletions back to; helper providers
     * reach it through getModel.
     */
    protected VocModel vmodel;

    /**
     * The actions must be built here before any node is attached, because attachNodeWidget and
     * attachEdgeWidget reuse the shared instances.
     */
    public RTHierarchyScene(VocModel vmodel) {
        super();
        this.vmodel = vmodel;

        setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_CHILDREN);
        setBackground(Color.white);
        mainLayer = new LayerWidget(this);
        connectionLayer = new LayerWidget(this);
        interactionLayer = new LayerWidget(this);

        int modifier;
        // Connecting needs a modifier key held during the drag: Shift on macOS, Ctrl elsewhere.
        if (Utilities.isMac()) {
            modifier = ActionEvent.SHIFT_MASK;
        } else {
            modifier = ActionEvent.CTRL_MASK;
        }
        // A null decorator keeps the library's default connection feedback; the provider decides
        // whether a drag between two relation types creates an edge.
        connectAction = ActionFactory.createExtendedConnectAction(null, interactionLayer, new RTHSceneConnectProvider(this), modifier);
        moveControlPointAction = ActionFactory.createFreeMoveControlPointAction();

        selectAction = createSelectAction();
        RectangularSelectDecorator selectDecorator = new MyRectangularSelectDecorator(this);
        RectangularSelectProvider selectProvider = ActionFactory.createObjectSceneRectangularSelectProvider(this);
        // Dragging on empty background draws the dashed rectangle in the interaction layer, and
        // the object-scene provider selects the objects it covers.
        getActions().addAction(ActionFactory.createRectangularSelectAction(selectDecorator, interactionLayer, selectProvider));

        // Delete key removes the selected edges, only when the selection contains edges alone
        getActions().addAction(new WidgetAction.Adapter() {

            @Override
            public WidgetAction.State keyPressed(Widget widget, WidgetAction.WidgetKeyEvent event) {
                if (event.getKeyCode() == KeyEvent.VK_DELETE) {
                    Set<?> selection = getSelectedObjects();
                    // An empty selection, or any selected node, lets the key pass on, so Delete
                    // never removes part of a mixed selection.
                    if (selection.isEmpty()) {
                        return State.REJECTED;
                    }
                    for (Object o : selection) {
                        if (!(o instanceof CoguiEdge)) {
                            return State.REJECTED;
                        }
                    }
                    // Loops over a copy because removeEdge can drop the edge from the live
                    // selection set during the loop.
                    for (Object o : new ArrayList<Object>(selection)) {
                        // Source and target are read before removeEdge detaches the edge; their
                        // ids identify the hierarchy edge to delete in the model.
                        RelationType vSource = getEdgeSource((CoguiEdge) o);
                        RelationType vTarget = getEdgeTarget((CoguiEdge) o);
                        removeEdge((CoguiEdge) o);
                        validate();
                        getModel().removeRTEdge(vSource.getId(), vTarget.getId());

                    }
                    return State.CONSUMED;
                }
                return State.REJECTED;
            }
        });
        getActions().addAction(ActionFactory.createPopupMenuAction(new RTHSceneMenuProvider(this)));

        moveAction = ActionFactory.createAlignWithMoveAction(mainLayer, interactionLayer, null);
        moveAction = ActionFactory.createMoveAction(null, new MultiMoveProvider(this));

        myRouter = RouterFactory.createDirectRouter();

        // Child order sets painting order: nodes first, then edges, then interaction feedback on
        // top.
        addChild(mainLayer);
        addChild(connectionLayer);
        addChild(interactionLayer);

        getActions().addAction(ActionFactory.createWheelPanAction());
        // Each wheel step zooms by a factor of 1.1 around the mouse position; for example, two
        // steps in give a factor of 1.21.
        getActions().addAction(ActionFactory.createMouseCenteredZoomAction(1.1D));

        // Drops onto the scene are checked and handled by RTHSceneAcceptProvider.
        getActions().addAction(ActionFactory.createAcceptAction(new RTHSceneAcceptProvider(this)));

    }

    /**
     * Called by GraphScene.addNode. The actions form a chain processed in order, so connect and
     * move see a press before hover and select.
     */
    @Override
    protected Widget attachNodeWidget(RelationType node) {
        Widget widget = new RTWidget(this, node, vmodel);
        widget.getActions().addAction(connectAction);
        widget.getActions().addAction(moveAction);
        widget.getActions().addAction(createObjectHoverAction());
        widget.getActions().addAction(selectAction);
        mainLayer.addChild(widget);
        validate();
        return widget;
    }

    @Override
    protected Widget attachEdgeWidget(CoguiEdge edge) {
        // A highlighted edge turns red and shows control points only if it is also selected; the
        // base class handles every other state.
        final ConnectionWidget w = new ConnectionWidget(this) {
            @Override
            public void notifyStateChanged(ObjectState previousState, ObjectState state) {
                if (state.isHighlighted()) {
                    this.setForeground(Color.red);
                    this.setPaintControlPoints(state.isSelected());
                } else {
                    super.notifyStateChanged(previousState, state);
                }
            }
        };
        w.setRouter(myRouter);
        // The route is recomputed whenever the edge or its anchors change.
        w.setRoutingPolicy(ConnectionWidget.RoutingPolicy.ALWAYS_ROUTE);
        w.setTargetAnchorShape(AnchorShape.TRIANGLE_FILLED);
        w.setControlPointShape(PointShape.SQUARE_FILLED_SMALL);
        w.setEndPointShape(PointShape.SQUARE_FILLED_SMALL);

        w.getActions().addAction(selectAction);
        w.getActions().addAction(createObjectHoverAction());
        // Control points are shown from creation until the first state change sets them again.
        w.setPaintControlPoints(true);

        // Lets the user add or remove bend points on the edge and drag them freely.
        w.getActions().addAction(ActionFactory.createAddRemoveControlPointAction());
        w.getActions().addAction(ActionFactory.createFreeMoveControlPointAction());
        w.getActions().addAction(moveControlPointAction);
        w.getActions().addAction(ActionFactory.createPopupMenuAction(new RTEdgeMenuProvider()));

        connectionLayer.addChild(w);
        validate();
        return w;
    }

    /**
     * Called by setEdgeSource. The source end has no arrowhead and anchors on the node's
     * rectangular border; a missing node widget leaves that end unanchored.
     */
    @Override
    protected void attachEdgeSourceAnchor(CoguiEdge edge, RelationType oldSourceNode, RelationType sourceNode) {
        ConnectionWidget edgeWidget = (ConnectionWidget) findWidget(edge);
        Widget sourceNodeWidget = findWidget(sourceNode);
        AnchorShape sourceAnchorShape = AnchorShape.NONE;
        edgeWidget.setSourceAnchorShape(sourceAnchorShape);
        edgeWidget.setSourceAnchor(sourceNodeWidget != null ? AnchorFactory.createRectangularAnchor(sourceNodeWidget) : null);
    }

    /**
     * The filled triangle at the target end shows the direction from source to target.
     */
    @Override
    protected void attachEdgeTargetAnchor(CoguiEdge edge, RelationType oldTargetNode, RelationType targetNode) {
        ConnectionWidget edgeWidget = (ConnectionWidget) findWidget(edge);
        Widget targetNodeWidget = findWidget(targetNode);
        AnchorShape targetAnchorShape = AnchorShape.TRIANGLE_FILLED;
        edgeWidget.setTargetAnchorShape(targetAnchorShape);
        edgeWidget.setTargetAnchor(targetNodeWidget != null ? AnchorFactory.createRectangularAnchor(targetNodeWidget) : null);
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Draws the rubber-band rectangle as an empty label with a dashed black border.
     */
    private class MyRectangularSelectDecorator implements RectangularSelectDecorator {

        private final Scene scene;

        /**
         * Creates a default instance of the decorator.
         *
         * @param newScene the associated scene
         */
        public MyRectangularSelectDecorator(Scene newScene) {
            scene = newScene;
        }

        @Override
        public Widget createSelectionWidget() {
            LabelWidget lw = new LabelWidget(scene);
            lw.setBorder(BorderFactory.createDashedBorder(Color.BLACK, 3, 3));
            return lw;
        }

    }

    /**
     * Works in two passes: nodes first, because edges find their end RelationType objects in the
     * vertices map built by the first pass.
     */
    public void readHierarchy() {
        HashMap<String, RelationType> vertices = new HashMap<String, RelationType>();
        for (Iterator<String> it = vmodel.getRTHierarchy().iteratorVertex(); it.hasNext();) {
            String id = it.next();
            RelationType rt = vmodel.getRT(id);
            // The map is keyed by the RelationType's own id, which edge endpoints are looked up
            // by.
            vertices.put(rt.getId(), rt);
            Widget w = this.addNode(rt);
            setPosition(rt, w);
        }
        for (IEdge edge : vmodel.getRTHierarchy().edgeSet()) {
            // Every hierarchy edge is shown as a kind-of edge.
            CoguiEdge cedge = new CoguiKindOfEdge();
            this.addEdge(cedge);
            this.setEdgeSource(cedge, vertices.get(edge.getSource()));
            this.setEdgeTarget(cedge, vertices.get(edge.getTarget()));
        }
        // A single validate after all additions lays out the whole scene at once.
        validate();
    }

    /**
     * Places the widget at the stored position, clamped to non-negative coordinates.
     *
     * @param obj
     * @param w
     */
    private void setPosition(RelationType obj, Widget w) {
        Point p = vmodel.getRTPosition(obj);

        // A relation type with no stored position goes to the origin; for example, a stored
        // position of (-20, 35) is shown at (0, 35).
        if (p == null) {
            p = new Point();
        }
        if (p.x < 0) {
            p.x = 0;
        }
        if (p.y < 0) {
            p.y = 0;
        }
        if (p.x >= 0 && p.y >= 0) {
            w.setPreferredLocation(new Point(p.x, p.y));
        }
    }

    /**
     * @return the model
     */
    public VocModel getModel() {
        return vmodel;
    }

}
