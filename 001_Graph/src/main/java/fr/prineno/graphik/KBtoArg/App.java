package fr.prineno.graphik.KBtoArg;

import fr.prineno.graphik.graal.api.core.Atom;
import fr.prineno.graphik.graal.api.core.ConjunctiveQuery;
import fr.prineno.graphik.graal.api.core.Rule;
import fr.prineno.graphik.graal.api.core.Substitution;
import fr.prineno.graphik.graal.api.core.Term;
import fr.prineno.graphik.graal.api.kb.KnowledgeBase;
import fr.prineno.graphik.graal.io.dlp.DlgpParser;
import fr.prineno.graphik.graal.io.owl.OWL2Parser;
import fr.prineno.graphik.graal.io.owl.OWL2ParserException;
import fr.prineno.graphik.util.stream.CloseableIterator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

/**
 * Turns an inconsistent knowledge base (facts, existential rules, negative constraints) into a
 * logic-based argumentation framework. A set of facts is consistent when, saturated by the rules, no
 * negative constraint's body maps into it. Each nonempty consistent subset of the facts is the support
 * of one set of arguments, one per atom of its saturation; an argument of a set attacks another set
 * when its conclusion together with that set's support is inconsistent. The facts are the atoms of
 * the fact statements, each variable X of the n-th statement named X_n (a statement's variables are
 * its own), and a support is read as one conjunction. The subsets are enumerated
 * one by one, so the cost grows as 2^(number of facts): the tool is for small bases.
 */
public class App {

	/**
	 * Reads the knowledge base in directory + inputFile (DLGP, or OWL 2 when owl is true) and adds its
	 * sets of arguments to SetOfArguments, smaller supports first, each named "a" and its index in the
	 * list. With minimality, an argument whose conclusion a proper subset of its support already
	 * derives is flagged not minimal; only the arguments left unflagged attack. verbose prints the sets
	 * and the attacks; write writes them to inputFile + "_arguments.txt" and "_attacks.txt" in directory.
	 */
	public static void GenerateGraph(ArrayList<argument> SetOfArguments, String directory, String inputFile, Boolean write,
			Boolean verbose, Boolean minimality, Boolean owl) throws FileNotFoundException, OWL2ParserException {
		File file = new File(directory + inputFile);
		Iterator<Object> parser;
		if (owl) {
			parser = new OWL2Parser(file);
		} else {
			try (Scanner in = new Scanner(file, "UTF-8")) {
				parser = new DlgpParser(in.useDelimiter("\\A").hasNext() ? in.next() : "");
			}
		}
		List<Atom> facts = new ArrayList<>();
		List<Rule> rules = new ArrayList<>();
		int statement = 0;
		while (parser.hasNext()) {
			Object o = parser.next();
			if (o instanceof Rule) {
				rules.add((Rule) o);
			} else if (o instanceof List) {
				statement++;
				for (Object a : (List<?>) o) {
					Atom atom = apart((Atom) a, statement);
					if (!facts.contains(atom)) facts.add(atom);
				}
			}
		}

		// The sets of arguments, by support; a subset of a consistent set is consistent, and is met first.
		Map<Set<Atom>, argument> bySupport = new HashMap<>();
		Map<argument, KnowledgeBase> bases = new HashMap<>();
		List<argument> sets = new ArrayList<>();
		for (int size = 1; size <= facts.size(); size++) {
			for (List<Atom> support : subsets(facts, size)) {
				KnowledgeBase kb = new KnowledgeBase(Collections.singletonList(support), rules);
				if (!kb.isConsistent()) continue;
				argument set = new argument("a" + (SetOfArguments.size() + sets.size()), support, new ArrayList<>(kb.saturate()));
				for (Atom conclusion : set.conclusions) {
					boolean notMinimal = false;
					for (int k = 0; minimality && !notMinimal && k < support.size() && size > 1; k++) {
						// a smaller subset that derives it lies within one of the subsets one fact smaller
						Set<Atom> smaller = new HashSet<>(support);
						smaller.remove(support.get(k));
						notMinimal = entails(bases.get(bySupport.get(smaller)), conclusion);
					}
					set.getNotminimal().add(notMinimal);
				}
				bySupport.put(new HashSet<>(support), set);
				bases.put(set, kb);
				sets.add(set);
			}
		}

		for (argument set : sets) {
			for (int i = 0; i < set.getNumberOfArguments(); i++) {
				if (set.getNotminimal().get(i)) continue;
				for (int b = 0; b < sets.size(); b++) {
					List<List<Atom>> both = new ArrayList<>();
					both.add(Collections.singletonList(set.conclusions.get(i)));
					both.add(sets.get(b).support);
					if (!new KnowledgeBase(both, rules).isConsistent())
						set.getOutGoingAttacks().add(new attack(i, SetOfArguments.size() + b));
				}
			}
		}
		SetOfArguments.addAll(sets);

		StringBuilder arguments = new StringBuilder(), attacks = new StringBuilder();
		for (argument set : sets) {
			arguments.append(set.getName()).append(" support: ").append(conjunction(set.support)).append('\n');
			for (int i = 0; i < set.getNumberOfArguments(); i++) {
				arguments.append("  ").append(set.getName()).append('_').append(i).append(' ')
						.append(atom(set.conclusions.get(i))).append(set.getNotminimal().get(i) ? " (not minimal)" : "").append('\n');
			}
			for (attack att : set.getOutGoingAttacks()) {
				attacks.append(set.getName()).append('_').append(att.getTheAttackingArgument()).append(" attacks ")
						.append(SetOfArguments.get(att.getTheIdOfTheSetOfAttackedArguments()).getName()).append('\n');
			}
		}
		if (verbose) {
			System.out.print(arguments);
			System.out.print(attacks);
		}
		if (write) {
			try (PrintWriter out = new PrintWriter(new File(directory + inputFile + "_arguments.txt"))) {
				out.print(arguments);
			}
			try (PrintWriter out = new PrintWriter(new File(directory + inputFile + "_attacks.txt"))) {
				out.print(attacks);
			}
		}
	}

	/** The atom with each variable X named X_statement, so that separate statements share no variable. */
	private static Atom apart(Atom atom, int statement) {
		Term[] terms = atom.getTerms().toArray(new Term[0]);
		for (int i = 0; i < terms.length; i++) {
			if (terms[i].getType() == Term.Type.VARIABLE) terms[i] = Term.variable(terms[i].getIdentifier() + "_" + statement);
		}
		return new Atom(atom.getPredicate(), terms);
	}

	/** Whether the atom, its unknown individuals read as variables, maps into the saturated base. */
	private static boolean entails(KnowledgeBase kb, Atom atom) {
		try (CloseableIterator<Substitution> answers = kb.query(new ConjunctiveQuery(null, Collections.<Term>emptyList(), Collections.singletonList(atom)))) {
			return answers.hasNext();
		}
	}

	/** The subsets of the given size, each in the order of the facts, in lexicographic order. */
	private static List<List<Atom>> subsets(List<Atom> facts, int size) {
		List<List<Atom>> out = new ArrayList<>();
		if (size == 0) {
			out.add(new ArrayList<>());
			return out;
		}
		for (int first = 0; first + size <= facts.size(); first++) {
			for (List<Atom> rest : subsets(facts.subList(first + 1, facts.size()), size - 1)) {
				rest.add(0, facts.get(first));
				out.add(rest);
			}
		}
		return out;
	}

	private static String conjunction(List<Atom> atoms) {
		StringBuilder sb = new StringBuilder();
		for (Atom a : atoms) {
			sb.append(sb.length() > 0 ? ", " : "").append(atom(a));
		}
		return sb.toString();
	}

	/** An atom with local names: p(a,X). */
	private static String atom(Atom a) {
		StringBuilder sb = new StringBuilder();
		for (Term t : a.getTerms()) {
			sb.append(sb.length() > 0 ? "," : "").append(t.getLabel());
		}
		return (a.isEquality() ? "=" : Term.constant(a.getPredicate()).getLabel()) + "(" + sb + ")";
	}
}
