package fr.prineno.graphik.cogui.edit.view;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import net.infonode.docking.OperationAbortedException;

/**
 * A view of the user interface, shown by the view handler.
 */
public interface CoguiView {
	/** Rebuilds the view for the given project (null when no project is loaded). */
	void updateView(ICoguiProject pEnv);

	void closeWithAbort() throws OperationAbortedException;

	void restoreFocus();
}
