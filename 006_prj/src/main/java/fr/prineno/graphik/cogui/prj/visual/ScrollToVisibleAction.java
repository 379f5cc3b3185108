package fr.prineno.graphik.cogui.prj.visual;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;

import org.netbeans.api.visual.graph.GraphScene;
import org.netbeans.api.visual.widget.Widget;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

/**
 * Scene scrolls and zooms to show the selected nodes, or all nodes when nothing is selected.
 *
 */
public class ScrollToVisibleAction extends AbstractAction implements Presenter.Toolbar {

	protected static final ImageIcon scrollIcon = ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/collapse.gif", false);
	private static final String nameAction = "Adjust scale to visible";
	private static final String shortDescAction = "Scroll and adjust scale to visible";
	private static final String longDescAction = "Scroll and adjust scale to visible selection";
	private static final int mnemonicAction = KeyEvent.VK_A;
	
	private GraphScene scene;
	private JButton button;

	public ScrollToVisibleAction(GraphScene scene) {
		this.scene = scene;
	}

	public void actionPerformed(ActionEvent evt) {
		if (scene != null) {
			ArrayList<Widget> widgets = new ArrayList<Widget>();
			Set objects = scene.getSelectedObjects();
			// With no selection, all scene objects are considered. Only nodes that have a widget
			// are used, and edges are ignored.
			if(objects==null || objects.isEmpty()) objects = scene.getObjects();
			for (Object object : objects) {
				if (scene.isNode(object)) {
					Widget w = scene.findWidget(object);
					if (w != null) {
						widgets.add(w);
					}
				}
			}
			// If no node has a widget, the empty list makes the whole scene bounds the target.
			scrollAndZoomToVisible(widgets);
		}
	}

	public Component getToolbarPresenter() {
		button = new JButton(this);	
		button.setIcon(scrollIcon);	
		button.setToolTipText(longDescAction);
		return button;
	}

	/**
	 * Focus the view around some list of widgets.<p>
	 * The zoom is set so that the widgets fit in the visible area, never above 1:1.<p>
	 * Current position is changed.
	 * @param widgets Set of widgets to see at the end; if empty, the whole scene is used.
	 */
	public void scrollAndZoomToVisible(List<Widget> widgets)
	{
		JComponent view = scene.getView();
		Rectangle screenRect = view.getVisibleRect();
		Rectangle selectRect;
		Rectangle2D rect = null;
		if (widgets.isEmpty()) {
			//No widgets, use the whole scene bounds
			selectRect = scene.getBounds();
		} else {
			//selectRect is the bounding rectangle of selected widgets.
			for (Widget widget : widgets) {
				Rectangle sizeRect = widget.getPreferredBounds();
				Point p = widget.getLocation();
				// The box uses the widget's current location with its preferred size, and boxes
				// are merged by union.
				Rectangle2D rect2 = new Rectangle2D.Double(
						p.x, p.y,
						sizeRect.width, sizeRect.height);
				if (rect==null) rect = (Rectangle2D) rect2.clone();
				else Rectangle2D.union(rect, rect2, rect);
			}
			
			selectRect = rect.getBounds();
		}
		double scale = 1.;
		//Take the smaller of the width and height ratios so that selectRect fits
		if (screenRect.width / (double) selectRect.width  < screenRect.height / (double) selectRect.height) {
			scale *= screenRect.width / (double) selectRect.width;
		} else {
			scale *= screenRect.height / (double) selectRect.height;
		}
		{
			// The scale is capped at 1:1, so small selections are never enlarged.
			if (scale > 1.) {
				scale = 1.;
			}
			
			scene.setZoomFactor(scale);
			// Validation must come before the conversion so that it uses the new zoom.
			scene.validate(); 
			// scrollRectToVisible expects view coordinates, not scene coordinates.
			selectRect = scene.convertSceneToView(selectRect);		
		}

		view.scrollRectToVisible(selectRect);
	}
}
