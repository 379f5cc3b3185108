package fr.prineno.graphik.cogui.edit.prefs;

import javax.swing.JComponent;

/**
 * One page of the preferences dialog. getEditor builds the page's widgets from the values read
 * in the constructor; valid() is called when the dialog's OK is pressed and stores the edited
 * values in Preferences.
 */
public abstract class CoguiPref {

	public abstract String getTitle();

	public abstract JComponent getEditor();

	/**
	 * Reads the widgets and stores their values; false when nothing could be stored.
	 */
	public abstract boolean valid();

	protected abstract boolean verify();

	/**
	 * Whether the dialog shows the page unfolded. Folded pages show only their title bar.
	 */
	public boolean expanded() {
		return false;
	}
}
