package fr.prineno.graphik.cogui.rdf;

/**
 * Thrown by a converter when a statement is not imported, or only in part: the caller reports it
 * as a warning, not as an error.
 */
public class WarningException extends Exception {

	public WarningException(String message) {
		super(message);
	}
}
