package fr.prineno.graphik.cogui.prj.edit.jgraph.action.arrangement;

/**
 * Interface for the settings of a JGraph layout.
 *
 */
public interface JGraphLayoutSettings {
	/**
	 * Revert to default parameter values 
	 */
	void revert();
	/**
	 * Automatically apply the changes
	 */
	void apply();
}
