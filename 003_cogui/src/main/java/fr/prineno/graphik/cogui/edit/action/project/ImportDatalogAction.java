/*
 * Project menu action that opens the Datalog+ import dialog. The constructor registers its label,
 * icon, descriptions, mnemonic and command key, and each invocation builds a fresh dialog.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.dialog.ImportDatalogDialog;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ImportDatalogAction extends ProjectAction {

	/************************** ICONS: */
	protected static final ImageIcon datalogIcon = IconFactory
			.getImageIcon("datalog_plus.png");
	/************************** ACTION COMMAND STRING: */
	private static final String ACTION_COMMAND_KEY_IMPORT_DATALOG = "import-datalog-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_IMPORT_DATALOG = "Import Datalog+ ...";
	private static final String SHORT_DESCRIPTION_IMPORT_DATALOG = "Import from Datalog+ resources";
	private static final String LONG_DESCRIPTION_IMPORT_DATALOG = "Import Datalog+ resources";
	private static final int MNEMONIC_KEY_IMPORT_DATALOG = 110;

	public ImportDatalogAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_IMPORT_DATALOG);
		putValue(Action.SMALL_ICON, datalogIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_IMPORT_DATALOG);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_IMPORT_DATALOG);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_IMPORT_DATALOG));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_IMPORT_DATALOG);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// A new dialog is built on each invocation, so no dialog state carries over between
		// imports; it is centred before being shown.
		ImportDatalogDialog dlg = new ImportDatalogDialog(pm);
		CoguiUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}

	/**
	 * Empty, so this method never changes the enabled state, unlike ExportRDFAction, which tracks
	 * whether the project is closed.
	 */
	@Override
	public void updateState() {
	}

}
