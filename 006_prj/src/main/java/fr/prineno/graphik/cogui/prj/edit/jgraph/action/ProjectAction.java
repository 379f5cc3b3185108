/*
 * Base for actions bound to a project, which is kept in the field pm.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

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
