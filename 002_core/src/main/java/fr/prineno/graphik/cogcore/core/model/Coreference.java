/*
 * Keeps coreference between concept ids as an undirected graph whose connected components are sets
 * of coreferent concepts, plus a multimap naming those sets by class id. Only update rebuilds the
 * class map from the components, reusing old class ids; addCoreference and removeCoreference
 * change edges alone.
 */
package fr.prineno.graphik.cogcore.core.model;

import com.google.common.collect.HashMultimap;

import fr.prineno.graphik.cogcore.core.util.IDBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jgrapht.EdgeFactory;
import org.jgrapht.alg.ConnectivityInspector;
import org.jgrapht.graph.SimpleGraph;

public class Coreference implements Serializable {
    private class CorefEdgeFactory implements Serializable, EdgeFactory<String, IEdge>
    {

		public IEdge createEdge(final String sourceVertex, final String targetVertex) {
			return new IEdge()
            {
				public String getSource() {
					return sourceVertex;
				}
				
				public String getTarget() {
					return targetVertex;
				}
            };
		}
    }
    
    /**
     * Vertices are concept ids; SimpleGraph rejects self-loops and keeps at most one edge per pair
     * of vertices.
     */
    protected SimpleGraph<String, IEdge> graph;
    protected HashMultimap<String, String> corefClasses;
    
    public Coreference() {
    	graph = new SimpleGraph<String, IEdge>(new CorefEdgeFactory());
    	corefClasses = HashMultimap.create();
    }
    
    public void fusion(Coreference aCoref) {
    	for(String v: aCoref.graph.vertexSet()) {
    		graph.addVertex(v);
    	}
    	for(IEdge edge: aCoref.graph.edgeSet()) {
    		graph.addEdge(edge.getSource(), edge.getTarget());
    	}
    	// links between pre-existing coref classes
		for(String keyCorefClass : aCoref.corefClasses.keySet()) {
        	Set<String> set = aCoref.corefClasses.get(keyCorefClass);
        	// Guava returns a live view here, so it gains s at the next step; that is why s is
        	// skipped in the comparison below, which also keeps addEdge from being asked for a
        	// self-loop.
        	Set<String> existingSet = corefClasses.get(keyCorefClass);
        	for(String s : set) {
        		corefClasses.put(keyCorefClass, s);
        		if (existingSet != null)  {
            		for(String s2 : existingSet) {
                		if (!s.equals(s2) && !graph.containsEdge(s, s2) && !graph.containsEdge(s2, s)) {
                    		try {
                    			// addEdge throws when an id is not a vertex of the graph; the
                    			// reverse order is tried, and a second failure is only printed.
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
    }
    
    // remove all vertices, edges and coref classes
    public void clear() {
    	// The vertex set is copied because removing vertices while iterating the graph's own set
    	// would fail; their edges are removed with them.
    	ArrayList<String> vertices = new ArrayList<String>(graph.vertexSet());
		graph.removeAllVertices(vertices);
		corefClasses.clear();
    }
    
    /**
     * Missing vertices are created first so the edge can be added; a repeated pair is ignored by
     * the graph, and equal ids are rejected as a self-loop.
     */
    public void addCoreference(String conceptId1, String conceptId2) {
    	if (!graph.containsVertex(conceptId1)) graph.addVertex(conceptId1);
    	if (!graph.containsVertex(conceptId2)) graph.addVertex(conceptId2);
    	graph.addEdge(conceptId1, conceptId2);
    }
    
    public void removeCoreference(String conceptId1, String conceptId2) {
    	graph.removeEdge(conceptId1, conceptId2);
    }
    
    /**
     * Returns the whole component, conceptId included: edges a-b and b-c give {a, b, c} for a, a
     * lone vertex gives just itself, and an unknown id gives an empty array.
     */
    public String[] getCoreferents(String conceptId) {
    	if (!graph.containsVertex(conceptId)) return new String[0];
    	ConnectivityInspector connexeInspect = new ConnectivityInspector(graph);
    	Set<String> coreferents = connexeInspect.connectedSetOf(conceptId);
    	return coreferents.toArray(new String[coreferents.size()]);
    }
    
    // edited concept ids are all vertices whose neighbours may have changed
    public void update(Set<String> edited, List<String> removed, List<IEdge> corefEdges) {
    	// deleting all edges between edited vertices
		ArrayList<IEdge> to_remove = new ArrayList<IEdge>();
    	// Only edges with both ends edited are dropped; an edge with one edited end stays.
    	for(IEdge edge:graph.edgeSet()) {
    		if (edited.contains(edge.getSource()) && edited.contains(edge.getTarget()))
    			to_remove.add(edge);
    	}
    	graph.removeAllEdges(to_remove);
    	
    	if (removed != null)
	    	for(String removedVertex:removed) {
	    		graph.removeVertex(removedVertex);
	    	}

    	// adding edges from new coref infos
    	for(IEdge edge:corefEdges) {
    		if (!graph.containsVertex(edge.getSource())) graph.addVertex(edge.getSource());
    		if (!graph.containsVertex(edge.getTarget())) graph.addVertex(edge.getTarget());
    		graph.addEdge(edge.getSource(), edge.getTarget());
    	}    	
    	
    	// update coref classes
    	updateCoreferenceClasses();
    }
    
    /**
     * Example: edges a-b, lone c, old class co1 = {a, b}: at a, co1 is found, taken out of the old
     * map and reused for {a, b}; b is already placed and is skipped; c has no coreferent and gets
     * no class.
     */
    protected void updateCoreferenceClasses() {
    	HashMultimap<String, String> newCorefClasses = HashMultimap.create(); 
    	
    	for(String conceptId:graph.vertexSet()) {
    		String[] corefs = this.getCoreferents(conceptId);
    		if (corefs.length > 1) {
        		String classId = null;
    			for(String corefClass: corefClasses.keySet()) {
    				if (corefClasses.get(corefClass).contains(conceptId)) {
    					classId = corefClass;
    					// Taking the class out lets each old id go to one component at most; the
    					// break stops iteration over the key set that was just changed.
    					corefClasses.removeAll(corefClass);
    					break;
    				}
    			}
    			if (!newCorefClasses.containsValue(conceptId)) {
	    			// An old class id is reused when found; otherwise IDBuilder supplies a new one
	    			// with prefix co.
	    			String corefClass = (classId==null)?IDBuilder.generate("co", false):classId;
	    			newCorefClasses.put(corefClass, conceptId);
	    			for(String coref:corefs) newCorefClasses.put(corefClass, coref);
    			}
    		}
    	}
    	corefClasses.clear();
    	corefClasses.putAll(newCorefClasses);
    }
    
    /**
     * Links conceptId to each current member of the class, then files it there; an unknown class
     * id gives an empty set, so no edges are made.
     */
    public void addVertex(String corefClassId, String conceptId) {
    	Set<String> set = corefClasses.get(corefClassId);
    	if (!graph.containsVertex(conceptId)) graph.addVertex(conceptId);
    	for(String v : set) {
    		if (!v.equals(conceptId)) graph.addEdge(v, conceptId);
    	}
    	corefClasses.put(corefClassId, conceptId);
    }

    public Set<IEdge> edgeSet()
    {
    	return graph.edgeSet();
    }
    
	public void removeEdge(IEdge edge)
	{
		graph.removeEdge(edge);
	}
	
	/**
	 * Returns the first class holding the id, in hash order, or null when it is in none.
	 */
	public String getCorefClass(String conceptId) {
		for(String corefClass : corefClasses.keySet()) {
        	Set<String> ids = corefClasses.get(corefClass);
        	if (ids.contains(conceptId)) return corefClass;
        }
		return null;
	}
	
	public String toString() {
        String s = "";
        for(String corefClass : corefClasses.keySet()) {
        	Set<String> ids = corefClasses.get(corefClass);
        	s += "Coref class " + corefClass + " contains ";
        	for(String cId:ids) s += cId + ",";
        	s += "\n";
        }
		return s;
	}
}
