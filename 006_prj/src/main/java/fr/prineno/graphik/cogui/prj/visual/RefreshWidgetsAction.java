/*
 * Toolbar button that clears all highlighting in a graph scene and then revalidates it; the
 * presenter builds a button bound to this action, with an icon and tooltip.
 */
package fr.prineno.graphik.cogui.prj.visual;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public class RefreshWidgetsAction extends AbstractAction implements Presenter.Toolbar {

	protected static final ImageIcon refreshIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/refresh.gif", false);
	private static final String nameAction = "Refresh";
	private static final String shortDescAction = "Refresh graph";
	private static final String longDescAction = "Refresh graph";

	private GraphScene scene;
	private JButton button;

	public RefreshWidgetsAction(GraphScene scene) {
		this.scene = scene;
	}

	public void actionPerformed(ActionEvent evt) {
		if (scene != null) {
			// Passing an empty set removes every highlight before the scene is laid out again.
			scene.setHighlightedObjects(new HashSet());
			scene.validate();
		}
	}

	public Component getToolbarPresenter() {
		// Each call builds a new button, and the field keeps only the most recent one.
		button = new JButton(this);	
		button.setIcon(refreshIcon);	
		button.setToolTipText(longDescAction);
		return button;
	}
}
