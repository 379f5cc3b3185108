/*
 * Normalizes the edited graph with the Solver5 engine, from a menu entry with mnemonic N and
 * accelerator Shift+F9. The work runs inside a WaitingDialog. First the edition is saved. Then the
 * edited object is normalized if it is a CGraph or Rule and is editable. For graphs below the
 * preferred whole-graph edition limit, the view is rebuilt by hiding every displayed object and
 * calling edit again. Any exception is returned as the dialog's result and reported in an error
 * message box.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogcore.core.solver.internal.Solver5;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.WaitingDialog;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.DisplayedObject;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class NormalizeGraphAction extends EditorAction {

	protected final static ImageIcon normIcon = IconFactory.getImageIcon("sum_graph.gif");

	private static final String ACTION_COMMAND_KEY_NORMALIZE_GRAPH = "normalize-graph-command";
	private static final String NAME_NORMALIZE_GRAPH = "Normalize";
	private static final String SHORT_DESCRIPTION_NORMALIZE_GRAPH = "Normalize current graph";
	private static final String LONG_DESCRIPTION_NORMALIZE_GRAPH = "Fusion concepts with same individual or linked by a coreference edge.";
	private static final int MNEMONIC_KEY_NORMALIZE_GRAPH = KeyEvent.VK_N;
	private static final int keyAction = KeyEvent.VK_F9;
	private static final int keyModifier = KeyEvent.SHIFT_DOWN_MASK;

	public NormalizeGraphAction(ICoguiProject pEnv, JGraphEdition edition) {
		super(pEnv, edition);

		putValue(NAME, NAME_NORMALIZE_GRAPH);
		putValue(SMALL_ICON, normIcon);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_NORMALIZE_GRAPH);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_NORMALIZE_GRAPH);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_NORMALIZE_GRAPH));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_NORMALIZE_GRAPH);

		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(ACCELERATOR_KEY, keyStroke);
		
		// Called at the end of construction so the enabled flag is correct before the action is
		// first shown. It reads the edition that was passed to super.
		updateState();
	}

	public void updateState() {
		// Enabled only with a vocabulary loaded and an edition that is editable and not reduced.
		// The cast expects the edition to be a CGraphEdition.
		CGraphEdition gEd = (CGraphEdition) getEdition();
		setEnabled(pEnv.getVocabulary() != null && !gEd.isReduced() && gEd.isEditable());
	}

	public void actionPerformed(ActionEvent event) {
		WaitingDialog waitDlg = new WaitingDialog(this.pEnv, "Normalize current graph", true) {

			// Exceptions are caught and returned instead of thrown. The caller then tells failure
			// apart from the empty-string success value with instanceof.
			protected Object doWork() throws Exception {
				try {
					// normalize
					NormalizeGraphAction.this.getEdition().save();
					CgObject g = NormalizeGraphAction.this.getAttachedEdition().getEditedObject();
					
					if ((g instanceof CGraph || g instanceof Rule) && NormalizeGraphAction.this.getAttachedEdition().isEditable()) {
						CGraph graph = (CGraph) g;
						// The solver is built from the project vocabulary and the same graph it
						// then normalizes. The return value is not used, so the graph passed in is
						// what gets redisplayed.
						Solver5 solver5 = new Solver5(pEnv.getVocabulary(), graph);
						solver5.normalize(graph);
						
						// Only graphs with fewer vertices than the preference limit are redrawn:
						// all displayed objects are hidden, then edit is called on the edition.
						if (graph.getVertexCount() < Preferences.getPreferredWholeGraphEditionLimit()) {
							Set<DisplayedObject> set = new HashSet<DisplayedObject>(NormalizeGraphAction.this.getEdition().getAll());
							NormalizeGraphAction.this.getEdition().hide(set);
							NormalizeGraphAction.this.getEdition().edit();
						}
					}
					return "";
				} catch (Exception e) {
					return e;
				}
			}
		};

		// show returns whatever doWork returned, either an empty string or the caught exception.
		Object o = waitDlg.show("local normalization");

		// Only an Exception result is reported. It is printed and shown in an error dialog over
		// the project frame.
		if (o instanceof Exception) {
			((Exception) o).printStackTrace();
			JOptionPane.showMessageDialog(this.pEnv.getFrame(), o, "unable to normalize",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}
