/*
 * Stand-in for the outside old Datalog grammar's term factory, written from its caller in this
 * project (002's io/DatalogParser): DatalogGrammar builds every term through it, as a
 * cogcore io.ITerm of the given type and value.
 */
package parser;

import fr.prineno.graphik.cogcore.core.io.ITerm;

public interface TermFactory {

	ITerm createTerm(ITerm.TERM_TYPE type, Object value);
}
