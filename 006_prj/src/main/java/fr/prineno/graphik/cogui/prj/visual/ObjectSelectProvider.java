package fr.prineno.graphik.cogui.prj.visual;

import java.awt.Point;
import java.util.Collections;
import java.util.Set;

import org.netbeans.api.visual.action.SelectProvider;
import org.netbeans.api.visual.model.ObjectScene;
import org.netbeans.api.visual.widget.Widget;

/**
 * Selects, in an object scene, the object of the widget clicked, and gives it the focus. A click
 * on a widget bound to no object clears the selection; with the invert modifier the object is
 * toggled in the selection instead.
 */
public class ObjectSelectProvider implements SelectProvider {

	private final ObjectScene scene;

	public ObjectSelectProvider(ObjectScene scene) {
		this.scene = scene;
	}

	@Override
	public boolean isAimingAllowed(Widget widget, Point localLocation, boolean invertSelection) {
		return false;
	}

	@Override
	public boolean isSelectionAllowed(Widget widget, Point localLocation, boolean invertSelection) {
		return scene.findObject(widget) != null;
	}

	@Override
	public void select(Widget widget, Point localLocation, boolean invertSelection) {
		Object object = scene.findObject(widget);
		scene.setFocusedObject(object);
		if (object == null) {
			scene.userSelectionSuggested(Collections.emptySet(), invertSelection);
			return;
		}
		// a plain click on an object already selected keeps the selection, so a group can be moved
		if (!invertSelection && scene.getSelectedObjects().contains(object)) {
			return;
		}
		Set<Object> selection = Collections.singleton(object);
		scene.userSelectionSuggested(selection, invertSelection);
	}
}
