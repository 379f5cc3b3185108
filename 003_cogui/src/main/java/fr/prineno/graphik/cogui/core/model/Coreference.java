package fr.prineno.graphik.cogui.core.model;

import com.google.common.collect.HashMultimap;

import fr.prineno.graphik.cogui.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.graph.SimpleGraph;

public class Coreference
{

  /**
   * SimpleGraph is undirected and allows no self-loops and no parallel edges. An edge (a, b) also
   * links b to a, whatever order the factory recorded.
   */
  protected SimpleGraph<String, IEdge> graph = new SimpleGraph<String, IEdge>(new EdgeFactory<String, IEdge>() {
    @Override
    public IEdge createEdge(String sourceVertex, String targetVertex) {
      return new IEdge() {
        @Override
        public String getSource() {
          return sourceVertex;
        }

        @Override
        public String getTarget() {
          return targetVertex;
        }
      };
    }
  });
  /**
   * Maps a coref class id to the concept ids in it. updateCoreferenceClasses rebuilds it from the
   * connected components of the graph.
   */
  protected HashMultimap<String, String> corefClasses = HashMultimap.create();

  public Coreference()
  {
  }

  /**
   * Copies the other graph and its class memberships. Members of a class already known here are
   * linked to the incoming members, so the merged class stays one component. Edge errors are
   * printed, not thrown.
   */
  public void fusion(Coreference aCoref)
  {

    for (String v : aCoref.graph.vertexSet()) {
      graph.addVertex(v);
    }
    for (IEdge edge : aCoref.graph.edgeSet()) {
      graph.addEdge(edge.getSource(), edge.getTarget());
    }

    for (String keyCorefClass : aCoref.corefClasses.keySet()) {
      Set<String> set = aCoref.corefClasses.get(keyCorefClass);
      Set<String> existingSet = corefClasses.get(keyCorefClass);
      for (String s : set) {
        corefClasses.put(keyCorefClass, s);
        if (existingSet != null)
          for (String s2 : existingSet) {
            if (!s.equals(s2) && !graph.containsEdge(s, s2) && !graph.containsEdge(s2, s)) {
              try {
                graph.addEdge(s, s2);
              } catch (Exception e) {
                try {
                  graph.addEdge(s2, s);
                } catch (Exception e2) {
                  System.err.println(e2.getMessage());
                }
              }
            }
          }
      }
    }
  }

  public void clear()
  {
    // The vertex set is copied first so the removal does not iterate the set it changes. Edges are
    // removed with their vertices.
    ArrayList<String> vertices = new ArrayList<String>(graph.vertexSet());
    graph.removeAllVertices(vertices);
    corefClasses.clear();
  }

  public void addCoreference(String conceptId1, String conceptId2)
  {

    if (!graph.containsVertex(conceptId1)) {
      graph.addVertex(conceptId1);
    }
    if (!graph.containsVertex(conceptId2)) {
      graph.addVertex(conceptId2);
    }
    // SimpleGraph throws when both ids are equal. A pair that is already linked adds nothing.
    graph.addEdge(conceptId1, conceptId2);
  }

  public void removeCoreference(String conceptId1, String conceptId2)
  {
    // Both vertices stay even after losing their last edge. getCoreferents then returns only the
    // concept itself.
    graph.removeEdge(conceptId1, conceptId2);
  }

  /**
   * 
   * @param conceptId
   * @return All coreference of the given concept (including itself)
   */
  public String[] getCoreferents(String conceptId)
  {
    // An unknown concept gives an empty array, not an array holding itself.
    if (!graph.containsVertex(conceptId))
      return new String[0];

    // A new inspector is built on every call, and updateCoreferenceClasses calls this once per
    // vertex.
    ConnectivityInspector connexeInspect = new ConnectivityInspector(graph);
    Set<String> coreferents = connexeInspect.connectedSetOf(conceptId);
    return coreferents.toArray(new String[coreferents.size()]);
  }

  /**
   * Steps run in this order: drop edges between two edited concepts, delete removed vertices with
   * their edges, add the new edges, then rebuild the classes. Edges that touch a concept that was
   * not edited are kept.
   */
  public void update(Set<String> edited, List<String> removed, List<IEdge> corefEdges)
  {
    ArrayList<IEdge> to_remove = new ArrayList<IEdge>();
    // removing corefs
    for (IEdge edge : graph.edgeSet())
      if (edited.contains(edge.getSource()) && edited.contains(edge.getTarget())) {
        to_remove.add(edge);
      }
    graph.removeAllEdges(to_remove);

    // removing removed
    if (removed != null) {
      for (String removedVertex : removed)
        graph.removeVertex(removedVertex);
    }

    // adding corefs
    for (IEdge edge : corefEdges) {
      if (!graph.containsVertex(edge.getSource())) {
        graph.addVertex(edge.getSource());
      }
      if (!graph.containsVertex(edge.getTarget())) {
        graph.addVertex(edge.getTarget());
      }
      graph.addEdge(edge.getSource(), edge.getTarget());
    }
    updateCoreferenceClasses();
  }

  protected void updateCoreferenceClasses()
  {
    HashMultimap<String, String> newCorefClasses = HashMultimap.create();
    for (String conceptId : graph.vertexSet()) {
      String[] corefs = getCoreferents(conceptId);

      // A concept with no coreferent forms no class.
      if (corefs.length > 1) {

        // Reuses the old class id, so ids survive a rebuild. The old entry is removed, so other
        // members of that component do not claim it again.
        String classId = null;
        for (String corefClass : corefClasses.keySet()) {
          if (corefClasses.get(corefClass).contains(conceptId)) {
            classId = corefClass;
            corefClasses.removeAll(corefClass);
            break;
          }

        }
        // The first vertex visited in a component stores the whole component under one id. Later
        // members already appear as values and are skipped.
        if (!newCorefClasses.containsValue(conceptId)) {
          String corefClass = classId == null ? IDBuilder.generate("co", false) : classId;
          newCorefClasses.put(corefClass, conceptId);
          for (String coref : corefs)
            newCorefClasses.put(corefClass, coref);
        }
      }
    }
    corefClasses.clear();
    corefClasses.putAll(newCorefClasses);

  }

  /**
   * Adds the a new vertex to the coreference graph. If one or more other vertices belong to the same coref class, edge(s) are
   * created between the added vertex and the others.
   * 
   * @param corefClassId The coref class id.
   * @param conceptId The vertex to add
   */
  public void addVertex(String corefClassId, String conceptId)
  {
    // An unknown class id gives an empty set, so the concept becomes that class's first member.
    Set<String> set = corefClasses.get(corefClassId);
    if (!graph.containsVertex(conceptId)) {
      graph.addVertex(conceptId);
    }
    for (String v : set) {
      if (!v.equals(conceptId))
        graph.addEdge(v, conceptId);
    }
    corefClasses.put(corefClassId, conceptId);
  }

  /**
   * Edges of the coreference graph.
   * 
   * @return The set of {@link IEdge}
   */
  public Set<IEdge> edgeSet()
  {
    // This is the graph's own edge set, not a copy.
    return graph.edgeSet();
  }

  /**
   * Removes the specified edge from the coreference graph.
   * 
   * @param edge Edge to remove
   */
  public void removeEdge(IEdge edge)
  {
    graph.removeEdge(edge);
  }

  /**
   * Gets the id of the coref class on which the given concept belongs.
   * 
   * @param conceptId Id of the concept
   * @return The id of the coref class or {@code null} if the given concept does not belong to any coref class
   */
  public String getCorefClass(String conceptId)
  {
    // Linear scan. In hash order, the first class holding the concept wins.
    for (String corefClass : corefClasses.keySet()) {
      Set<String> ids = corefClasses.get(corefClass);
      if (ids.contains(conceptId))
        return corefClass;
    }
    return null;
  }

  @Override
  public String toString()
  {
    String s = "";
    for (String corefClass : corefClasses.keySet()) {
      Set<String> ids = corefClasses.get(corefClass);
      s += "Coref class " + corefClass + " contains ";
      for (String cId : ids)
        s += cId + ",";
      s += "\n";
    }
    return s;
  }

}
