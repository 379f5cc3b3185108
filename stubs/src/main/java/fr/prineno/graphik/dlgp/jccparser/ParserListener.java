/*
 * Stand-in for the listener of the older outside DLGP parser, written from its caller in this
 * project (009's DLGPNavigatorPanel). The same callbacks as the DLGP 2 listener; here startsObject
 * announces the kind named by the current @facts/@rules/@queries/@constraints section, UNKNOWN
 * outside any section, while endsConjunction gives the kind the statement turned out to be.
 */
package fr.prineno.graphik.dlgp.jccparser;

public interface ParserListener {

	enum OBJECT_TYPE { FACT, QUERY, RULE, NEG_CONSTRAINT, UNKNOWN }

	void startsObject(OBJECT_TYPE objectType, String name);

	void createsAtom(Object predicate, Object[] terms);

	void createsEquality(Object term1, Object term2);

	void answerTermList(Object[] terms);

	void endsConjunction(OBJECT_TYPE objectType);

	void declarePrefix(String prefix, String iri);

	void declareBase(String base);

	void declareTop(String top);

	void declareUNA();

	void directive(String text);
}
