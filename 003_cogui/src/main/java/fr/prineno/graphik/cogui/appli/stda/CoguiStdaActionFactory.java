/*
 * Passes the description label to DefaultActionFactory and adds no behaviour of its own.
 */
package fr.prineno.graphik.cogui.appli.stda;

import fr.prineno.graphik.cogui.edit.project.DefaultActionFactory;

import javax.swing.JLabel;

public class CoguiStdaActionFactory extends DefaultActionFactory {
	public CoguiStdaActionFactory(JLabel descriptionLabel) {
		super(descriptionLabel);
	}

}
