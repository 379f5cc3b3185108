/*
 * Stand-in for the outside old Datalog grammar's term factory, written from its callers in this
 * project (002's io/DatalogParser, 006's factory window): DatalogGrammar builds every term through
 * it, as a cogcore io.ITerm of the given type and value; a constant written as an IRI or a
 * prefixed name goes through createIRI, which a listener may override to resolve it.
 */
package parser;

import fr.prineno.graphik.cogcore.core.io.ITerm;

public interface TermFactory {

	ITerm createTerm(ITerm.TERM_TYPE type, Object value);

	default Object createIRI(String iri) {
		return createTerm(ITerm.TERM_TYPE.CONSTANT, iri);
	}
}
