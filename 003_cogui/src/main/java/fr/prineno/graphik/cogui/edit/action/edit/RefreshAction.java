/*
 * Repaints every object of the current graph edition. The action is bound to F5 with no modifier
 * key and is enabled only while an edition exists.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

public class RefreshAction extends EditorAction {
    protected static final ImageIcon refreshIcon = IconFactory
            .getImageIcon("refresh.gif");

    private static final String nameAction = "Refresh";

    private static final String shortDescAction = "Refresh graph";

    private static final String longDescAction = "Repaint all graph";

    private static final int mnemonicAction = KeyEvent.VK_R;

    private static final int keyAction = KeyEvent.VK_F5;

    /**
     * Zero means no modifier, so F5 alone triggers the action.
     */
    private static final int keyModifier = 0;

    public RefreshAction(ICoguiProject pEnv) {
        // Passes null as the attached edition.
        this(pEnv, null);
    }

    public RefreshAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
        super(pEnv, attached_ed);
        putValue(Action.NAME, nameAction);
        putValue(Action.SMALL_ICON, refreshIcon);
        putValue(Action.SHORT_DESCRIPTION, shortDescAction);
        putValue(Action.LONG_DESCRIPTION, longDescAction);
        putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
        // Built from keyAction and keyModifier and stored as the accelerator, so the key works
        // without opening a menu.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
        putValue(Action.ACCELERATOR_KEY, keyStroke);
    }

    public void updateState() {
        setEnabled(getEdition() != null);
    }

    public void actionPerformed(ActionEvent evt) {
        JGraphEdition edition = getEdition();

        // getAll passes every object, so the whole graph is refreshed, not only the selection.
        if (edition != null)
            edition.refresh(edition.getAll());
    }
}
