/*
 * Displays and edits the concept type hierarchy of a vocabulary model as a graph, with one widget
 * per concept type and one arrow per kind-of edge. readHierarchy fills the scene from the model,
 * and the GraphScene callbacks build node and edge widgets and bind edge ends to rectangular
 * anchors on node widgets. The shared actions created in the constructor are attached to every
 * node or edge widget as it is created, so the constructor must run before any node or edge is
 * added. The model reference is shared with the connect provider, which writes new links into it.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTEdgeMenuProvider;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.CTHSceneMenuProvider;
import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.visual.MultiMoveProvider;
import fr.prineno.graphik.cogui.prj.visual.ObjectSelectProvider;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.Point;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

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

public class CTHierarchyScene extends GraphScene<ConceptType, CoguiEdge> implements PropertyChangeListener {
	
	/**
	 * Node widgets live here, connections in connectionLayer, and drag feedback (connect line,
	 * selection rectangle) in interactionLayer.
	 */
	private LayerWidget mainLayer;
	private LayerWidget connectionLayer;
	private LayerWidget interactionLayer;

	/**
	 * One direct router is shared by all connection widgets, so every edge is drawn as a straight
	 * line between its anchors.
	 */
	private Router myRouter;
	
	private WidgetAction connectAction;
	private WidgetAction moveAction;
	private WidgetAction moveControlPointAction;
	private WidgetAction selectAction;
	private WidgetAction reconnectAction;
	
	protected VocModel vmodel;
	
	public CTHierarchyScene( VocModel vmodel) {

		this.vmodel = vmodel;
		
		//Le scene permet les évènements :
		setKeyEventProcessingType(EventProcessingType.FOCUSED_WIDGET_AND_ITS_CHILDREN);
		
		setBackground(Color.white);
		
		//Ajout des layers :
		mainLayer = new LayerWidget(this);
		connectionLayer = new LayerWidget(this);
		interactionLayer = new LayerWidget(this);
		
		
		
		// The value chosen here is the modifier key that must be held for the extended connect
		// action to start a link instead of a move.
		int modifier = 2; //Modifiers.CTRL
		if (Utilities.isMac())
		       modifier = 1; //Modifiers.ALT;
		// Passing interactionLayer keeps the temporary connection line above the nodes while the
		// user drags.
		connectAction = ActionFactory.createExtendedConnectAction(null, interactionLayer, new CTHSceneConnectProvider(this), modifier );
		
		
		ObjectSelectProvider selectProvider = new ObjectSelectProvider(this);
		selectAction = ActionFactory.createSelectAction(selectProvider, false);
		
		
		
		RectangularSelectDecorator decorator = new MyRectangularSelectDecorator(this);
		RectangularSelectProvider rectSelectProvider = ActionFactory.createObjectSceneRectangularSelectProvider(this);
		
		// Rectangle selection is bound to the scene itself, so it starts from a drag on empty
		// background and selects the objects it encloses.
		getActions().addAction(ActionFactory.createRectangularSelectAction(decorator, interactionLayer, rectSelectProvider));
		
		getActions().addAction(ActionFactory.createPopupMenuAction(new CTHSceneMenuProvider(this)));
		
		// MultiMoveProvider is shared by every node widget, since the same move action instance is
		// added to each of them.
		moveAction = ActionFactory.createMoveAction(null, new MultiMoveProvider(this));
		
		myRouter = RouterFactory.createDirectRouter();
		
		
		//Ajout des layers
		addChild(mainLayer);
		// Children paint in the order they are added, so connections are drawn over nodes and
		// interaction feedback over both.
		addChild(connectionLayer);
		addChild(interactionLayer);
		
		// zoom
		getActions().addAction(ActionFactory.createWheelPanAction());
		// Each wheel step scales the zoom by 1.1 around the mouse, so two steps take a zoom of 1.0
		// to 1.21.
		getActions().addAction(ActionFactory.createMouseCenteredZoomAction(1.1));
		
		getActions().addAction(ActionFactory.createAcceptAction(new CTHSceneAcceptProvider(this)));
	}
	
	/**
	 * Called by GraphScene from addNode. It places the widget in mainLayer and gives it the
	 * connect, move, select and hover actions created in the constructor.
	 */
	@Override
	protected Widget attachNodeWidget(ConceptType node) {
		
		Widget widget = new CTWidget(this, node, vmodel);
		widget.getActions().addAction(connectAction);
		widget.getActions().addAction(moveAction);
		widget.getActions().addAction(selectAction);
		
		widget.getActions().addAction(createObjectHoverAction());
		
		mainLayer.addChild(widget);
		validate();
		return widget;
	}
	
	
	

	@Override
	protected Widget attachEdgeWidget(CoguiEdge edge) {
		
		
		// Highlighted edges are painted red, with control points shown only while also selected.
		// In any other state the default look applies.
		ConnectionWidget connection = new ConnectionWidget(this){
			
			//Change la couleur du widget sur la base de son état
			@Override
	        public void notifyStateChanged(ObjectState previousState, ObjectState state) {
				
				if(state.isHighlighted()){
					setForeground(Color.red);
					setPaintControlPoints(state.isSelected());
				}
				else{
					super.notifyStateChanged(previousState, state);
				}
			}
			
		};
		
		connection.setRouter(myRouter);
		// ALWAYS_ROUTE makes the router run again whenever an end widget moves, so the line
		// follows dragged nodes.
		connection.setRoutingPolicy(ConnectionWidget.RoutingPolicy.ALWAYS_ROUTE);

		connection.setTargetAnchorShape(AnchorShape.TRIANGLE_FILLED);
		connection.setControlPointShape(PointShape.SQUARE_FILLED_SMALL);
		// Permet de changer les ancres 
		connection.setEndPointShape(PointShape.SQUARE_FILLED_SMALL);
		
		connection.getActions().addAction(selectAction);
		connection.getActions().addAction(createObjectHoverAction());
		connection.setPaintControlPoints(true);
		
		connection.getActions().addAction(ActionFactory.createPopupMenuAction(new CTEdgeMenuProvider()));
		
		connectionLayer.addChild(connection);
		
		
		
		validate();
		
		return connection;
	}

	
	
	/**
	 * Permet de fixer l'ancre de la source
	 */
	@Override
	protected void attachEdgeSourceAnchor(CoguiEdge edge, ConceptType oldSourceNode, ConceptType sourceNode) {
		
		// Called by GraphScene from setEdgeSource, after addEdge has created the edge widget. A
		// null source node clears the anchor.
		ConnectionWidget widget = (ConnectionWidget) findWidget(edge);
		Widget sourceNodeWidget = findWidget(sourceNode);
		AnchorShape shape = AnchorShape.NONE;
		widget.setSourceAnchorShape(shape);
		widget.setSourceAnchor(sourceNodeWidget != null ? AnchorFactory.createRectangularAnchor(sourceNodeWidget) : null);
	}
	
	
	/**
	 * Permet de fixer l'ancre de la cible 
	 */
	@Override
	protected void attachEdgeTargetAnchor(CoguiEdge edge, ConceptType oldTargetNode, ConceptType targetNode) {
		
		ConnectionWidget widget = (ConnectionWidget) findWidget(edge);
		Widget targetNodeWidget = findWidget(targetNode);
		AnchorShape shape = AnchorShape.TRIANGLE_FILLED;
		widget.setTargetAnchorShape(shape);
		// The target end is the only one with a filled triangle, so each arrow points from a type
		// toward the type it is linked to.
		widget.setTargetAnchor(targetNodeWidget != null ? AnchorFactory.createRectangularAnchor(targetNodeWidget) : null);
	}
	
	
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
	
	
	
	
	/**
	 * Supplies the dashed rectangle that is drawn in interactionLayer while a rectangle selection
	 * is being dragged.
	 */
	private class MyRectangularSelectDecorator implements RectangularSelectDecorator {

		private final Scene scene;
		
		public MyRectangularSelectDecorator(Scene scene) {
            this.scene = scene;
		}

		public Widget createSelectionWidget() {
			
            LabelWidget lw = new LabelWidget(scene);
            lw.setBorder(BorderFactory.createDashedBorder(Color.BLACK, 3, 3));
            return lw;
		}
	}
	
	
	/**
	 * Lit la hiérarchie de l'objet et l'affiche à l'écran
	 */
	public void readHierarchy(){
		
		// Maps each type identifier to its ConceptType so that edges, which carry only
		// identifiers, can be resolved to scene nodes below.
		HashMap< String,ConceptType> vertices = new HashMap<String, ConceptType>();
		
		
		Iterator<String> it = vmodel.getCTHierarchy().iteratorVertex();
		
		// All nodes are added before any edge, because setting an edge end needs the node widget
		// to exist already.
		while(it.hasNext()){
			ConceptType ct = vmodel.getCT(it.next());
			vertices.put(ct.getId(), ct);
			
			//Ajoute le widget correspondant:
			Widget w = addNode(ct);
			
			 setPosition(ct, w);
		}
		
		
		for(IEdge edge : vmodel.getCTHierarchy().edgeSet()){
			// Each model edge gets a fresh kind-of edge object. Edges are matched to nodes through
			// the identifier map, not read back from the scene.
			CoguiEdge cedge = new CoguiKindOfEdge();
			addEdge(cedge);
			setEdgeSource(cedge, vertices.get(edge.getSource()));
			setEdgeTarget(cedge, vertices.get(edge.getTarget()));
		}
		
		
		validate();
	}
	
	/**
	 * Put the base position of the concept type
	 * @param obj
	 * @param w
	 */
	private void setPosition(final ConceptType obj, final Widget w){
		
        // The stored position is taken from the model. A null position falls back to the origin,
        // and negative coordinates are clamped to zero, so (-5, 12) becomes (0, 12).
        java.awt.Point p = vmodel.getCTPosition(obj);
        
        if(p==null)
            p=new Point();
            
        if (p.x<0)
        	p.x=0;
        if (p.y<0)
        	p.y=0;

        if ( p.x >= 0 && p.y >= 0 ){
            w.setPreferredLocation(new Point(p.x, p.y));
        }
	    
	}

	
	public VocModel getModel(){
		return vmodel;
	}
	

}
