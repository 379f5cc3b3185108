/*
 * Toggles a spring-embedded arrangement of the attached graph on and off from a single action. The
 * slm field is the only state it keeps: null means no arrangement is running, so actionPerformed
 * starts one, and otherwise it stops the current one. Starting swaps the name, icon and both
 * descriptions to their stop variants, and stopping restores the originals, so the menu or toolbar
 * entry shows what the next click will do.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayout;
import fr.prineno.graphik.cogui.edit.arrangement.SpringLayoutManager;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.jgraph.JGraph;

/**
 * An action to trigger a spring embedded layout of the attached Edition graph
 * 
 */
public class SpringLayoutAction extends EditorAction {
	/**
	 * Shown while no arrangement runs; stopSpringIcon replaces it while one is running.
	 */
	protected static final ImageIcon springIcon = IconFactory
			.getImageIcon("spring_off.png");
	protected static final ImageIcon stopSpringIcon = IconFactory
			.getImageIcon("spring_on.png");

	private static final String ACTION_COMMAND_KEY_SPRING = "spring-embedded-command";
	private static final String NAME_SPRING = "Arrange graph";
	private static final String NAME_STOPSPRING = "Stop arrangement";
	private static final String SHORT_DESCRIPTION_SPRING = "Arrangement is OFF";
	private static final String LONG_DESCRIPTION_SPRING = "Arrange graph with spring embedded algorithm.";
	private static final int MNEMONIC_KEY_SPRING = KeyEvent.VK_S;
	
	private static final String SHORT_DESCRIPTION_STOPSPRING = "Arrangement is ON";
	private static final String LONG_DESCRIPTION_STOPSPRING = "Thread executing graph arrangement will be stopped.";
	
	/**
	 * Manager running the spring-embedded layout in a separate Thread
	 */
	protected SpringLayoutManager slm = null;

	/**
	 * @param attached_ed
	 *            {@link Edition} handled by this action
	 */
	public SpringLayoutAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		putValue(Action.NAME, NAME_SPRING);
		putValue(Action.SMALL_ICON, springIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_SPRING));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_SPRING);
	}

	public void updateState() {
		JGraphEdition edition = getEdition();
		// Enabling depends only on an edition being attached, not on whether an arrangement is
		// running, so the action stays clickable to stop a running arrangement.
		setEnabled(edition != null);
	}

	public void actionPerformed(ActionEvent e) {
		if (getEdition() == null)
			return;

		// A non-null manager is the running flag, so each click flips between starting and
		// stopping.
		if (slm != null)
			this.stopLayout();
		else
			this.startLayout();
	}

	/**
	 * Start a spring-embedded layout (launched in a separate thread)
	 */
	public void startLayout() {
		if (slm == null) {
			// The layout needs a JGraph component; with no edition or another kind of component,
			// nothing starts, slm stays null and the appearance is unchanged.
			if (getEdition() == null || !(getEdition().getComponent() instanceof JGraph))
				return;

			// instanciate SpringLayoutManager and start it
			this.slm = new SpringLayoutManager(new SpringLayout(getEdition().getComponent(), getEdition().getMoveValidator()));
			this.slm.start();

			// modificate appearance
			this.putValue(Action.NAME, NAME_STOPSPRING);
			this.putValue(Action.SMALL_ICON, stopSpringIcon);
			this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_STOPSPRING);
			this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_STOPSPRING);			
		}
	}

	/**
	 * Stop a spring-embedded layout
	 */
	public void stopLayout() {
		if (slm != null) {
			// stop spring-embedded layout and delete SpringLayout manager
			this.slm.stop();
			// Clearing the reference makes the next click build a fresh manager instead of
			// stopping again.
			this.slm = null;

			// modificate appearance
			this.putValue(Action.SMALL_ICON, springIcon);
			this.putValue(Action.NAME, NAME_SPRING);
			this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_SPRING);
			this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_SPRING);
		}
	}
}
