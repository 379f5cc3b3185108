package fr.prineno.graphik.cogui.prj.edit.jgraph.action;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

/**
 * Action qui écoute les changements sur le focus
 * 
 */
public abstract class EditorAction extends CoguiAction{
	//--- ETAT --------------------------------------------------------
	/**JGraphEdition attached to the action */
	private JGraphEdition attached_ed =null;
	/** Accès au projet */
	protected ICoguiProject pEnv;
	
	//--- CONSTRUCTION --------------------------------------------------

	public EditorAction(ICoguiProject project) { this(project,null); }

	/**
	 * attached_ed may be null; the action then follows whichever edition has the focus in the
	 * project.
	 */
	public EditorAction(ICoguiProject project, JGraphEdition attached_ed) {
		super();
		this.pEnv = project;
		this.attached_ed = attached_ed;
	}

	//--- UTILISATION ----------------------------------------------------
	/**
	 * Return the attached JGraph Edition if exist
	 * @return the attached edition, or <code>null</code>
	 */
	protected JGraphEdition getAttachedEdition(){
		return attached_ed;
	}
	/**
	 * Return the getAttachedEdition() if exist or the current ActiveEdition in casted as a JGraphEdition 
	 * @return the edition, or <code>null</code>
	 */
	protected JGraphEdition getEdition(){
		// An attached edition always takes precedence over the focused one. Returns null when no
		// edition has focus or it is not a JGraphEdition, so callers must check.
		if(attached_ed!=null) return attached_ed;
		Edition ed = pEnv.getFocusedEdition();
		return (ed instanceof JGraphEdition) ? (JGraphEdition)ed : null;
	}
}
