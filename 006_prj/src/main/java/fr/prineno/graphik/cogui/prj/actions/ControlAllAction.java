/*
 * Runs a full check of the project and reports it through the shared ErrorDisplayer. Messages are
 * cleared, editions are saved, the vocabulary and then the graphs are checked, and the collected
 * messages are shown. A save failure is recorded as a critical error and ends the run before any
 * check.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphs;
import fr.prineno.graphik.cogui.prj.debug.DebugVocabulary;
import fr.prineno.graphik.cogui.prj.debug.ErrorDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ControlAllAction implements ActionListener {

    private final ICoguiProject pEnv;
    private final DebugGraphs debugGraphs;
    private final DebugVocabulary debugVoc;

    public ControlAllAction(ICoguiProject pEnv) {
        this.pEnv = pEnv;
        // Both checkers are built once per action and bound to the same project.
        this.debugGraphs = new DebugGraphs(pEnv);
        this.debugVoc = new DebugVocabulary(pEnv);
    }
    
    public void actionPerformed(ActionEvent ev) {
        ErrorDisplayer.clear();
        //save edits
        try {
            CoguiUtilities.saveEditions();
        } catch (Exception ex) {
            ErrorDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.CRITICAL_ERROR, "save edits in memory", ex.getMessage(), 
                    false, null);
            CoguiUtilities.showErrors();
            return;
        }
        
        //check vocabulary and graphs
        if(debugVoc.controlVocabulary() && debugGraphs.controlGraphs()) {
            //if there is no message
            if(ErrorDisplayer.getMessageCount() == 0) {
                ErrorDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "Debug project", "Document is correct", 
                    false, null);
            }
            else {
                ErrorDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "Debug project", "Document contains no critical error", 
                    false, null);
            }
        }
        // Because the condition uses &&, graphs are not checked when the vocabulary check returns
        // false, and no summary is added; messages are shown either way.
        CoguiUtilities.showErrors();
    }
    
}
