/*
 * Stand-in for the outside DLGP parsers: the one parsing core behind the three fronts this project
 * calls (dlgp2.parser.DLGP2Parser, dlgp.jccparser.DLGP2Parser and parser.DatalogGrammar). It reads
 * DLGP text statement by statement (facts, rules "head :- body.", queries "?(X) :- body.", negative
 * constraints "! :- body.", [labels], @prefix/@base/@top/@una, the @facts/@rules/@queries/
 * @constraints sections, % comments and %% directives) and reports each part to a Handler in the
 * order it is written. With a base IRI, names are resolved into absolute IRIs (DLGP 2); without
 * one, they are kept as written (the old Datalog syntax, where a "quoted label" may be a predicate).
 * A syntax error raises SyntaxError with its line.
 */
package fr.prineno.graphik.dlgp2.parser;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DlgpReader {

	public static final String XSD = "http://www.w3.org/2001/XMLSchema#";
	public static final String RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";

	public enum Kind { FACT, QUERY, RULE, NEG_CONSTRAINT }

	public enum TermKind { VARIABLE, CONSTANT, LITERAL }

	/** A term as read: a variable name, a constant (an absolute IRI in DLGP 2) or a literal. */
	public static final class Term {
		public final TermKind kind;
		public final String text, datatype, lang;

		Term(TermKind kind, String text, String datatype, String lang) {
			this.kind = kind;
			this.text = text;
			this.datatype = datatype;
			this.lang = lang;
		}
	}

	/** The terms built through a DLGP 2 term factory. */
	public static Object[] build(TermFactory factory, Term... terms) {
		Object[] result = new Object[terms.length];
		for (int i = 0; i < terms.length; i++) {
			Term t = terms[i];
			switch (t.kind) {
			case VARIABLE:
				result[i] = factory.createVariable(t.text);
				break;
			case CONSTANT:
				result[i] = factory.createIRI(t.text);
				break;
			default:
				result[i] = factory.createLiteral(factory.createIRI(t.datatype), t.text, t.lang);
			}
		}
		return result;
	}

	/** What the fronts receive, in the order of the text. */
	public interface Handler {
		void startsObject(Kind kind, String label);
		void atom(Term predicate, Term[] terms);
		void equality(Term t1, Term t2);
		void answers(Term[] terms);
		void endsConjunction(Kind kind);
		default void prefix(String prefix, String iri) {}
		default void base(String iri) {}
		default void top(String iri) {}
		default void una() {}
		default void directive(String text) {}
	}

	/** A syntax error, with the 1-based line where it was found. */
	public static class SyntaxError extends Error {
		private static final long serialVersionUID = 1L;
		public final int line;

		public SyntaxError(String message, int line) {
			super("line " + line + ": " + message);
			this.line = line;
		}
	}

	private enum T { NAME, VAR, IRI, PNAME, STRING, NUMBER, LABEL, AT, DIRECTIVE, LPAR, RPAR, COMMA, DOT, EQ, IMPLIES, QMARK, BANG, EOF }

	private static final class Tok {
		T type;
		String text;
		int line;
		Tok dt;       // the datatype written after ^^ (STRING only)
		String lang;  // the language tag written after @ (STRING only)
		String numType; // the XSD type of a NUMBER

		Tok(T type, String text, int line) {
			this.type = type;
			this.text = text;
			this.line = line;
		}
	}

	private final Reader reader;
	private String src;
	private int pos, line = 1;
	private final List<Tok> buf = new ArrayList<Tok>();
	private Tok current = new Tok(T.EOF, "", 1);
	private final boolean dlgp2;
	private String base;
	private final Map<String, String> prefixes = new HashMap<String, String>();
	private Kind section;
	private boolean inStatement;
	private Handler h;

	/**
	 * @param defaultBase the base for DLGP 2 names, or null for the old Datalog syntax (names kept
	 *        as written)
	 */
	public DlgpReader(Reader reader, String defaultBase) {
		this.reader = reader;
		this.base = defaultBase;
		this.dlgp2 = defaultBase != null;
	}

	/** The 1-based line of the current token. */
	public int line() {
		return current.line;
	}

	/** The kind named by the last @facts/@rules/@queries/@constraints, or null. */
	public Kind section() {
		return section;
	}

	public void read(Handler handler) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] cbuf = new char[8192];
		for (int n; (n = reader.read(cbuf)) >= 0;) sb.append(cbuf, 0, n);
		src = sb.toString();
		h = handler;
		while (peek(0).type != T.EOF) {
			Tok t = peek(0);
			if (t.type == T.DIRECTIVE) {
				next();
				h.directive(t.text);
			} else if (t.type == T.AT) {
				annotation();
			} else {
				statement();
			}
		}
	}

	// ---------------------------------------------------------------- grammar

	private void annotation() {
		Tok at = next();
		switch (at.text.toLowerCase()) {
		case "prefix":
			Tok p = next();
			if (p.type != T.PNAME || !p.text.endsWith(":")) throw error("prefix name expected", p);
			String pfx = p.text.substring(0, p.text.length() - 1);
			String iri = iri(expect(T.IRI, "<IRI>"));
			prefixes.put(pfx, iri);
			h.prefix(p.text, iri);
			break;
		case "base":
			base = iri(expect(T.IRI, "<IRI>"));
			h.base(base);
			break;
		case "top":
			Tok t = next();
			if (t.type != T.NAME && t.type != T.IRI && t.type != T.PNAME) throw error("top type expected", t);
			h.top(constant(t));
			break;
		case "una":
			h.una();
			break;
		case "facts": section = Kind.FACT; break;
		case "rules": section = Kind.RULE; break;
		case "queries": section = Kind.QUERY; break;
		case "constraints": section = Kind.NEG_CONSTRAINT; break;
		default:
			throw error("unknown annotation @" + at.text, at);
		}
		if (peek(0).type == T.DOT) next();
	}

	private void statement() {
		String label = null;
		inStatement = true;
		current = peek(0);
		if (current.type == T.LABEL) label = next().text;
		Kind kind;
		T first = peek(0).type;
		if (first == T.QMARK) {
			kind = Kind.QUERY;
		} else if (first == T.BANG) {
			kind = Kind.NEG_CONSTRAINT;
		} else {
			kind = Kind.FACT;
			for (int i = 0; peek(i).type != T.DOT && peek(i).type != T.EOF; i++) {
				if (peek(i).type == T.IMPLIES) {
					kind = Kind.RULE;
					break;
				}
			}
		}
		h.startsObject(kind, label);
		switch (kind) {
		case QUERY:
			next();
			List<Term> answers = new ArrayList<Term>();
			if (peek(0).type == T.LPAR) {
				next();
				if (peek(0).type != T.RPAR) terms(answers);
				expect(T.RPAR, "')'");
			}
			h.answers(answers.toArray(new Term[answers.size()]));
			expect(T.IMPLIES, "':-'");
			break;
		case NEG_CONSTRAINT:
			next();
			expect(T.IMPLIES, "':-'");
			break;
		case RULE:
			conjunction();
			expect(T.IMPLIES, "':-'");
			h.endsConjunction(kind);
			break;
		default:
			break;
		}
		conjunction();
		expect(T.DOT, "'.'");
		inStatement = false;
		h.endsConjunction(kind);
	}

	private void conjunction() {
		do {
			Tok t = peek(0);
			boolean name = t.type == T.NAME || t.type == T.IRI || t.type == T.PNAME
					|| (!dlgp2 && t.type == T.STRING);
			if (name && peek(1).type == T.LPAR) {
				next();
				Term predicate = t.type == T.STRING ? new Term(TermKind.LITERAL, t.text, XSD + "string", null)
						: new Term(TermKind.CONSTANT, constant(t), null, null);
				next();
				List<Term> args = new ArrayList<Term>();
				if (peek(0).type != T.RPAR) terms(args);
				expect(T.RPAR, "')'");
				h.atom(predicate, args.toArray(new Term[args.size()]));
			} else {
				Term t1 = term();
				expect(T.EQ, "'(' or '='");
				h.equality(t1, term());
			}
		} while (accept(T.COMMA));
	}

	private void terms(List<Term> list) {
		do {
			list.add(term());
		} while (accept(T.COMMA));
	}

	private Term term() {
		Tok t = next();
		switch (t.type) {
		case VAR:
			return new Term(TermKind.VARIABLE, t.text, null, null);
		case NAME:
		case IRI:
		case PNAME:
			return new Term(TermKind.CONSTANT, constant(t), null, null);
		case NUMBER:
			return new Term(TermKind.LITERAL, t.text, XSD + t.numType, null);
		case STRING:
			if (t.lang != null) return new Term(TermKind.LITERAL, t.text, RDF + "langString", t.lang);
			if (t.dt != null) return new Term(TermKind.LITERAL, t.text, constant(t.dt), null);
			return new Term(TermKind.LITERAL, t.text, XSD + "string", null);
		default:
			throw error("term expected", t);
		}
	}

	/** The IRI a name stands for in DLGP 2, or the name as written in the old syntax. */
	private String constant(Tok t) {
		if (!dlgp2) return t.text;
		switch (t.type) {
		case IRI:
			return iri(t);
		case PNAME:
			int i = t.text.indexOf(':');
			String ns = prefixes.get(t.text.substring(0, i));
			if (ns == null) throw error("undeclared prefix " + t.text.substring(0, i + 1), t);
			return ns + t.text.substring(i + 1);
		default:
			return base + t.text;
		}
	}

	/** An IRI with a scheme is absolute; any other is appended to the base. */
	private String iri(Tok t) {
		if (!dlgp2 || t.text.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) return t.text;
		return base + t.text;
	}

	private Tok expect(T type, String what) {
		Tok t = next();
		if (t.type != type) throw error(what + " expected", t);
		return t;
	}

	private boolean accept(T type) {
		if (peek(0).type != type) return false;
		next();
		return true;
	}

	private Tok next() {
		current = peek(0);
		buf.remove(0);
		return current;
	}

	/** The i-th token after the current one; %% directives inside a statement are skipped. */
	private Tok peek(int i) {
		while (buf.size() <= i) {
			Tok t = lex();
			if (t.type != T.DIRECTIVE || !inStatement) buf.add(t);
		}
		return buf.get(i);
	}

	private SyntaxError error(String message, Tok t) {
		return new SyntaxError(message + ", found " + (t.type == T.EOF ? "end of text" : "'" + t.text + "'"), t.line);
	}

	// ---------------------------------------------------------------- tokens

	private Tok lex() {
		for (;;) {
			while (pos < src.length() && Character.isWhitespace(src.charAt(pos))) {
				if (src.charAt(pos++) == '\n') line++;
			}
			if (pos >= src.length()) return new Tok(T.EOF, "", line);
			if (src.charAt(pos) != '%') break;
			int end = src.indexOf('\n', pos);
			if (end < 0) end = src.length();
			String comment = src.substring(pos, end);
			pos = end;
			if (comment.startsWith("%%")) return new Tok(T.DIRECTIVE, comment.substring(2).trim(), line);
		}
		int start = pos;
		char c = src.charAt(pos++);
		switch (c) {
		case '(': return new Tok(T.LPAR, "(", line);
		case ')': return new Tok(T.RPAR, ")", line);
		case ',': return new Tok(T.COMMA, ",", line);
		case '.': return new Tok(T.DOT, ".", line);
		case '=': return new Tok(T.EQ, "=", line);
		case '?': return new Tok(T.QMARK, "?", line);
		case '!': return new Tok(T.BANG, "!", line);
		case '[': return new Tok(T.LABEL, until(']', "']'").trim(), line);
		case '<': return new Tok(T.IRI, until('>', "'>'"), line);
		case '"': return string();
		case '@':
			while (pos < src.length() && Character.isLetter(src.charAt(pos))) pos++;
			if (pos == start + 1) throw new SyntaxError("annotation name expected after '@'", line);
			return new Tok(T.AT, src.substring(start + 1, pos), line);
		case ':':
			if (pos < src.length() && src.charAt(pos) == '-') {
				pos++;
				return new Tok(T.IMPLIES, ":-", line);
			}
			return new Tok(T.PNAME, ":" + local(), line);
		default:
			break;
		}
		if (Character.isDigit(c) || ((c == '+' || c == '-') && pos < src.length() && Character.isDigit(src.charAt(pos)))) {
			return number(start);
		}
		if (!Character.isLetter(c) && c != '_') throw new SyntaxError("unexpected character '" + c + "'", line);
		while (pos < src.length() && isNameChar(src.charAt(pos))) pos++;
		String name = src.substring(start, pos);
		if (pos < src.length() && src.charAt(pos) == ':' && (pos + 1 >= src.length() || src.charAt(pos + 1) != '-')) {
			pos++;
			return new Tok(T.PNAME, name + ":" + local(), line);
		}
		return new Tok(Character.isLowerCase(c) ? T.NAME : T.VAR, name, line);
	}

	static boolean isNameChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}

	/** The local part of a prefixed name: name characters, '-', '%' and inner dots. */
	private String local() {
		int start = pos;
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (isNameChar(c) || c == '-' || c == '%'
					|| (c == '.' && pos + 1 < src.length() && isNameChar(src.charAt(pos + 1)) && pos > start)) {
				pos++;
			} else {
				break;
			}
		}
		return src.substring(start, pos);
	}

	private String until(char close, String what) {
		int start = pos;
		while (pos < src.length() && src.charAt(pos) != close && src.charAt(pos) != '\n') pos++;
		if (pos >= src.length() || src.charAt(pos) != close) throw new SyntaxError(what + " expected", line);
		return src.substring(start, pos++);
	}

	private Tok number(int start) {
		String type = "integer";
		while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
		if (pos + 1 < src.length() && src.charAt(pos) == '.' && Character.isDigit(src.charAt(pos + 1))) {
			type = "decimal";
			pos++;
			while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
		}
		if (pos < src.length() && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
			int e = pos + 1;
			if (e < src.length() && (src.charAt(e) == '+' || src.charAt(e) == '-')) e++;
			if (e < src.length() && Character.isDigit(src.charAt(e))) {
				type = "double";
				pos = e;
				while (pos < src.length() && Character.isDigit(src.charAt(pos))) pos++;
			}
		}
		Tok t = new Tok(T.NUMBER, src.substring(start, pos), line);
		t.numType = type;
		return t;
	}

	/** A quoted string with \" \\ \n \t \r escapes, then an optional ^^datatype or @lang. */
	private Tok string() {
		int startLine = line;
		StringBuilder sb = new StringBuilder();
		for (;;) {
			if (pos >= src.length()) throw new SyntaxError("unterminated string", startLine);
			char c = src.charAt(pos++);
			if (c == '"') break;
			if (c == '\n') line++;
			if (c == '\\' && pos < src.length()) {
				char e = src.charAt(pos);
				String r = e == '"' ? "\"" : e == '\\' ? "\\" : e == 'n' ? "\n" : e == 't' ? "\t" : e == 'r' ? "\r" : null;
				if (r != null) {
					sb.append(r);
					pos++;
					continue;
				}
			}
			sb.append(c);
		}
		Tok t = new Tok(T.STRING, sb.toString(), startLine);
		if (src.startsWith("^^", pos)) {
			pos += 2;
			t.dt = lex();
			if (t.dt.type != T.IRI && t.dt.type != T.PNAME && t.dt.type != T.NAME) {
				throw new SyntaxError("datatype expected after ^^", line);
			}
		} else if (pos + 1 < src.length() && src.charAt(pos) == '@' && Character.isLetter(src.charAt(pos + 1))) {
			int start = ++pos;
			while (pos < src.length() && (Character.isLetterOrDigit(src.charAt(pos)) || src.charAt(pos) == '-')) pos++;
			t.lang = src.substring(start, pos);
		}
		return t;
	}
}
