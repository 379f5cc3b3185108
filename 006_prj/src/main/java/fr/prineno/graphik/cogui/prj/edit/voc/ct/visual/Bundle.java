package fr.prineno.graphik.cogui.prj.edit.voc.ct.visual;

import org.openide.util.NbBundle;

class Bundle {
	/**
	 * @return The 'CTL_CTEditorAction' resource string.
	 */
	static String CTL_CTEditorAction() {
		// Each accessor reads one key from this package's Bundle properties; a misspelled key
		// fails at lookup time, not at compile time.
		return NbBundle.getMessage(Bundle.class, "CTL_CTEditorAction");
	}

	/**
	 * @return The 'CTL_CTEditorTopComponent' resource string.
	 */
	static String CTL_CTEditorTopComponent() {
		return NbBundle.getMessage(Bundle.class, "CTL_CTEditorTopComponent");
	}

	/**
	 * @return The 'HINT_CTEditorTopComponent' resource string.
	 */
	static String HINT_CTEditorTopComponent() {
		return NbBundle.getMessage(Bundle.class, "HINT_CTEditorTopComponent");
	}

	private void Bundle() {
	}
}
