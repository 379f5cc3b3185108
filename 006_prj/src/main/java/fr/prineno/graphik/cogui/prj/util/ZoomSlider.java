/*
 * Horizontal slider that both drives and mirrors the zoom of a graph scene. While the user drags,
 * stateChanged turns each slider step into five percent of zoom, applies it to the scene and shows
 * the percentage in a tooltip that is re-posted on every move. When dragging ends, the tooltip
 * switches back to the scene's current zoom. In the other direction, each scene validation moves
 * the knob to match the zoom, except while a drag is in progress, which the shared adjusting flag
 * signals so the two paths do not fight.
 */
package fr.prineno.graphik.cogui.prj.util;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.Scene;

public class ZoomSlider extends JSlider implements ChangeListener, Scene.SceneListener  {

	/**
	 * True while the user is dragging the knob; sceneValidated leaves the slider alone while it is
	 * set.
	 */
	private boolean adjusting=false;
	protected GraphScene scene;

	public ZoomSlider(GraphScene scene) {
		// Range 1..30, starting at 20, which is 1:1 zoom under the 5-percent-per-step rule below.
		super(JSlider.HORIZONTAL, 1, 30, 20);
		this.scene = scene;
		setMajorTickSpacing(5);
		setMinorTickSpacing(1);
		setPaintTicks(false);
		setPaintLabels(false);
		setMaximumSize(new Dimension(150,20));

		ToolTipManager.sharedInstance().registerComponent(this);

		setToolTipText("zoom");
		setSnapToTicks(true);
		addChangeListener(this);
		scene.addSceneListener(this);
	}

	public void stateChanged(ChangeEvent e) {
		JSlider source = (JSlider)e.getSource();
		if (getModel().getValueIsAdjusting()) {
			if (!adjusting)
				adjusting = true;

			int fps = source.getValue();

			// Each step is 5 percent: value 20 gives 0.01*100 = 1.0, value 30 gives 1.5 and value
			// 1 gives 0.05.
			double newZoom = 0.01;

			newZoom *= (fps * 5);

			scene.setZoomFactor(newZoom);
			scene.validate();
			setToolTipText("" + fps * 5 + " %");
			// Hiding before posting makes the tooltip reappear with the new text under the cursor.
			ZoomSlider.hideToolTip(this);
			ZoomSlider.postToolTip(this);
		} else {
			ZoomSlider.hideToolTip(this);
			setToolTipText("zoom "+100.0*scene.getZoomFactor()+" %");
			adjusting = false;
		}
	}

	/**
	 * Triggers Swing's tooltip action by its action-map key; nothing happens if the component has
	 * no such action.
	 */
	public static void postToolTip(JComponent comp) {
		Action action = comp.getActionMap().get("postTip");
		if (action == null) {
			return;
		}
		ActionEvent ae = new ActionEvent(comp, ActionEvent.ACTION_PERFORMED,
				"postTip", EventQueue.getMostRecentEventTime(), 0);
		action.actionPerformed(ae);
	}

	public static void hideToolTip(JComponent comp) {
		Action action = comp.getActionMap().get("hideTip");
		if (action == null) {
			return;
		}
		ActionEvent ae = new ActionEvent(comp, ActionEvent.ACTION_PERFORMED,
				"hideTip", EventQueue.getMostRecentEventTime(), 0);
		action.actionPerformed(ae);
	}

	public void sceneRepaint() {
	}

	public void sceneValidating() {/* Do Nothing */}

	public void sceneValidated() { // scene is validated, manage slider position
		if (!adjusting) {
			// Inverse of the drag mapping at 20 steps per 1.0 of zoom: zoom 0.75 gives 15, and
			// 15*0.05 gives back 0.75; the cast truncates.
			getModel().setValue((int) (20*scene.getZoomFactor()));
			ZoomSlider.hideToolTip(this);
			setToolTipText("zoom "+100.0*scene.getZoomFactor()+" %");
		}
	} 
}
