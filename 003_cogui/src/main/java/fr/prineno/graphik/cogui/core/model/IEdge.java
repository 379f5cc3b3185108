package fr.prineno.graphik.cogui.core.model;

/**
 * A graph oriented edge with only a source and a target value.
 */
public interface IEdge
{
  /**
   * Get edge source of this object.
   * 
   * @return Id of the source.
   */
  public String getSource();

  /**
   * Get edge target of this object.
   * 
   * @return Id of the target.
   */
  public String getTarget();
}
