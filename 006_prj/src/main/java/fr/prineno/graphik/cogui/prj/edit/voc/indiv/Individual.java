/*
 * Immutable holder of an individual's id, plus a graph flag that is false unless set within the
 * package.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

public class Individual {

  private String id ;
  
  boolean graph = false ;
  
  public Individual(String id) {
    this.id = id ;
  }
  
  public String getId() {
    return id ;
  }
  
  public boolean isGraph() {
    return graph ;
  }
}
