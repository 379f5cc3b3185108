package fr.prineno.graphik.cogui.edit.edition;

import java.util.EventListener;

/**
 * Notified when an editor's editable or dirty state changes.
 */
public interface CoguiEditionListener 
extends EventListener
{
	/**
	 * Updates an editor state
	 * @param editor the updated JGraphEdition
	 * @param editable 	true if the editor is editable
	 * @param dirty true if the edited object must be over-written
	 */
	public void editorChanged(
			JGraphEdition editor,
			boolean editable,
			boolean dirty);
}
