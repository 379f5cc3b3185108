/*
 * Builds five concept types with a redundant edge, two banned pairs and two relation types with
 * signatures. The first test walks through the vocabulary check on this vocabulary: cycles, roots,
 * transitive edges, redundant banned sets, empty types, signatures that fit their parent's, and,
 * after an added edge, a reported cycle. The second test runs Solver5 projections of one-relation
 * graphs onto a one-relation fact, through both hierarchies.
 */
package fr.prineno.graphik.cogcore.core.model;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

/**
 * The vocabulary check (the program's "check vocabulary" command) and a query, run on a small
 * vocabulary built through Vocabulary's own methods.
 */
class VocabularyCheckTest {

  private static Vocabulary vocabulary() {
    Vocabulary voc = new Vocabulary("v", true);
    for (String ct : new String[] {"Top", "Person", "Student", "Robot", "Android"})
      voc.addConceptType(ct, ct.toLowerCase(), "", "en");
    Hierarchy ct = voc.getConceptTypeHierarchy();
    ct.addEdge("Person", "Top");
    ct.addEdge("Student", "Person");
    ct.addEdge("Student", "Top"); // implied by Student < Person < Top
    ct.addEdge("Robot", "Top");
    ct.addEdge("Android", "Person");
    ct.addEdge("Android", "Robot");
    voc.getBannedTypes().addBannedType(List.of("Person", "Robot"));
    // Redundant on purpose: the check below reports it.
    voc.getBannedTypes().addBannedType(List.of("Student", "Person"));
    voc.addRelationType("knows", "knows", "", "en");
    voc.addRelationType("teaches", "teaches", "", "en");
    voc.getRelationTypeHierarchy().addEdge("teaches", "knows");
    voc.setConjunctiveSignature("knows", List.of(new String[] {"Person"}, new String[] {"Top"}));
    // The first argument {Person, Top} is stored normalized as {Person}, as asserted further down.
    voc.setConjunctiveSignature("teaches", List.of(new String[] {"Person", "Top"}, new String[] {"Robot"}));
    return voc;
  }

  @Test
  void checkFindsTheFaultsOfTheVocabulary() {
    Vocabulary voc = vocabulary();
    Hierarchy ct = voc.getConceptTypeHierarchy();
    assertFalse(ct.cycleDetected());
    assertArrayEquals(new String[] {"Top"}, ct.getRoots());
    Set<IEdge> transitive = ct.transitiveEdgeSet();
    // Student<Top is the only shortcut, implied by Student<Person<Top.
    assertEquals(1, transitive.size());
    assertEquals("Student", transitive.iterator().next().getSource());
    // {Student, Person} holds a type and its supertype
    BannedTypes bt = voc.getBannedTypes();
    assertEquals(Set.of("Person Student"), bt.getRedundantBannedTypes().keySet());
    assertArrayEquals(new String[] {"Student"}, ct.normalize(new String[] {"Student", "Person"}));
    // Android, under the banned Person and Robot, is empty
    List<String> emptyTypes = new ArrayList<String>();
    // Flags a type with more than one parent whose parents together are banned. Android's {Person,
    // Robot} is banned. Student's {Person, Top} reaches no banned set, so Student is not flagged.
    for (String type : ct.vertexSet()) {
      Set<String> parents = new HashSet<String>();
      for (IEdge edge : ct.outgoingEdgeSet(type))
        parents.add(edge.getTarget());
      if (parents.size() > 1 && bt.isAllBanned(parents))
        emptyTypes.add(type);
    }
    assertEquals(List.of("Android"), emptyTypes);
    // signatures were normalized when set, and the child's fits the parent's
    Hierarchy rt = voc.getRelationTypeHierarchy();
    assertArrayEquals(new String[] {"knows"}, rt.getRoots());
    assertArrayEquals(new String[] {"Person"}, voc.getConjunctiveSignature("teaches").get(0));
    // Each argument of teaches must be a kind of the same argument of knows: Person under Person
    // and Robot under Top.
    for (IEdge edge : rt.incomingEdgeSet("knows"))
      for (int i = 0; i < 2; i++)
        assertTrue(ct.isKindOf(voc.getConjunctiveSignature(edge.getSource()).get(i), voc.getConjunctiveSignature("knows").get(i)));
    // a cycle is reported with its component
    ct.addEdge("Top", "Student");
    assertTrue(ct.cycleDetected());
    assertTrue(ct.getStronglyConnectedComponents().contains(Set.of("Top", "Person", "Student")));
  }

  @Test
  void queryProjectsThroughTheHierarchies() throws Exception {
    Vocabulary voc = vocabulary();
    CGraph fact = graph("Student", "teaches", "Android");
    Solver5 solver = new Solver5(voc, fact);
    // Projects because Student is under Person, teaches under knows, and Android under Robot.
    assertTrue(solver.hasProjection(graph("Person", "knows", "Robot")));
    // Fails because Student is not a kind of Robot.
    assertFalse(solver.hasProjection(graph("Robot", "knows", "Top")));
    // Fails because Android is not a kind of Student.
    assertFalse(solver.hasProjection(graph("Person", "teaches", "Student")));
  }

  /**
   * Static and never reset, so every concept, relation and graph built by any test gets a distinct
   * number.
   */
  private static int ids;

  /** A graph c1 -relation- c2 with the given types. */
  private static CGraph graph(String type1, String relationType, String type2) {
    CGraph g = new CGraph("g" + ++ids, "g", null);
    Concept c1 = new Concept("c" + ++ids), c2 = new Concept("c" + ++ids);
    Relation r = new Relation("r" + ++ids);
    c1.setType(type1);
    c2.setType(type2);
    r.setType(relationType);
    g.addVertex(c1);
    g.addVertex(c2);
    g.addVertex(r);
    // The third argument is the argument position, 1 or 2, which fixes the relation's argument
    // order.
    g.addEdge(c1.getId(), r.getId(), 1);
    g.addEdge(c2.getId(), r.getId(), 2);
    return g;
  }
}
