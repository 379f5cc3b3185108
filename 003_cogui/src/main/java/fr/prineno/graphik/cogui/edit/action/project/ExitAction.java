package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * Quits the program. The project is closed first, which asks to save it when it changed; a
 * cancel there keeps the program running.
 */
public class ExitAction extends ProjectAction {
	protected static final ImageIcon exitIcon = IconFactory.getImageIcon("stop.gif");

	public ExitAction(ICoguiProject pm) {
		super(pm);
		putValue(Action.NAME, "Exit");
		putValue(Action.SMALL_ICON, exitIcon);
		putValue(Action.SHORT_DESCRIPTION, "Exit");
		putValue(Action.LONG_DESCRIPTION, "Close the project and quit.");
		putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_X));
		putValue(Action.ACTION_COMMAND_KEY, "exit-command");
	}

	public void updateState() {
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent event) {
		try {
			// Editions still open are pushed into the project, so closeProject sees them dirty.
			pm.saveEditions();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!pm.closeProject())
			return;
		if (pm.getFrame() != null)
			pm.getFrame().dispose();
		System.exit(0);
	}
}
