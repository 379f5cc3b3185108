/*
 * Keeps a horizontal zoom slider and an edition's scale in step both ways. Dragging the slider
 * sets the scale, and scale changes reported by the edition move the slider unless a drag is under
 * way. Tooltips show the percentage and are refreshed through the component's tooltip actions.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.ScaleListener;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JSlider;
import javax.swing.ToolTipManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Zoom Slider Toolbar button  
 * 
 */
@SuppressWarnings("serial")
public class ZoomSlider extends JSlider implements ChangeListener, ScaleListener {
	
	// true while the user drags the slider, so scale updates do not move it back
	private boolean adjusting = false;
	protected ICoguiProject pEnv;
	protected JGraphEdition edition;
	
	public ZoomSlider(ICoguiProject pEnv, JGraphEdition ed)
	{
		// The range is 1 to 30, starting at 20; each step is 5 %, so 20 means 100 %.
		super(JSlider.HORIZONTAL, 1, 30, 20); 
		this.pEnv=pEnv;
        edition=ed;
        setMajorTickSpacing(5);
        setMinorTickSpacing(1);
        setPaintTicks(false);
        setPaintLabels(false);
		setMaximumSize(new Dimension (150,20));
		ToolTipManager.sharedInstance().registerComponent(this);
		setToolTipText("zoom");
		setSnapToTicks(true);
		addChangeListener((ChangeListener) this);		
		// Registering with the edition lets it call scaleChanged.
		edition.addScaleListener(this);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		JSlider source = (JSlider)e.getSource();
		if (getModel().getValueIsAdjusting()) {
			adjusting=true;
			int value = source.getValue();
			double scale=0.01;
			// Example: value 20 gives 0.01*100 = 1.0, value 30 gives 1.5, and value 1 gives 0.05.
			scale=scale*(value*5);
			edition.setScale(scale);
			setToolTipText(value*5+" %");
			hideToolTip(this);
			postToolTip(this);
		} else {
			hideToolTip(this);
			setToolTipText("zoom "+100.0*edition.getScale()+" %");
			adjusting=false;
		}
	}

	public void scaleChanged(JGraphEdition edition)
	{
		if (!adjusting) {
			// This is the inverse of the drag mapping, truncated: a scale of 0.33 gives 6.6, so
			// the slider goes to 6.
			getModel().setValue((int)(20.0*edition.getScale()));
			hideToolTip(this);
			setToolTipText("zoom "+100.0*edition.getScale()+" %");
		}
	}

	/**
	 * Runs the component's postTip action, if it has one, to show its tooltip at once; hideToolTip
	 * does the same with hideTip.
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
}
