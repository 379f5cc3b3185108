/*
 * Adds graph context to ProjDisplayer.message. It builds the action list in the order
 * show-on-graph, then the caller's actions, then clear-list, and labels the source from the graph.
 * The show action opens the graph through the project's editor methods and highlights the
 * concerned objects in green. ProjNode.getPreferredAction returns the first action when there is
 * more than one, and this list always has at least two, so show-on-graph becomes the node's
 * preferred action.
 */
package fr.prineno.graphik.cogui.prj.result;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.DefaultRule;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.Edition;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class ProjGraphsDisplayer extends ProjDisplayer {
  
   
  /**
   * graph is dereferenced when the source label is built, so it must not be null here, even though
   * the show action itself tolerates null.
   */
  public static void message(final ICoguiProject pEnv, final CGraph graph, final Set<String> concerned_objs, final String message, final ArrayList<Action> other_actions) {
    
    ArrayList<Action> actions = new ArrayList<Action>();
    
    actions.add(createActionShowEditor(pEnv, graph, concerned_objs));
    
    if (other_actions != null) actions.addAll(other_actions);
    
    actions.add(createActionClearList());
    
    // For example, nature "fact", set "S" and name "g1" give the source "[fact]: S/g1".
    ProjDisplayer.message(pEnv, "["+graph.getNature()+"]: "+graph.getSet()+"/"+graph.getName(), message, actions);    
  }
  
  public static Action createActionShowEditor(final ICoguiProject pEnv, final CGraph graph, final Set<String> concerned) {
    
    return new AbstractAction("Show it on graph") {
      
      @Override
      public void actionPerformed(ActionEvent e) {
        
        if (graph != null) {
          
          Edition edition = null;

          // The Object cast lets this check compile whatever the static relation between CGraph
          // and DefaultRule; it is tested before Rule, so a DefaultRule goes to editGraph even if
          // it is also a Rule.
          if ((Object) graph instanceof DefaultRule) {
            
            edition = pEnv.editGraph(graph);
            
            if (edition != null) {
              
              pEnv.selectGraphEdition(graph);
            }
          }
          else if (graph instanceof Rule) {
            
            edition = pEnv.editRule((Rule)graph);
            
            if (edition != null) {
              
              pEnv.selectGraphEdition(graph);
            }
          }
          else {
            
            // Example: with a limit of 200, a 350-vertex graph is opened with the concerned set
            // passed along and is not selected, while a 150-vertex graph is opened whole and
            // selected.
            if (graph.getVertexCount() > fr.prineno.graphik.cogui.prj.util.Preferences.getPreferredWholeGraphEditionLimit()) {
              
              edition = pEnv.editGraph(graph, true, concerned);
            }
            else {
              
              edition = pEnv.editGraph(graph, false, null);
              if (edition != null) {
                
                pEnv.selectGraphEdition(graph);
              }
            }
          }
          
          // The cast assumes every edition returned here is a JGraphEdition; concerned objects are
          // highlighted in RGB(0,136,0).
          if (edition != null) {
            ((fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition)edition).highlight(concerned, null, new Color(0, 136, 0));
          }
        }
      }
    }
    ;
  }
}
