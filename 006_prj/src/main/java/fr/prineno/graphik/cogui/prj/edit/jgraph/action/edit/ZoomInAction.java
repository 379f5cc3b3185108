package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

/**
 * 
 * The view acts as a simple "magnifying glass": each call enlarges<br>
 * the scale of the edition by the zoom factor (1.3). A scale that<br>
 * comes close to 1 is snapped to 1.
 * 
 */
public class ZoomInAction extends EditorAction {
	/**
	 * Loaded once per class and shared by every instance of this action.
	 */
	protected static final ImageIcon zoomInIcon = ImageUtilities
			.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/zoomin.gif", false);

	/**
	 * Name of the action displayed in a menu.
	 */
	private static final String nameAction = "Zoom in";

	/**
	 * The zoom factor...
	 */
	private static final float zoom_factor = 1.3f;

	/**
	 * Short description displayed in a tooltip.
	 */
	private static final String shortDescAction = "Zoom in";

	/**
	 * Long description displayed in the status bar.
	 */
	private static final String longDescAction = "Enlarge the view up to 30%";

	/**
	 * Mnemonic for the action.
	 */
	private static final int mnemonicAction = KeyEvent.VK_I;

	/**
	 * Shortcut key for the action (i.e. Ctrl+F4).
	 */
	private static final int keyAction = KeyEvent.VK_F4;
	private static final int keyModifier = KeyEvent.CTRL_MASK;

	// --------------------------------------------------------------------------
	// ------------------------------ Constructor(s) ----------------------------
	// --------------------------------------------------------------------------
	/**
	 * Constructs an action with no default edition.
	 */
	public ZoomInAction(ICoguiProject pEnv) {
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
	public ZoomInAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);
		putValue(NAME, nameAction);
		putValue(SMALL_ICON, zoomInIcon);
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
	 * Updates the enabling of the action.
	 */
	@Override
	public void updateState() {
		// The action is enabled only while an edition is available to zoom.
		setEnabled(getEdition() != null);
	}// updateState

	/**
	 * Zoom in on a scale.
	 *
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = getEdition();
		if (edition == null)
			return;

		// The scale grows only while it is below 10. A scale of 9.0 still zooms to 11.7, and the
		// next call then leaves it unchanged.
		if (edition.getScale() < 10.) {
			// 1.3f widened to double is about 1.2999999523, not exactly 1.3. For example,
			// 0.7692308 * 1.3 gives about 1.0000000.
			double ratio = edition.getScale() * (double) zoom_factor;
			// This window absorbs the float rounding, so zooming out once and back in lands
			// exactly on 1.0.
			if (ratio > 0.99 && ratio < 1.01)
				ratio = 1.0;
			edition.setScale(ratio);
		}
	}// actionPerformed

}// ZoomInAction
