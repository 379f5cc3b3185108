/*
 * Action, bound to F8, that checks only the object currently being edited, and only when it is a
 * CGraph or a Rule, by calling pEnv.controlLocal(false) inside a WaitingDialog. It listens to
 * vocabulary events and stays enabled only while a vocabulary exists and isVocabularyOk is true.
 * It recomputes that state on the Swing event thread after each change or control. Any exception
 * from the check comes back as the dialog's result and is printed and shown in an error box.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.project.VocabularyListener;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * An action for controlling the currently edited graph or rule.
 * @see fr.prineno.graphik.cogui.edit.project.ICoguiProject#controlLocal
 */
public class ControlLocalAction extends EditorAction implements VocabularyListener{

	protected static final ImageIcon saveIcon = IconFactory.getImageIcon("debug.png");

	private static final String ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH = "control-local-graph-command";

	private static final String NAME_CONTROL_LOCAL_GRAPH = "Control";

	private static final String SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control current graph";

	private static final String LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH = "Control each graph contained in graph set. See error list panel for details.";

	private static final int MNEMONIC_KEY_CONTROL_LOCAL_GRAPH = KeyEvent.VK_C;

	private static final int keyAction = KeyEvent.VK_F8;

	private static final int keyModifier = KeyEvent.VK_UNDEFINED;

	public ControlLocalAction(ICoguiProject pEnv,JGraphEdition edition) {
		// The given edition goes to EditorAction, but the check reads the edited object from pEnv,
		// not from this edition.
		super(pEnv,edition);
		putValue(Action.NAME, NAME_CONTROL_LOCAL_GRAPH);
		putValue(Action.SMALL_ICON, saveIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_LOCAL_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_LOCAL_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_LOCAL_GRAPH);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
		// Sets the initial enabled state before any vocabulary event has arrived.
		updateState();
	}

	public void updateState() {
		setEnabled(pEnv.getVocabulary()!=null && pEnv.isVocabularyOk());
	}

	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(pEnv,
				"Control current graph", true) {
			protected Object doWork() throws Exception {
				try {
					// Read inside doWork, so the object checked is the one being edited at the
					// moment the work runs.
					CgObject g = pEnv.getCurrentEditedObject();
					// Any other kind of edited object, or none, skips the check and still returns
					// the empty success value, so no message appears.
					if (g instanceof CGraph || g instanceof Rule){
						pEnv.controlLocal(false);
					}
					return "";
				} catch (Exception e) {
					return e;
				}
			}
		};
		Object o = waitDlg.show("local control");
		// On an Exception result the error box uses the frame returned by getFrame as its parent.
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(pEnv.getFrame(), o,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void changed() {
		SwingUtilities.invokeLater (
				new Runnable() {
					public void run() {
						updateState();
					}
				});
	}

	/**
	 * The result flag is not used; the enabled state is recomputed from the project.
	 */
	public void controled(boolean result) {
		SwingUtilities.invokeLater (
				new Runnable() {
					public void run() {
						updateState();
					}
				});

	}
}
