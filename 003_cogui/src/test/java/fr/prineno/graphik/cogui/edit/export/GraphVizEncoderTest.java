/*
 * Builds a small knowledge base in code: a Person concept type and a knows relation type whose two
 * arguments are both Person. It adds one fact with two concepts and one relation, writes it to a
 * cogxml file and loads that file into a project. It then opens the fact in a graph edition and
 * encodes the editor's component as dot text. The checks cover the node count, the node shapes,
 * the edge count and whether the vertical order of the positions is flipped.
 */
package fr.prineno.graphik.cogui.edit.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.io.CogxmlWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.project.DefaultProjectEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The dot text of the image export, written from a fact shown in the graph editor.
 */
class GraphVizEncoderTest {

	/**
	 * JUnit gives each test a fresh temporary directory here, so the written cogxml file never
	 * outlives the test.
	 */
	@TempDir
	Path dir;

	@Test
	void writesTheShownGraphAtItsPositions() throws Exception {
		Vocabulary voc = new Vocabulary("v", true);
		voc.addConceptType("Person", "person", "", "en");
		voc.addRelationType("knows", "knows", "", "en");
		voc.setConjunctiveSignature("knows", List.of(new String[] { "Person" }, new String[] { "Person" }));
		KnowledgeBase kb = new KnowledgeBase(voc);
		CGraph fact = new CGraph("g1", "g1", "facts", "fact");
		Concept c1 = new Concept("c1");
		c1.setType("Person");
		c1.setPosition(10, 10);
		Concept c2 = new Concept("c2");
		c2.setType("Person");
		// Both concepts sit at y = 10, and the relation at y = 200 is lower on screen, because
		// screen y grows downward.
		c2.setPosition(300, 10);
		Relation r = new Relation("r1");
		r.setType("knows");
		r.setPosition(150, 200);
		fact.addVertex(c1);
		fact.addVertex(c2);
		fact.addVertex(r);
		fact.addEdge("c1", "r1", 1);
		fact.addEdge("c2", "r1", 2);
		kb.addGraph(fact);
		File file = dir.resolve("kb.cogxml").toFile();
		// The graph goes through a file so that the project loads and positions it the same way it
		// loads a saved knowledge base.
		CogxmlWriter.write(file, kb, "en");

		DefaultProjectEnvironment project = new DefaultProjectEnvironment(null, null);
		project.setLanguage("en");
		project.load(file);
		CGraphEdition edition = new CGraphEdition(project, project.getGraphSet(), project.getGraphSet().get("g1"));
		edition.edit();

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new GraphVizEncoder(project, 1).encode((CoguiJGraph) edition.getComponent(), new PrintStream(out));
		String dot = out.toString();

		assertTrue(dot.startsWith("digraph G {") && dot.trim().endsWith("}"), dot);
		// Group 1 is the node id (v plus digits), and the label may hold backslash-escaped quotes.
		// Group 3 is the shape, and groups 4 and 5 are the x and y of the pinned position written
		// as "x,y!".
		Matcher nodes = Pattern.compile("(v\\d+) \\[label=\"([^\"\\\\]|\\\\.)*\", shape=(\\w+).*pos=\"(\\d+),(\\d+)!\"").matcher(dot);
		int count = 0, ellipses = 0;
		while (nodes.find()) {
			count++;
			if (nodes.group(3).equals("ellipse"))
				ellipses++;
		}
		assertEquals(3, count, dot);
		// Only the relation is drawn as an ellipse, so the two concepts must have another shape.
		assertEquals(1, ellipses, dot);
		assertTrue(dot.contains("label=\"knows\""), dot);
		// Splitting on the edge arrow gives one more piece than there are arrows: two edges give 3
		// pieces.
		assertEquals(2, dot.split(" -> ").length - 1, dot);
		// the relation is drawn below the concepts: dot's y axis goes up
		Matcher relation = Pattern.compile("label=\"knows\", shape=ellipse.*pos=\"\\d+,(\\d+)!\"").matcher(dot);
		Matcher concept = Pattern.compile("label=\"person : \\*\", shape=box.*pos=\"\\d+,(\\d+)!\"").matcher(dot);
		assertTrue(relation.find() && concept.find(), dot);
		// Screen y 200 against 10 must come out reversed, so the relation's dot y is the smaller
		// of the two.
		assertTrue(Integer.parseInt(relation.group(1)) < Integer.parseInt(concept.group(1)), dot);
	}
}
