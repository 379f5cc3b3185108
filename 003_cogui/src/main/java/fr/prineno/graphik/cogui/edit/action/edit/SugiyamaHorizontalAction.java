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
public class SugiyamaHorizontalAction extends EditorAction implements CoguiEditionListener {
	protected static final ImageIcon horizIcon = IconFactory.getImageIcon("sugi_horiz.gif");

	private static final String ACTION_COMMAND_KEY_SUGIH = "sugihoriz-command";
	private static final String NAME_SUGIH = "Arrange horiz.";
	private static final String SHORT_DESCRIPTION_SUGIH = "Arrange horizontally";
	private static final String LONG_DESCRIPTION_SUGIH = "Arrange graph horizontally with sugiyama layout algorithm.";
	private static final int MNEMONIC_KEY_SUGIH = KeyEvent.VK_V;

	private int num_hierarchy = -1;
	private Hierarchy hierarchy = null;

	/**
	 * @param edition
	 *            {@link Edition} handled by this action
	 * @param num_hierarchy
	 *            number of the arranged hierarchy in vocabulary (only for
	 *            complex layout)
	 */
	public SugiyamaHorizontalAction(ICoguiProject pEnv, final JGraphEdition edition, int num_hierarchy) {
		// The edition must be non-null here, since the listener is registered on it right away.
		super(pEnv, edition);
		this.num_hierarchy = num_hierarchy;
		edition.addListener(this);

		// define action appearance
		putValue(Action.NAME, NAME_SUGIH);
		putValue(Action.SMALL_ICON, horizIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIH);
	}

	/**
	 * @param edition
	 *            {@link Edition} handled by this action
	 * @param hierarchy
	 *            arranged hierarchy (only for complex layout)
	 */
	public SugiyamaHorizontalAction(ICoguiProject pEnv, final JGraphEdition edition, Hierarchy hierarchy) {
		super(pEnv, edition);
		this.hierarchy = hierarchy;
		edition.addListener(this);

		// define action appearance
		putValue(Action.NAME, NAME_SUGIH);
		putValue(Action.SMALL_ICON, horizIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SUGIH);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SUGIH);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SUGIH));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SUGIH);
	}

	/**
	 * Updates the enabled state dependent on the state of the editor, that is,
	 * the presence of an edition and the absence of cycle in arranged hierarchy.
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		// getHierarchy is only reached when an edition exists, because && short-circuits.
		setEnabled((edition != null) && (!getHierarchy().cycleDetected()));
	}

	/**
	 * @param e
	 *            action event
	 */
	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;

		// Even if the action is enabled, the hierarchy may have gained a cycle since the last
		// updateState, so it is checked again before arranging.
		if (getHierarchy().cycleDetected()) {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"This layout algorithm is not relevant until the type hierarchy contains cycle(s)",
					"Arrange horizontally", JOptionPane.ERROR_MESSAGE);
		} else {
			edition.arrange("sugiyama_horizontal");
		}
	}

	/**
	 * Selection and move events cannot change the hierarchy, so they skip the cycle re-check.
	 */
	public void editorChanged(JGraphEdition edition, boolean selection, boolean move) {
		if (move || selection)
			return;
		// Runs the re-check on the Swing event thread after the current change event has finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				updateState();
			}
		});
	}

	/**
	 * An explicitly given hierarchy takes precedence. Otherwise the index is resolved on every
	 * call, so the vocabulary's current hierarchy is used.
	 */
	private Hierarchy getHierarchy() {
		if (hierarchy == null)
			return pEnv.getVocabulary().getHierarchy(num_hierarchy);
		return hierarchy;
	}
}
