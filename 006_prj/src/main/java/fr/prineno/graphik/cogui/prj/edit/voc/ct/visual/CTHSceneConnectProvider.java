/*
 * Lets the user draw a kind-of link between two concept types in the hierarchy scene. A drag may
 * start only on a widget mapped to a ConceptType and may end only on a different ConceptType
 * widget. On release the link is first written to the vocabulary model by identifier, then shown
 * as a new kind-of edge in the scene.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import fr.prineno.graphik.cogui.prj.visual.CoguiEdge;
import fr.prineno.graphik.cogui.prj.visual.CoguiKindOfEdge;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;

import java.awt.Point;

import org.netbeans.api.visual.action.ConnectProvider;
import org.netbeans.api.visual.action.ConnectorState;
import org.netbeans.api.visual.widget.Scene;
import org.netbeans.api.visual.widget.Widget;

public class CTHSceneConnectProvider implements ConnectProvider {
	
	private final CTHierarchyScene scene;
	
	public CTHSceneConnectProvider(CTHierarchyScene scene) {
		this.scene = scene;
	}
	
	
	/**
	 * Méthode utilisée pour déterminer si un widget source est un ConceptType
	 */
	@Override
    public boolean isSourceWidget(Widget sourceWidget) {
		Object object = scene.findObject(sourceWidget);
		// instanceof is already false for null, so widgets mapped to edges or to nothing are
		// refused as drag sources.
		return object != null && object instanceof ConceptType;
    }
	
	
	
	@Override
    public ConnectorState isTargetWidget(Widget src, Widget trg) {
		
		Object source = scene.findObject(src);
		Object target = scene.findObject(trg);
		
		// The reference comparison refuses a drop back onto the starting type, so dragging from
		// type A onto A gives REJECT and no self-loop is offered.
		if( source != target && target instanceof ConceptType )
			return ConnectorState.ACCEPT;
		
        return ConnectorState.REJECT;
    }
	
	
	@Override
    public boolean hasCustomTargetWidgetResolver(Scene scene) {
        return false;
    }
	
	
	@Override
	public Widget resolveTargetWidget(Scene scene, Point point){
		return null;
	}
	
	
	
	@Override
    public void createConnection(Widget source, Widget target) {
		
		ConceptType src = (ConceptType) scene.findObject(source);
		ConceptType trg = (ConceptType) scene.findObject(target);
		
		CoguiEdge edge = new CoguiKindOfEdge();
		
		// The model is updated before the scene. The edge must be added to the scene before its
		// ends are set, because setting them runs the scene's anchor methods, which look up the
		// edge widget.
		scene.getModel().addCTEdge(src.getId(), trg.getId());
		
		scene.addEdge( edge);
		scene.setEdgeSource(edge, src);
		scene.setEdgeTarget(edge, trg);
		
		scene.validate();
    }
	
}
