package fr.prineno.graphik.cogcore.core.model;

import java.util.Iterator;

/**
 * Maps source ids to target objects; renaming a source keeps its target.
 */
public interface Projection {
	public CgObject getTarget(String id);
	
	public Iterator<String> sourceIdIterator();

	public Iterator<CgObject> iteratorTargets();
	
	/**
	 * The source with the value oldId becomes newId. The target does not change.
	 * @param oldId old id of the source of the projection.
	 * @param newId new id of the source of the projection.
	 */
	public void updateTarget(String oldId, String newId);
}
