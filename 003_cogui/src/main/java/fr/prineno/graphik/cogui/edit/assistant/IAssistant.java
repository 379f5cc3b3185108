/*
 * Declares what a wizard assistant offers its host: navigation answers, a name, an icon,
 * descriptions, a selection panel and a graph edition.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public interface IAssistant {
	public boolean uniquePanel();
	public boolean next();
	public boolean back();
	public String getName();
	public ImageIcon getIcon();
	public String getShortDescription();
	public String getLongDescription();
	public JPanel createSelectPanel();
	public JGraphEdition getEdition();
}
