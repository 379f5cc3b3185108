/*
 * An edge read as its source and target vertex ids.
 */
package fr.prineno.graphik.cogcore.core.model;

public interface IEdge {
	public String getSource();
	public String getTarget();
}
