/*
 * Stand-in for the outside old Datalog (DLGP 1) grammar, written from its caller in this project
 * (002's io/DatalogParser). document() reads the text as DatalogWriter writes it ([labels],
 * @Facts/@Rules lines, % comments, predicates as lower-case names or "quoted labels", lower-case
 * constants, upper-case variables, "strings", integers, floats, X=Y, head:-body., ?(X,..):-body.,
 * !:-body.) with the DLGP core (fr.prineno.graphik.dlgp2.parser.DlgpReader, names kept as written)
 * and calls the listeners back in statement order. Terms are made by the TermFactory: CONSTANT and
 * VARIABLE with their name, STRING with the unquoted text, INTEGER as an Integer, FLOAT as a Double.
 * A syntax error raises DlgpReader.SyntaxError (an Error) with its line.
 */
package parser;

import fr.prineno.graphik.cogcore.core.io.ITerm;
import fr.prineno.graphik.dlgp2.parser.DlgpReader;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DatalogGrammar {

	private final TermFactory factory;
	private final Reader reader;
	private final List<ParserListener> listeners = new ArrayList<ParserListener>();

	public DatalogGrammar(TermFactory factory, Reader reader) {
		this.factory = factory;
		this.reader = reader;
	}

	public void addParserListener(ParserListener listener) {
		listeners.add(listener);
	}

	public void document() throws IOException {
		new DlgpReader(reader, null).read(new DlgpReader.Handler() {
			public void startsObject(DlgpReader.Kind kind, String label) {
				for (ParserListener l : listeners) l.startsObject(ParserListener.OBJECT_TYPE.valueOf(kind.name()), label);
			}

			public void atom(DlgpReader.Term predicate, DlgpReader.Term[] terms) {
				String p = predicate.kind == DlgpReader.TermKind.LITERAL ? "\"" + predicate.text + "\"" : predicate.text;
				ITerm[] t = terms(terms);
				for (ParserListener l : listeners) l.createsAtom(p, t);
			}

			public void equality(DlgpReader.Term t1, DlgpReader.Term t2) {
				ITerm[] t = terms(new DlgpReader.Term[] { t1, t2 });
				for (ParserListener l : listeners) l.createsEquality(t[0], t[1]);
			}

			public void answers(DlgpReader.Term[] terms) {
				ITerm[] t = terms(terms);
				for (ParserListener l : listeners) l.answerVariableList(t);
			}

			public void endsConjunction(DlgpReader.Kind kind) {
				for (ParserListener l : listeners) l.endsConjunction(ParserListener.OBJECT_TYPE.valueOf(kind.name()));
			}
		});
	}

	private ITerm[] terms(DlgpReader.Term[] terms) {
		ITerm[] result = new ITerm[terms.length];
		for (int i = 0; i < terms.length; i++) {
			DlgpReader.Term t = terms[i];
			if (t.kind == DlgpReader.TermKind.VARIABLE) {
				result[i] = factory.createTerm(ITerm.TERM_TYPE.VARIABLE, t.text);
			} else if (t.kind == DlgpReader.TermKind.CONSTANT) {
				// only an IRI or a prefixed name holds a colon
				result[i] = t.text.indexOf(':') >= 0 ? (ITerm) factory.createIRI(t.text)
						: factory.createTerm(ITerm.TERM_TYPE.CONSTANT, t.text);
			} else if (t.datatype.equals(DlgpReader.XSD + "integer")) {
				result[i] = factory.createTerm(ITerm.TERM_TYPE.INTEGER, Integer.valueOf(t.text));
			} else if (t.datatype.equals(DlgpReader.XSD + "decimal") || t.datatype.equals(DlgpReader.XSD + "double")) {
				result[i] = factory.createTerm(ITerm.TERM_TYPE.FLOAT, Double.valueOf(t.text));
			} else {
				result[i] = factory.createTerm(ITerm.TERM_TYPE.STRING, t.text);
			}
		}
		return result;
	}
}
