/*
 * Stand-in for the outside reasoning library's OWL 2 parser exception, written from its callers in
 * this project: a checked exception (001_Graph's KBtoArg UI declares it), thrown when OWL2Parser
 * cannot load the ontology file.
 */
package fr.prineno.graphik.graal.io.owl;

public class OWL2ParserException extends Exception {

	private static final long serialVersionUID = 1L;

	public OWL2ParserException(String message, Throwable cause) {
		super(message, cause);
	}
}
