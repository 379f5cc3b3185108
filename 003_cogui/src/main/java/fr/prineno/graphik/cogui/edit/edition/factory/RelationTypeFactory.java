/*
 * Manages relation-type vertices, whose label, description and conjunctive signature live in the
 * project vocabulary under a generated "rt" id; the vertex holds only that id. Creating or
 * dropping a vertex first finds a label not yet used in the vocabulary and registers it in the
 * project language. A drop also copies the source's conjunctive signature to the new id. In-place
 * edits rename the type and accept an "xx: label" prefix for another language. Labels already used
 * by another type are refused with a dialog. A successful rename refreshes the relation-type
 * editor and all graphs.
 */
package fr.prineno.graphik.cogui.edit.edition.factory;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;
import fr.prineno.graphik.cogui.edit.edition.RelationTypeEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedVertex;
import fr.prineno.graphik.cogui.edit.edition.gobject.RelationTypeVertex;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class RelationTypeFactory extends DefaultGObjectFactory {

	private static final ImageIcon insertRelationTypeIcon = IconFactory
			.getImageIcon("relation_type.png");

	protected ICoguiProject projectEnv;

	/**
	 * Create a new factory
	 */
	public RelationTypeFactory(ICoguiProject pm) {
		this.projectEnv = pm;
	}

	@Override
	public DisplayedVertex createGObject() {
		String new_ct_id = IDBuilder.generate("rt", true);
		// find a default name that does not exist
		int cpt = 1;
		while (projectEnv.getVocabulary().relationTypeLabelExist(
				"relationType" + cpt))
			cpt++;
		projectEnv.getVocabulary().addRelationType(new_ct_id,
				"relationType" + cpt, "", projectEnv.getLanguage());
		return new RelationTypeVertex(new_ct_id);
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
		return cog instanceof RelationTypeVertex;
	}

	@Override
	public DisplayedVertex drop(DisplayedVertex cog) {
		if (cog instanceof RelationTypeVertex) {
			String new_rt_id = IDBuilder.generate("rt", true);
			RelationTypeVertex new_ct = new RelationTypeVertex(new_rt_id);

			// find a copy name that does not exist
			int cpt = 1;
			while (projectEnv.getVocabulary().relationTypeLabelExist(
					"Copy" + cpt + "_of_" + cog.displayText(projectEnv)))
				cpt++;
			// Name of the new label.
			projectEnv.getVocabulary().addRelationType(
					new_rt_id,
					"Copy" + cpt + "_of_" + cog.displayText(projectEnv), "",
					projectEnv.getLanguage());

			// Copy the conjunctive signature
			projectEnv
					.getVocabulary()
					.setConjunctiveSignature(
							new_rt_id,
							projectEnv.getVocabulary()
									.getConjunctiveSignature(cog.getId()));

			return new_ct;
		}

		return null;
	}

	@Override
	public boolean acceptEditInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof RelationTypeVertex && newValue instanceof String
				&& ((String) newValue).trim().length() > 0)
			return true;
		return false;
	}

	@Override
	public String getInsertString() {
		return "Insert relation type";
	}

	@Override
	public boolean acceptInsertAction() {
		return true;
	}

	@Override
	public boolean canUpdate(DisplayedVertex cgo) {
		return cgo instanceof RelationTypeVertex;
	}

	@Override
	public Object editInPlace(DisplayedVertex cog, Object newValue) {
		if (cog instanceof RelationTypeVertex && newValue instanceof String
				&& ((String) newValue).trim().length() > 0) {

			String label = ((String) newValue).trim();

			// Check if a relation type of the same label exists
			String found_ct_id = projectEnv.getVocabulary().getRelationTypeId(
					label, projectEnv.getLanguage());
			// The rename path runs only when no relation type in the project language already has
			// this exact label.
			if (found_ct_id == null) {
				// If not, update the relation type label

				String oldLabel = projectEnv.getVocabulary()
						.getRelationTypeLabel(cog.getId(),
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
								.getRelationTypeDescription(cog.getId(), lang2);
						projectEnv.getVocabulary().addRelationType(cog.getId(),
								label, descr, lang2);
						return oldLabel;
					}
					// The earlier lookup saw the prefixed text, so the stripped label is checked
					// for homonyms again here.
					String other_ct_id = projectEnv.getVocabulary()
							.getRelationTypeId(label, projectEnv.getLanguage());
					if (other_ct_id != null && !other_ct_id.equals(cog.getId())) {
						showHomonymError(label);
						return oldLabel;
					}
				}
				// Stores the label in the project language, then refreshes the relation-type
				// editor when present and every graph, so displayed labels follow the rename.
				projectEnv.getVocabulary().addRelationType(cog.getId(), label,
						null, projectEnv.getLanguage());

				RelationTypeEdition ed = projectEnv.getRelationTypeEdition();
				if (ed != null)
					ed.refresh(cog);

				projectEnv.refreshGraphs();
				return label;
			} else {
				// An existing match shows the homonym dialog only when it belongs to a different
				// type; the vocabulary is not written on this branch.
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
				+ " already exists. Homonymous relation types are not allowed.\nUse existing type or define new label.",
				"Edition abort", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public Image getInsertIcon() {
		return insertRelationTypeIcon.getImage();
	}

}
