/*
 * Checks that DLGP text is read into a knowledge base, and that what the DLGP and Datalog writers
 * produce reads back into the same graphs. Each test builds a fresh knowledge base whose
 * vocabulary holds only the concept type "top", parses text into it, and asserts on the result.
 * Graphs are compared through describe, which turns each relation into a sorted line of labels, so
 * generated ids never enter an assertion. The round-trip tests write the vocabulary and then the
 * graphs f1, r1, q1 and c1 into one text, parse that text into a second base, and require both
 * descriptions to be equal.
 */
package fr.prineno.graphik.cogcore.core.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CREdge;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/**
 * DLGP 2 text read by DLGPParser into a knowledge base, the DLGP and old Datalog writers' output
 * read back by their parsers, and a syntax error.
 */
class ParsersTest {

  /**
   * Covers every section the tests read: a prefix, directives, comments, one fact, a one-atom
   * rule, a two-atom rule, a query and a negative constraint. The fact holds a language-tagged
   * string, a typed integer, a decimal, a variable and an equality. The final empty string makes
   * the joined text end with a newline.
   */
  static final String TEXT = String.join("\n",
      "@prefix ex: <http://example.org/ex#>",
      "@una",
      "@top top",
      "%% a directive",
      "@facts",
      "% Bob and his tea",
      "[f1] person(bob), ex:likes(bob, \"tea\"@en), age(bob, \"42\"^^<http://www.w3.org/2001/XMLSchema#integer>),",
      "     size(bob, 1.85), knows(bob, X), X = Y.",
      "@rules",
      "[sub] person(X) :- student(X).",
      "[r1] friend(X, Y), person(Y) :- knows(X, Y), knows(Y, X).",
      "@queries",
      "[q1] ?(X) :- knows(X, Y), person(Y).",
      "@constraints",
      "[c1] ! :- knows(X, X).",
      "");

  /**
   * Labels "top" as "Top" in "en". That is the label describe prints for generic concepts, as in
   * "*[Top]".
   */
  static KnowledgeBase kb() {
    Vocabulary voc = new Vocabulary("v", false);
    voc.addConceptType("top", "Top", "", "en");
    return new KnowledgeBase(voc);
  }

  /**
   * Parses with the first boolean set. The tests that read back into a vocabulary already filled
   * pass it false instead.
   */
  static KnowledgeBase parse(String text) throws Throwable {
    KnowledgeBase kb = kb();
    new DLGPParser(kb, "en", "top", true, false, false, false).parse(new StringReader(text));
    return kb;
  }

  /** One line per relation, "label(arg,...)", an argument being an individual, a value or a variable with its types. */
  static List<String> describe(Vocabulary voc, CGraph g) {
    List<String> lines = new ArrayList<String>();
    for (Relation r : g.getAllRelations()) {
      // Sizes the array by the relation's edge count. Each edge's 1-based numOrder then picks its
      // slot: in knows(bob, X), bob's edge has order 1 and goes to args[0].
      String[] args = new String[g.getEdges(r.getId()).size()];
      for (CREdge e : g.getEdges(r.getId())) {
        Concept c = g.getConcept(e);
        // A literal prints as value:datatype, a concept with an individual prints as the
        // individual's label, and any other concept (a variable) prints as "*".
        String arg = c.isLiteral() ? c.getValue() + ":" + c.getDataType()
            : c.getIndividual() != null ? voc.getIndividualLabel(c.getIndividual()) : "*";
        // The TreeSet sorts the type labels and drops duplicates, so the printed list does not
        // depend on the order of the types. Literals add no types, so they print "[]", as in
        // "42:cogui.integer[]".
        TreeSet<String> types = new TreeSet<String>();
        for (String t : c.getType())
          if (!c.isLiteral()) types.add(voc.getConceptTypeLabel(t, "en"));
        args[e.getNumOrder() - 1] = arg + types;
      }
      // Only the first relation type is printed.
      lines.add(voc.getRelationTypeLabel(r.getType()[0], "en") + "(" + String.join(",", args) + ")");
    }
    // Sorting makes two graphs with the same atoms compare equal, whatever order getAllRelations
    // returns.
    Collections.sort(lines);
    return lines;
  }

  /** The graphs of TEXT, read back from a writer's output, described graph by graph. */
  static List<String> describe(KnowledgeBase kb) {
    Vocabulary voc = kb.getVocabulary();
    // r1 is fetched once because both its conclusion and its hypothesis are described.
    Rule r1 = (Rule) kb.getRuleSet().getByLabel("r1");
    // Keeps a fixed order f1, r1, q1, c1, so that comparing two lists compares graph with graph.
    // The rule prints head first, as in the source text.
    return List.of("f1 " + describe(voc, kb.getFactGraphSet().getByLabel("f1")),
        "r1 " + describe(voc, r1.getConclusion()) + " :- " + describe(voc, r1.getHypothesis()),
        "q1 " + describe(voc, kb.getQueryGraphSet().getByLabel("q1")),
        "c1 " + describe(voc, kb.getNConstraintGraphSet().getByLabel("c1")));
  }

  @Test
  void readsFactsRulesQueriesAndConstraintsIntoTheKnowledgeBase() throws Throwable {
    KnowledgeBase kb = parse(TEXT);
    Vocabulary voc = kb.getVocabulary();
    CGraph f1 = kb.getFactGraphSet().getByLabel("f1");
    // person(bob) becomes a type of bob's concept rather than a relation, so f1 holds four
    // relations. The tagged "tea" maps to cogui.string, the typed "42" to cogui.integer and 1.85
    // to cogui.float. The variable X becomes a generic concept typed Top.
    assertEquals(List.of("age(bob[person],42:cogui.integer[])", "knows(bob[person],*[Top])",
        "likes(bob[person],tea:cogui.string[])", "size(bob[person],1.85:cogui.float[])"), describe(voc, f1));
    // X = Y: a coreference between the two variables' concepts
    assertEquals(1, f1.getCoreferences().edgeSet().size());
    // constants and relation types are named by their full IRI, labelled by their local name
    assertNotNull(voc.getIndividualId("bob", "en"));
    assertTrue(voc.relationTypeIdExist("http://example.org/ex#likes"));
    assertEquals("likes", voc.getRelationTypeLabel("http://example.org/ex#likes", "en"));
    // the head of "person(X) :- student(X)" is the supertype, and the rule becomes that edge
    String person = voc.getConceptTypeId("person", "en"), student = voc.getConceptTypeId("student", "en");
    assertTrue(voc.getConceptTypeHierarchy().isKindOf(new String[] {student}, new String[] {person}));
    assertFalse(kb.getRuleSet().labelExist("sub"));
    // the head is the conclusion, the body the hypothesis
    Rule r1 = (Rule) kb.getRuleSet().getByLabel("r1");
    // Both body atoms are knows over untyped variables, so they print twice as the same line.
    assertEquals(List.of("knows(*[Top],*[Top])", "knows(*[Top],*[Top])"), describe(voc, r1.getHypothesis()));
    // person(Y) from the head does not stay an atom: it types friend's second argument, leaving
    // one relation in the conclusion.
    assertEquals(List.of("friend(*[Top],*[person])"), describe(voc, r1.getConclusion()));
    // As in the rule head, person(Y) in the query body becomes the type of knows's second
    // argument.
    assertEquals(List.of("knows(*[Top],*[person])"), describe(voc, kb.getQueryGraphSet().getByLabel("q1")));
    assertEquals(List.of("knows(*[Top],*[Top])"), describe(voc, kb.getNConstraintGraphSet().getByLabel("c1")));
  }

  @Test
  void readsBackWhatDLGPWriterWrites() throws Throwable {
    KnowledgeBase kb = parse(TEXT);
    StringWriter out = new StringWriter();
    // DLGPWriter is given the whole knowledge base, while DatalogWriter below gets only the
    // vocabulary.
    DLGPWriter writer = new DLGPWriter(out, DLGPWriter.DatalogFormat.PRETTY, kb, "en");
    writer.writeVocabulary();
    writer.writeFact(kb.getFactGraphSet().getByLabel("f1"));
    writer.writeRule((Rule) kb.getRuleSet().getByLabel("r1"));
    writer.writeQuery(kb.getQueryGraphSet().getByLabel("q1"));
    writer.writeNegConstraint(kb.getNConstraintGraphSet().getByLabel("c1"));
    // Reads the written text into a brand new base. Equal descriptions then show that literals,
    // types and the head/body split all survived the writing.
    KnowledgeBase back = parse(out.toString());
    assertEquals(describe(kb), describe(back));
  }

  @Test
  void readsBackWhatDatalogWriterWrites() throws Throwable {
    KnowledgeBase kb = parse(TEXT);
    StringWriter out = new StringWriter();
    DatalogWriter writer = new DatalogWriter(out, DatalogWriter.DatalogFormat.PRETTY, kb.getVocabulary(), "en");
    writer.writeVocabulary();
    writer.writeFact(kb.getFactGraphSet().getByLabel("f1"));
    writer.writeRule((Rule) kb.getRuleSet().getByLabel("r1"));
    writer.writeQuery(kb.getQueryGraphSet().getByLabel("q1"));
    writer.writeNegConstraint(kb.getNConstraintGraphSet().getByLabel("c1"));
    KnowledgeBase back = kb();
    // Same arguments as the DLGP reading, so any difference comes from the format alone.
    new DatalogParser(back, "en", "top", true, false, false, false).parse(new StringReader(out.toString()));
    assertEquals(describe(kb), describe(back));
  }

  @Test
  void aRuleOnCapitalisedTypesIsReadBackIntoTheVocabularyItWasWrittenFrom() throws Throwable {
    // The angle brackets let the type names keep their capital letters. The line after this one
    // checks that a "Person" concept type was created.
    KnowledgeBase kb = parse("@rules\n[r2] wrote(X, Y), <Book>(Y) :- <Person>(X).\n");
    assertNotNull(kb.getVocabulary().getConceptTypeId("Person", "en"));
    StringWriter out = new StringWriter();
    new DLGPWriter(out, DLGPWriter.DatalogFormat.PRETTY, kb, "en").writeRule((Rule) kb.getRuleSet().getByLabel("r2"));
    // The new base shares the first base's vocabulary, so the written rule is read against the
    // types it was written from.
    KnowledgeBase back = new KnowledgeBase(kb.getVocabulary());
    // Prepends the rules directive because writeRule alone is read under it here. The first
    // boolean is false, unlike in parse().
    new DLGPParser(back, "en", "top", false, false, false, false).parse(new StringReader("@rules\n" + out));
    assertNotNull(back.getRuleSet().getByLabel("r2"));
  }

  @Test
  void withBannedTypesOnlyAConstraintOnOneConceptOfTwoTypesBecomesABannedPair() throws Throwable {
    KnowledgeBase kb = kb();
    // The third boolean is set here. c1 has no types; c2 puts two types on one concept and nothing
    // else; c3 adds a relation to c2's atoms.
    new DLGPParser(kb, "en", "top", true, false, true, false).parse(new StringReader(
        "@constraints\n[c1] ! :- knows(X, X).\n[c2] ! :- cat(X), dog(X).\n[c3] ! :- cat(X), dog(X), knows(X, X).\n"));
    assertTrue(kb.getNConstraintGraphSet().labelExist("c1"));
    assertTrue(kb.getNConstraintGraphSet().labelExist("c3"));
    // Only c2 becomes the banned pair {cat, dog}: it leaves the constraint set, and the
    // banned-type count below is 1.
    assertFalse(kb.getNConstraintGraphSet().labelExist("c2"));
    assertEquals(1, kb.getVocabulary().getBannedTypes().bannedTypeSize());
  }

  @Test
  void twoDoublesThatDifferPastTheSixthDecimalStayTwoValues() throws Throwable {
    // The two values differ only in the seventh decimal. a and b are individuals, so they print
    // with their Top type.
    KnowledgeBase kb = parse("[f2] size(a, 1.0000001e0), size(b, 1.0000002e0).\n");
    assertEquals(List.of("size(a[Top],1.0000001:cogui.float[])", "size(b[Top],1.0000002:cogui.float[])"),
        describe(kb.getVocabulary(), kb.getFactGraphSet().getByLabel("f2")));
  }

  @Test
  void aRuleWhoseBodyRepeatsAnAtomOfItsHeadIsWrittenWithTheRestOfItsHead() throws Throwable {
    // The head repeats knows(X, Y), which the body already holds twice.
    KnowledgeBase kb = parse("@rules\n[r3] knows(X, Y), friend(X, Y), likes(X, Y) :- knows(X, Y), knows(X, Y).\n");
    StringWriter out = new StringWriter();
    new DLGPWriter(out, DLGPWriter.DatalogFormat.PRETTY, kb, "en").writeRule((Rule) kb.getRuleSet().getByLabel("r3"));
    KnowledgeBase back = new KnowledgeBase(kb.getVocabulary());
    new DLGPParser(back, "en", "top", false, false, false, false).parse(new StringReader("@rules\n" + out));
    Rule r3 = (Rule) back.getRuleSet().getByLabel("r3");
    // After writing and reading back, the conclusion holds only friend and likes: the knows atom
    // is written with the body and not in the head.
    assertEquals(List.of("friend(*[Top],*[Top])", "likes(*[Top],*[Top])"), describe(back.getVocabulary(), r3.getConclusion()));
  }

  @Test
  void aSyntaxErrorStopsTheReadingAndGivesItsLine() throws Throwable {
    KnowledgeBase kb = kb();
    DLGPParser parser = new DLGPParser(kb, "en", "top", true, false, false, false);
    Error e = assertThrows(Error.class, () -> parser.parse(new StringReader("[f1] p(a).\n% next\n[f2] p(b) q(b).\n[f3] p(c).")));
    assertTrue(e.getMessage().startsWith("line 3:"), e.getMessage());
    // f1, read before the error, stays in the base, while f3, after it, is never read.
    assertTrue(kb.getFactGraphSet().labelExist("f1"));
    assertFalse(kb.getFactGraphSet().labelExist("f3"));
  }
}
