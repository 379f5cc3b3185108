/*
 * Stand-in for the outside old Datalog grammar's listener, written from its caller in this project
 * (002's io/DatalogParser). DatalogGrammar calls it back in statement order: a fact is
 * startsObject(FACT), its atoms, endsConjunction(FACT); a rule is startsObject(RULE), head atoms,
 * endsConjunction(RULE), body atoms, endsConjunction(RULE); a query is startsObject(QUERY),
 * answerVariableList, body, end; a negative constraint is startsObject(NEG_CONSTRAINT), body, end.
 */
package parser;

import fr.prineno.graphik.cogcore.core.io.ITerm;

public interface ParserListener {

	enum OBJECT_TYPE { FACT, QUERY, RULE, NEG_CONSTRAINT }

	void startsObject(OBJECT_TYPE objectType, String name);

	/** A "quoted label" predicate keeps its quotes. */
	void createsAtom(String predicate, ITerm[] terms);

	void createsEquality(ITerm term1, ITerm term2);

	void answerVariableList(ITerm[] terms);

	void endsConjunction(OBJECT_TYPE objectType);
}
