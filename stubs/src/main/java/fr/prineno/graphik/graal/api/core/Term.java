/*
 * Stand-in for the outside reasoning library's term, written from its callers in this project (the
 * graal branch of 006's QueryWizardAction reads getLabel() and getIdentifier() of the answer
 * variables and of their images). A term is a variable (in a fact or after the chase, an unknown
 * individual), a constant named by an absolute IRI, or a literal with its datatype IRI and language.
 */
package fr.prineno.graphik.graal.api.core;

import java.util.Objects;

public final class Term {

	public enum Type { VARIABLE, CONSTANT, LITERAL }

	private final Type type;
	private final String identifier, datatype, lang;

	private Term(Type type, String identifier, String datatype, String lang) {
		this.type = type;
		this.identifier = identifier;
		this.datatype = datatype;
		this.lang = lang;
	}

	public static Term variable(String name) {
		return new Term(Type.VARIABLE, name, null, null);
	}

	public static Term constant(String iri) {
		return new Term(Type.CONSTANT, iri, null, null);
	}

	public static Term literal(String value, String datatype, String lang) {
		return new Term(Type.LITERAL, value, datatype, lang);
	}

	public Type getType() {
		return type;
	}

	/** The variable name, the constant's IRI or the literal's lexical value. */
	public Object getIdentifier() {
		return identifier;
	}

	/** As the identifier, but a constant shows only the part of its IRI after the last '#' or '/'. */
	public String getLabel() {
		if (type != Type.CONSTANT) return identifier;
		String local = identifier.substring(Math.max(identifier.lastIndexOf('#'), identifier.lastIndexOf('/')) + 1);
		return local.isEmpty() ? identifier : local;
	}

	public String getDatatype() {
		return datatype;
	}

	public String getLang() {
		return lang;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Term)) return false;
		Term t = (Term) o;
		return type == t.type && identifier.equals(t.identifier) && Objects.equals(datatype, t.datatype)
				&& Objects.equals(lang, t.lang);
	}

	@Override
	public int hashCode() {
		return Objects.hash(type, identifier, datatype, lang);
	}

	@Override
	public String toString() {
		return type == Type.LITERAL ? '"' + identifier + '"' : identifier;
	}
}
