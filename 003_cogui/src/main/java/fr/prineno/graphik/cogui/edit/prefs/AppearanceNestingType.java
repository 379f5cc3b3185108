package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the nesting types in the nesting type hierarchy editor, stored under the "NestingType" preference keys.
 */
public class AppearanceNestingType extends AppearanceConcept {

	public AppearanceNestingType() {
		super("NestingType", "Nesting type appearance", Preferences.backgroundColorNestingType(),
				Preferences.foregroundColorNestingType(), Preferences.borderColorNestingType(),
				Preferences.gradientNestingType(), Preferences.shapeNestingType());
	}
}
