/*
 * Project menu action for RDF(S) import in "natural" mode; it opens the ImportRDFDialog shared
 * with the raw-mode action and passes it the mode string "natural".
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.dialog.ImportRDFDialog;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class ImportRDF_2_Action extends ProjectAction {

	/************************** ICONS: */
	protected static final ImageIcon rdfIcon = IconFactory
			.getImageIcon("rdf.png");
	/************************** ACTION COMMAND STRING: */
	private static final String ACTION_COMMAND_KEY_IMPORT_RDF = "import-rdf-natural-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_IMPORT_RDF = "Import RDF(S) \"natural\" mode ...";
	private static final String SHORT_DESCRIPTION_IMPORT_RDF = "Import from RDF and RDFS resources";
	private static final String LONG_DESCRIPTION_IMPORT_RDF = "Import RDF(S) files in intuitive \"natural\" mode";
	private static final int MNEMONIC_KEY_IMPORT_RDF = 110;

	/**
	 * Registers the Swing Action properties that menus and toolbars read: name, icon,
	 * descriptions, mnemonic and command key.
	 */
	public ImportRDF_2_Action(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_IMPORT_RDF);
		putValue(Action.SMALL_ICON, rdfIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_IMPORT_RDF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_IMPORT_RDF);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_IMPORT_RDF));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_IMPORT_RDF);
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		// The mode string is the only argument that sets this dialog apart from the one opened by
		// ImportRDF_JF_Action, which passes "raw".
		ImportRDFDialog dlg = new ImportRDFDialog(pm, "natural");
		CoguiUtils.centerDialog(dlg);
		dlg.setVisible(true);
	}

	/**
	 * Empty, so the action's enabled state is never changed by refreshes.
	 */
	@Override
	public void updateState() {
	}

}
