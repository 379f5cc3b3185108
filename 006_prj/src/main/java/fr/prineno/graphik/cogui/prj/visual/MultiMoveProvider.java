/*
 * Drag handler that moves all selected widgets together by the offset of the dragged one.
 * movementStarted records the starting preferred location of each selected object's widget, or of
 * the dragged widget alone. getOriginalLocation records the dragged widget's start, and
 * setNewLocation shifts every recorded widget by the same delta, clamped at zero. movementFinished
 * writes the final locations of moved concept types into the vocabulary model and clears the
 * stored state, so the calls must come in this order.
 */
package fr.prineno.graphik.cogui.prj.visual;

import fr.prineno.graphik.cogui.prj.edit.voc.ct.visual.CTHierarchyScene;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Point;
import java.util.HashMap;

import org.netbeans.api.visual.action.MoveProvider;
import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.Widget;

public class MultiMoveProvider implements MoveProvider {

	private HashMap<Widget, Point> originals = new HashMap<Widget, Point >();
	private Point original;
	private final GraphScene scene;
	private int frontierX;
	int hLimit=-1;
	int cLimit=-1;
	int fLimit=-1;
	
	public MultiMoveProvider(GraphScene scene) {
		this.scene = scene;
	}

	public void movementStarted(Widget widget) {
		Object object = scene.findObject(widget);

		// A group move happens only when the dragged widget maps to a scene object and the
		// selection is non-empty.
		if (scene.isObject(object) && ! scene.getSelectedObjects().isEmpty()) {
			for (Object o : scene.getSelectedObjects()) {
				if (scene.isObject(o)) {
					Widget w = scene.findWidget(o);
					if (w != null)
						originals.put(w, w.getPreferredLocation());
				}
			}

		} else {
			// otherwise only the dragged widget is moved
			originals.put(widget, widget.getPreferredLocation());
		}
	}
	
	public void movementFinished(Widget widget) {
		// store the final positions of moved concept types in the model
		for (Widget w : originals.keySet()) {
			
			Object object = scene.findObject(w);
			Point point = w.getLocation();
			
			if (object != null && point != null && object instanceof ConceptType) {
				// The cast assumes any scene holding ConceptType objects is a CTHierarchyScene.
				VocModel vmodel = ((CTHierarchyScene) scene).getModel();
				
				vmodel.setCTPosition(((ConceptType) object).getId(), point);
			}		
		}
		originals.clear();
		original = null;
	}

	public Point getOriginalLocation(Widget widget) {
		original = widget.getPreferredLocation();
		return original;
	}

	public void setNewLocation(Widget widget, Point location) {
		int dx = location.x - original.x;
		int dy = location.y - original.y;
		
		for (Widget w : originals.keySet()) {
			Point point = originals.get(w);
			
			if(point!=null)
				w.setPreferredLocation(new Point(Math.max(point.x + dx, 0),Math.max(point.y + dy, 0)));
		}
	}
}
