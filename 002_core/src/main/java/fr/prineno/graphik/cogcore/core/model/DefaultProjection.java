/*
 * Maps each source-graph element id to the target-graph object it is projected onto; clone copies
 * only that map and shares both graphs and the target objects.
 */
package fr.prineno.graphik.cogcore.core.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DefaultProjection implements Projection, Cloneable {
    protected HashMap<String, CgObject> sourceIndex;
    protected CGraph sourceGraph;
    protected CGraph targetGraph;

	public DefaultProjection(CGraph sourceGraph, CGraph targetGraph, HashMap<String,CgObject> sourceIndex) {
		// The map is held as given, so later changes by the caller show through here.
		this.sourceIndex = sourceIndex;
		this.sourceGraph = sourceGraph;
		this.targetGraph = targetGraph;
	}
	
	public Iterator<String> sourceIdIterator() {
		return sourceIndex.keySet().iterator();
	}
	
	public Iterator<CgObject> iteratorTargets() {
		return sourceIndex.values().iterator();
	}
	
	public CgObject getTarget(String id_source) {
		return sourceIndex.get(id_source);
	}
	
	public Collection <CgObject> getTargetVertices() {
		return sourceIndex.values();
	}
	
	public CGraph getSourceGraph() {
		return sourceGraph;
	}
	
	public CGraph getTargetGraph() {
		return targetGraph;
	}
	
	public void addProjection(DefaultProjection proj) {
		// Entries from proj replace existing ones for the same source ids.
		sourceIndex.putAll(proj.sourceIndex);
	}
	
	public Object clone() {
		HashMap<String, CgObject> h = new HashMap<String, CgObject>();
		h.putAll(sourceIndex);
		return new DefaultProjection(sourceGraph, targetGraph, h);
	}
	
	/**
	 * Re-points every source whose target has id oldVertex to the target graph's concept
	 * newVertex; put on an existing key is not a structural change, so the key-set loop can go on.
	 */
	public void updateTarget(String newVertex, String oldVertex) {
		CgObject newCgObject = targetGraph.getConcept(newVertex);
		for(String key : sourceIndex.keySet()) {
			if (sourceIndex.get(key).getId().equals(oldVertex))
				sourceIndex.put(key, newCgObject);
		}
	}
}
