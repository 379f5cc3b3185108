/*
 * Action, bound to F8, that checks the project's type hierarchies through pEnv.controlVocabulary()
 * inside a WaitingDialog, with a large or small icon. Unlike the graph checks, it needs only a
 * vocabulary to be present, not one already reported valid.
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
 * An action for checking the vocabulary of the project.
 * @see fr.prineno.graphik.cogui.edit.project.ICoguiProject#controlVocabulary
 */
public class ControlVocabularyAction extends ProjectAction {

	protected static final ImageIcon ctrlBigIcon = IconFactory.getImageIcon("debug_v.png");

	protected static final ImageIcon ctrlSmallIcon = IconFactory.getImageIcon("debug.png");

	private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-voc-command";

	private static final String NAME_CONTROL_GRAPH = "Check vocabulary";

	private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Check vocabulary";

	private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Check the type hierarchies.";

	private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_V;

	private static final int keyAction = KeyEvent.VK_F8;

	/**
	 * VK_UNDEFINED is 0, so as a modifier mask it gives plain F8 with no modifier keys.
	 */
	private static final int keyModifier = KeyEvent.VK_UNDEFINED;

	public ControlVocabularyAction(ICoguiProject pEnv, boolean bigIcon) {
		super(pEnv);
		putValue(Action.NAME, NAME_CONTROL_GRAPH);
		// bigIcon true selects debug_v.png and false selects debug.png; both are stored under
		// SMALL_ICON.
		putValue(Action.SMALL_ICON, bigIcon?ctrlBigIcon:ctrlSmallIcon);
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
				"Check vocabulary", true) {
			protected Object doWork() throws Exception {
				try {
					// A thrown exception is caught and returned, and an empty string is returned
					// on success, so the returned value is the only channel for failure.
					pEnv.controlVocabulary();
					return "";
				} catch (Exception e) {
					return e;
				}
			}
		};
		Object o = waitDlg.show("check");
		// On an Exception result the stack trace is printed and the exception is shown, with the
		// frame from getFrame as the dialog's parent; any other result shows nothing.
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), o,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}

}
