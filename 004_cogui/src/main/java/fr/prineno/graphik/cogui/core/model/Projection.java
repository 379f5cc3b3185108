package fr.prineno.graphik.cogui.core.model;

import java.util.Iterator;

/**
 * This interface represents a projection.
 *
 */
public interface Projection {

	/**
	 * Get the target of a source object (here the id of a source object has to be given).
	 * It means that for a pair of (s,t), this function can be used to get the element t
	 * when s is given.
	 * @param idSource	- the id of the source in which the target is to be found
	 * @return	the target
	 */
	public CgObject getTarget(String idSource);


	/**
	 * Get the iterator on all the source objects
	 * @return the iterator on the objects used as source
	 */
	public Iterator<String> sourceIdIterator();


	/**
	 * Get the iterator on all the target objects
	 * @return the iterator on the objects used as target
	 */
	public Iterator<CgObject> iteratorTargets();

}
