/*
 * Fits the current graph editor's view to its vertices. It computes the bounding box of all vertex
 * positions, lowers the zoom until that box fits the visible area, never zooming in past 1.0, and
 * scrolls to the box. The action is enabled whenever an edition exists. An editor with no vertices
 * leaves rect null, and nothing changes.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;
import fr.prineno.graphik.cogui.prj.edit.jgraph.gobject.DisplayedVertex;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.Action;
import javax.swing.ImageIcon;

import org.openide.util.ImageUtilities;

public class ScrollToVisibleAction extends EditorAction {

	protected static final ImageIcon zoomResetIcon =
		ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/collapse.gif",false);
  
  private static final String nameAction = "Adjust scale to visible";
  private static final String shortDescAction = "Scroll and adjust scale to visible";
  private static final String longDescAction = "Scroll and adjust scale to visible";
  private static final int mnemonicAction = KeyEvent.VK_A;

  public ScrollToVisibleAction(ICoguiProject pEnv) {
      this(pEnv,null);
  }
  public ScrollToVisibleAction(ICoguiProject pEnv,JGraphEdition attached_ed) {
      super(pEnv,attached_ed);
      putValue(Action.NAME, nameAction);
      putValue(Action.SMALL_ICON,zoomResetIcon);
      putValue(Action.SHORT_DESCRIPTION, shortDescAction);
      putValue(Action.LONG_DESCRIPTION,longDescAction);
      putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
  }
  
  @Override
  public void updateState() {
  	setEnabled( getEdition()!=null );
  }
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    JGraphEdition edition = getEdition();
    if (edition != null) {
  	  // bounding box of all vertices
  	  Rectangle2D rect = null;
  	  for(DisplayedVertex dv : edition.getAllVertices()) {
  	    Rectangle2D rect2 = edition.getVertexPosition(dv);
  	    if(rect == null)
  	      rect = (Rectangle2D) rect2.clone();
  	    else
  	      Rectangle2D.union(rect, rect2, rect);
  	  }
		if (rect != null) {
  		  double scale =0.0f;
	  	  Rectangle rVisible = edition.getVisibleRect();
	  	  // Divides the visible size by the current scale, turning screen pixels into unscaled
	  	  // graph units.
	  	  int h = new Double(rVisible.height / edition.getScale()).intValue();
	  	  int w = new Double(rVisible.width / edition.getScale()).intValue();
	  	  rVisible.setSize(h, w);
	  	  scale = -1.0f;
	  	  // The scale that fits the box height is the current scale times h divided by the box
	  	  // height. For example, a visible height of 600 at scale 2 gives h = 300; a box 1200 high
	  	  // then gives 2 * 300 / 1200 = 0.5. The smaller of the height and width results wins.
	  	  scale = ((edition.getScale() * h) / rect.getHeight());
	  	  double scale2 = (edition.getScale() * w) / rect.getWidth();
	  	  if (scale2 < scale)
	  	    scale = scale2;
	  	  // Capped at 1.0, so a small graph is never magnified beyond its natural size.
	  	  if (scale > 1.0f)
	  	    scale = 1.0f;
	  	  // A zero result, such as from an empty visible area, leaves the current scale unchanged.
	  	  if (scale > 0)
	  	    edition.setScale(scale);
	  	  Rectangle r = rect.getBounds();
	  	  // Scrolls to the integer bounds of the bounding box after the zoom has been adjusted.
	  	  edition.scrollRectToVisible(r);
		}
    }
  }
  
}
