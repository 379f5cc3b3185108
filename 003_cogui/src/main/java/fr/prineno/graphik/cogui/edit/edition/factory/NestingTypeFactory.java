/*
 * Manages nesting-type vertices, whose label and description live in the project vocabulary under
 * a generated "nt" id; the vertex holds only that id. Creating or dropping a vertex first finds a
 * label not yet used in the vocabulary, registers it in the project language, and then returns the
 * vertex. In-place edits rename the type and accept an "xx: label" prefix to set a label in
 * another language. Labels already used by another type are refused with a dialog. A successful
 * rename refreshes the nesting-type editor and all graphs.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.NestingTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.NestingTypeVertex;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class NestingTypeFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertNestingTypeIcon = IconFactory
			.getImageIcon("nesting_type.png");

	protected ICoguiProject projectEnv;

	public NestingTypeFactory(ICoguiProject p) {
		this.projectEnv = p;
	}

	@Override
	public DisplayedVertex createGObject() {
		String new_nt_id = IDBuilder.generate("nt", true);
		// find a default name that does not exist
		int cpt = 1;
		while (projectEnv.getVocabulary().nestingTypeLabelExist(
				"nestingType" + cpt))
			cpt++;
		projectEnv.getVocabulary().addNestingType(new_nt_id,
				"nestingType" + cpt, "", projectEnv.getLanguage());
		return new NestingTypeVertex(new_nt_id);
	}

	@Override
	public DisplayedVertex updated(DisplayedVertex cog) {
		return cog;
	}

	@Override
	public boolean acceptDropAction() {
		return true;
	}

	@Override
	public boolean canDrop(DisplayedVertex cog) {
		return cog instanceof NestingTypeVertex;
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof NestingTypeVertex) {
			String new_nt_id = IDBuilder.generate("nt", true);
			NestingTypeVertex new_ct = new NestingTypeVertex(new_nt_id);

			// find a copy name that does not exist
			int cpt = 1;
			while (projectEnv.getVocabulary().nestingTypeLabelExist(
					"Copy" + cpt + "_of_" + cog.displayText(projectEnv)))
				cpt++;
			// Name of the new label.
			projectEnv.getVocabulary().addNestingType(
					new_nt_id,
					"Copy" + cpt + "_of_" + cog.displayText(projectEnv), "",
					projectEnv.getLanguage());
			return new_ct;
		}
		return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof NestingTypeVertex && newValue instanceof String
				&& ((String) newValue).trim().length() > 0)
			return true;
		return false;
	}

	@Override
	public String getInsertString() {
		return "Insert nesting type";
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	@Override
	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof NestingTypeVertex;
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof NestingTypeVertex && newValue instanceof String
				&& ((String) newValue).trim().length() > 0) {

			String label = ((String) newValue).trim();

			// Check if a nesting type of the same label exists
			String found_ct_id = projectEnv.getVocabulary().getNestingTypeId(
					label, projectEnv.getLanguage());
			// The rename path runs only when no nesting type in the project language already has
			// this exact label.
			if (found_ct_id == null) {
				// If not, update the nesting type label

				String oldLabel = projectEnv.getVocabulary()
						.getNestingTypeLabel(cog.getId(),
								projectEnv.getLanguage());

				// Test for immediate entry of a label for a different language
				// format: [<language>: <label>]
				if (label.indexOf(':') == 2) {
					String lang2 = label.substring(0, 2).toLowerCase();
					// An unknown language code shows a dialog and returns the old label without
					// writing anything.
					if (LanguageProperty.getLanguageName(lang2) == null) {
						JOptionPane
								.showMessageDialog(
										projectEnv.getFrame(),
										"Language " + lang2 + " not recognized",
										"Unknown language",
										JOptionPane.ERROR_MESSAGE);

						// Keep the old label
						return oldLabel;
					}
					label = label.substring(3);
					label = label.trim();

					// Label for another language: the displayed label stays
					if (!projectEnv.getLanguage().equalsIgnoreCase(lang2)) {
						String descr = projectEnv.getVocabulary()
								.getNestingTypeDescription(cog.getId(), lang2);
						projectEnv.getVocabulary().addNestingType(cog.getId(),
								label, descr, lang2);
						return oldLabel;
					}
					// The stripped label was not covered by the earlier lookup, which saw the
					// prefixed text, so homonyms are checked again here.
					String other_nt_id = projectEnv.getVocabulary()
							.getNestingTypeId(label, projectEnv.getLanguage());
					if (other_nt_id != null && !other_nt_id.equals(cog.getId())) {
						showHomonymError(label);
						return oldLabel;
					}
				}
				// Stores the label in the project language, then refreshes the nesting-type editor
				// when present and every graph, so displayed labels follow the rename.
				projectEnv.getVocabulary().addNestingType(cog.getId(), label,
						null, projectEnv.getLanguage());

				NestingTypeEdition ed = projectEnv.getNestingTypeEdition();
				if (ed != null)
					ed.refresh(cog);

				projectEnv.refreshGraphs();
				return label;

			} else {
				// An existing match triggers the homonym dialog only when it belongs to a
				// different type; this branch does not write to the vocabulary.
				if (!found_ct_id.equals(cog.getId()))
					showHomonymError(label);
				return label;
			}
		}
		// Values that fail the vertex or non-blank string checks come back unchanged.
		return newValue;
	}

	private void showHomonymError(String label) {
		JOptionPane.showMessageDialog(projectEnv.getFrame(), "Type " + label
				+ " already exists. Homonymous nesting types are not allowed.\nUse existing type or define new label.",
				"Edition abort", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public Image getInsertIcon() {
		return insertNestingTypeIcon.getImage();
	}

}
