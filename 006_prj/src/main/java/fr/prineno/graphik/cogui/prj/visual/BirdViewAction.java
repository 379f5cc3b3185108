package fr.prineno.graphik.cogui.prj.visual;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JToggleButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.BirdViewController;
import org.openide.util.actions.Presenter;

/**
 * Toolbar toggle for the bird view of a scene: while it is on, a magnified view of the scene
 * follows the mouse over it.
 */
public class BirdViewAction extends AbstractAction implements Presenter.Toolbar {

	private static final String nameAction = "Bird view";
	private static final String longDescAction = "Show a magnified view under the mouse";

	private final GraphScene scene;
	private BirdViewController birdView;
	private JToggleButton button;

	public BirdViewAction(GraphScene scene) {
		super(nameAction);
		this.scene = scene;
	}

	public void actionPerformed(ActionEvent evt) {
		if (scene == null || button == null) {
			return;
		}
		if (birdView == null) {
			birdView = scene.createBirdView();
		}
		if (button.isSelected()) {
			birdView.show();
		} else {
			birdView.hide();
		}
	}

	public Component getToolbarPresenter() {
		button = new JToggleButton(this);
		button.setToolTipText(longDescAction);
		return button;
	}
}
