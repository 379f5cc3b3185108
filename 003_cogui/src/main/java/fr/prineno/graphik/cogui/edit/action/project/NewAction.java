package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.xml.sax.InputSource;

/**
 * Closes the current project (asking to save it when it changed) and opens an empty one: a Top
 * concept type, a "link" relation type, a nesting type and one empty fact.
 */
public class NewAction extends ProjectAction {
	protected static final ImageIcon newIcon = IconFactory.getImageIcon("file.gif");

	private static final String NAME_NEW = "New";
	private static final String SHORT_DESCRIPTION_NEW = "New project";
	private static final String LONG_DESCRIPTION_NEW = "Close the current project and create an empty one.";

	public NewAction(ICoguiProject pm) {
		super(pm);
		putValue(Action.NAME, NAME_NEW);
		putValue(Action.SMALL_ICON, newIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_NEW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_NEW);
		putValue(Action.MNEMONIC_KEY, Integer.valueOf(KeyEvent.VK_N));
		putValue(Action.ACTION_COMMAND_KEY, "new-project-command");
	}

	public void updateState() {
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent event) {
		// A cancel in the save question keeps the current project open.
		if (!pm.closeProject())
			return;
		try {
			byte[] doc = CogxmlWriter.writeNew(pm.getLanguage(), true);
			pm.load(new InputSource(new ByteArrayInputStream(doc)));
			// closing the project has put back the program's own title
			pm.getFrame().setTitle(pm.getFrame().getTitle() + " - new project");
			pm.updateProjectViews();
			pm.updateTypeViews();
			pm.updateActions();
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to create a project", JOptionPane.ERROR_MESSAGE);
		}
	}
}
