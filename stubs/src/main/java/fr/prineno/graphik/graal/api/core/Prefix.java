/*
 * Stand-in for the outside reasoning library's prefix declaration, written for the graal stand-in's
 * parsers and DlgpWriter ("@prefix name: <iri>").
 */
package fr.prineno.graphik.graal.api.core;

public final class Prefix {

	private final String prefix, iri;

	/** The prefix name without its colon. */
	public Prefix(String prefix, String iri) {
		this.prefix = prefix;
		this.iri = iri;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getIri() {
		return iri;
	}
}
