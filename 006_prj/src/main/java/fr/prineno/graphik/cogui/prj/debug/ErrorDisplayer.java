package fr.prineno.graphik.cogui.prj.debug;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Exceptions;

/**
 * Messages are displayed in an {@link ErrorTopComponent window}.
 */
public class ErrorDisplayer {

    /**
     * Does nothing when the error window has never been opened.
     */
    public static void clear() {
        ErrorTopComponent tc = CoguiUtilities.findTopComponent(ErrorTopComponent.class, null);
        if (tc != null) {
            tc.clear();
        }
    }
    
    public static Action createActionClearList() {
        return new AbstractAction("Clear error list") {
            @Override
            public void actionPerformed(ActionEvent e) {
                clear();
            }
        };
    }
    
    /**
     * On the event dispatch thread the message is added at once, so getMessageCount counts it;
     * from any other thread it is posted there. The window is opened in the "output" mode if
     * needed.
     */
    public static void message(final ICoguiProject pEnv, final ErrorMessage.MSG_TYPE type, 
            final String source, final String message, final boolean repairs, 
            final ArrayList<Action> other_actions) {
        try {
            Runnable add = new Runnable() {
                @Override
                public void run() {
                    ErrorTopComponent tc = CoguiUtilities.openTC(ErrorTopComponent.class, "output");
                    tc.addMessage(pEnv, type, source, message, repairs, other_actions);
                }
            };
            if (EventQueue.isDispatchThread()) {
                add.run();
            } else {
                EventQueue.invokeLater(add);
            }
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }

    }      

    /**
     * Returns 0 when the window does not exist. Messages still queued by message() from another
     * thread are not counted.
     */
    public static int getMessageCount() {
        ErrorTopComponent tc = CoguiUtilities.findTopComponent(ErrorTopComponent.class, null);
        if (tc == null) {
            return 0;
        }
        return tc.getMessageCount();
    }
    
    public static void requestFocus() {
        ErrorTopComponent tc = CoguiUtilities.findTopComponent(ErrorTopComponent.class, null);
        if (tc != null) {
            tc.requestFocus();
        }
    }
}
