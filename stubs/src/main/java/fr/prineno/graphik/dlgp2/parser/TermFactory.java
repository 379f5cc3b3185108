/*
 * Stand-in for the outside DLGP 2 parser's term factory, written from its callers in this project:
 * DLGP2Parser builds every term through it (an absolute IRI for each constant and predicate, a
 * literal from its datatype IRI object, lexical value and language tag, a variable from its name).
 */
package fr.prineno.graphik.dlgp2.parser;

public interface TermFactory {

	Object createIRI(String iri);

	Object createLiteral(Object datatype, String value, String langTag);

	Object createVariable(String name);
}
