package fr.prineno.graphik.cogcore.core.model;

import fr.prineno.graphik.cogcore.core.util.Hierarchy;

import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * The banned conjunctions of concept types of a vocabulary: no concept may have all the types of
 * a banned set, nor subtypes of all of them. Each set is stored under a key that does not depend
 * on the order of its types.
 */
public class BannedTypes implements Serializable {

  private final Vocabulary vocabulary;
  private final Map<String, TreeSet<String>> banned = new LinkedHashMap<String, TreeSet<String>>();

  public BannedTypes(Vocabulary vocabulary) {
    this.vocabulary = vocabulary;
  }

  public static String makeKey(Collection<String> types) {
    return String.join(" ", new TreeSet<String>(types));
  }

  public void addBannedType(Collection<String> types) {
    TreeSet<String> set = new TreeSet<String>(types);
    banned.put(makeKey(set), set);
  }

  public void removeBannedType(String key) {
    banned.remove(key);
  }

  public TreeSet<String> get(String key) {
    return banned.get(key);
  }

  public Set<String> keySet() {
    return banned.keySet();
  }

  public int bannedTypeSize() {
    return banned.size();
  }

  public Iterator<TreeSet<String>> getBannedTypesIterator() {
    return banned.values().iterator();
  }

  /**
   * True when the conjunction of the given types specialises a banned set: each type of that set
   * is a supertype of one of the given types.
   */
  public boolean isAllBanned(Collection<String> types) {
    String[] conjunction = types.toArray(new String[types.size()]);
    Hierarchy hierarchy = vocabulary.getConceptTypeHierarchy();
    for (TreeSet<String> set : banned.values())
      if (hierarchy.isKindOf(conjunction, set.toArray(new String[set.size()])))
        return true;
    return false;
  }

  /**
   * The banned sets that say nothing more than the others: those holding a type and one of its
   * supertypes, and those that specialise another banned set.
   */
  public Map<String, TreeSet<String>> getRedundantBannedTypes() {
    Hierarchy hierarchy = vocabulary.getConceptTypeHierarchy();
    Map<String, TreeSet<String>> redundant = new LinkedHashMap<String, TreeSet<String>>();
    for (Map.Entry<String, TreeSet<String>> entry : banned.entrySet()) {
      String[] types = entry.getValue().toArray(new String[entry.getValue().size()]);
      boolean isRedundant = hierarchy.isRedundant(types);
      for (Map.Entry<String, TreeSet<String>> other : banned.entrySet()) {
        if (isRedundant) break;
        isRedundant = other != entry
            && hierarchy.isKindOf(types, other.getValue().toArray(new String[other.getValue().size()]));
      }
      if (isRedundant)
        redundant.put(entry.getKey(), entry.getValue());
    }
    return redundant;
  }

  /**
   * Renames a type in every banned set, and so in their keys.
   */
  public void updateId(String oldId, String newId) {
    Map<String, TreeSet<String>> renamed = new LinkedHashMap<String, TreeSet<String>>();
    for (TreeSet<String> set : banned.values()) {
      if (set.remove(oldId))
        set.add(newId);
      renamed.put(makeKey(set), set);
    }
    banned.clear();
    banned.putAll(renamed);
  }
}
