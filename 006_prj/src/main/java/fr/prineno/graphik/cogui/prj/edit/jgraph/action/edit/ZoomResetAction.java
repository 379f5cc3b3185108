package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

// #####################################################################################
// ############################ ZoomResetAction
// #####################################
// #####################################################################################
/**
 * 
 * The view acts as a simple "magnifying glass": this action<br>
 * brings the scale of the edition back to 1:1.
 *
 */
public class ZoomResetAction extends EditorAction {
	/**
	 * Loaded once per class and shared by every instance of this action.
	 */
	protected static final ImageIcon zoomResetIcon = ImageUtilities.loadImageIcon(
			"fr/prineno/graphik/cogui/prj/icons/zoom100.gif", false);

	/**
	 * Name of the action displayed in a menu.
	 */
	private static final String nameAction = "Scale 1:1";

	/**
	 * Short description displayed in a tooltip.
	 */
	private static final String shortDescAction = "Scale 1:1";

	/**
	 * Long description displayed in the status bar.
	 */
	private static final String longDescAction = "Set scale to 1:1";

	/**
	 * Mnemonic for the action.
	 */
	private static final int mnemonicAction = KeyEvent.VK_S;

	// --------------------------------------------------------------------------
	// ------------------------------ Constructor(s) ----------------------------
	// --------------------------------------------------------------------------
	/**
	 * Constructs an action with no default edition.
	 */
	public ZoomResetAction(ICoguiProject pEnv) {
		// A null edition means no default edition, so getEdition follows the focused edition.
		this(pEnv, null);
	}// constructor

	/**
	 * Constructs an action with a default edition. If the default edition is not
	 * <code>null</code> then the built action is always enable. Otherwise the
	 * enable state of the action is determined from the currently focused edition.
	 *
	 * @param attached_ed the default edition.
	 */
	public ZoomResetAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		putValue(NAME, nameAction);
		putValue(SMALL_ICON, zoomResetIcon);
		putValue(SHORT_DESCRIPTION, shortDescAction);
		putValue(LONG_DESCRIPTION, longDescAction);
		// Zoom in and zoom out use Ctrl+F4 and Ctrl+F5. This action has no accelerator key, only
		// the mnemonic S.
		putValue(MNEMONIC_KEY, new Integer(mnemonicAction));
	}// constructor

	// --------------------------------------------------------------------------
	// ----------------------------- Concrete methods
	// ---------------------------
	// --------------------------------------------------------------------------
	/**
	 * Updates the enabling state of the action.
	 */
	@Override
	public void updateState() {
		// The action is enabled only while an edition is available.
		setEnabled(getEdition() != null);
	}// updateState

	/**
	 * Reset the scale to 1:1.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;
		// This sets exactly 1.0 with no test on the current scale, so it also applies at scales of
		// 10 or more, where zoom in leaves the scale unchanged.
		edition.setScale(1.0);
	}// actionPerformed
}// ZoomResetAction
