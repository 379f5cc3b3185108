/*
 * Action, bound to F9, that runs pEnv.control() inside a WaitingDialog and reports any failure in
 * an error message box. It is enabled whenever a vocabulary is present, without checking whether
 * that vocabulary is valid.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * An action for controlling the vocabulary and all graphs of the project.
 * @see fr.prineno.graphik.cogui.edit.project.ICoguiProject#control
 */
public class ControlGlobalAction extends ProjectAction {

	protected static final ImageIcon saveIcon = IconFactory.getImageIcon("valid_all.gif");

	private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";

	private static final String NAME_CONTROL_GRAPH = "Control";

	private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Control whole document";

	private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control each graph contained in graph set. See error list panel for details.";

	private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

	private static final int keyAction = KeyEvent.VK_F9;

	/**
	 * Used as the modifier mask of the accelerator; KeyEvent.VK_UNDEFINED is 0, so the shortcut is
	 * plain F9 with no Ctrl, Shift or Alt.
	 */
	private static final int keyModifier = KeyEvent.VK_UNDEFINED;

	public ControlGlobalAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_CONTROL_GRAPH);
		putValue(Action.SMALL_ICON, saveIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
	}

	public void updateState() {
		setEnabled(pm.getVocabulary()!=null);
	}

	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(pm,
				"Control vocabulary and graphs", true) {
			// Exceptions from control are caught and returned as the result, so the work never
			// throws; the empty string is the success value.
			protected Object doWork() throws Exception {
				try {
					pEnv.control();
					return "";
				} catch (Exception e) {
					return e;
				}
			}
		};
		Object o = waitDlg.show("control");
		// Only an Exception result counts as failure, so the empty string from a successful run
		// shows nothing. On failure the stack trace goes to standard error and the exception
		// itself becomes the dialog's message.
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), o,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}

}
