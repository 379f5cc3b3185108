/*
 * Stand-in for the outside DLGP 2 parser's listener, written from its callers in this project.
 * DLGP2Parser calls it back in statement order: a fact is startsObject(FACT), its atoms,
 * endsConjunction(FACT); a rule is startsObject(RULE), head atoms, endsConjunction(RULE), body
 * atoms, endsConjunction(RULE); a query is startsObject(QUERY), answerTermList, body,
 * endsConjunction(QUERY); a negative constraint is startsObject(NEG_CONSTRAINT), body, end.
 */
package fr.prineno.graphik.dlgp2.parser;

public interface ParserListener {

	enum OBJECT_TYPE { FACT, QUERY, RULE, NEG_CONSTRAINT }

	void startsObject(OBJECT_TYPE objectType, String name);

	void createsAtom(Object predicate, Object[] terms);

	void createsEquality(Object term1, Object term2);

	void answerTermList(Object[] terms);

	void endsConjunction(OBJECT_TYPE objectType);

	/** The prefix comes with its colon, the IRI absolute. */
	void declarePrefix(String prefix, String iri);

	void declareBase(String base);

	void declareTop(String top);

	void declareUNA();

	/** The text of a %% line. */
	void directive(String text);
}
