package fr.prineno.graphik.cogcore.core.util;

import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.IEdge;

import java.io.Serializable;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.tree.TreeNode;

import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.CycleDetector;
import org.jgrapht.alg.StrongConnectivityInspector;
import org.jgrapht.graph.DefaultDirectedGraph;

/**
 * A type hierarchy: a directed graph of type ids whose edges run from a subtype to one of its
 * supertypes (addEdge(child, parent)). A type is a kind of another when the other is reached
 * through outgoing edges, or is the type itself. Cycles are allowed: the types of a cycle are
 * kinds of each other.
 */
public class Hierarchy extends CgObject {

  private static class KindOfEdge implements IEdge, Serializable {
    private final String source, target;

    KindOfEdge(String source, String target) {
      this.source = source;
      this.target = target;
    }

    public String getSource() {
      return source;
    }

    public String getTarget() {
      return target;
    }
  }

  private static class KindOfEdgeFactory implements EdgeFactory<String, IEdge>, Serializable {
    public IEdge createEdge(String source, String target) {
      return new KindOfEdge(source, target);
    }
  }

  protected DefaultDirectedGraph<String, IEdge> graph = new DefaultDirectedGraph<String, IEdge>(new KindOfEdgeFactory());
  // supertypes of each type asked for by isKindOf, dropped whenever the graph changes
  private transient Map<String, Set<String>> supertypes;

  public Hierarchy(String id) {
    super(id);
  }

  public boolean addVertex(String v) {
    return graph.addVertex(v);
  }

  public boolean removeVertex(String v) {
    supertypes = null;
    return graph.removeVertex(v);
  }

  public boolean containsVertex(String v) {
    return graph.containsVertex(v);
  }

  /**
   * Makes parent a direct supertype of child; a missing end is added as a vertex. Returns null
   * when the edge was already there.
   */
  public IEdge addEdge(String child, String parent) {
    graph.addVertex(child);
    graph.addVertex(parent);
    supertypes = null;
    return graph.addEdge(child, parent);
  }

  public IEdge removeEdge(String child, String parent) {
    supertypes = null;
    return graph.removeEdge(child, parent);
  }

  /**
   * Renames a type, keeping its edges.
   */
  public void updateId(String oldId, String newId) {
    if (!graph.containsVertex(oldId) || oldId.equals(newId))
      return;
    graph.addVertex(newId);
    for (IEdge edge : new ArrayList<IEdge>(graph.outgoingEdgesOf(oldId)))
      graph.addEdge(newId, edge.getTarget().equals(oldId) ? newId : edge.getTarget());
    for (IEdge edge : new ArrayList<IEdge>(graph.incomingEdgesOf(oldId)))
      graph.addEdge(edge.getSource().equals(oldId) ? newId : edge.getSource(), newId);
    graph.removeVertex(oldId);
    supertypes = null;
  }

  public Set<String> vertexSet() {
    return graph.vertexSet();
  }

  public int getVertexCount() {
    return graph.vertexSet().size();
  }

  public Iterator<String> iteratorVertex() {
    return graph.vertexSet().iterator();
  }

  public Set<IEdge> edgeSet() {
    return graph.edgeSet();
  }

  public Iterator<IEdge> iteratorEdge() {
    return graph.edgeSet().iterator();
  }

  /**
   * The edges touching v, to its supertypes and from its subtypes (empty for an unknown type, as
   * are the sets below).
   */
  public Set<IEdge> edgeSet(String v) {
    return graph.containsVertex(v) ? new LinkedHashSet<IEdge>(graph.edgesOf(v)) : new LinkedHashSet<IEdge>();
  }

  /** The edges from the direct subtypes of v. */
  public Set<IEdge> incomingEdgeSet(String v) {
    return graph.containsVertex(v) ? new LinkedHashSet<IEdge>(graph.incomingEdgesOf(v)) : new LinkedHashSet<IEdge>();
  }

  /** The edges to the direct supertypes of v. */
  public Set<IEdge> outgoingEdgeSet(String v) {
    return graph.containsVertex(v) ? new LinkedHashSet<IEdge>(graph.outgoingEdgesOf(v)) : new LinkedHashSet<IEdge>();
  }

  public Iterator<IEdge> iteratorIncomingEdge(String v) {
    return incomingEdgeSet(v).iterator();
  }

  /** The types with no supertype. */
  public String[] getRoots() {
    ArrayList<String> roots = new ArrayList<String>();
    for (String v : graph.vertexSet())
      if (graph.outDegreeOf(v) == 0)
        roots.add(v);
    return roots.toArray(new String[roots.size()]);
  }

  /** The types with no subtype. */
  public String[] getLeaves() {
    ArrayList<String> leaves = new ArrayList<String>();
    for (String v : graph.vertexSet())
      if (graph.inDegreeOf(v) == 0)
        leaves.add(v);
    return leaves.toArray(new String[leaves.size()]);
  }

  /**
   * The top type. With unique true, it is returned only when it is the one top, above every type
   * (as writers need before leaving it out); otherwise the first top is returned (as the default
   * type of a new object). Null when there is no such type.
   */
  public String getRoot(boolean unique) {
    List<String> tops = tops();
    if (tops.isEmpty() || (unique && tops.size() > 1))
      return null;
    return tops.get(0);
  }

  /**
   * The tree view of the hierarchy: a node with a null cog whose children are the tops, each
   * node's children being its direct subtypes. A type with several supertypes shows under each;
   * a type already on the path from the root is not shown again, so cycles end.
   */
  public HNode getRoot() {
    return new HNode(this, null, null);
  }

  /**
   * The tops, in vertex order: the types with no supertype, and the first type of each cycle that
   * has no supertype outside itself.
   */
  private List<String> tops() {
    Map<String, Set<String>> componentOf = new HashMap<String, Set<String>>();
    for (Set<String> component : getStronglyConnectedComponents())
      for (String v : component)
        componentOf.put(v, component);
    List<String> tops = new ArrayList<String>();
    Set<Set<String>> seen = new HashSet<Set<String>>();
    for (String v : graph.vertexSet()) {
      Set<String> component = componentOf.get(v);
      if (!seen.add(component))
        continue;
      boolean top = true;
      for (String w : component)
        for (IEdge edge : graph.outgoingEdgesOf(w))
          top &= component.contains(edge.getTarget());
      if (top)
        tops.add(v);
    }
    return tops;
  }

  /** Reflexive: a type is a kind of itself. */
  public boolean isKindOf(String type, String superType) {
    return type.equals(superType) || supertypesOf(type).contains(superType);
  }

  /** The type is a kind of every given type. */
  public boolean isKindOf(String type, String[] superTypes) {
    return isKindOf(new String[] { type }, superTypes);
  }

  /** One of the types is a kind of the given type. */
  public boolean isKindOf(String[] types, String superType) {
    return isKindOf(types, new String[] { superType });
  }

  /**
   * The conjunction of types is a kind of the conjunction superTypes: each of superTypes is a
   * supertype of one of types.
   */
  public boolean isKindOf(String[] types, String[] superTypes) {
    for (String superType : superTypes) {
      boolean found = false;
      for (int i = 0; i < types.length && !found; i++)
        found = isKindOf(types[i], superType);
      if (!found)
        return false;
    }
    return true;
  }

  private Set<String> supertypesOf(String type) {
    if (supertypes == null)
      supertypes = new HashMap<String, Set<String>>();
    Set<String> result = supertypes.get(type);
    if (result == null) {
      result = reached(type, Collections.<IEdge>emptySet());
      supertypes.put(type, result);
    }
    return result;
  }

  /** The types reached from type through outgoing edges, apart from the excluded ones. */
  private Set<String> reached(String type, Set<IEdge> excluded) {
    Set<String> result = new HashSet<String>();
    if (!graph.containsVertex(type))
      return result;
    Deque<String> todo = new ArrayDeque<String>();
    todo.push(type);
    while (!todo.isEmpty())
      for (IEdge edge : graph.outgoingEdgesOf(todo.pop()))
        if (!excluded.contains(edge) && result.add(edge.getTarget()))
          todo.push(edge.getTarget());
    return result;
  }

  /**
   * The conjunction without the types that are supertypes of another one, nor duplicates (of
   * equivalent types the first one stays).
   */
  public String[] normalize(String[] types) {
    ArrayList<String> result = new ArrayList<String>();
    for (String type : types) {
      if (isKindOf(result.toArray(new String[result.size()]), type))
        continue;
      for (Iterator<String> it = result.iterator(); it.hasNext();)
        if (isKindOf(type, it.next()))
          it.remove();
      result.add(type);
    }
    return result.toArray(new String[result.size()]);
  }

  /** The conjunction holds a type and one of its supertypes, or a type twice. */
  public boolean isRedundant(String[] types) {
    return normalize(types).length < types.length;
  }

  public boolean cycleDetected() {
    return new CycleDetector<String, IEdge>(graph).detectCycles();
  }

  /** Every strongly connected component, single types included. */
  public List<Set<String>> getStronglyConnectedComponents() {
    return new StrongConnectivityInspector<String, IEdge>(graph).stronglyConnectedSets();
  }

  /** For each strongly connected component, the edges between its types. */
  public List<Set<IEdge>> getStronglyConnectedEdges() {
    List<Set<IEdge>> result = new ArrayList<Set<IEdge>>();
    for (Set<String> component : getStronglyConnectedComponents()) {
      Set<IEdge> edges = new LinkedHashSet<IEdge>();
      for (String v : component)
        for (IEdge edge : graph.outgoingEdgesOf(v))
          if (component.contains(edge.getTarget()))
            edges.add(edge);
      result.add(edges);
    }
    return result;
  }

  /**
   * The edges implied by other paths. They are taken one by one, each against the edges left, so
   * that removing them all keeps every kind-of relation (a cycle keeps its own edges).
   */
  public Set<IEdge> transitiveEdgeSet() {
    Set<IEdge> transitive = new LinkedHashSet<IEdge>();
    for (IEdge edge : graph.edgeSet()) {
      transitive.add(edge);
      if (edge.getSource().equals(edge.getTarget()) || !reached(edge.getSource(), transitive).contains(edge.getTarget()))
        transitive.remove(edge);
    }
    return transitive;
  }

  /** Transitive reduction: removes the edges of transitiveEdgeSet. */
  public void removeTransitiveEdges() {
    graph.removeAllEdges(transitiveEdgeSet());
  }

  /**
   * A node of the tree view (getRoot()). Its children are made when first asked for.
   */
  public static class HNode implements TreeNode {
    public String cog;
    private final Hierarchy hierarchy;
    private final HNode parent;
    private List<HNode> children;

    HNode(Hierarchy hierarchy, HNode parent, String cog) {
      this.hierarchy = hierarchy;
      this.parent = parent;
      this.cog = cog;
    }

    private List<HNode> kids() {
      if (children == null) {
        children = new ArrayList<HNode>();
        if (cog == null) {
          for (String top : hierarchy.tops())
            children.add(new HNode(hierarchy, this, top));
        } else {
          for (IEdge edge : hierarchy.incomingEdgeSet(cog))
            if (!onPath(edge.getSource()))
              children.add(new HNode(hierarchy, this, edge.getSource()));
        }
      }
      return children;
    }

    private boolean onPath(String type) {
      for (HNode node = this; node != null; node = node.parent)
        if (type.equals(node.cog))
          return true;
      return false;
    }

    public Enumeration<HNode> children() {
      return Collections.enumeration(kids());
    }

    public int getChildCount() {
      return kids().size();
    }

    public HNode getChildAt(int childIndex) {
      return kids().get(childIndex);
    }

    public HNode getParent() {
      return parent;
    }

    public int getIndex(TreeNode node) {
      return kids().indexOf(node);
    }

    public boolean getAllowsChildren() {
      return true;
    }

    public boolean isLeaf() {
      return getChildCount() == 0;
    }

    public String toString() {
      return cog == null ? "" : cog;
    }
  }
}
