/*
 * Stand-in for the outside reasoning library's atom, written for the graal stand-in's parsers, chase
 * and writer: a predicate IRI and its terms. The predicate "=" makes an equality between two terms.
 */
package fr.prineno.graphik.graal.api.core;

import java.util.Arrays;
import java.util.List;

public final class Atom {

	public static final String EQUALITY = "=";

	private final String predicate;
	private final List<Term> terms;

	public Atom(String predicate, Term... terms) {
		this.predicate = predicate;
		this.terms = Arrays.asList(terms.clone());
	}

	public String getPredicate() {
		return predicate;
	}

	public List<Term> getTerms() {
		return terms;
	}

	public boolean isEquality() {
		return EQUALITY.equals(predicate);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Atom && predicate.equals(((Atom) o).predicate) && terms.equals(((Atom) o).terms);
	}

	@Override
	public int hashCode() {
		return predicate.hashCode() * 31 + terms.hashCode();
	}
}
