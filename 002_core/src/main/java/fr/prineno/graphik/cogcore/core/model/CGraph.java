/*
 * Models a graph whose nodes are concepts and relations. The objects are kept by ID in two
 * insertion-ordered maps, while a JGraphT multigraph over those ID strings holds the
 * concept–relation edges, so each add or remove must update both. Concepts can own nested graphs
 * that point back through parent, and coreference lookups climb to the root, whose Coreference
 * serves the whole nesting tree. Some queries recurse into nested graphs, while clone, subGraph,
 * split, merge and normalize build or rewrite graphs by copying IDs, edges and coreference links.
 * populate resolves each nested graph ID to a graph from a registry, so it runs once every graph
 * is loaded.
 */
package fr.prineno.graphik.cogcore.core.model;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.BiconnectivityInspector;
import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.graph.Multigraph;

public class CGraph extends CgObject {

  /**
   * Null for a root graph; when set, getCoreferences and getRootGraph delegate upward, and
   * getNature falls back to it when nature is null.
   */
  protected CGraph parent = null;
  protected String name = null;
  protected String set = null;
  protected String nature = null;
  protected String pointer = null;
  protected String pointerMarker = null;
  protected String pointerType = null;
  /**
   * setComment turns null into "", so this stays non-null through the setter.
   */
  protected String comment = "";

  /**
   * Keyed by object ID; insertion order makes iteration, and so clone and getAllConcepts, follow
   * the order in which vertices were added.
   */
  protected Map<String,Concept> concepts = new LinkedHashMap<String, Concept>();
  protected Map<String,Relation> relations = new LinkedHashMap<String, Relation>();
  /**
   * The constructors create one only for a root graph; a nested graph leaves it null and reaches
   * the root's through getCoreferences.
   */
  protected Coreference coreference = null;

  /**
   * Vertices are ID strings, not objects. Edges made by the factory start with number order 1,
   * which addEdge then overwrites. A Multigraph allows parallel edges between the same concept and
   * relation but no self-loops.
   */
  protected Multigraph<String, CREdge> graph =
    new Multigraph<String, CREdge>(new EdgeFactory<String, CREdge>() {
      public CREdge createEdge(String sourceVertex, String targetVertex) {
        return new CREdge(sourceVertex, targetVertex, 1);
      }
    });

  /**
   * A nested graph copies set and nature from its parent and gets no Coreference of its own; a
   * root graph gets a fresh Coreference and nature "fact".
   */
  public CGraph(String id, String name, CGraph parent) {
    super(id);

    this.name = name;
    if (parent != null) {
      this.set = parent.set;
      this.nature = parent.nature;
      this.parent = parent;
    }
    else {
      this.coreference = new Coreference();
      this.nature = "fact";
    }
  }

  public CGraph(String id, String name, String set, String nature) {
    super(id);
    this.name = name;
    this.set = set;
    this.nature = nature;
    this.coreference = new Coreference();
  }

  /**
   * Puts agraph's objects into this graph's maps, so an entry with the same ID is replaced, and
   * re-adds the same CREdge instances without copying them. This graph must own a Coreference, so
   * it must be a root, or the last step throws.
   */
  public void fusion(CGraph agraph) {
    this.concepts.putAll(agraph.concepts);
    this.relations.putAll(agraph.relations);
    for (String v : agraph.graph.vertexSet())
      this.graph.addVertex(v);
    for (CREdge edge : agraph.graph.edgeSet())
      this.graph.addEdge(edge.source, edge.target, edge);
    coreference.fusion(agraph.coreference);
  }

  /**
   * Builds a graph under this graph's parent that shares this coreference. Example: a selection
   * {r1}, where r1 is linked to c1 and c2, yields r1, c1 and c2 with both edges and their number
   * orders. An ID that matches neither map adds nothing, because addVertex rejects null.
   */
  public CGraph subGraph(Set<String> selection) {
    CGraph subgraph = new CGraph(getId(), getName()+"(r)", getParent());
    subgraph.coreference = this.coreference;
    subgraph.setNature(this.getNature());
    // vertices of the given selection
    for (String cogId : selection) {
      Concept c = getConcept(cogId);
      if (c != null)
        subgraph.addVertex(c);
      else
        subgraph.addVertex(getRelation(cogId));
    }
    // vertices adjacent to a relation in the selection
    for (String rid : subgraph.relations.keySet())
      for (CREdge edge : graph.edgesOf(rid))
        if (!(selection.contains(getConcept(edge).getId())))
          subgraph.addVertex(getConcept(edge));
    // add all edges
    for (CREdge e : graph.edgeSet())
      if ((subgraph.getConcept(e.getSource()) != null && subgraph.getRelation(e.getTarget()) != null) ||
          (subgraph.getRelation(e.getSource()) != null && subgraph.getConcept(e.getTarget()) != null))
        subgraph.addEdge(e.getSource(),e.getTarget(),e.getNumOrder());
    return subgraph;
  }

  public void clear() {
    // The vertices are copied first so removal does not iterate the live vertex set it is
    // changing; removing vertices also drops their edges.
    ArrayList<String> vertices = new ArrayList<String>(graph.vertexSet());
    graph.removeAllVertices(vertices);
    concepts.clear();
    relations.clear();
    // Nested graphs have no Coreference of their own, hence the null check.
    if (coreference != null)
      coreference.clear();
  }

  /**
   * The map entry is written before the multigraph is asked. On a duplicate ID the object is
   * replaced but the method returns false, and any other CgObject type is rejected without a
   * change.
   */
  public boolean addVertex(CgObject vertex) {
    if (vertex instanceof Concept)
      concepts.put(vertex.getId(),(Concept)vertex);
    else if (vertex instanceof Relation)
      relations.put(vertex.getId(), (Relation)vertex);
    else
      return false;
    return graph.addVertex(vertex.getId());
  }

  public Collection<Concept> getConcepts() {
    return concepts.values();
  }

  public Iterator<Concept> iteratorConcept() {
    return concepts.values().iterator();
  }

  /**
   * Pre-order: each concept is followed by every concept of its nested graphs, recursively.
   */
  public ArrayList<Concept> getAllConcepts() {
    ArrayList<Concept> list=new ArrayList<Concept>();
    for (Concept c : concepts.values()) {
      list.add(c);
      Iterator<CGraph> itng=c.iteratorNestedGraphs();
      while (itng.hasNext())
        list.addAll(itng.next().getAllConcepts());
    }
    return list;
  }

  public Iterator<Concept> iteratorConcept(boolean includeNestedConcepts) {
    if (includeNestedConcepts) return getAllConcepts().iterator();
    else return iteratorConcept();
  }

  public Iterator<CGraph> iteratorDeepFirstGraphs() {
    ArrayList<CGraph> graphs = new ArrayList<CGraph>();
    deepFirstGraph(graphs);
    return graphs.iterator();
  }

  /**
   * Post-order: nested graphs are listed before the graph that holds them, so this graph comes
   * last.
   */
  private void deepFirstGraph(ArrayList<CGraph> graphs) {
    for (Concept c : concepts.values()) {
      Iterator<CGraph> itng = c.iteratorNestedGraphs();
      while (itng.hasNext()) {
        CGraph g = itng.next();
        g.deepFirstGraph(graphs);
      }
    }
    graphs.add(this);
  }

  public Collection<Relation> getRelations() {
    return relations.values();
  }

  public Iterator<Relation> iteratorRelation() {
    return relations.values().iterator();
  }

  /**
   * This graph's relations come first, then each concept's nested relations in concept order.
   */
  public ArrayList<Relation> getAllRelations() {
    ArrayList<Relation> list = new ArrayList<Relation>();
    list.addAll(relations.values());
    for (Concept c : concepts.values()) {
      Iterator<CGraph> itng = c.iteratorNestedGraphs();
      while (itng.hasNext())
        list.addAll(itng.next().getAllRelations());
    }
    return list;
  }

  public Iterator<Relation> iteratorRelation(boolean includeNestedRelations) {
    if (includeNestedRelations)
      return getAllRelations().iterator();
    else
      return iteratorRelation();
  }

  public Iterator<CREdge> iteratorEdge() {
    return graph.edgeSet().iterator();
  }

  public Iterator<CREdge> iteratorEdge(String vertex) {
    return graph.edgesOf(vertex).iterator();
  }

  public Set<CREdge> getEdges() {
    return graph.edgeSet();
  }

  public Set<CREdge> getEdges(String vertex) {
    return graph.edgesOf(vertex);
  }

  public Iterator<String> iteratorAdjacents(String vertex) {
    return getAdjacents(vertex).iterator();
  }

  /**
   * Each neighbour is the opposite end of an edge. The TreeSet removes the repeats that parallel
   * edges cause and sorts the IDs, and an unknown vertex gives an empty set instead of reaching
   * edgesOf.
   */
  public Set<String> getAdjacents(String vertex) {
    Set<String> adjs = new TreeSet<String>();
    if (graph.containsVertex(vertex)) {
      Set<CREdge> edges = graph.edgesOf(vertex);
      Iterator<CREdge> itedge = edges.iterator();

      while(itedge.hasNext()) {
        CREdge edge = itedge.next();
        if (edge.getSource().equals(vertex)) {
          adjs.add(edge.getTarget());
        }
        else
          adjs.add(edge.getSource());
      }
      return adjs;
    }
    else
      return adjs;
  }

  /**
   * The edge is stored concept-to-relation and takes the given number order; false means the
   * multigraph added no edge.
   */
  public boolean addEdge(String cId, String rId, int numorder) {
    CREdge edge = graph.addEdge(cId, rId);
    if (edge != null) {
      edge.setNumOrder(numorder);
    }
    if (edge != null) {
      return true;
    }
    else {
      return false;
    }
  }


  public CGraph getParent() {
    return parent;
  }

  public CGraph getRootGraph() {
    if (parent != null) return parent.getRootGraph();
    else return this;
  }

  public void setParent(CGraph parent) {
    this.parent = parent;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = (comment == null) ? "" : comment;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getSet() {
    return set;
  }

  public void setSet(String set) {
    this.set = set;
  }

  public String getNature() {
    // The fallback to the parent applies only when this graph's own nature is null, for instance
    // after setNature(null).
    if (nature == null && getParent()!=null) return getParent().getNature();
    return nature;
  }

  public void setNature(String nature) {
    this.nature = nature;
  }

  /**
   * Always the root's Coreference, so every nesting level shares one set of coreference classes.
   */
  public Coreference getCoreferences() {
    if (parent != null) return parent.getCoreferences();
    else return coreference;
  }

  public void addCoreferenceClass(String corefClass, String conceptId) {
    getCoreferences().addVertex(corefClass, conceptId);
  }

  public Concept getConcept(String id) {
    return concepts.get(id);
  }

  /**
   * Depth-first through nested graphs in concept order; the first match wins.
   */
  public Concept getConcept(String id, boolean includeNestedConcepts) {
    Concept c = getConcept(id);
    if (c == null && includeNestedConcepts) {
      for (Concept concept : concepts.values()) {
        Iterator<CGraph> itng = concept.iteratorNestedGraphs();
        while (itng.hasNext()) {
          c = itng.next().getConcept(id, true);
          if (c != null) break;
        }
        if (c != null) break;
      }
    }
    return c;
  }

  /**
   * An edge joins a concept and a relation, so at most one end is found in concepts; the source is
   * tried first.
   */
  public Concept getConcept(CREdge edge) {
    Concept concept = getConcept(edge.getSource());
    if (concept == null)
      concept = getConcept(edge.getTarget());
    return concept;
  }

  public Relation getRelation(String id) {
    return relations.get(id);
  }
  
  public Relation getRelation(CREdge edge) {
    Relation rel = getRelation(edge.getSource());
    if (rel == null)
      rel = getRelation(edge.getTarget());
    return rel;
  }

  public Relation getRelation(String id, boolean includeNestedRelations) {
    Relation r = getRelation(id);
    if (r == null && includeNestedRelations) {
      for (Concept concept : concepts.values()) {
        Iterator<CGraph> itng = concept.iteratorNestedGraphs();
        while (itng.hasNext()) {
          r = itng.next().getRelation(id, true);
          if (r != null) break;
        }
        if (r != null) break;
      }
    }
    return r;
  }

  public String getPointer() {
    return pointer;
  }

  public void setPointer(String pointer) {
    this.pointer = pointer;
  }

  public String getPointerMarker() {
    return pointerMarker;
  }

  public void setPointerMarker(String pointerMarker) {
    this.pointerMarker = pointerMarker;
  }

  public String getPointerType() {
    return pointerType;
  }

  public void setPointerType(String pointerType) {
    this.pointerType = pointerType;
  }

  /**
   * For each nested graph ID, the registered graph takes the first type of the current nested
   * graph, which therefore needs at least one type. It then merges its coreference into this
   * tree's and is attached here. An unknown ID throws.
   */
  public void populate(Map<String,CGraph> graphs) throws Exception {
    for (Concept c : concepts.values()) {
      String[] nestedGraphIds = c.getNestedGraphIds();
      for (String nestedGraphId : nestedGraphIds) {
        CGraph g = c.getNestedGraph(nestedGraphId);
        CGraph newg = graphs.get(nestedGraphId);
        if (newg == null)
          throw new Exception("Nested graph refers to an unregistered graph ID: "+nestedGraphId);
        newg.setType(g.getType()[0]);
        // newg.getCoreferences() runs before setParent, so it still returns newg's own classes
        // rather than this tree's.
        getCoreferences().fusion(newg.getCoreferences());
        newg.setParent(this);
        c.addNestedGraph(newg);
      }
    }
  }

  public String[] getCoreferents(String conceptId) {
    return getCoreferences().getCoreferents(conceptId);
  }

  public void removeAllEdges(String source, String target) {
    graph.removeAllEdges(source,target);
  }

  public void removeEdge(CREdge edge) {
    graph.removeEdge(edge);
  }

  /**
   * The maps are updated only if the multigraph held the vertex, and JGraphT drops its edges with
   * it.
   */
  public void removeVertex(String id) {
    if (graph.removeVertex(id)) {
      concepts.remove(id);
      relations.remove(id);
    }
  }

  /**
   * Counts map entries, not multigraph vertices.
   */
  public int getVertexCount() {
    return concepts.size()+relations.size();
  }

  /**
   * Hook for subclasses, given old-to-new concept and relation ID maps; it does nothing here.
   */
  protected void completeClone(Object clone, Map<String,String> cloneMapConcept,
                               Map<String,String> cloneMapRelation) {

  }

  /**
   * super.clone gives new IDs and shallow-copies the other fields, including parent. The maps and
   * multigraph are rebuilt from cloned concepts and relations, hc and hr record old-to-new IDs,
   * and the pointer follows its target's new ID.
   */
  public Object clone() {
    CGraph clone = (CGraph)super.clone();
    clone.graph = new Multigraph<String, CREdge>(new EdgeFactory<String, CREdge>() {
      public CREdge createEdge(String sourceVertex, String targetVertex) {
        return new CREdge(sourceVertex, targetVertex, 1);
      }
    });
    clone.concepts = new LinkedHashMap<String, Concept>();
    HashMap<String,String> hc = new HashMap<String,String>();
    HashMap<String,String> hr = new HashMap<String,String>();

    for (String cId : concepts.keySet()) {
      Concept cloneCon = (Concept)concepts.get(cId).clone();
      clone.concepts.put(cloneCon.getId(),cloneCon);
      clone.graph.addVertex(cloneCon.getId());
      if (getPointer() != null && getPointer().equals(cId)) clone.setPointer(cloneCon.getId());
      hc.put(cId,cloneCon.getId());
    }

    clone.relations = new LinkedHashMap<String, Relation>();

    for (String rId : relations.keySet()) {
      Relation cloneRel = (Relation)relations.get(rId).clone();
      clone.relations.put(cloneRel.getId(),cloneRel);
      clone.graph.addVertex(cloneRel.getId());
      if (getPointer() != null && getPointer().equals(rId)) clone.setPointer(cloneRel.getId());
      hr.put(rId,cloneRel.getId());
    }

    for (CREdge edge : graph.edgeSet()) {
      String rId = getRelation(edge).getId();
      String cId = getConcept(edge).getId();
      // Ends are looked up by role, so every cloned edge runs from the new concept ID to the new
      // relation ID.
      CREdge new_edge = clone.graph.addEdge(hc.get(cId),hr.get(rId));
      new_edge.setNumOrder(edge.getNumOrder());
    }

    // Only a clone without a parent gets a Coreference; a nested clone gets null and relies on its
    // root.
    clone.coreference = (clone.parent==null)?new Coreference():null;
    if (coreference!=null && clone.coreference!=null) { // coreferents links
      for (IEdge edge : coreference.edgeSet()) {
        String cId1 = edge.getSource();
        String cId2 = edge.getTarget();
        String clonedCId1 = hc.get(cId1);
        String clonedCId2 = hc.get(cId2);
        // Example: c1 coreferent with c5 of another graph keeps no link, because hc holds only
        // this graph's concepts.
        if (clonedCId1!=null && clonedCId2!=null) { // can be null if the graph is nested
          clone.coreference.graph.addVertex(clonedCId1);
          clone.coreference.graph.addVertex(clonedCId2);
          clone.coreference.addCoreference(clonedCId1,clonedCId2);
        }
      }
    }
    completeClone(clone, hc, hr);

    return clone;
  }

  public boolean isConnected() {
    // Looks only at this graph's multigraph; nested graphs are not included.
    return new ConnectivityInspector<String, CREdge>(graph).isGraphConnected();
  }

  public List<Set<String>> connectedSets() {
    ConnectivityInspector<String, CREdge> cnxInspector = new ConnectivityInspector<String, CREdge>(graph);
    return cnxInspector.connectedSets();
  }

  /**
   * Each connected component becomes a new root graph with a generated ID, sharing the original
   * Concept and Relation objects. counter is raised before use, so with prefix "p" and two
   * components the names are "p2" and "p3". Relations enter only through their concepts.
   */
  public CGraph[] split(String prefix) {
    ArrayList<CGraph> graphs = new ArrayList<CGraph>();
    ConnectivityInspector<String, CREdge> cnxInspector  = new ConnectivityInspector<String, CREdge>(graph);
    List<Set<String>> listGraph = cnxInspector.connectedSets();
    int counter = 1;
    for (Set<String> vertices : listGraph) {
      counter++;
      CGraph agraph = new CGraph(IDBuilder.generate("g", false), prefix + counter, getSet(), getNature());
      for (String vertex : vertices) {
        Concept c = this.concepts.get(vertex);
        if (c != null) {
          agraph.addVertex(c);
          Set<CREdge> edges = graph.edgesOf(vertex);
          for(CREdge edge : edges ){
            Relation r;
            if (edge.getSource().equals(vertex))
               r = this.relations.get(edge.getTarget());
            else
               r = this.relations.get(edge.getSource());
            agraph.addVertex(r);
            agraph.addEdge(edge.getSource(),edge.getTarget(),edge.getNumOrder());
          }

        }
      }

      graphs.add(agraph);
    }

    // Components that hold coreferent concepts are then fused and the second one is dropped,
    // keeping coreferent concepts in one graph; this graph must be a root so coreference is set.
    for (IEdge edge : coreference.edgeSet()) {
      String cId1 = edge.getTarget();
      String cId2 = edge.getSource();
      int ig1 = -1;
      int ig2 = -1;
      for (int i=0; i < graphs.size(); i++) {
        CGraph g = graphs.get(i);
        if (g.getConcept(cId1) != null) ig1 = i;
        if (g.getConcept(cId2) != null) ig2 = i;
      }
      if (ig1 != ig2) {
        graphs.get(ig1).fusion(graphs.get(ig2));
        graphs.remove(ig2);
      }
    }
    return graphs.toArray(new CGraph[graphs.size()]);
  }

  /**
   * A cut vertex lies in several biconnected components, so the same Concept object can appear in
   * more than one result graph. Names follow split's counter, starting at prefix2, and no
   * coreference regrouping is done.
   */
  public CGraph[] splitBiConnectedComponents(String prefix) {
    ArrayList<CGraph> graphs = new ArrayList<CGraph>();
    BiconnectivityInspector<String, CREdge> biCnxInspector  = new BiconnectivityInspector<String, CREdge>(graph);
    Set<Set<String>> biconnected_components = biCnxInspector.getBiconnectedVertexComponents();
    int counter = 1;
    for (Set<String> vertices : biconnected_components) {
      counter++;
      CGraph agraph = new CGraph(IDBuilder.generate("g", false), prefix + counter, getSet(), getNature());
      for (String vertex : vertices) {
        Concept c = this.concepts.get(vertex);
        if (c != null) {
          agraph.addVertex(c);
          Set<CREdge> edges = graph.edgesOf(vertex);
          for(CREdge edge : edges ){
            Relation r;
            if (edge.getSource().equals(vertex))
               r = this.relations.get(edge.getTarget());
            else
               r = this.relations.get(edge.getSource());
            agraph.addVertex(r);
            agraph.addEdge(edge.getSource(),edge.getTarget(),edge.getNumOrder());
          }
        }
      }
      graphs.add(agraph);
    }
    
    return graphs.toArray(new CGraph[graphs.size()]);
  }

  /**
   * Both IDs must name concepts of this graph. Every edge of lostConcept is re-added to concept
   * with its number order, non-literal concepts gain the lost types, and the individual is copied
   * only if concept has none. Example: c1 [Person] with c2 [Student: Bob] leaves c1 with both
   * types and Bob. Removing lostConcept last also drops its old edges.
   */
  public void merge(String concept, String lostConcept) {
    Concept c = getConcept(concept);
    Iterator<CREdge> itEdge = iteratorEdge(lostConcept);
    while (itEdge.hasNext()) {
      CREdge edge = itEdge.next();
      if (edge.getSource().equals(lostConcept))
        addEdge(edge.getTarget(),concept,edge.getNumOrder());
      else
        addEdge(edge.getSource(),concept,edge.getNumOrder());
    }
    if (!c.isLiteral()) {
      for (String type : getConcept(lostConcept).getType())
        c.addType(type);
    }
    Concept lostC = getConcept(lostConcept);
    if ((lostC.getIndividual()!=null) && (c.getIndividual()==null))
      c.setIndividual(lostC.getIndividual());
    removeVertex(lostConcept);
  }

  /**
   * Merges, in two passes, concepts that a coreference class groups or that share an individual,
   * and returns the surviving base concepts.
   */
  public Set<Concept> normalize() {

    Set<Concept> mergedConcepts = new HashSet<Concept>();

    for (String keyCorefClass : coreference.corefClasses.keySet()) {
      Set<String> coreferents = coreference.corefClasses.get(keyCorefClass);
      String baseConcept=null;
      Set<String> to_merge=new HashSet<String>();
      for (String s: coreferents) {
        if (getConcept(s)!=null) {
          // The first non-generic member, in set iteration order, becomes the base; without one,
          // an arbitrary member is used.
          if ((baseConcept==null) && !(getConcept(s).isGeneric()))
            baseConcept=s;
          else
            to_merge.add(s);
        }
      }
      if (baseConcept==null) {
        baseConcept=to_merge.iterator().next();
        to_merge.remove(baseConcept);
      }
      for (String s: to_merge) {
        merge(baseConcept,s);
        mergedConcepts.add(getConcept(baseConcept));
      }
    }
    // The classes are emptied after merging, because their merged members are gone.
    coreference.clear();

    // The groups are built first and merged afterwards, so merge never changes concepts while
    // getConcepts is being iterated.
    HashMap<String,ArrayList<Concept>> duplicated=new HashMap<String,ArrayList<Concept>>();
    for (Concept c : getConcepts()) {
      String individual=c.getIndividual();
      if (individual!=null) {
        ArrayList<Concept> list=duplicated.get(individual);
        if (list==null) {
          list=new ArrayList<Concept>();
          duplicated.put(individual,list);
        }
        list.add(c);
      }
    }


    for (String indiv : duplicated.keySet()) {
      ArrayList<Concept> list=duplicated.get(indiv);
      if (list.size()>1) {
        // The first concept of each group keeps its ID and absorbs the rest.
        for (int i=1; i<list.size(); i++)
          merge(list.get(0).getId(), list.get(i).getId());
        mergedConcepts.add(list.get(0));
      }
    }

    return mergedConcepts;
  }

}
