/*
 * Checks the project's graphs on demand: the shared ErrorDisplayer is cleared, then
 * DebugGraphs.controlGraphs runs with its result ignored, and unlike the other control actions no
 * summary is added and showErrors is not called here.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugGraphs;
import fr.prineno.graphik.cogui.prj.debug.ErrorDisplayer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ControlGraphsAction implements ActionListener {
    
    private final DebugGraphs debugGraphs;
    private final ICoguiProject pEnv;

    public ControlGraphsAction(ICoguiProject pEnv) {
        this.pEnv = pEnv;
        this.debugGraphs = new DebugGraphs(pEnv);
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        ErrorDisplayer.clear();
        debugGraphs.controlGraphs();
    }
}
