package fr.prineno.graphik.KBtoArg;

/**
 * An attack of one argument of a set on a whole set of arguments: the attacking argument's
 * conclusion, together with the attacked set's support, is inconsistent.
 */
public class attack {

	private final int theAttackingArgument;
	private final int theIdOfTheSetOfAttackedArguments;

	/**
	 * @param theAttackingArgument the index of the attacking argument in its own set
	 * @param theIdOfTheSetOfAttackedArguments the index of the attacked set in the list of sets
	 */
	attack(int theAttackingArgument, int theIdOfTheSetOfAttackedArguments) {
		this.theAttackingArgument = theAttackingArgument;
		this.theIdOfTheSetOfAttackedArguments = theIdOfTheSetOfAttackedArguments;
	}

	public int getTheAttackingArgument() {
		return theAttackingArgument;
	}

	public int getTheIdOfTheSetOfAttackedArguments() {
		return theIdOfTheSetOfAttackedArguments;
	}
}
