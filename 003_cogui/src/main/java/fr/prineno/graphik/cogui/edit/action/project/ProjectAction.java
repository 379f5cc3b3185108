/*
 * Base for actions bound to one project; subclasses read it through pm, which the constructor sets
 * once.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.action.CoguiAction;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

/**
 * Action lié au projet
 * 
 */
public abstract class ProjectAction extends CoguiAction{
	protected ICoguiProject pm;
	public ProjectAction(ICoguiProject pm){
		this.pm = pm;
	}
}
