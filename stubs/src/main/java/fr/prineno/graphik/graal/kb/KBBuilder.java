/*
 * Stand-in for the outside reasoning library's knowledge base builder, written from its callers in
 * this project (the graal branch of 006's QueryWizardAction): addAll takes the objects a DlgpParser
 * reads, keeps the facts (a list of atoms, or one atom) and the rules, and build() makes the
 * KnowledgeBase. Prefixes and queries are not part of a knowledge base and are left out.
 */
package fr.prineno.graphik.graal.kb;

import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.kb.KnowledgeBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class KBBuilder {

	private final List<List<Atom>> facts = new ArrayList<List<Atom>>();
	private final List<Rule> rules = new ArrayList<Rule>();

	@SuppressWarnings("unchecked")
	public void addAll(Iterator<?> objects) {
		while (objects.hasNext()) {
			Object o = objects.next();
			if (o instanceof Atom) {
				facts.add(Collections.singletonList((Atom) o));
			} else if (o instanceof List) {
				facts.add((List<Atom>) o);
			} else if (o instanceof Rule) {
				rules.add((Rule) o);
			}
		}
	}

	public KnowledgeBase build() {
		return new KnowledgeBase(facts, rules);
	}
}
