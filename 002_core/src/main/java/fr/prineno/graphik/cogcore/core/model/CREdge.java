/*
 * Edge between two vertex IDs with a mutable number order, which CGraph sets when adding edges and
 * copies when cloning, splitting or merging.
 */
package fr.prineno.graphik.cogcore.core.model;

public class CREdge implements IEdge {

  protected String source;
  protected String target;
  protected int numorder;

  public CREdge(String source, String target, int numorder) {
    this.source = source;
    this.target = target;
    this.numorder = numorder;
  }

  public String getSource() {
    return source;
  }

  public String getTarget() {
    return target;
  }

  public int getNumOrder() {
    return numorder;
  }

  public void setNumOrder(int numorder) {
    this.numorder = numorder;
  }

  /**
   * Both ends are cast to String, so non-String arguments throw ClassCastException.
   */
  public void remap(Object source, Object target) {
    this.source = (String)source;
    this.target = (String)target;
  }

}
