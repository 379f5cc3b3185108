package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;

/**
 * Appearance of the literal (datatype value) vertices, stored under the "Literal" preference keys.
 */
public class AppearanceLiteral extends AppearanceConcept {

	public AppearanceLiteral() {
		super("Literal", "Literal appearance", Preferences.backgroundColorLiteral(),
				Preferences.foregroundColorLiteral(), Preferences.borderColorLiteral(),
				Preferences.gradientLiteral(), Preferences.shapeLiteral());
	}
}
