/*
 * Stand-in for the older front of the outside DLGP parser, written from its caller in this project
 * (009's DLGPNavigatorPanel). It reads DLGP 2 text with the same core as the DLGP 2 front
 * (fr.prineno.graphik.dlgp2.parser.DlgpReader), calls the listeners back in statement order and
 * keeps in `token` the 1-based line of the current token during each callback. startsObject
 * announces the kind of the current @facts/@rules/@queries/@constraints section (UNKNOWN outside
 * one) and endsConjunction the kind the statement turned out to be. Syntax errors raise
 * ParseException.
 */
package fr.prineno.graphik.dlgp.jccparser;

import fr.prineno.graphik.dlgp2.parser.DlgpReader;
import fr.prineno.graphik.dlgp2.parser.TermFactory;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DLGP2Parser {

	/** The current token: its beginLine is the line the current callback refers to. */
	public Token token = new Token(1);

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

	public void removeParserListener(ParserListener listener) {
		listeners.remove(listener);
	}

	public void document() throws ParseException {
		final DlgpReader in = new DlgpReader(reader, fr.prineno.graphik.dlgp2.parser.DLGP2Parser.DEFAULT_BASE);
		try {
			in.read(new DlgpReader.Handler() {
				public void startsObject(DlgpReader.Kind kind, String label) {
					token = new Token(in.line());
					DlgpReader.Kind section = in.section();
					ParserListener.OBJECT_TYPE announced = section == null ? ParserListener.OBJECT_TYPE.UNKNOWN
							: ParserListener.OBJECT_TYPE.valueOf(section.name());
					for (ParserListener l : listeners) l.startsObject(announced, label);
				}

				public void atom(DlgpReader.Term predicate, DlgpReader.Term[] terms) {
					token = new Token(in.line());
					Object p = DlgpReader.build(factory, predicate)[0];
					Object[] t = DlgpReader.build(factory, terms);
					for (ParserListener l : listeners) l.createsAtom(p, t);
				}

				public void equality(DlgpReader.Term t1, DlgpReader.Term t2) {
					token = new Token(in.line());
					Object[] t = DlgpReader.build(factory, t1, t2);
					for (ParserListener l : listeners) l.createsEquality(t[0], t[1]);
				}

				public void answers(DlgpReader.Term[] terms) {
					token = new Token(in.line());
					Object[] t = DlgpReader.build(factory, terms);
					for (ParserListener l : listeners) l.answerTermList(t);
				}

				public void endsConjunction(DlgpReader.Kind kind) {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.endsConjunction(ParserListener.OBJECT_TYPE.valueOf(kind.name()));
				}

				public void prefix(String prefix, String iri) {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.declarePrefix(prefix, iri);
				}

				public void base(String iri) {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.declareBase(iri);
				}

				public void top(String iri) {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.declareTop(iri);
				}

				public void una() {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.declareUNA();
				}

				public void directive(String text) {
					token = new Token(in.line());
					for (ParserListener l : listeners) l.directive(text);
				}
			});
		} catch (DlgpReader.SyntaxError e) {
			throw new ParseException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ParseException(e.toString(), e);
		}
	}
}
