/*
 * Stand-in for the outside reasoning library's substitution, written from its callers in this
 * project (the graal branch of 006's QueryWizardAction): one answer of a query, mapping each answer
 * term, in the query's order, to its image in the saturated facts.
 */
package fr.prineno.graphik.graal.api.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Substitution {

	private final Map<Term, Term> map;

	public Substitution(Map<Term, Term> map) {
		this.map = new LinkedHashMap<Term, Term>(map);
	}

	public Iterable<Term> getTerms() {
		return map.keySet();
	}

	/** The image of a term; a term the substitution does not map is its own image. */
	public Term createImageOf(Term term) {
		Term image = map.get(term);
		return image == null ? term : image;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Substitution && map.equals(((Substitution) o).map);
	}

	@Override
	public int hashCode() {
		return map.hashCode();
	}
}
