/*
 * Toolbar button that resets a graph scene's zoom to 1:1 and revalidates it. getToolbarPresenter
 * builds a button bound to this action, using the icon and long description as its tooltip; the
 * action does nothing when the scene is null.
 */
package fr.prineno.graphik.cogui.prj.visual;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public class ZoomResetAction extends AbstractAction implements Presenter.Toolbar {

	protected static final ImageIcon zoomResetIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/zoom100.gif", false);
	private static final String nameAction = "Scale 1:1";
	private static final String shortDescAction = "Scale 1:1";
	private static final String longDescAction = "Set scale to 1:1";
	private static final int mnemonicAction = KeyEvent.VK_S;

	private GraphScene scene;
	private JButton button;

	public ZoomResetAction(GraphScene scene) {
		this.scene = scene;
	}

	public void actionPerformed(ActionEvent evt) {
		if (scene != null) {
			scene.setZoomFactor(1d);
			// Validating after the zoom change lays the widgets out again at the new scale.
			scene.validate();
		}
	}

	public Component getToolbarPresenter() {
		button = new JButton(this);	
		button.setIcon(zoomResetIcon);	
		button.setToolTipText(longDescAction);
		return button;
	}
}
