/*
 * Stand-in for the term factory of the older outside DLGP parser, written from its caller in this
 * project (009's DLGPNavigatorPanel, which only needs the parser's callbacks and lines): each term
 * is its text, an IRI as written after resolution, a literal as "value"^^<datatype> or "value"@lang,
 * a variable as its name.
 */
package fr.prineno.graphik.dlgp.parser;

import fr.prineno.graphik.dlgp2.parser.TermFactory;

public class DLGPTermFactory implements TermFactory {

	public Object createIRI(String iri) {
		return iri;
	}

	public Object createLiteral(Object datatype, String value, String langTag) {
		return "\"" + value + "\"" + (langTag != null ? "@" + langTag : "^^<" + datatype + ">");
	}

	public Object createVariable(String name) {
		return name;
	}
}
