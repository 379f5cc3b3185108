/*
 * Stand-in for the outside DLGP 2 parser, written from its callers in this project (io/DLGPParser
 * of 002 and 003, the wizards' DlgpParser of 006). document() reads the whole DLGP 2 text with
 * DlgpReader and calls each listener back in statement order, with terms made by the TermFactory:
 * names and IRIs resolved against @prefix/@base (else DEFAULT_BASE) and given to createIRI,
 * literals as createLiteral(createIRI(datatype), value, lang), variables through createVariable.
 * A syntax error raises DlgpReader.SyntaxError (an Error) with its line.
 */
package fr.prineno.graphik.dlgp2.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DLGP2Parser {

	/** The base of names written without a prefix, until an @base changes it. */
	public static final String DEFAULT_BASE = "http://example.org/dlgp/";

	private final TermFactory factory;
	private final Reader reader;
	private final List<ParserListener> listeners = new ArrayList<ParserListener>();

	public DLGP2Parser(TermFactory factory, Reader reader) {
		this.factory = factory;
		this.reader = reader;
	}

	public void addParserListener(ParserListener listener) {
		listeners.add(listener);
	}

	public void document() throws IOException {
		new DlgpReader(reader, DEFAULT_BASE).read(new DlgpReader.Handler() {
			public void startsObject(DlgpReader.Kind kind, String label) {
				for (ParserListener l : listeners) l.startsObject(ParserListener.OBJECT_TYPE.valueOf(kind.name()), label);
			}

			public void atom(DlgpReader.Term predicate, DlgpReader.Term[] terms) {
				Object p = factory.createIRI(predicate.text);
				Object[] t = DlgpReader.build(factory, terms);
				for (ParserListener l : listeners) l.createsAtom(p, t);
			}

			public void equality(DlgpReader.Term t1, DlgpReader.Term t2) {
				Object[] t = DlgpReader.build(factory, t1, t2);
				for (ParserListener l : listeners) l.createsEquality(t[0], t[1]);
			}

			public void answers(DlgpReader.Term[] terms) {
				Object[] t = DlgpReader.build(factory, terms);
				for (ParserListener l : listeners) l.answerTermList(t);
			}

			public void endsConjunction(DlgpReader.Kind kind) {
				for (ParserListener l : listeners) l.endsConjunction(ParserListener.OBJECT_TYPE.valueOf(kind.name()));
			}

			public void prefix(String prefix, String iri) {
				for (ParserListener l : listeners) l.declarePrefix(prefix, iri);
			}

			public void base(String iri) {
				for (ParserListener l : listeners) l.declareBase(iri);
			}

			public void top(String iri) {
				for (ParserListener l : listeners) l.declareTop(iri);
			}

			public void una() {
				for (ParserListener l : listeners) l.declareUNA();
			}

			public void directive(String text) {
				for (ParserListener l : listeners) l.directive(text);
			}
		});
	}
}
