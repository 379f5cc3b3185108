package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.dialog.TranslationDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * An action involving a dialog to translate labels and descriptions of Nodes.
 * We can translate both, Concepts (Type_Node) and Relations (Relation_Node).
 * 
 */
public class TranslateAction extends CoguiAction {
	public static final ImageIcon translateIcon = IconFactory
			.getImageIcon("task.gif");

	private static final String ACTION_COMMAND_KEY_TRANSLATE = "translation";
	private static final String NAME_TRANSLATE = "Label & description...";
	private static final String SHORT_DESCRIPTION_TRANSLATE = "Edit labels and description.";
	private static final String LONG_DESCRIPTION_TRANSLATE = "Edit labels and description for every translation language";
	private static final int MNEMONIC_KEY_TRANSLATE = 116;

	/**
	 * Label of the {@link Type_Node} or {@link Relation_Node} handled.
	 */
	private String type = null;
	private ICoguiProject pEnv;
	private int hierarchyType;

	/**
	 * Constructor of TranslateAction.
	 * 
	 * @param type
	 *            label of the {@link Type_Node} or {@link Relation_Node}
	 *            handled
	 */
	public TranslateAction(ICoguiProject pEnv, String type, int hierarchyType) {
		// This action does not use getEdition. The edition to refresh is looked up per
		// hierarchyType once translations are stored.
		this.pEnv = pEnv;
		putValue(Action.NAME, NAME_TRANSLATE);
		putValue(Action.SMALL_ICON, translateIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_TRANSLATE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_TRANSLATE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_TRANSLATE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_TRANSLATE);
		this.type = type;
		this.hierarchyType = hierarchyType;
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.edit.action.CoguiAction#updateState()
	 */
	public void updateState() {		
		Vocabulary voc = pEnv.getVocabulary();
		setEnabled(voc != null);		
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.edit.action.CoguiAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// A null result means the user cancelled the dialog, and nothing is changed.
		Map<String, TranslationDialog.Translation> translations = editTranslations(type);
		boolean err = false;
		// Reopens the dialog until every label is free or the user cancels. The loop only ends
		// through a clean pass (break) or a null result.
		while (translations != null) {
			err = false;
			for (String lang : translations.keySet()) {
				TranslationDialog.Translation trans = translations.get(lang);
				// Finds which type, if any, already carries this label in this language within the
				// same hierarchy.
				String found_type = pEnv.getVocabulary().getTranslator(hierarchyType).getId(trans.label, lang);
				// A label that is already held by this same type is allowed, so keeping an
				// unchanged label is not treated as a duplicate.
				if (found_type != null && !found_type.equals(type)) {
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							"Label '" + trans.label + "' already exist in "
									+ LanguageProperty.getLanguageName(lang)
									+ "\n", "Duplicated labels are forbidden",
							JOptionPane.ERROR_MESSAGE);
					err = true;
					break;
				}
			}
			if (!err)
				break;
			translations = editTranslations(type);
		}
		// Translations are written only after a pass in which every language's label was accepted.
		if (!err && translations != null) {
			// The type's existing labels are removed first, so a language left out of the dialog
			// result loses its label.
			pEnv.getVocabulary().getTranslator(hierarchyType).remove(type);
			for (String lang : translations.keySet()) {
				TranslationDialog.Translation trans = translations.get(lang);
				pEnv.getVocabulary().getTranslator(hierarchyType).addLabel(type, trans.label, lang);
				pEnv.getVocabulary().getDescriptionTranslator(hierarchyType).addLabel(type, trans.description, lang);
			}
			JGraphEdition ed = pEnv.getEditionHandler().getEdition(hierarchyType);
			// Only the edition for this hierarchy is refreshed, and only if one is currently open.
			if (ed != null) ed.refresh(ed.getVertex(type));
			// The type trees and the open graphs show the new label too.
			pEnv.updateLanguageDisplay(pEnv.getLanguage());
		}
	}

	/**
	 * Opens a translate dialog for the current {@link Type_Node} or
	 * {@link Relation_Node}.
	 * 
	 * @param type
	 *            label of the handled type
	 * @return a translations for the current type of Vertex or null if abord
	 */
	protected Map<String, TranslationDialog.Translation> editTranslations(String type) {		
		TranslationDialog dialog = new TranslationDialog(pEnv, hierarchyType, type, null,
				"Translate label and description", true);
		dialog.setVisible(true);

		// Reads the information if OK was pressed
		if (dialog.isOk()) {
			return dialog.getTranslations();
		}
		return null;
	}
}
