package fr.prineno.graphik.cogui.prj.edit.jgraph.util;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.ScaleListener;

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
public class JGraphZoomSlider extends JSlider implements ChangeListener, ScaleListener {
	
	// true while the user drags the slider, so scale updates do not move it back
	private boolean adjusting = false;
	// true while the slider follows a scale change, so a value clamped to the slider's range is
	// not pushed back as a new scale
	private boolean following = false;
	protected ICoguiProject pEnv;
	protected JGraphEdition edition;
	
	public JGraphZoomSlider(ICoguiProject pEnv, JGraphEdition ed)
	{
		// The range is 1..30 and the start value is 20. Each step is 5%, so 1 → 5%, 20 → 100% and
		// 30 → 150%.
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
		// The slider also follows scale changes made elsewhere in the edition, through
		// scaleChanged.
		edition.addScaleListener(this);
	}
	
	public void stateChanged(ChangeEvent e)
	{
		JSlider source = (JSlider)e.getSource();
		// The scale is pushed live during a drag. Other user changes push the scale only when it does
		// not match the slider value, then refresh the tooltip and clear the flag.
		if (getModel().getValueIsAdjusting()) {
			adjusting=true;
			int value = source.getValue();
			double scale=0.01;
			// For example, value 12 gives 0.01 × 60 = 0.6 scale and a "60 %" tooltip.
			scale=scale*(value*5);
			edition.setScale(scale);
			setToolTipText(value*5+" %");
			hideToolTip(this);
			// The tip is hidden and then posted again so the new percentage shows while dragging.
			postToolTip(this);
		} else {
			int value = source.getValue();
			if (!following && value != (int)(20.0*edition.getScale())) {
				edition.setScale(0.01*(value*5));
			}
			hideToolTip(this);
			setToolTipText("zoom "+100.0*edition.getScale()+" %");
			adjusting=false;
		}
	}

	public void scaleChanged(JGraphEdition edition)
	{
		if (!adjusting) {
			// This is the inverse of stateChanged: scale 0.6 × 20 = 12. The cast truncates, so
			// 0.63 also gives 12. Setting the model fires stateChanged with adjusting false, which
			// takes the else branch and leaves the scale as it is.
			following = true;
			getModel().setValue((int)(20.0*edition.getScale()));
			following = false;
			hideToolTip(this);
			setToolTipText("zoom "+100.0*edition.getScale()+" %");
		}
	}

	public static void postToolTip(JComponent comp) {
		Action action = comp.getActionMap().get("postTip");
		// When the component's action map has no such action, the call does nothing.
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
