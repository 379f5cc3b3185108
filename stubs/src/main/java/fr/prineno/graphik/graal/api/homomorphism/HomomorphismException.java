/*
 * Stand-in for the exception of the outside reasoning library's homomorphism search:
 * a checked exception that 001_Graph's KBtoArg UI declares in its throws clause.
 */
package fr.prineno.graphik.graal.api.homomorphism;

public class HomomorphismException extends Exception {

	private static final long serialVersionUID = 1L;
}
