/*
 * Checks that IDBuilder.generate gives 1000 distinct ids in a row, and that getPrefix returns the
 * prefix each id was made with. It returns null for a plain name or for null.
 */
package fr.prineno.graphik.cogcore.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class IDBuilderTest {

  @Test
  void idsAreUniqueAndGiveTheirPrefixBack() {
    Set<String> ids = new HashSet<String>();
    for (int i = 0; i < 1000; i++)
      assertTrue(ids.add(IDBuilder.generate("c", false)));
    for (String prefix : new String[] {"c", "root_", "_ct", "", "s_"})
      assertEquals(prefix, IDBuilder.getPrefix(IDBuilder.generate(prefix, false)));
    // Passing true to generate still gives the prefix "ct" back.
    assertEquals("ct", IDBuilder.getPrefix(IDBuilder.generate("ct", true)));
    assertNull(IDBuilder.getPrefix("Person"));
    assertNull(IDBuilder.getPrefix(null));
  }
}
