/*
 * Stand-in for the outside reasoning library's DLGP reader, written from its callers in this project
 * (the graal branch of 006's QueryWizardAction). It reads the text through the DLGP 2 stand-in
 * parser (dlgp2.parser.DLGP2Parser) and hands back, in the order written: a Prefix for each @prefix,
 * a fact as a List of Atoms, a Rule ("head :- body"; a negative constraint is a Rule with an empty
 * head) and a ConjunctiveQuery. Constants and predicates are absolute IRIs; "=" makes an equality
 * atom. A syntax error is thrown as an IllegalArgumentException giving its line.
 */
package fr.prineno.graphik.graal.io.dlp;

import fr.prineno.graphik.dlgp2.parser.DLGP2Parser;
import fr.prineno.graphik.dlgp2.parser.DlgpReader;
import fr.prineno.graphik.dlgp2.parser.ParserListener;
import fr.prineno.graphik.dlgp2.parser.TermFactory;
import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.ConjunctiveQuery;
import fr.prineno.graphik.graal.api.core.Prefix;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.core.Term;
import fr.prineno.graphik.util.stream.CloseableIterator;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class DlgpParser implements CloseableIterator<Object> {

	private final Iterator<Object> objects;

	public DlgpParser(String text) {
		objects = read(text).iterator();
	}

	/** The first query of the text. */
	public static ConjunctiveQuery parseQuery(String text) {
		for (Object o : read(text)) {
			if (o instanceof ConjunctiveQuery) return (ConjunctiveQuery) o;
		}
		throw new IllegalArgumentException("no query in the DLGP text");
	}

	public boolean hasNext() {
		return objects.hasNext();
	}

	public Object next() {
		return objects.next();
	}

	public void close() {
	}

	private static List<Object> read(String text) {
		Builder builder = new Builder();
		DLGP2Parser parser = new DLGP2Parser(builder, new StringReader(text));
		parser.addParserListener(builder);
		try {
			parser.document();
		} catch (DlgpReader.SyntaxError e) {
			throw new IllegalArgumentException("DLGP " + e.getMessage(), e);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		return builder.objects;
	}

	private static class Builder implements TermFactory, ParserListener {
		final List<Object> objects = new ArrayList<Object>();
		String label;
		List<Atom> atoms, head;
		List<Term> answers;

		public Object createIRI(String iri) {
			return Term.constant(iri);
		}

		public Object createLiteral(Object datatype, String value, String langTag) {
			return Term.literal(value, (String) ((Term) datatype).getIdentifier(), langTag);
		}

		public Object createVariable(String name) {
			return Term.variable(name);
		}

		public void startsObject(OBJECT_TYPE type, String name) {
			label = name;
			atoms = new ArrayList<Atom>();
			head = null;
			answers = Collections.emptyList();
		}

		public void createsAtom(Object predicate, Object[] terms) {
			atoms.add(new Atom((String) ((Term) predicate).getIdentifier(), Arrays.copyOf(terms, terms.length, Term[].class)));
		}

		public void createsEquality(Object term1, Object term2) {
			atoms.add(new Atom(Atom.EQUALITY, (Term) term1, (Term) term2));
		}

		public void answerTermList(Object[] terms) {
			answers = Arrays.asList(Arrays.copyOf(terms, terms.length, Term[].class));
		}

		public void endsConjunction(OBJECT_TYPE type) {
			switch (type) {
			case RULE:
				if (head == null) {
					head = atoms;
					atoms = new ArrayList<Atom>();
					return;
				}
				objects.add(new Rule(label, atoms, head));
				break;
			case NEG_CONSTRAINT:
				objects.add(new Rule(label, atoms, Collections.<Atom>emptyList()));
				break;
			case QUERY:
				objects.add(new ConjunctiveQuery(label, answers, atoms));
				break;
			default:
				objects.add(atoms);
			}
		}

		public void declarePrefix(String prefix, String iri) {
			objects.add(new Prefix(prefix.substring(0, prefix.length() - 1), iri));
		}

		public void declareBase(String base) {
		}

		public void declareTop(String top) {
		}

		public void declareUNA() {
		}

		public void directive(String text) {
		}
	}
}
