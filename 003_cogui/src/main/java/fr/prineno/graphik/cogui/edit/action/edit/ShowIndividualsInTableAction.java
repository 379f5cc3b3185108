/*
 * Brings the individuals view into focus through the project's view handler.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.Icon;

/**
 * updateState is empty, so the enabled state is never changed here.
 */
public class ShowIndividualsInTableAction extends ProjectAction {
	protected static final Icon showIndivTableIcon = IconFactory
	.getIndividualIcon(false);
	private static final String ACTION_COMMAND_KEY_SHOW = "show-indiv-command";
	private static final String NAME_SHOW = "Show individuals view";
	private static final String SHORT_DESCRIPTION_SHOW = "Show view containing individuals";
	private static final String LONG_DESCRIPTION_SHOW = "Show all individuals in a list viewer";
	private static final int MNEMONIC_KEY_SHOW = 105;

	public ShowIndividualsInTableAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_SHOW);
		putValue(Action.SMALL_ICON, showIndivTableIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SHOW);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SHOW);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SHOW));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SHOW);
	}
	public void updateState() { }
	public void actionPerformed(ActionEvent event) {
		// pm is the project reference inherited from ProjectAction.
		pm.getViewHandler().getIndividualView().restoreFocus();
	}
}
