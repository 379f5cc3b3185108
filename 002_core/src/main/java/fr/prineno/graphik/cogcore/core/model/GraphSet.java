/*
 * Holds graphs keyed by id, with lookups by id and by name, optionally limited to one set.
 */
package fr.prineno.graphik.cogcore.core.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class GraphSet extends CgObject {
	protected HashMap<String, CGraph> graphs;
	
	public GraphSet(String id) {
		super(id);
		graphs = new HashMap<String, CGraph>();
	}
	
	public void clear() {
		graphs.clear();
	}

	public void add(CGraph graph) {
		// A graph whose id is already present replaces the earlier one.
		graphs.put(graph.getId(), graph);
	}
	
	public CGraph get(String idg) {
		return graphs.get(idg);
	}
	
	public Collection<CGraph> values() {
		return graphs.values();
	}
	
	public Iterator<CGraph> iteratorGraphs() {
		return graphs.values().iterator();
	}
	
	public CGraph delete(String id) {
		// Returns the removed graph, or null when the id is absent.
		if (graphs.get(id) != null)
			return graphs.remove(id);
		else
			return null;
	}
	
	/**
	 * Compares names exactly; graphs without a name are skipped.
	 */
	public boolean labelExist(String label) {
		for(CGraph g:graphs.values())
			if (g.getName() != null && g.getName().equals(label)) return true;
		return false;
	}

	public CGraph getByLabel(String label)
	{
		// A null set lets a graph from any set match.
		return getByLabel(label, null);
	}

	/**
	 * Returns the first match in hash order. A null set matches any set, and a graph without a
	 * name never matches.
	 */
	public CGraph getByLabel(String label, String set)
	{
		for(CGraph g:graphs.values())
			if (g.getName() != null && g.getName().equals(label) && (set == null || set.equals(g.getSet()))) return g;
		return null;
	}
	
	public boolean idExist(String id) {
		return graphs.containsKey(id);
	}
}
