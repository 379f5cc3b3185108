package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the relation vertices, stored under the "Relation" preference keys.
 */
public class AppearanceRelation extends AppearanceConcept {

	public AppearanceRelation() {
		super("Relation", "Relation appearance", Preferences.backgroundColorRelation(),
				Preferences.foregroundColorRelation(), Preferences.borderColorRelation(),
				Preferences.gradientRelation(), Preferences.shapeRelation());
	}
}
