/*
 * Host side that an Assistant forwards its display changes to.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import javax.swing.JComponent;

public interface AssistantContainer {

	void showComponent(JComponent component);

	void returnToSummary();
	
}
