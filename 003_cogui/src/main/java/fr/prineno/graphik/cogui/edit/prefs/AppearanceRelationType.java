package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the relation types in the relation type hierarchy editor, stored under the "RelationType" preference keys.
 */
public class AppearanceRelationType extends AppearanceConcept {

	public AppearanceRelationType() {
		super("RelationType", "Relation type appearance", Preferences.backgroundColorRelationType(),
				Preferences.foregroundColorRelationType(), Preferences.borderColorRelationType(),
				Preferences.gradientRelationType(), Preferences.shapeRelationType());
	}
}
