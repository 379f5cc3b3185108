package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogcore.core.model.CGraph;

/**
 * The view of the project tree.
 */
public interface ProjectView extends CoguiView {
	void selectGraph(CGraph graph);

	int getViewId();
}
