/*
 * Checks the project's vocabulary: the shared ErrorDisplayer is cleared,
 * DebugVocabulary.controlVocabulary runs, a summary may be added, and the collected messages are
 * shown.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.debug.DebugVocabulary;
import fr.prineno.graphik.cogui.prj.debug.ErrorDisplayer;
import fr.prineno.graphik.cogui.prj.debug.ErrorMessage;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class ControlVocabularyAction implements ActionListener {

    private final DebugVocabulary debugVoc;
    private final ICoguiProject pEnv;

    public ControlVocabularyAction(ICoguiProject pEnv) {
        this.pEnv = pEnv;
        debugVoc = new DebugVocabulary(pEnv);
    }
    
    /**
     * The summary is added only when controlVocabulary finds no blocking error.
     */
    public void actionPerformed(ActionEvent ev) {
        ErrorDisplayer.clear();
        boolean correct = debugVoc.controlVocabulary();
        // The count is read after the check: zero messages gives "Vocabulary is correct", one or
        // more gives the weaker summary.
        if (correct && CoguiUtilities.getErrorMessageCount() == 0) {
            ErrorDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "Debug project", "Vocabulary is correct",
                    false, null);
        } else if (correct) {
            ErrorDisplayer.message(pEnv, ErrorMessage.MSG_TYPE.INFO, "Debug project", "Vocabulary contains no critical error",
                    false, null);
        }
        // Called whether or not the check returned true.
        CoguiUtilities.showErrors();
    }
}
