/*
 * Project environment for the standalone application that installs its own EditionManager and
 * closes an open graph editor, found by the graph's id.
 */
package fr.prineno.graphik.cogui.appli.stda;

import fr.prineno.graphik.cogui.appli.stda.view.StdaEditionCoguiView;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.project.ActionFactory;
import fr.prineno.graphik.cogui.edit.project.DefaultProjectEnvironment;
import fr.prineno.graphik.cogui.edit.project.ViewHandler;

public class CoguiStandAloneProject extends DefaultProjectEnvironment {
	public CoguiStandAloneProject(ActionFactory actionManager, ViewHandler viewManager) {
		super(actionManager, viewManager);
		editionManager = new EditionManager(this);
	}

	/**
	 * Does nothing when there is no view handler or no editor is open for the graph's id; the cast
	 * expects the stored view to be a StdaEditionCoguiView.
	 */
	public void closeEditor(CGraph graph) {
		if (viewHandler != null) {
			StdaEditionCoguiView view = (StdaEditionCoguiView) viewHandler.getEditionView(graph.getId());
			if (view != null) {
				view.close();
			}
		}
	}
}
