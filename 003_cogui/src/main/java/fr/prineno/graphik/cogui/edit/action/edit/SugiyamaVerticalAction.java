package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CoguiEditionListener;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * An action applying the sugiyama layout to the attached {@link Edition}.
 */
public class SugiyamaVerticalAction extends EditorAction implements CoguiEditionListener {
	protected static final ImageIcon verticIcon = IconFactory.getImageIcon("sugi_vertic.gif");
	protected static final ImageIcon horizIcon = IconFactory.getImageIcon("sugi_horiz.gif");

	private static final String ACTION_COMMAND_KEY_SUGIV = "sugivertic-command";
	private static final String NAME_SUGIV = "Arrange vert.";
	private static final String SHORT_DESCRIPTION_SUGIV = "Arrange vertically";
	private static final String LONG_DESCRIPTION_SUGIV = "Arrange graph vertically with sugiyama layout algorithm.";
	private static final int MNEMONIC_KEY_SUGIV = KeyEvent.VK_V;

	private int num_hierarchy = -1;
	private Hierarchy hierarchy = null;

	/**
	 * @param edition
	 *            {@link Edition} handled by this action
	 * @param num_hierarchy
	 *            number of the arranged hierarchy in vocabulary (only for
	 *            complex layout)
	 */
	public SugiyamaVerticalAction(ICoguiProject pEnv, final JGraphEdition edition, int num_hierarchy) {
		// The edition must be non-null here, since the listener is registered on it right away.
		super(pEnv, edition);
		edition.addListener(this);
		this.num_hierarchy = num_hierarchy;
		// define action appearance
		putValue(Action.NAME, NAME_SUGIV);
		putValue(Action.SMALL_ICON, verticIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIV);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIV);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIV));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIV);
	}

	/**
	 * @param edition
	 *            {@link Edition} handled by this action
	 * @param hierarchy
	 *            arranged hierarchy (only for complex layout)
	 */
	public SugiyamaVerticalAction(ICoguiProject pEnv, final JGraphEdition edition, Hierarchy hierarchy) {
		super(pEnv, edition);
		edition.addListener(this);
		this.hierarchy = hierarchy;
		// define action appearance
		putValue(Action.NAME, NAME_SUGIV);
		putValue(Action.SMALL_ICON, verticIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIV);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIV);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIV));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIV);
	}

	/**
	 * Updates the enabled state dependent on the state of the editor, that is,
	 * the presence of an edition and the absence of cycle in arranged hierarchy.
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		// getHierarchy is only reached when an edition exists, because && short-circuits.
		setEnabled((edition != null) && (!this.getHierarchy().cycleDetected()));
	}

	/**
	 * @param e
	 *            action event
	 */
	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		// Checked again here because the hierarchy may have gained a cycle since the action was
		// last enabled.
		if (this.getHierarchy().cycleDetected()) {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"This layout algorithm is not relevant until the type hierarchy contains cycle(s)",
					"Arrange vertically", JOptionPane.ERROR_MESSAGE);
		} else {
			edition.arrange("sugiyama_vertical");
		}
	}

	/**
	 * Selection and move events cannot change the hierarchy, so they skip the cycle re-check.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		if (move || selection)
			return;
		// Deferred to the Swing event thread so updateState runs after the current change is
		// processed.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateState();
			}
		});

	}

	/**
	 * An explicitly given hierarchy wins over num_hierarchy. The index is looked up in the current
	 * vocabulary on every call.
	 */
	private Hierarchy getHierarchy() {
		if (this.hierarchy == null)
			return pEnv.getVocabulary().getHierarchy(this.num_hierarchy);
		return this.hierarchy;
	}
}
