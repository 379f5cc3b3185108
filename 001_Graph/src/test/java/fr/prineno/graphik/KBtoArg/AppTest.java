package fr.prineno.graphik.KBtoArg;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppTest {

	@Test
	void conflictThroughARuleGivesMinimalArgumentsAndAttacks(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("kb"), "bird(tweety). penguin(tweety). flies(tweety).\n"
				+ "bird(X) :- penguin(X).\ncannotFly(X) :- penguin(X).\n! :- cannotFly(X), flies(X).\n");
		ArrayList<argument> sets = new ArrayList<>();
		App.GenerateGraph(sets, dir + "/", "kb", true, false, true, false);

		// {penguin, flies} and the whole base are inconsistent: five sets
		assertEquals("a0 support: bird(tweety)\n  a0_0 bird(tweety)\n"
				+ "a1 support: penguin(tweety)\n  a1_0 penguin(tweety)\n  a1_1 bird(tweety)\n  a1_2 cannotFly(tweety)\n"
				+ "a2 support: flies(tweety)\n  a2_0 flies(tweety)\n"
				+ "a3 support: bird(tweety), penguin(tweety)\n  a3_0 bird(tweety) (not minimal)\n"
				+ "  a3_1 penguin(tweety) (not minimal)\n  a3_2 cannotFly(tweety) (not minimal)\n"
				+ "a4 support: bird(tweety), flies(tweety)\n  a4_0 bird(tweety) (not minimal)\n  a4_1 flies(tweety) (not minimal)\n",
				Files.readString(dir.resolve("kb_arguments.txt")));
		assertEquals(5, sets.size());
		assertEquals(3, sets.get(1).getNumberOfArgumentsAfterFiltration());
		assertEquals(0, sets.get(3).getNumberOfArgumentsAfterFiltration());
		// penguin and cannotFly attack the supports holding flies; flies attacks those holding penguin
		assertEquals("a1_0 attacks a2\na1_0 attacks a4\na1_2 attacks a2\na1_2 attacks a4\na2_0 attacks a1\na2_0 attacks a3\n",
				Files.readString(dir.resolve("kb_attacks.txt")));
		attack last = sets.get(2).getOutGoingAttacks().get(1);
		assertEquals(0, last.getTheAttackingArgument());
		assertEquals(3, last.getTheIdOfTheSetOfAttackedArguments());
	}

	@Test
	void eachFactStatementHasItsOwnVariables(@TempDir Path dir) throws Exception {
		// some X is p, some X is q, some X is p again: nothing says one individual is both p and q
		Files.writeString(dir.resolve("kb"), "p(X). q(X). p(X).\n! :- p(Y), q(Y).\n");
		ArrayList<argument> sets = new ArrayList<>();
		App.GenerateGraph(sets, dir + "/", "kb", true, false, true, false);

		// three facts, every subset consistent: seven sets, no attack
		assertEquals(7, sets.size());
		assertEquals("p(X_1), q(X_2)", Files.readString(dir.resolve("kb_arguments.txt")).lines()
				.filter(l -> l.startsWith("a3 ")).findFirst().get().substring("a3 support: ".length()));
		assertEquals(0, sets.get(3).getNumberOfArgumentsAfterFiltration());
		assertEquals("", Files.readString(dir.resolve("kb_attacks.txt")));
	}
}
