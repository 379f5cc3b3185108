/*
 * Switches drag-and-drop on a tree between on and off: each press runs one of two delegate actions
 * given to the constructor and relabels this action's name, icon and descriptions to match the new
 * mode. The mode starts off, since the constructor calls off(), which also runs the off delegate
 * once.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;

import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

public class DNDModeAction extends ProjectAction {

    protected static final ImageIcon    dndIconOn               = IconFactory.getImageIcon("dnd_on.gif");
    protected static final ImageIcon    dndIconOff              = IconFactory.getImageIcon("dnd_off.gif");
    private static final String         ACTION_COMMAND_KEY_DND = "tree-editable-command";
    private static final String NAME_DND_ON             = "Drag'n'drop mode is ON";
    private static final String SHORT_DESCRIPTION_DND_ON = "Drag'n'drop  mode is ON";
    private static final String LONG_DESCRIPTION_DND_ON  = "Drag and drop can be used on tree";

    private static final String NAME_DND_OFF            = "Drag'n'drop mode is OFF";
    private static final String SHORT_DESCRIPTION_DND_OFF = "Drag'n'drop mode is OFF";
    private static final String LONG_DESCRIPTION_DND_OFF  = "Drag'n'drop cannot be used on tree";

    private static final int            MNEMONIC_KEY_DND            = KeyEvent.VK_D;
    /**
     * Current mode, read by actionPerformed to choose the way to switch and changed only by on()
     * and off().
     */
    private boolean                     isOn                    = false;
    private Action onAction;
    private Action offAction;

    public DNDModeAction(ICoguiProject pEnv, Action onAction, Action offAction) {
        super(pEnv);
        this.onAction  = onAction;
        this.offAction = offAction;

        putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_DND));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_DND);

        // offAction must already be non-null here because off() runs it at once; onAction is first
        // used on the first toggle.
        off();
    }

    /**
     * Indicates whether the action should be enabled or not
     */
    public void updateState() {
    }//fin updateState

    /**
     * Main body of action
     * @param ae
     */
    public void actionPerformed(java.awt.event.ActionEvent ae) {
        // Each call flips the mode: on goes to off, off goes to on.
        if(isOn) {
            off();
        } else {
            on();
        }
    }

    public void on() {
        // The delegate gets a null event, so it must not read its ActionEvent; it runs before isOn
        // and the labels change, so if it throws the mode stays as it was.
        onAction.actionPerformed(null);
        isOn = true;
        putValue(Action.NAME, NAME_DND_ON);
        putValue(Action.SMALL_ICON, dndIconOn);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DND_ON);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DND_ON);
    }

    public void off() {
        // Same order as in on(): the delegate first, then the flag and the OFF texts and icon.
        offAction.actionPerformed(null);
        isOn = false;
        putValue(Action.NAME, NAME_DND_OFF);
        putValue(Action.SMALL_ICON, dndIconOff);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_DND_OFF);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_DND_OFF);
    }

}
