package fr.prineno.graphik.cogui.prj.edit.jgraph;

import java.util.EventListener;

/**
 * Interface to listen to scale change events.
 */
public interface ScaleListener extends EventListener {

  /**
   * Sent when the graph has changed the scale
   */
  public void scaleChanged(JGraphEdition graphedit);

}
