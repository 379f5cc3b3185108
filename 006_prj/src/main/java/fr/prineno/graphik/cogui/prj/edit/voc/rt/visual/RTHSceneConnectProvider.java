package fr.prineno.graphik.cogui.prj.edit.voc.rt.visual;

import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.voc.RelationType;

import java.awt.Point;

import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Lets the user drag a link from one relation type to another and records it in the model's relation
 * type hierarchy.
 */
public class RTHSceneConnectProvider implements ConnectProvider {
	
	private final RTHierarchyScene scene;
	
	public RTHSceneConnectProvider(RTHierarchyScene scene) {
		this.scene = scene;
	}
	
	
	/**
	 * Méthode utilisée pour déterminer si un widget source est un RelationType
	 */
	@Override
    public boolean isSourceWidget(Widget sourceWidget) {
		Object object = scene.findObject(sourceWidget);
		return object != null && object instanceof RelationType;
    }
	
	
	
	@Override
    public ConnectorState isTargetWidget(Widget src, Widget trg) {
		
		Object source = scene.findObject(src);
		Object target = scene.findObject(trg);
		
		// Rejects links from a type to itself (same object) and any drop on a widget not bound to
		// a RelationType, including empty space.
		if( source != target && target instanceof RelationType )
			return ConnectorState.ACCEPT;
		
        return ConnectorState.REJECT;
    }
	
	
	@Override
    public boolean hasCustomTargetWidgetResolver(Scene scene) {
        // False means the library finds the target by hit-testing and never calls
        // resolveTargetWidget.
        return false;
    }
	
	
	@Override
	public Widget resolveTargetWidget(Scene scene, Point point){
		return null;
	}
	
	
	
	@Override
    public void createConnection(Widget source, Widget target) {
		
		// Both casts rely on isSourceWidget and isTargetWidget having accepted these widgets.
		RelationType src = (RelationType) scene.findObject(source);
		RelationType trg = (RelationType) scene.findObject(target);
		
		CoguiEdge edge = new CoguiKindOfEdge();
		
		scene.getModel().addRTEdge(src.getId(), trg.getId());
		
		// GraphScene requires the edge to be added before its source and target are set.
		scene.addEdge( edge);
		scene.setEdgeSource(edge, src);
		scene.setEdgeTarget(edge, trg);
		
		scene.validate();
    }
	
}
