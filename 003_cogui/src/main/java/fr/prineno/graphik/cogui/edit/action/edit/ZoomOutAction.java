/*
 * Divides the scale of the current graph edition by 1.3 on each call and snaps results close to 1
 * back to exactly 1. It is enabled only while an edition is available, and it is bound to Ctrl+F5
 * with a menu mnemonic.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Divide the actual zoom by 1.3
 *        
 **/
public class ZoomOutAction extends EditorAction {
	protected static final ImageIcon zoomOutIcon = IconFactory.getImageIcon("zoomout.gif");

	private static final String nameAction = "Zoom out";

	/**
	 * Stored as the reciprocal so that actionPerformed can multiply; for example, a scale of 1.0
	 * becomes about 0.769.
	 */
	private final static float zoom_factor = 1 / 1.3F;

	private static final String shortDescAction = "Zoom out";

	private final static String longDescAction = "Reduce the view down to 30%";

	private static final int mnemonicAction = KeyEvent.VK_O;

	private static final int keyAction = KeyEvent.VK_F5;

	private static final int keyModifier = ActionEvent.CTRL_MASK;

	public ZoomOutAction(ICoguiProject pEnv) {
		this(pEnv, null);
	}

	public ZoomOutAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		this.putValue(Action.NAME, nameAction);
		this.putValue(Action.SMALL_ICON, zoomOutIcon);
		this.putValue(Action.SHORT_DESCRIPTION, shortDescAction);
		this.putValue(Action.LONG_DESCRIPTION, longDescAction);
		KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction, keyModifier);
		this.putValue(Action.ACCELERATOR_KEY, keyStroke);
		this.putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
	}

	public void updateState() {
		setEnabled(getEdition() != null);
	}

	public void actionPerformed(ActionEvent evt) {
		JGraphEdition edition = getEdition();
		// Unlike zoom in, this action has no bound on the scale, so each call shrinks it further.
		if (edition == null)
			return;

		double d = zoom_factor * edition.getScale();
		// Float rounding means zooming in and then out may not return exactly to 1; the window
		// 0.99 to 1.01 snaps such results, so 1.3 * (1 / 1.3F) becomes 1.0.
		if (d > 0.99 && d < 1.01) {
			d = 1.0f;
		}
		edition.setScale(d);
	}

}
