/*
 * Action that checks all graphs of the project through pEnv.controlGraphs() inside a
 * WaitingDialog, with a large or small icon. As a VocabularyListener it recomputes its enabled
 * state whenever the vocabulary changes or has been controlled. It stays usable only while a
 * vocabulary exists and isVocabularyOk reports it valid. Failures are printed and shown in an
 * error box.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.project.ProjectAction;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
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

public class ControlGraphsAction extends ProjectAction implements VocabularyListener{

	protected static final ImageIcon ctrlBigIcon = IconFactory.getImageIcon("debug_k.png");

	protected static final ImageIcon ctrlSmallIcon = IconFactory.getImageIcon("debug.png");

	private static final String ACTION_COMMAND_KEY_CONTROL_GRAPH = "control-graph-command";

	private static final String NAME_CONTROL_GRAPH = "Check base";

	private static final String SHORT_DESCRIPTION_CONTROL_GRAPH = "Check base";

	private static final String LONG_DESCRIPTION_CONTROL_GRAPH = "Control all graphs,rules and constraints. See error list panel for details.";

	private static final int MNEMONIC_KEY_CONTROL_GRAPH = KeyEvent.VK_C;

	private static final int keyAction = KeyEvent.VK_F9;

	private static final int keyModifier = KeyEvent.VK_UNDEFINED;

	public ControlGraphsAction(ICoguiProject pEnv, boolean bigIcon) {
		super(pEnv);
		putValue(Action.NAME, NAME_CONTROL_GRAPH);
		// bigIcon true picks debug_k.png and false picks debug.png; either one is stored under
		// SMALL_ICON.
		putValue(Action.SMALL_ICON, bigIcon?ctrlBigIcon:ctrlSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_CONTROL_GRAPH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_CONTROL_GRAPH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_CONTROL_GRAPH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_CONTROL_GRAPH);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(Action.ACCELERATOR_KEY, keyStroke);
		// Sets the initial enabled state, which would otherwise wait for the first vocabulary
		// callback.
		updateState();
	}

	public void updateState() {
		setEnabled(pm.getVocabulary()!=null && pm.isVocabularyOk());
	}

	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(pm,
				"Check base", true) {
			protected Object doWork() throws Exception {
				try {
					pEnv.controlGraphs();
					// Returning the exception instead of throwing it hands it back to the code
					// after show, which checks for an Exception result.
					return "";
				} catch (Exception e) {
					return e;
				}
			}
		};
		Object o = waitDlg.show("check");
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(pm.getFrame(), o,
					"unable to control", JOptionPane.ERROR_MESSAGE);
		}
	}

	public void changed() {
		// invokeLater runs updateState later on the Swing event dispatch thread, which is where
		// the action's enabled state is changed.
		SwingUtilities.invokeLater (
				new Runnable() {
					public void run() {
						updateState();
					}
				});
	}

	/**
	 * The result flag is not used; the enabled state is recomputed from the project instead.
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
