/*
 * Holds one reported problem: its severity, source, description, whether repairs are offered, its
 * actions and its project. ErrorNode reads these fields directly within the package to build its
 * row, icon and actions.
 */
package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

public final class ErrorMessage {

    public enum MSG_TYPE {

        CRITICAL_ERROR, ERROR, WARNING, INFO
    };
    protected MSG_TYPE type;
    protected String description;
    protected String source;
    protected List<Action> actions;
    protected boolean repairs;
    protected ICoguiProject pEnv;

    public ErrorMessage(
            ICoguiProject pEnv,
            MSG_TYPE type,
            String source,
            String description,
            boolean repairs,
            List<Action> actions) {
        this.type = type;
        this.source = source;
        this.description = description;
        this.repairs = repairs;
        // A null action list is replaced by an empty one, so ErrorNode can turn it into an array
        // without a null check.
        if (actions == null) {
            this.actions = new ArrayList<>();
        } else {
            this.actions = actions;
        }
        this.pEnv = pEnv;
    }
    
    public ICoguiProject getCoguiPrj() {
        return pEnv;
    }
}
