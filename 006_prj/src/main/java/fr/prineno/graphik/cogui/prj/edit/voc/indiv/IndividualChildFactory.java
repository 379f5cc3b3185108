/*
 * Supplies one child node per individual id in the vocabulary model. createKeys copies the model's
 * ids as keys, createNodeForKey wraps each id in a new Individual and IndividualNode, and the
 * model's change events rebuild the keys.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;

public class IndividualChildFactory
      extends ChildFactory.Detachable<String>
      implements PropertyChangeListener {

  VocModel voc_model ;
  
  public IndividualChildFactory(VocModel voc_model)
  {
    this.voc_model = voc_model ;
    // A weak listener is used so the model does not keep this factory alive once its node tree is
    // gone.
    voc_model.addPropertyChangeListener(WeakListeners.propertyChange(this, voc_model));
  }
  
  @Override
  protected boolean createKeys(List<String> toPopulate) {
    toPopulate.addAll(voc_model.getIndividuals());
    return true ;
  }
  
  @Override
  protected Node createNodeForKey(String key) {
    return (new IndividualNode(new Individual(key), voc_model));
  }
  
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if (null == evt.getPropertyName()) {}
    else switch (evt.getPropertyName()) {
        case "ADD_INDIV":
          // Passing true rebuilds the keys at once rather than scheduling the rebuild.
          refresh(true);
          break;
        case "REMOVE_INDIV":
        case "REMOVE_CT":
        case "RENAME_CT":
          refresh(true);
          break;
        default: break;
      }
  }


}
