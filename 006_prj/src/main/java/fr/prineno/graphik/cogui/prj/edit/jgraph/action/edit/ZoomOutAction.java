package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

// #####################################################################################
// ############################ ZoomOutAction
// ########################################
// #####################################################################################
/**
 * 
 * The view acts as a simple "magnifying glass": each call reduces<br>
 * the scale of the edition by the zoom factor (0.7692308). A scale<br>
 * that comes close to 1 is snapped to 1.
 * 
 */
public class ZoomOutAction extends EditorAction {
	/**
	 * Loaded once per class and shared by every instance of this action.
	 */
	protected static final ImageIcon zoomOutIcon = ImageUtilities
			.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/zoomout.gif", false);

	/**
	 * Name of the action displayed in a menu.
	 */
	private static final String nameAction = "Zoom out";

	/**
	 * The zoom factor...
	 */
	private static final float zoom_factor = 1.f / 1.3f;

	/**
	 * Short description displayed in a tooltip.
	 */
	private static final String shortDescAction = "Zoom out";

	/**
	 * Long description displayed in the status bar.
	 */
	private static final String longDescAction = "Reduce the view down to 30%";

	/**
	 * Mnemonic for the action.
	 */
	private static final int mnemonicAction = KeyEvent.VK_O;

	/**
	 * Shortcut key for the action (i.e. Ctrl+F5).
	 */
	private static final int keyAction = KeyEvent.VK_F5;
	private static final int keyModifier = KeyEvent.CTRL_MASK;

	// --------------------------------------------------------------------------
	// ------------------------------ Constructor(s) ----------------------------
	// --------------------------------------------------------------------------
	/**
	 * Constructs an action with no default edition.
	 */
	public ZoomOutAction(ICoguiProject pEnv) {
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
	public ZoomOutAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		putValue(NAME, nameAction);
		putValue(SMALL_ICON, zoomOutIcon);
		putValue(SHORT_DESCRIPTION, shortDescAction);
		putValue(LONG_DESCRIPTION, longDescAction);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		putValue(ACCELERATOR_KEY, keyStroke);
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
		// The action is enabled only while an edition is available to zoom.
		setEnabled(getEdition() != null);
	}// updateState

	/**
	 * Zoom out on a scale.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = getEdition();
		// With no edition there is nothing to scale, so the call does nothing.
		if (edition == null)
			return;
		// Example: 2.0 * 0.7692308 is about 1.5384616, and 1.3 * 0.7692308 is about 1.0000000.
		// There is no lower bound, so a positive scale keeps shrinking toward zero but stays
		// positive.
		double ratio = edition.getScale() * (double) zoom_factor;
		// The same window as zoom in, so alternating in and out returns exactly to 1.0 instead
		// of drifting.
		if (ratio > 0.99 && ratio < 1.01)
			ratio = 1.0;
		edition.setScale(ratio);
	}// actionPerformed
}// ZoomOutAction...
