/*
 * Tests the banned type sets held by a vocabulary. Covers keys that do not depend on type order,
 * bans reached through supertypes in the concept type hierarchy, sets found redundant, and the
 * renaming of a type inside sets and keys.
 */
package fr.prineno.graphik.cogcore.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.prineno.graphik.cogcore.core.util.Hierarchy;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class BannedTypesTest {

  /** Top <- Person <- Student, Top <- Robot, and {Person, Robot} banned. */
  private static Vocabulary vocabulary() {
    Vocabulary voc = new Vocabulary("v", true);
    Hierarchy h = voc.getConceptTypeHierarchy();
    h.addEdge("Person", "Top");
    h.addEdge("Student", "Person");
    h.addEdge("Robot", "Top");
    // The pair is given as Robot then Person, so the tests below can look it up with the other
    // order.
    voc.getBannedTypes().addBannedType(List.of("Robot", "Person"));
    return voc;
  }

  @Test
  void keysDoNotDependOnTheOrderOfTheTypes() {
    BannedTypes bt = vocabulary().getBannedTypes();
    assertEquals(BannedTypes.makeKey(List.of("Person", "Robot")), BannedTypes.makeKey(List.of("Robot", "Person")));
    // The same pair in the other order maps to the same key, so the count stays at 1.
    bt.addBannedType(List.of("Person", "Robot"));
    assertEquals(1, bt.bannedTypeSize());
    assertEquals(Set.of("Person", "Robot"), bt.get(BannedTypes.makeKey(List.of("Robot", "Person"))));
  }

  @Test
  void aConjunctionSpecialisingABannedSetIsBanned() {
    Vocabulary voc = vocabulary();
    BannedTypes bt = voc.getBannedTypes();
    // Student is under Person, so {Student, Robot} reaches every member of {Person, Robot}.
    assertTrue(bt.isAllBanned(List.of("Student", "Robot")));
    assertFalse(bt.isAllBanned(List.of("Student")));
    voc.getConceptTypeHierarchy().addEdge("Android", "Person");
    voc.getConceptTypeHierarchy().addEdge("Android", "Robot");
    // Android has both Person and Robot as supertypes, so this one type covers the whole banned
    // pair.
    assertTrue(bt.isAllBanned(List.of("Android")));
    // {Student, Robot} specialises {Person, Robot}; {Student, Person} holds a type and its supertype
    bt.addBannedType(List.of("Student", "Robot"));
    bt.addBannedType(List.of("Student", "Person"));
    // Keys are the names sorted and joined by a space, as in "Robot Student". The first banned
    // pair, {Person, Robot}, is not redundant.
    assertEquals(Set.of("Robot Student", "Person Student"), bt.getRedundantBannedTypes().keySet());
  }

  @Test
  void updateIdRenamesTheTypeInSetsAndKeys() {
    Vocabulary voc = vocabulary();
    voc.addConceptType("Robot", "robot", "", "en");
    voc.updateConceptTypeId("Robot", "Machine");
    BannedTypes bt = voc.getBannedTypes();
    // After the rename the old key is gone and no set answers to it.
    assertNull(bt.get(BannedTypes.makeKey(List.of("Person", "Robot"))));
    assertEquals(Set.of("Person", "Machine"), bt.get(BannedTypes.makeKey(List.of("Machine", "Person"))));
    // The renamed type still bans together with Person, which Student specialises.
    assertTrue(bt.isAllBanned(List.of("Machine", "Student")));
  }
}
