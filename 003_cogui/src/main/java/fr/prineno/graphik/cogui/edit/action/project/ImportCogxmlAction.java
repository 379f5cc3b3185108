package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.dialog.ImportCOGXMLDialog;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

/**
 * This class defines action when clicking on the 'Import Cogui project' entry
 */

public class ImportCogxmlAction extends ProjectAction {
	/************************** ICONS: */
	protected static final ImageIcon aboutSmallIcon = IconFactory
			.getImageIcon("logo_cogui2.png");
	/************************** ACTION COMMAND: */
	private static final String ACTION_COMMAND_KEY_IMPORT_COGXML = "import-rdf-natural-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_IMPORT_COGXML = "Import Cogui project ...";
	private static final String SHORT_DESCRIPTION_IMPORT_COGXML = "Import from COGXML resources";
	private static final String LONG_DESCRIPTION_IMPORT_COGXML = "Import Cogui project files in current project";
	private static final int MNEMONIC_KEY_IMPORT_COGXML = 105;
	
	
	/**
	 * Constructor
	 */
	public ImportCogxmlAction(ICoguiProject pEnv) {
		// The command key string is the same as the one used by ImportRDF_2_Action.
		super(pEnv);
		putValue(Action.SMALL_ICON, aboutSmallIcon);
		putValue(Action.NAME, NAME_IMPORT_COGXML);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_IMPORT_COGXML);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_IMPORT_COGXML);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_IMPORT_COGXML));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_IMPORT_COGXML);
	}

	/**
	 * Action to do when clicking on 'Import Cogui project' entry
	 */
	public void actionPerformed(ActionEvent event) {
		// The dialog receives the project manager, and the chosen files are imported into the
		// current project.
		ImportCOGXMLDialog dlg=new ImportCOGXMLDialog(pm);
		CoguiUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}

	/**
	 * Method called by the Project Manager when the assistant want to reflect
	 * any change. Here, this method only enables the action when a vocabulary
	 * is loaded
	 */
	public void updateState() {
		// Depends only on the vocabulary. Unlike the export and query actions, it does not test
		// pm.isClosed().
		setEnabled(pm.getVocabulary() != null);
	}
}
