/*
 * Stand-in for the outside reasoning library's conjunctive query, written from its callers in this
 * project (the graal branch of 006's QueryWizardAction gets one from DlgpParser.parseQuery and hands
 * it to KnowledgeBase.query): "?(answer terms) :- body".
 */
package fr.prineno.graphik.graal.api.core;

import java.util.ArrayList;
import java.util.List;

public final class ConjunctiveQuery {

	private final String label;
	private final List<Term> answerTerms;
	private final List<Atom> body;

	public ConjunctiveQuery(String label, List<Term> answerTerms, List<Atom> body) {
		this.label = label;
		this.answerTerms = new ArrayList<Term>(answerTerms);
		this.body = new ArrayList<Atom>(body);
	}

	public String getLabel() {
		return label;
	}

	public List<Term> getAnswerTerms() {
		return answerTerms;
	}

	public List<Atom> getBody() {
		return body;
	}
}
