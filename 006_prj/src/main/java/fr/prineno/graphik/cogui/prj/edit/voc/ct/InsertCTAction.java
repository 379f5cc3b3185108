/*
 * Toolbar action that adds a concept type to the VocModel it was built with, passing null and a
 * position point to addCT; getToolbarPresenter wraps the action in a button with the insert icon
 * and a tooltip.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import org.netbeans.api.visual.graph.GraphScene;
import org.openide.util.ImageUtilities;
import org.openide.util.actions.Presenter;

public final class InsertCTAction extends AbstractAction implements Presenter.Toolbar {
  private final GraphScene context;
  private JButton button;
  private VocModel vmodel;
  private int decalage = 0;
  
  public InsertCTAction() {
      this(null, null);
  }
      
  public InsertCTAction(VocModel vmodel, GraphScene context) {
    this.context = context;
    this.vmodel = vmodel;
    putValue(Action.NAME, "Insert concept type");
    putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/insert_ct.gif", false));
  }
  
  @Override
  public void actionPerformed(ActionEvent ev) {
      // each new type is placed a bit further so they do not overlap
      vmodel.addCT(null, new Point(20+decalage, 20+decalage));
      // The offset grows by 30 per click, so successive types land at (20,20), (50,50), (80,80)
      // and so on for as long as this action instance lives.
      decalage += 30;
  }
  
  @Override
  public Component getToolbarPresenter() {
      final Image iconImage = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/insert_ct.gif");
      final ImageIcon icon = new ImageIcon(iconImage);
      // A new button is built on every call and replaces the one kept in the field.
      button = new JButton(this);
      button.setIcon(icon);
      button.setToolTipText("Insert new concept type");
      return button;
  }
}
