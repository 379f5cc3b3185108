package fr.prineno.graphik.cogcore.core.model;

public class Relation extends CgObject {

	/**
	 *  true iff a script is enabled for the relation. 
	 */
	protected boolean scripted = false;
	
	/**
	 * Create a relation with the given id
	 * @param id the id of the object
	 */
	public Relation(String id) {
		super(id);
	}
	
	/**
	 * Return true iff the relation is an hypothesis (color == -1)
	 * @return
	 */
	public boolean isHypothesis() {
		// The state is kept in the inherited color field, so any color other than -1 or 0 makes
		// the relation neither a hypothesis nor a conclusion.
		if (color == HYPOTHESIS)
			return true;
		return false;
	}
	

	/**
	 * Mark the relation as an hypothesis (color = -1)
	 */
	public void setHypothesis() {
		// This overwrites whatever color was set before, so a relation cannot be both a hypothesis
		// and a conclusion.
		color = HYPOTHESIS;
	}
	
	/**
	 * Return true iff the relation is a conclusion (color == 0)
	 * @return
	 */
	public boolean isConclusion() {
		if (color == CONCLUSION)
			return true;
		return false;
	}

	/**
	 * Mark the relation as a conclusion (color = 0)
	 */
	public void setConclusion() {
		color = CONCLUSION;
	}
	
	
	/**
	 * Enable/Disable a script for this relation
	 * @param b
	 */
	public void enableScript(boolean b) {
		scripted = b;
	}
	
	/**
	 * Return true iff a script is enabled for this relation
	 * @return
	 */
	public boolean isScripted() {
		return scripted;
	}
	
}
