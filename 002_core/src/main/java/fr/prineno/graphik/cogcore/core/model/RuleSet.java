/*
 * Stores rules in the inherited graphs collection under their ids and returns them cast back to
 * Rule.
 */
package fr.prineno.graphik.cogcore.core.model;

public class RuleSet extends GraphSet {

	public RuleSet(String id) {
		super(id);
	}

	public void add(Rule rule) {
		graphs.put(rule.getId(), rule);
	}

	@Override
	public Rule get(String idg) {
		return (Rule) graphs.get(idg);
	}
}
