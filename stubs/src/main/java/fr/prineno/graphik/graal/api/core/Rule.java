/*
 * Stand-in for the outside reasoning library's rule, written for the graal stand-in's parsers, chase
 * and writer: "head :- body", where the head variables that are not in the body are existential. A
 * rule with an empty head is a negative constraint ("! :- body").
 */
package fr.prineno.graphik.graal.api.core;

import java.util.ArrayList;
import java.util.List;

public final class Rule {

	private final String label;
	private final List<Atom> body, head;

	public Rule(String label, List<Atom> body, List<Atom> head) {
		this.label = label;
		this.body = new ArrayList<Atom>(body);
		this.head = new ArrayList<Atom>(head);
	}

	/** The [label] written before the rule, or null. */
	public String getLabel() {
		return label;
	}

	public List<Atom> getBody() {
		return body;
	}

	public List<Atom> getHead() {
		return head;
	}

	public boolean isNegativeConstraint() {
		return head.isEmpty();
	}
}
