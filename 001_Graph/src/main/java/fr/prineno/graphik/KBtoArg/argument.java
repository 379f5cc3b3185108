package fr.prineno.graphik.KBtoArg;

import fr.prineno.graphik.graal.api.core.Atom;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of arguments that share one support, a consistent set of facts: argument i concludes the
 * i-th atom of the support's saturation by the rules. Built by App.GenerateGraph.
 */
public class argument {

	private final String name;
	/** The facts this set of arguments rests on. */
	final List<Atom> support;
	/** The conclusion of each argument, by its index. */
	final List<Atom> conclusions;
	private final ArrayList<Boolean> notminimal = new ArrayList<>();
	private final ArrayList<attack> outGoingAttacks = new ArrayList<>();

	argument(String name, List<Atom> support, List<Atom> conclusions) {
		this.name = name;
		this.support = support;
		this.conclusions = conclusions;
	}

	public String getName() {
		return name;
	}

	public int getNumberOfArguments() {
		return conclusions.size();
	}

	/** Parallel to the arguments: true where a proper subset of the support derives the conclusion too. */
	public ArrayList<Boolean> getNotminimal() {
		return notminimal;
	}

	/** The number of arguments the minimality filter keeps. */
	public int getNumberOfArgumentsAfterFiltration() {
		int n = 0;
		for (Boolean b : notminimal) {
			if (!b) n++;
		}
		return n;
	}

	public ArrayList<attack> getOutGoingAttacks() {
		return outGoingAttacks;
	}
}
