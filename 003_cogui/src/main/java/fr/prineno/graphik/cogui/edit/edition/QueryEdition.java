/*
 * Query graph editor that keeps every part of the graph edition and only extends its toolbar.
 */
package fr.prineno.graphik.cogui.edit.edition;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.action.edit.ClearGraphAction;

import javax.swing.JToolBar;

import fr.prineno.graphik.cogcore.core.model.GraphSet;

public class QueryEdition extends CGraphEdition {

	public QueryEdition(final ICoguiProject prj, final GraphSet container,
			final CGraph editedObject) {
		super(prj, container, editedObject);
	}

    public JToolBar createToolBar() {
        JToolBar toolBar = super.createToolBar();
        // The clear-graph action, built from the project and this edition, is appended after all
        // the inherited toolbar entries.
        toolBar.add(new ClearGraphAction(getProject(), this));
        return toolBar;
    }

}
