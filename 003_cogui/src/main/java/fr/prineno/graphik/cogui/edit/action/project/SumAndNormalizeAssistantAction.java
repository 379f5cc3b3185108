/*
 * Menu action that opens the assistant for summing and normalizing fact graphs. It is enabled only
 * while the project is open and has a vocabulary. A new assistant is created only when the edition
 * handler finds no edition under the fixed lookup name.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import fr.prineno.graphik.cogui.edit.assistant.IAssistant2;
import fr.prineno.graphik.cogui.edit.assistant.SumAndNormalizeAssistant;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.event.ActionEvent;

public class SumAndNormalizeAssistantAction extends ProjectAction
{
    // ACTION COMMANDS
    private static final String ACTION_COMMAND_KEY_CLASSIFICATION = "assistant-sum-normalize-command";
    
    public SumAndNormalizeAssistantAction(ICoguiProject pm)
    {
        super(pm);
        
        putValue(SMALL_ICON, SumAndNormalizeAssistant.ASSISTANT_ICON);
        putValue(NAME, "Sum and Normalize facts...");
        putValue(SHORT_DESCRIPTION, "Sum and normalize a set of facts");
        putValue(LONG_DESCRIPTION, "Sum and normalize fact graphs in an importable graph");
        putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CLASSIFICATION);
    }

    public void updateState()
    {
        // Both conditions are needed: a closed project or one without a vocabulary disables the
        // action.
        setEnabled((!pm.isClosed() && pm.getVocabulary() != null));
    }


    public void actionPerformed(ActionEvent event)
    {
        // open a new assistant only if none is already being edited
        if (pm.getEditionHandler().selectEdition("__Sum and Normalize facts...__") == null)
        {
            // The new assistant is handed to the edition handler, which opens it for editing.
            IAssistant2 assistant = new SumAndNormalizeAssistant(pm);
            pm.getEditionHandler().editAssistant(assistant);
        }
    }
}
