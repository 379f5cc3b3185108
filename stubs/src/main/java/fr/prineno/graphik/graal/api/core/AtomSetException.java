/*
 * Stand-in for the exception of the outside reasoning library's atom sets:
 * a checked exception that 001_Graph's KBtoArg UI declares in its throws clause.
 */
package fr.prineno.graphik.graal.api.core;

public class AtomSetException extends Exception {

	private static final long serialVersionUID = 1L;
}
