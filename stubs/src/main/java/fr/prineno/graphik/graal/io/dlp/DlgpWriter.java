/*
 * Stand-in for the outside reasoning library's DLGP writer, written from its callers in this project
 * (006's OWL import wizards and ImportOWLWithGraalDialog write each object an OWL2Parser reads, to a
 * StringWriter or a FileWriter). It writes one DLGP statement a line, as the DLGP stand-in parser
 * reads it back: "@prefix p: <iri>" for a Prefix, a fact for an Atom or a List of Atoms,
 * "head :- body." for a Rule ("! :- body." when its head is empty), "?(X) :- body." for a
 * ConjunctiveQuery and "% text" comment lines for a String. A constant or predicate is written as
 * p:local when a prefix written before covers its IRI, else as <iri>.
 */
package fr.prineno.graphik.graal.io.dlp;

import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.ConjunctiveQuery;
import fr.prineno.graphik.graal.api.core.Prefix;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.core.Term;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DlgpWriter {

	private static final String XSD_STRING = "http://www.w3.org/2001/XMLSchema#string";
	private static final String LANG_STRING = "http://www.w3.org/1999/02/22-rdf-syntax-ns#langString";

	private final Writer out;
	private final Map<String, String> prefixes = new LinkedHashMap<String, String>();

	public DlgpWriter(Writer out) {
		this.out = out;
	}

	public void write(Object o) throws IOException {
		if (o instanceof Prefix) {
			Prefix p = (Prefix) o;
			prefixes.put(p.getPrefix(), p.getIri());
			out.write("@prefix " + p.getPrefix() + ": <" + p.getIri() + ">\n");
		} else if (o instanceof Atom) {
			out.write(atom((Atom) o) + ".\n");
		} else if (o instanceof List) {
			out.write(conjunction((List<?>) o) + ".\n");
		} else if (o instanceof Rule) {
			Rule r = (Rule) o;
			String head = r.isNegativeConstraint() ? "!" : conjunction(r.getHead());
			out.write(label(r.getLabel()) + head + " :- " + conjunction(r.getBody()) + ".\n");
		} else if (o instanceof ConjunctiveQuery) {
			ConjunctiveQuery q = (ConjunctiveQuery) o;
			out.write(label(q.getLabel()) + "?(" + terms(q.getAnswerTerms()) + ") :- " + conjunction(q.getBody()) + ".\n");
		} else if (o instanceof String) {
			for (String line : ((String) o).split("\n")) {
				out.write("% " + line + "\n");
			}
		} else {
			throw new IOException("DlgpWriter cannot write a " + o.getClass().getName());
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	public void close() throws IOException {
		out.close();
	}

	private static String label(String label) {
		return label == null ? "" : "[" + label + "] ";
	}

	private String conjunction(List<?> atoms) {
		StringBuilder sb = new StringBuilder();
		for (Object a : atoms) {
			if (sb.length() > 0) sb.append(", ");
			sb.append(atom((Atom) a));
		}
		return sb.toString();
	}

	private String atom(Atom a) {
		if (a.isEquality()) return term(a.getTerms().get(0)) + " = " + term(a.getTerms().get(1));
		return name(a.getPredicate()) + "(" + terms(a.getTerms()) + ")";
	}

	private String terms(List<Term> terms) {
		StringBuilder sb = new StringBuilder();
		for (Term t : terms) {
			if (sb.length() > 0) sb.append(',');
			sb.append(term(t));
		}
		return sb.toString();
	}

	private String term(Term t) {
		switch (t.getType()) {
		case VARIABLE:
			return (String) t.getIdentifier();
		case CONSTANT:
			return name((String) t.getIdentifier());
		default:
			String quoted = '"' + ((String) t.getIdentifier()).replace("\\", "\\\\").replace("\"", "\\\"") + '"';
			if (t.getLang() != null) return quoted + "@" + t.getLang();
			if (t.getDatatype() == null || XSD_STRING.equals(t.getDatatype()) || LANG_STRING.equals(t.getDatatype())) return quoted;
			return quoted + "^^" + name(t.getDatatype());
		}
	}

	private String name(String iri) {
		for (Map.Entry<String, String> p : prefixes.entrySet()) {
			String local = iri.startsWith(p.getValue()) ? iri.substring(p.getValue().length()) : null;
			if (local != null && local.matches("[A-Za-z0-9_]+")) return p.getKey() + ":" + local;
		}
		return "<" + iri + ">";
	}
}
