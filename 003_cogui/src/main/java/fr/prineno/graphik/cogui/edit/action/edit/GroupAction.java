/*
 * A Swing action, labelled "Group" with mnemonic G, that asks the current graph edition to group
 * its selection. It is enabled only while an edition is open, that edition accepts grouping, and
 * at least one object is selected.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

public class GroupAction extends EditorAction {

	protected final static ImageIcon groupIcon = IconFactory.getImageIcon("group.gif");

	private static final String ACTION_COMMAND_KEY_GROUP = "group-command";
	private static final String NAME_GROUP = "Group";
	private static final String SHORT_DESCRIPTION_GROUP = "Group";
	private static final String LONG_DESCRIPTION_GROUP = "Create a nested graph or insert nested graphs into vertex dependending on selection.";
	private static final int MNEMONIC_KEY_GROUP = KeyEvent.VK_G;

	public GroupAction(ICoguiProject pEnv) {
		super(pEnv);

		putValue(NAME, NAME_GROUP);
		putValue(SMALL_ICON, groupIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_GROUP);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_GROUP);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GROUP));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GROUP);

	}

	/**
	 * Recomputes the enabled flag. The null test comes first so that the short-circuit && never
	 * calls acceptGroupingAction or getSelectionCount when no edition is open.
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		setEnabled(avail && edition.acceptGroupingAction()
				&& edition.getSelectionCount() > 0);
	}

	/**
	 * Does nothing without an edition. Otherwise the whole grouping decision, including what
	 * happens for a given selection, is left to the edition's group method.
	 */
	public void actionPerformed(ActionEvent event) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		edition.group();
	}
}
