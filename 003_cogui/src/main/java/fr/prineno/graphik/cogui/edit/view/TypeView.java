package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogui.edit.edition.CoguiEditionListener;

import java.util.ArrayList;

/**
 * The view of a type hierarchy.
 */
public interface TypeView extends CoguiView, CoguiEditionListener {
	void showType(String id);

	void showTypes(ArrayList<String> ids);
}
