/*
 * Stores rules in the inherited graph map by rule id and returns them typed as Rule.
 */
package fr.prineno.graphik.cogui.core.model;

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
