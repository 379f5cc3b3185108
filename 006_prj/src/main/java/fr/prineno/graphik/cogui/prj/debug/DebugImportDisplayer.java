/*
 * Reports import problems in the error list under the source "import", with the caller's actions
 * followed by a clear-list action and no show-editor action.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

public class DebugImportDisplayer extends ErrorDisplayer {

	public void message(final CoguiProject pEnv, final ErrorMessage.MSG_TYPE type, final String description,
			final List<Action> other_actions) {
		// The work runs later on the Swing event thread, so callers on any thread return at once.
		// The repairs flag is passed as false even when actions are given.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				final ErrorTopComponent tc = CoguiUtilities.openTC(ErrorTopComponent.class,
						"output");
				ArrayList<Action> actions = new ArrayList<Action>();

				if (other_actions != null)
					actions.addAll(other_actions);
				actions.add(createActionClearList());
				tc.addMessage(pEnv, type, "import", description, false, actions);
			}
		});
	}
}
