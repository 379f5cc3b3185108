/*
 * Exercises Hierarchy, a graph of child<parent edges over type names. Covers kind-of tests on
 * single types and conjunctions, normalization, roots, leaves and top types, the tree view, cycles
 * with their strongly connected components, transitive edges and their removal, and renaming. The
 * helpers build a hierarchy from name pairs, print the tree as nested text, and print edges as
 * "child<parent" strings.
 */
package fr.prineno.graphik.cogcore.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.model.IEdge;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class HierarchyTest {

  /** Each pair is (child, parent). */
  private static Hierarchy hierarchy(String... pairs) {
    Hierarchy h = new Hierarchy("ct");
    // Reads the names two at a time. An odd count throws on the last, unpaired name.
    for (int i = 0; i < pairs.length; i += 2)
      h.addEdge(pairs[i], pairs[i + 1]);
    return h;
  }

  /** Top <- Person <- Student, Top <- Robot. */
  private static Hierarchy people() {
    return hierarchy("Person", "Top", "Student", "Person", "Robot", "Top");
  }

  /** The tree view as text: cog(child,child...). */
  private static String tree(Hierarchy.HNode node) {
    // The root node prints as an empty string, so the whole tree starts with "(".
    StringBuilder s = new StringBuilder(node.toString());
    Enumeration<Hierarchy.HNode> e = node.children();
    if (e.hasMoreElements()) {
      s.append('(');
      while (e.hasMoreElements())
        s.append(tree(e.nextElement())).append(e.hasMoreElements() ? "," : "");
      s.append(')');
    }
    return s.toString();
  }

  private static Set<String> edges(Set<IEdge> edges) {
    Set<String> s = new HashSet<String>();
    for (IEdge edge : edges)
      s.add(edge.getSource() + "<" + edge.getTarget());
    return s;
  }

  @Test
  void kindOfIsReflexiveTransitiveAndConjunctive() {
    Hierarchy h = people();
    assertTrue(h.isKindOf("Student", "Top"));
    assertTrue(h.isKindOf("Student", "Student"));
    // A type absent from the hierarchy is a kind of itself but of nothing else.
    assertTrue(h.isKindOf("Unknown", "Unknown"));
    assertFalse(h.isKindOf("Person", "Student"));
    assertFalse(h.isKindOf("Unknown", "Top"));
    // every type on the right is a supertype of some type on the left
    assertTrue(h.isKindOf(new String[] {"Student", "Robot"}, new String[] {"Person", "Robot"}));
    // Nothing on the left reaches Robot.
    assertFalse(h.isKindOf(new String[] {"Student"}, new String[] {"Person", "Robot"}));
    assertTrue(h.isKindOf(new String[] {"Robot", "Student"}, "Person"));
    // A single type on the left must reach every type on the right, and Student does not reach
    // Robot.
    assertFalse(h.isKindOf("Student", new String[] {"Person", "Robot"}));
    // the answers follow later changes of the edges
    assertFalse(h.isKindOf("Robot", "Person"));
    // The answer changes at once after addEdge and removeEdge, so no stale result is kept.
    h.addEdge("Robot", "Person");
    assertTrue(h.isKindOf("Robot", "Person"));
    h.removeEdge("Robot", "Person");
    assertFalse(h.isKindOf("Robot", "Person"));
  }

  @Test
  void normalizeKeepsTheMostSpecificTypesOnce() {
    Hierarchy h = people();
    String[] types = {"Top", "Person", "Robot", "Student", "Robot"};
    // Top and Person go as supertypes of Student, and the second Robot goes as a duplicate.
    assertArrayEquals(new String[] {"Robot", "Student"}, h.normalize(types));
    assertTrue(h.isRedundant(types));
    // A duplicate alone is enough to make the list redundant.
    assertTrue(h.isRedundant(new String[] {"Robot", "Robot"}));
    assertFalse(h.isRedundant(new String[] {"Student", "Robot"}));
    // equivalent types (a cycle) keep one of them
    h.addEdge("Person", "Student");
    assertEquals(1, h.normalize(new String[] {"Person", "Student"}).length);
  }

  @Test
  void rootsLeavesAndTheTopType() {
    Hierarchy h = people();
    assertArrayEquals(new String[] {"Top"}, h.getRoots());
    assertEquals(Set.of("Student", "Robot"), Set.of(h.getLeaves()));
    assertEquals("Top", h.getRoot(true));
    assertEquals("Top", h.getRoot(false));
    // a second maximal type: no top above every type, but a default one
    h.addVertex("Thing");
    // Thing is a second maximal type, so no type sits above every other.
    assertNull(h.getRoot(true));
    assertEquals("Top", h.getRoot(false));
    // An empty hierarchy has no default top either.
    assertNull(new Hierarchy("rt").getRoot(false));
    // a top made of a cycle has no root but still a top
    Hierarchy cyclic = hierarchy("A", "B", "B", "A", "C", "A");
    assertEquals(0, cyclic.getRoots().length);
    assertEquals("A", cyclic.getRoot(true));
  }

  @Test
  void treeViewShowsEveryParentAndEndsOnCycles() {
    Hierarchy h = people();
    h.addEdge("Android", "Person");
    h.addEdge("Android", "Robot");
    Hierarchy.HNode root = h.getRoot();
    assertNull(root.cog);
    // Android is listed under each of its parents, Person and Robot.
    assertEquals("(Top(Person(Student,Android),Robot(Android)))", tree(root));
    assertEquals(root, root.getChildAt(0).getParent());
    // Person and Student made equivalent, and a top cycle X <-> Y beside Top
    h.addEdge("Person", "Student");
    h.addEdge("X", "Y");
    h.addEdge("Y", "X");
    // Despite the new Person<->Student cycle, the Top branch prints unchanged. The X<->Y cycle is
    // shown as X(Y), stopping instead of looping.
    assertEquals("(Top(Person(Student,Android),Robot(Android)),X(Y))", tree(h.getRoot()));
  }

  @Test
  void cycleAndItsStronglyConnectedComponents() {
    Hierarchy h = people();
    assertFalse(h.cycleDetected());
    h.addEdge("Top", "Student");
    assertTrue(h.cycleDetected());
    List<Set<String>> components = h.getStronglyConnectedComponents();
    assertTrue(components.contains(Set.of("Top", "Person", "Student")));
    assertTrue(components.contains(Set.of("Robot")));
    // The two components are the three-type cycle and Robot alone.
    assertEquals(2, components.size());
    Set<String> inCycles = new HashSet<String>();
    for (Set<IEdge> edges : h.getStronglyConnectedEdges())
      inCycles.addAll(edges(edges));
    // Only the cycle's edges are listed; Robot<Top lies in no cycle.
    assertEquals(Set.of("Person<Top", "Student<Person", "Top<Student"), inCycles);
  }

  @Test
  void transitiveReductionKeepsTheOrder() {
    // a diamond under A with a shortcut D<A, and a shortcut B<Top
    Hierarchy h = hierarchy("A", "Top", "B", "A", "C", "A", "D", "B", "D", "C", "D", "A", "B", "Top");
    // D<A is implied by D<B<A, and B<Top by B<A<Top.
    assertEquals(Set.of("D<A", "B<Top"), edges(h.transitiveEdgeSet()));
    h.removeTransitiveEdges();
    // Seven edges minus the two shortcuts leave five.
    assertEquals(5, h.edgeSet().size());
    assertTrue(h.isKindOf("D", "Top") && h.isKindOf("B", "Top"));
    // in a cycle the shortcuts depend on each other: one goes, the order stays
    Hierarchy cyclic = hierarchy("A", "B", "B", "A", "A", "C", "B", "C");
    // A<C is implied by A<B<C and B<C by B<A<C. Only one is reported, since removing both would
    // cut C off.
    assertEquals(1, cyclic.transitiveEdgeSet().size());
    cyclic.removeTransitiveEdges();
    assertTrue(cyclic.isKindOf("A", "C") && cyclic.isKindOf("B", "C") && cyclic.isKindOf("A", "B"));
  }

  @Test
  void updateIdRenamesATypeWithItsEdges() {
    Hierarchy h = people();
    assertTrue(h.isKindOf("Student", "Person"));
    // The self edge Person<Person is renamed too, becoming Human<Human.
    h.addEdge("Person", "Person");
    h.updateId("Person", "Human");
    assertFalse(h.containsVertex("Person"));
    assertEquals(Set.of("Human<Top", "Student<Human", "Human<Human", "Robot<Top"), edges(h.edgeSet()));
    assertTrue(h.isKindOf("Student", "Human"));
    assertFalse(h.isKindOf("Student", "Person"));
  }
}
