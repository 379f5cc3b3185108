package fr.prineno.graphik.cogui.core.model;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Class to represent a partial projection between a source graph to a target graph.
 * 
 * Partial projection creates couples of source objects to target objects, 
 * a set of source concept vertexes may be projected to a single target concept vertex.
 * 
 * Edges are not represented in a projection.
 * 
 */
public class DefaultProjection implements Projection, Cloneable
{

  /**
   * Maps a source object id to its image in the target graph. Several source ids may map to the
   * same target.
   */
  protected HashMap<String, CgObject> sourceIndex;
  protected CGraph sourceGraph;
  protected CGraph targetGraph;

  public DefaultProjection(CGraph sourceGraph, CGraph targetGraph, HashMap<String, CgObject> sourceIndex)
  {
    // The given map is held, not copied, so later changes by the caller show here.
    this.sourceIndex = sourceIndex;
    this.sourceGraph = sourceGraph;
    this.targetGraph = targetGraph;
  }

  /**
   * Gets an iterator over the ids of the projected source objects
   * 
   * @return An iterator of source ids
   */
  @Override
  public Iterator<String> sourceIdIterator()
  {
    return sourceIndex.keySet().iterator();
  }

  @Override
  public Iterator<CgObject> iteratorTargets()
  {
    // The same target may be returned several times.
    return sourceIndex.values().iterator();
  }

  /**
   * Gets the projection target vertex of an object source vertex designated by their id.
   * 
   * @param id_source A source object id from the source graph.
   * @return An object from the target graph, may be null if no image exists in target graph.
   */
  @Override
  public CgObject getTarget(String id_source)
  {
    return sourceIndex.get(id_source);
  }

  /**
   * Gets the target vertices from the target graph used by the projection.
   * 
   * @return A collection of vertices from the target graph
   */
  public Collection<CgObject> getTargetVertices()
  {
    return sourceIndex.values();
  }

  /**
   * Gets the source graph associated to the projection
   * 
   * @return A source graph
   */
  public CGraph getSourceGraph()
  {
    return sourceGraph;
  }

  /**
   * Gets the target graph associated to the projection
   * 
   * @return A target graph
   */
  public CGraph getTargetGraph()
  {
    return targetGraph;
  }

  /**
   * Adds the projection corresponding to another projection.
   * 
   * @param proj The other projection
   */
  public void addProjection(DefaultProjection proj)
  {
    // Entries from proj replace existing images for the same source ids.
    sourceIndex.putAll(proj.sourceIndex);
  }

  @Override
  public Object clone()
  {
    // Shallow copy: the index is new, but targets and graphs are shared.
    HashMap<String, CgObject> h = new HashMap<String, CgObject>();
    h.putAll(sourceIndex);
    return new DefaultProjection(sourceGraph, targetGraph, h);
  }

  /**
   * Replaces every target with id oldVertex by the target graph concept with id newVertex
   * 
   * @param newVertex
   * @param oldVertex
   */
  @Override
  public void updateTarget(String newVertex, String oldVertex)
  {
    CgObject newCgObject = targetGraph.getConcept(newVertex);
    for (String key : sourceIndex.keySet()) {
      // Every source whose target has this id is moved. Replacing values of existing keys does not
      // alter the key set being iterated.
      if (sourceIndex.get(key).getId().equals(oldVertex))
        sourceIndex.put(key, newCgObject);
    }
  }
}
