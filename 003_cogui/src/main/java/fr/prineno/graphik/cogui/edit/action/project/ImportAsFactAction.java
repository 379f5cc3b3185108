/*
 * Editor action that opens a dialog for copying the graph of its edition into the project as a new
 * fact. The constructor sets the menu name, icon, descriptions, mnemonic and command key.
 * actionPerformed builds an ImportAsFactDialog from the project and the edition, centres it and
 * shows it.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.ImportAsFactDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This class defines the action which copies the edited graph into the
 * project as a new fact
 */

public class ImportAsFactAction extends EditorAction {


	/************************** ICONS: */
	protected static final ImageIcon fileIcon = IconFactory
			.getImageIcon("file.gif");
	/************************** ACTION COMMAND STRING: */
	private static final String ACTION_COMMAND_KEY_ASFACT = "import-asfact-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_ASFACT = "Copy as new fact";
	private static final String SHORT_DESCRIPTION_ASFACT = "Copy in project as new fact";
	private static final String LONG_DESCRIPTION_ASFACT = "Make a copy of the current graph and place it in project as new fact";
	private static final int MNEMONIC_KEY_ASFACT = KeyEvent.VK_F;

	

	public ImportAsFactAction(ICoguiProject pEnv,CGraphEdition edition) {
		super(pEnv,edition);
		putValue(Action.NAME, NAME_ASFACT);
		putValue(Action.SMALL_ICON, fileIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_ASFACT);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_ASFACT);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_ASFACT));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_ASFACT);
	}

	/**
	 * Left empty, so this action never changes its own enabled state when asked to refresh.
	 */
	public void updateState() {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// The edition is cast back to CGraphEdition, the type the constructor takes; the dialog
		// receives both the project and that edition.
		ImportAsFactDialog dlg=new ImportAsFactDialog(pEnv, (CGraphEdition)getEdition());
		// Centring comes before setVisible so the dialog first appears at its final position.
		CoguiUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}



}
