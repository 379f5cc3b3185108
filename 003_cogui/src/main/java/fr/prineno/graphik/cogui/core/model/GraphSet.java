package fr.prineno.graphik.cogui.core.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to represent a container of several CGraph.<BR> CGraphs are identified by a unique ID. By default, they are also
 * identified by a name (but it is NOT an obligation).<BR>
 * 
 * 
 */

public class GraphSet extends CgObject {

	/**
	 * The container of graphs
	 *             id        CG
	 *               |       |
	 */
	protected HashMap<String,CGraph> graphs= new HashMap<String,CGraph>();

	public GraphSet(String id) {
		super(id);
	}

	/**
	 * Clear the container
	 */
	public void clear()
	{
	  graphs.clear();
	}

	/**
	 * Add a new CGraph to the container, indexed by its id.
	 * 
	 * @param graph
	 */
	public void add(CGraph graph) {
	  graphs.put(graph.getId(), graph);
	}

	/**
	 * Get CGraph by the id
	 * 
	 *
	 */
	public CGraph get(String idg) {
	  return graphs.get(idg);
	}

	public Collection<CGraph> values()
	{
		// This is the live view of the map, not a copy.
		return graphs.values();
	}

	public Iterator<CGraph> iteratorGraphs()
	{
		return graphs.values().iterator();
	}

	/**
	 * Remove an CGraph from the container.
	 * 
	 * @param idg
	 * @return the removed graph, or null if no graph has this id
	 */
	public CGraph delete(String idg)
	{
		// Same result as a plain remove: null when the id is absent.
		if(graphs.get(idg)!=null)
		{	
			return graphs.remove(idg);
		}
		return null;
	}

	//test if label exist in this graphSet
	public boolean labelExist(String label)
	{
		Iterator<CGraph> it=graphs.values().iterator();
		while(it.hasNext()) {
			// A graph with a null name never matches.
			String name = it.next().getName();
			if(name != null && name.equals(label))
				return true;
		}
		return false;
	}
  
	public CGraph getByLabel(String label) {

	  return getByLabel(label, null);
	}
	
  /**
   * A null set matches any set. With several matches, the first in hash order is returned.
   */
  public CGraph getByLabel(String label, String set) {

    Iterator<CGraph> it = graphs.values().iterator();
    while (it.hasNext()) {
      CGraph g = it.next();
      if (g.getName() != null && g.getName().equals(label) && (set == null || set.equals(g.getSet())))
        return g;
    }
    return null;
  }
  
	public boolean idExist(String attributeValueUid)
	{
		return graphs.containsKey(attributeValueUid);
	}
}
