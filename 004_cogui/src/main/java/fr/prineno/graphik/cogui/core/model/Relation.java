package fr.prineno.graphik.cogui.core.model;

/**
 * This class represents a relation of a CGraph.
 *
 */
public class Relation extends CgObject {

	/**
	 * The boolean set to true if the relation is in the conclusion of a rule.
	 */
	protected boolean conclusion = false;

	/**
	 * The boolean set to true if the relation has a script.
	 */
	protected boolean scripted = false;

	/**
	 * Construct an instance of a relation
	 * @param id	- the id of the relation
	 */
	public Relation(String id) {
		super(id);
	}


	/**
	 * Know if this relation is in the hypothesis of a rule
	 * @return true if the relation is in the hypothesis of a rule
	 */
	public boolean isHypothesis() {
		// Hypothesis and conclusion share the single conclusion flag, so a relation is always
		// exactly one of them. A new relation counts as hypothesis.
		return !conclusion;
	}


	/**
	 * Set the virtual "hypothesis" state of this relation
	 * @param hypothesis	has the state "hypothesis"
	 */
	public void setHypothesis(boolean hypothesis) {
		// setHypothesis(false) marks the relation as conclusion.
		this.conclusion = !hypothesis;
	}


	/**
	 * Know if this relation is in the conclusion of a rule
	 * @return	true if the relation is in the conclusion of a rule
	 */
	public boolean isConclusion() {
		return conclusion;
	}


	/**
	 * Set the "is conclusion" virtual state of this relation.
	 * @param conclusion	is conclusion of a rule
	 */
	public void setConclusion(boolean conclusion) {
		this.conclusion = conclusion;

	}


	/**
	 * Enable or disable this relation to have scripting.
	 * @param b	have scripting or not
	 */
	public void enableScript(boolean b) {
		scripted = b;
	}


	/**
	 * Know if this relation has scripting or not.
	 * @return	true if this relation has scripting
	 */
	public boolean isScripted() {
		return scripted;
	}

}
