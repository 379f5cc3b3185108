/*
 * Project menu action for RDF(S) import in "raw" mode, which its description ties to representing
 * each triple by a ternary relation; it opens the shared ImportRDFDialog with the mode string
 * "raw".
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.dialog.ImportRDFDialog;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ImportRDF_JF_Action extends ProjectAction {

	/************************** ICONS: */
	protected static final ImageIcon rdfIcon = IconFactory
			.getImageIcon("rdf.png");
	/************************** ACTION COMMAND STRING: */
	private static final String ACTION_COMMAND_KEY_IMPORT_RDF = "import-rdf-raw-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_IMPORT_RDF = "Import RDF(S) \"raw\" mode ...";
	private static final String SHORT_DESCRIPTION_IMPORT_RDF = "Import from RDF and RDFS resources";
	private static final String LONG_DESCRIPTION_IMPORT_RDF = "This importation is based on a strict representation of triples by ternary relations";
	/**
	 * The mnemonic is the key code for the digit 1, taken from KeyEvent.
	 */
	private static final int MNEMONIC_KEY_IMPORT_RDF = KeyEvent.VK_1;

	public ImportRDF_JF_Action(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.SMALL_ICON, rdfIcon);
		putValue(Action.NAME, NAME_IMPORT_RDF);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_IMPORT_RDF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_IMPORT_RDF);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_IMPORT_RDF));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_IMPORT_RDF);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// Same dialog class as the natural-mode action; passing "raw" instead of "natural" selects
		// the import mode, and a new dialog is built and centred each time.
		ImportRDFDialog dlg = new ImportRDFDialog(pm, "raw");
		CoguiUtils.centerDialog(dlg);
		dlg.setVisible(true);	}

	/**
	 * Empty, so refreshes never enable or disable this action.
	 */
	@Override
	public void updateState() {
	}

}
