/*
 * Holds one message's source label, description, actions and owning project; ProjNode reads the
 * protected fields directly within the package.
 */
package fr.prineno.graphik.cogui.prj.result;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public final class ProjMessage {

  public static enum MSG_TYPE {
    INFO}

  protected String description;
  protected String source;
  protected List<Action> actions;
  protected ICoguiProject pEnv;

  public ProjMessage(ICoguiProject pEnv, String source, String description, List<Action> actions) {
    this.source = source;
    this.description = description;
    // A null list becomes an empty one so ProjNode can call toArray safely; a non-null list is
    // kept as the same reference.
    if (actions == null) {
      this.actions = new ArrayList<Action>();
    } else {
      this.actions = actions;
    }
    this.pEnv = pEnv;
  }

  public ICoguiProject getCoguiPrj() {
    return pEnv;
  }
}
