/*
 * Callback interface told which JGraphEdition has changed its scale.
 */
package fr.prineno.graphik.cogui.edit.edition;

import java.util.EventListener;

public interface ScaleListener extends EventListener {
	
	public  void scaleChanged(JGraphEdition jGraphEdition);

}
