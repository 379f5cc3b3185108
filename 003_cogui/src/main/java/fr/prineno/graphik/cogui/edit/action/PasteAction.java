/*
 * Paste action for a graph editor: it is enabled only when an editable edition is found and the
 * class-wide paste flag is set. When run, it hands an optional insertion point to the graph UI,
 * then delegates to Swing's TransferHandler paste action.
 */
package fr.prineno.graphik.cogui.edit.action;

import fr.prineno.graphik.cogui.edit.edition.CoguiJGraph;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

public class PasteAction extends EditorAction {

	protected static final ImageIcon pasteSmallIcon = IconFactory
			.getImageIcon("paste.gif");

	private static final String ACTION_COMMAND_KEY_PASTE = "paste-command";
	private static final String NAME_PASTE = "Paste      Ctrl+V";
	private static final String SHORT_DESCRIPTION_PASTE = "Paste";
	private static final String LONG_DESCRIPTION_PASTE = "Insert an object or data previously selected via \"Copy\" or \"Cut\"";

	private static final int MNEMONIC_KEY_PASTE = KeyEvent.VK_P;

	private static final int keyAction = KeyEvent.VK_V;
	private static final int keyModifier = InputEvent.CTRL_MASK;

	/**
	 * Static, so setPaste affects every PasteAction at once; each instance picks up the new value
	 * only on its next updateState.
	 */
	private static boolean canPaste = false;
	
	/**
	 * May be null; it is cleared after each paste so that a later paste does not reuse an old
	 * location.
	 */
	private Point pt;

	public PasteAction(ICoguiProject pEnv) {
		this(pEnv, null);
	}

	public PasteAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		this.putValue(Action.NAME, NAME_PASTE);

		this.putValue(Action.SMALL_ICON, pasteSmallIcon);
		this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PASTE);
		this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PASTE);
		this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PASTE));

		this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PASTE);

		KeyStroke.getKeyStroke(keyAction, keyModifier);
	}

	@Override
	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = (edition != null) && edition.isEditable();
		setEnabled(avail && canPaste);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		JGraphEdition editor = getEdition();
		if (editor != null) {
			((CoguiJGraph) editor.getComponent()).getUI().setInsertionLocation(pt);
			// TransferHandler's paste action pastes into the event's source, so the editor
			// component must be passed as the source.
			TransferHandler.getPasteAction().actionPerformed( new ActionEvent(editor.getComponent(), ActionEvent.ACTION_PERFORMED, ACTION_COMMAND_KEY_PASTE));
			pt = null;
		}
	}

	public static void setPaste(boolean paste) {
		canPaste = paste;
	}
	
	public Point getInsertionPoint() {
		return pt;
	}
	
	public void setInsertionPoint(Point pt) {
		this.pt = pt;
	}

}
