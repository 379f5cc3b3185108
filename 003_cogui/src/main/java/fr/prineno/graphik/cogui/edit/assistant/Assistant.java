/*
 * Base class for an assistant, holding the project, the hosting container, and a name and icon.
 * Subclasses supply the edition, clear and start. showComponent and returnToSummary forward to the
 * container. name and icon are never assigned here, so their getters return null until a subclass
 * sets them.
 */
package fr.prineno.graphik.cogui.edit.assistant;

import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class Assistant {

	protected ICoguiProject pEnv;
	
	protected String name;
	
	protected ImageIcon icon;
	
	protected AssistantContainer container;
	
	public Assistant(ICoguiProject pEnv,
			AssistantContainer container) {
		this.pEnv = pEnv;
		this.container = container;
	}
	
	public abstract JGraphEdition getCurrentEdition();

	public abstract void clear();

	/**
	 * Empty by default, so subclasses need to override it only if they react to project changes.
	 */
	public void projectChanged(){
		//could be overriden in assistants
	}

	public String getName() {
		return this.name;
	}

	public ImageIcon getIcon() {
		return this.icon;
	}

	public abstract void start();
	
	public void showComponent(JComponent component) {
		this.container.showComponent(component);
	}

	public void returnToSummary() {
		this.container.returnToSummary();
	}
	
}
