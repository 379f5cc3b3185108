/*
 * Stand-in for the exception of the outside reasoning library's forward chaining:
 * a checked exception that 001_Graph's KBtoArg UI declares in its throws clause.
 */
package fr.prineno.graphik.graal.api.forward_chaining;

public class ChaseException extends Exception {

	private static final long serialVersionUID = 1L;
}
