/*
 * Leaf node showing one ProjMessage in a NetBeans explorer view. Its name is the message's
 * description. Its property sheet shows the source and description read-only. Its actions are the
 * message's action list. Its lookup holds the message's project, when there is one, so
 * context-aware actions can find it.
 */
package fr.prineno.graphik.cogui.prj.result;

import fr.prineno.graphik.cogui.prj.ICoguiProject;

import java.awt.Image;
import java.lang.reflect.InvocationTargetException;

import javax.swing.Action;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ImageUtilities;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

public class ProjNode extends AbstractNode {

  private Image iconInfo = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/info.png");
  private Image iconQuesAco = ImageUtilities.loadImage("fr/prineno/graphik/cogui/prj/icons/question16.gif");
  
  private ProjMessage projMessage;

  public ProjNode(ProjMessage projMessage) {
    // The InstanceContent is created here so that the same instance backs the lookup handed to
    // super and can still be filled after super returns.
    this(projMessage, new InstanceContent());
  }

  private ProjNode(ProjMessage projMessage, InstanceContent content) {

    super(Children.LEAF, new AbstractLookup(content));

    ICoguiProject prj = projMessage.getCoguiPrj();

    // A message without a project leaves the lookup empty.
    if (prj != null) {

      content.add(prj);
    }

    this.projMessage = projMessage;

    setName(projMessage.description);
  }

  @Override
  public Image getIcon(int type) {
    return iconInfo;
  }

  @Override
  public Image getOpenedIcon(int type) {
    return getIcon(type);
  }

  @Override
  protected Sheet createSheet() {

    // Both properties go into the default properties set, so the sheet shows one group holding
    // Source and Description.
    Sheet sheet = Sheet.createDefault();
    Sheet.Set set = Sheet.createPropertiesSet();


    Property sourceProp = new PropertySupport.ReadOnly<String>("source", String.class, "Source", null) {

      @Override
      public String getValue() throws IllegalAccessException, InvocationTargetException {
        return projMessage.source;
      }

      @Override
      public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        // Writes are ignored; the property is read-only anyway.
        return;
      }
    };
    
    Property descrProp = new PropertySupport.ReadOnly<String>("descr", String.class, "Description", "Cause description") {

      @Override
      public String getValue() throws IllegalAccessException, InvocationTargetException {
        return projMessage.description;
      }

      @Override
      public void setValue(String val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        return;
      }
    };    

    set.put(sourceProp);
    set.put(descrProp);

    sheet.put(set);

    return sheet;
  }

  @Override
  public Action[] getActions(boolean popup) {

    // A new array is built on each call, in the order of the message's list.
    return projMessage.actions.toArray(new Action[projMessage.actions.size()]);
  }

  @Override
  public Action getPreferredAction() {

    // Only a list with at least two actions yields a preferred action. For example, [show, clear]
    // gives show, while a single action gives null. getActions is called twice, building two
    // arrays.
    if (getActions(true).length > 1) {
      return getActions(true)[0];
    }
    return null;
  }  
}
