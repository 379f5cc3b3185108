/*
 * Static helpers that send project messages to the ResultProjTopComponent window and manage it.
 * message opens the window on the Swing event thread and adds the message there. clear,
 * getMessageCount and requestFocus only look for the window and do nothing, or report 0, when the
 * lookup returns null.
 */
package fr.prineno.graphik.cogui.prj.result;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Exceptions;

public class ProjDisplayer {
  
   
  public static void clear() {
    
    ResultProjTopComponent tc = fr.prineno.graphik.cogui.prj.util.CoguiUtilities.findTopComponent(ResultProjTopComponent.class, null);    
    if (tc != null) {
      tc.clear();
    }
  }
  
  public static Action createActionClearList() {
    // Each call builds a new action that runs clear() when invoked.
    return new AbstractAction("Clear error list") {
      
      @Override
      public void actionPerformed(ActionEvent e) {        
        clear();
      }
    };
  }
  
  public static void message(final ICoguiProject pEnv, final String source, final String message, final ArrayList<Action> other_actions) {

    try {
      // Posting to the event queue runs the window work on the Swing thread, so the message shows
      // up later, not before this returns; the catch covers only the scheduling, not failures
      // inside run().
      java.awt.EventQueue.invokeLater(new Runnable() {
        
        @Override
        public void run() {
          
          // The result is used without a null check, so openTC must return a component here.
          ResultProjTopComponent tc = fr.prineno.graphik.cogui.prj.util.CoguiUtilities.openTC(ResultProjTopComponent.class, "output");
          
          tc.addMessage(pEnv, source, message, other_actions);
        }
      });
    } catch (Exception ex) {
      Exceptions.printStackTrace(ex);
    }
  }
  
  public static int getMessageCount() {
    
    ResultProjTopComponent tc = fr.prineno.graphik.cogui.prj.util.CoguiUtilities.findTopComponent(ResultProjTopComponent.class, null);
    
    // No window found means no messages, so 0 is returned rather than opening one.
    if (tc == null) {
      return 0;
    }
    else {
      return tc.getMessageCount();
    }
  }
   
  public static void requestFocus() {
    
    ResultProjTopComponent tc = fr.prineno.graphik.cogui.prj.util.CoguiUtilities.findTopComponent(ResultProjTopComponent.class, null);
    
    if (tc != null) {
      tc.requestFocus();
    }
  }
}
