/*
 * Multiplies the scale of the current graph edition by 1.3 on each call and snaps results close to
 * 1 to exactly 1. It is enabled only while an edition is available, and it is bound to Ctrl+F4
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
 * Increase the actual zoom by 30%
 *        
 **/
public class ZoomInAction extends EditorAction {
	protected static final ImageIcon zoomInIcon = IconFactory.getImageIcon("zoomin.gif");

	private static final String nameAction = "Zoom in";

	/**
	 * Also feeds the long description: Math.round(100 * (1.3 - 1)) gives 30, so it reads "Enlarge
	 * the view up to 30%".
	 */
	private final static float zoom_factor = 1.3F;

	private static final String shortDescAction = "Zoom in";

	private final static String longDescAction = "Enlarge the view up to "
			+ Math.round(100 * (zoom_factor - 1)) + "%";

	private static final int mnemonicAction = KeyEvent.VK_I;

	private static final int keyAction = KeyEvent.VK_F4;

	private static final int keyModifier = ActionEvent.CTRL_MASK;

	public ZoomInAction(ICoguiProject pEnv) {
		this(pEnv, null);
	}

	public ZoomInAction(ICoguiProject pEnv, JGraphEdition attached_ed) {
		super(pEnv, attached_ed);

		this.putValue(Action.NAME, nameAction);
		this.putValue(Action.SMALL_ICON, zoomInIcon);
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
		// Zooming is refused once the scale reaches 10. The check happens before multiplying, so a
		// scale of 9 still grows to 11.7, and 10 is not a hard ceiling.
		if (edition == null || edition.getScale() >= 10)
			return;

		double d = zoom_factor * edition.getScale();
		// Products near 1 snap to exactly 1 so that repeated zooming can land on 1:1; for example,
		// 0.77 * 1.3 = 1.001 becomes 1.0.
		if (d > 0.99 && d < 1.01) {
			d = 1.0f;
		}
		edition.setScale(d);
	}

}
