/*
 * Stand-in for the outside reasoning library's knowledge base, written from its callers in this
 * project (the graal branch of 006's QueryWizardAction builds one with KBBuilder and calls query;
 * 001_Graph's KBtoArg engine builds one per set of facts and calls saturate and isConsistent).
 * The facts' variables become unknown individuals (nulls), each fact its own. query() first
 * saturates the facts with the rules: a forward chase that, for each match of a rule body whose head
 * is not already satisfied, adds the head with fresh nulls for its existential variables and merges
 * the two sides of each head equality. It stops at a fixpoint or after MAX_ROUNDS rounds, since
 * existential rules may not terminate. The answers are then the homomorphisms of the query body
 * into the saturated facts, restricted to the answer terms, without repeats. query() does not check
 * the negative constraints (they change no answer of a consistent knowledge base): isConsistent()
 * does, the knowledge base being inconsistent when the body of one maps into the saturated facts.
 */
package fr.prineno.graphik.graal.api.kb;

import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.ConjunctiveQuery;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.core.Substitution;
import fr.prineno.graphik.graal.api.core.Term;
import fr.prineno.graphik.util.stream.CloseableIterator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class KnowledgeBase {

	/** The chase stops after this many rounds over all the rules. */
	public static final int MAX_ROUNDS = 32;

	private final Set<Atom> facts = new LinkedHashSet<Atom>();
	private final Map<String, List<Atom>> index = new HashMap<String, List<Atom>>();
	private final List<Rule> rules = new ArrayList<Rule>();
	private final List<Rule> constraints = new ArrayList<Rule>();
	private boolean saturated;
	private int nulls;

	/** Each list is one fact: a conjunction of atoms whose variables it alone knows. */
	public KnowledgeBase(List<List<Atom>> facts, List<Rule> rules) {
		for (Rule rule : rules) {
			(rule.isNegativeConstraint() ? constraints : this.rules).add(rule);
		}
		for (List<Atom> fact : facts) {
			Map<Term, Term> nullOf = new HashMap<Term, Term>();
			for (Atom atom : fact) {
				for (Term t : atom.getTerms()) {
					if (t.getType() == Term.Type.VARIABLE && !nullOf.containsKey(t)) nullOf.put(t, fresh(t));
				}
				add(image(atom, nullOf));
			}
		}
	}

	public CloseableIterator<Substitution> query(ConjunctiveQuery query) {
		saturate();
		Set<Substitution> answers = new LinkedHashSet<Substitution>();
		for (Map<Term, Term> h : homomorphisms(query.getBody(), new HashMap<Term, Term>(), Integer.MAX_VALUE)) {
			Map<Term, Term> answer = new LinkedHashMap<Term, Term>();
			for (Term t : query.getAnswerTerms()) {
				answer.put(t, h.containsKey(t) ? h.get(t) : t);
			}
			answers.add(new Substitution(answer));
		}
		final Iterator<Substitution> it = answers.iterator();
		return new CloseableIterator<Substitution>() {
			public boolean hasNext() {
				return it.hasNext();
			}

			public Substitution next() {
				return it.next();
			}

			public void close() {
			}
		};
	}

	/** True when no negative constraint's body maps into the saturated facts. */
	public boolean isConsistent() {
		saturate();
		for (Rule constraint : constraints) {
			if (!homomorphisms(constraint.getBody(), new HashMap<Term, Term>(), 1).isEmpty()) return false;
		}
		return true;
	}

	/** The facts saturated by the rules, in the order they were added. */
	public Set<Atom> saturate() {
		if (saturated) return Collections.unmodifiableSet(facts);
		saturated = true;
		boolean changed = true;
		for (int round = 0; changed && round < MAX_ROUNDS; round++) {
			changed = false;
			rules:
			for (Rule rule : rules) {
				for (Map<Term, Term> h : homomorphisms(rule.getBody(), new HashMap<Term, Term>(), Integer.MAX_VALUE)) {
					if (!homomorphisms(rule.getHead(), h, 1).isEmpty()) continue;
					changed = true;
					for (Atom atom : rule.getHead()) {
						for (Term t : atom.getTerms()) {
							if (t.getType() == Term.Type.VARIABLE && !h.containsKey(t)) h.put(t, fresh(t));
						}
					}
					boolean merged = false;
					for (Atom atom : rule.getHead()) {
						Atom a = image(atom, h);
						if (a.isEquality()) merged |= merge(a.getTerms().get(0), a.getTerms().get(1));
						else add(a);
					}
					// The other matches may name a merged term: they are found again next round.
					if (merged) break rules;
				}
			}
		}
		return Collections.unmodifiableSet(facts);
	}

	private Term fresh(Term variable) {
		return Term.variable("_:" + variable.getIdentifier() + "." + (++nulls));
	}

	private static Atom image(Atom atom, Map<Term, Term> h) {
		Term[] terms = new Term[atom.getTerms().size()];
		for (int i = 0; i < terms.length; i++) {
			Term t = atom.getTerms().get(i);
			terms[i] = h.containsKey(t) ? h.get(t) : t;
		}
		return new Atom(atom.getPredicate(), terms);
	}

	private void add(Atom atom) {
		if (atom.isEquality()) {
			merge(atom.getTerms().get(0), atom.getTerms().get(1));
		} else if (facts.add(atom)) {
			List<Atom> list = index.get(atom.getPredicate());
			if (list == null) index.put(atom.getPredicate(), list = new ArrayList<Atom>());
			list.add(atom);
		}
	}

	/** Replaces one term by the other everywhere, keeping a constant or literal rather than a null. */
	private boolean merge(Term t1, Term t2) {
		if (t1.equals(t2)) return false;
		final Term kept = t1.getType() == Term.Type.VARIABLE ? t2 : t1, gone = kept == t1 ? t2 : t1;
		List<Atom> all = new ArrayList<Atom>(facts);
		facts.clear();
		index.clear();
		for (Atom atom : all) {
			add(image(atom, Collections.singletonMap(gone, kept)));
		}
		return true;
	}

	/** At most max homomorphisms of the atoms into the facts that extend h (h is not changed). */
	private List<Map<Term, Term>> homomorphisms(List<Atom> atoms, Map<Term, Term> h, int max) {
		List<Atom> ordered = new ArrayList<Atom>();
		for (Atom a : atoms) {
			if (!a.isEquality()) ordered.add(a);
		}
		for (Atom a : atoms) {
			if (a.isEquality()) ordered.add(a);
		}
		List<Map<Term, Term>> out = new ArrayList<Map<Term, Term>>();
		search(ordered, 0, new HashMap<Term, Term>(h), out, max);
		return out;
	}

	private void search(List<Atom> atoms, int i, Map<Term, Term> h, List<Map<Term, Term>> out, int max) {
		if (i == atoms.size()) {
			out.add(new HashMap<Term, Term>(h));
			return;
		}
		Atom atom = atoms.get(i);
		if (atom.isEquality()) {
			// Equalities come last: each side is bound by then, unless it occurs in equalities only.
			Term left = atom.getTerms().get(0), right = atom.getTerms().get(1);
			Term l = bound(left, h), r = bound(right, h);
			if (l != null && r != null) {
				if (l.equals(r)) search(atoms, i + 1, h, out, max);
			} else if (l != null || r != null) {
				Term free = l == null ? left : right;
				h.put(free, l == null ? r : l);
				search(atoms, i + 1, h, out, max);
				h.remove(free);
			}
			return;
		}
		List<Atom> candidates = index.get(atom.getPredicate());
		if (candidates == null) return;
		for (Atom fact : candidates) {
			if (fact.getTerms().size() != atom.getTerms().size()) continue;
			List<Term> newlyBound = new ArrayList<Term>();
			boolean match = true;
			for (int k = 0; match && k < fact.getTerms().size(); k++) {
				Term t = atom.getTerms().get(k), v = fact.getTerms().get(k);
				Term b = bound(t, h);
				if (b == null) {
					h.put(t, v);
					newlyBound.add(t);
				} else {
					match = b.equals(v);
				}
			}
			if (match) search(atoms, i + 1, h, out, max);
			for (Term t : newlyBound) {
				h.remove(t);
			}
			if (out.size() >= max) return;
		}
	}

	/** The image of a term under h, the term itself when it is no variable, null when unbound. */
	private static Term bound(Term t, Map<Term, Term> h) {
		return t.getType() == Term.Type.VARIABLE ? h.get(t) : t;
	}
}
