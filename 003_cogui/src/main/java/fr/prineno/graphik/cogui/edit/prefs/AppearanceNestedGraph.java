package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the nested graph boxes, stored under the "NestedGraph" preference keys.
 */
public class AppearanceNestedGraph extends AppearanceConcept {

	public AppearanceNestedGraph() {
		super("NestedGraph", "Nested graph appearance", Preferences.backgroundColorNestedGraph(),
				Preferences.foregroundColorNestedGraph(), Preferences.borderColorNestedGraph(),
				Preferences.gradientNestedGraph(), Preferences.shapeNestedGraph());
	}
}
