/*
 * Stand-in for the syntax error of the older outside DLGP parser, written from its caller in this
 * project (009's DLGPNavigatorPanel catches it): a checked exception whose message gives the line.
 */
package fr.prineno.graphik.dlgp.jccparser;

public class ParseException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
