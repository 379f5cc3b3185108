package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the concept types in the concept type hierarchy editor, stored under the "ConceptType" preference keys.
 */
public class AppearanceConceptType extends AppearanceConcept {

	public AppearanceConceptType() {
		super("ConceptType", "Concept type appearance", Preferences.backgroundColorConceptType(),
				Preferences.foregroundColorConceptType(), Preferences.borderColorConceptType(),
				Preferences.gradientConceptType(), Preferences.shapeConceptType());
	}
}
