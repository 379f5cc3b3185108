/*
 * Offers a "Change color..." menu entry that opens a modal color chooser for one relation type and
 * stores the chosen color in the vocabulary model. The action can be built from a graph widget and
 * component, or from a node whose lookup supplies the model and relation type; in the node case no
 * widget is refreshed. The chooser starts at the model's stored color, or else at the widget
 * theme's default. The last confirmed color is kept in a static field shared by all instances.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.edit.voc.rt.visual.RTWidget;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;

import javax.swing.AbstractAction;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;

import org.netbeans.api.visual.model.ObjectScene;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

public final class ChangeRTColorAction 
       extends AbstractAction
       implements Presenter.Popup
{
  
  private final RelationType relationType ;
  private final VocModel vmodel ;
  private final RTWidget widget ;
  private final JComponent comp ;
  
  /**
   * This field is updated only when OK is pressed in the dialog.
   */
  private static Color lastColor = null ;

  
  public ChangeRTColorAction(JComponent comp, RTWidget widget,
          RelationType rt, VocModel vmodel) {	
    this.vmodel = vmodel;
    this.relationType = rt;
    this.widget = widget ;
    this.comp = comp ;
    putValue(javax.swing.Action.NAME, "Change color...");
  }
  
  public ChangeRTColorAction(Node node) {
    vmodel = node.getLookup().lookup(VocModel.class) ;
    relationType = node.getLookup().lookup(RelationType.class);
    this.comp = null ;
    this.widget = null ;
    putValue(javax.swing.Action.NAME,"Change color...");
  }
  
  public static Color getLastColor() {
    return lastColor ;
  }

  @Override
  public void actionPerformed(ActionEvent ev) {
    
    Color bcolor ;
    // With no stored color and no widget, bcolor stays null.
    if (vmodel.getRTColor(relationType) == null)
      bcolor = widget == null ? null : widget.getTheme().getDefaultColor();
    else
      bcolor = vmodel.getRTColor(relationType);
    
    JColorChooser colorChooser = new JColorChooser();
 
    ActionListener okListener = new ActionListener() {

      @Override
      public void actionPerformed(ActionEvent e) {
        // This listener runs only on OK. Cancel gets a null listener, so cancelling changes
        // nothing.
        vmodel.setRTColor(relationType.getId(), colorChooser.getColor());
        
        if (widget != null) {
          ((ObjectScene) widget.getScene()).setSelectedObjects(new HashSet<>());        
          widget.revalidate();
          widget.getScene().validate();
        }
        lastColor = colorChooser.getColor() ;
      }
    } ;

    JDialog dialog = JColorChooser.createDialog(comp,
            "Change color", true, colorChooser, okListener, null);
    
    // The color is set after the dialog is built, so the dialog opens showing the starting color.
    colorChooser.setColor(bcolor);
    dialog.setLocationRelativeTo(comp);
    // The dialog is modal, so this call returns only after it closes.
    dialog.setVisible(true);
  }
  
  @Override
  public JMenuItem getPopupPresenter() {
    return new JMenuItem(this) ;
  }

  private void errMessage(String msg) {
    NotifyDescriptor d = new NotifyDescriptor(
            msg,
            "Signature suggestion",
            NotifyDescriptor.DEFAULT_OPTION,
            NotifyDescriptor.ERROR_MESSAGE, null, null);

    DialogDisplayer.getDefault().notify(d);
  }  
}
