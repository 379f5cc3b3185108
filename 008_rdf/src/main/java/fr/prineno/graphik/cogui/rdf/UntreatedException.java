package fr.prineno.graphik.cogui.rdf;

/**
 * Thrown by a converter when a statement cannot be treated yet (its types are not known so far):
 * the caller keeps the statement and parses it again after all the others.
 */
public class UntreatedException extends Exception {

	public UntreatedException(String message) {
		super(message);
	}
}
