/*
 * Supplies the nodes of the relation-type hierarchy tree: a factory with a null root lists the
 * model's root types, and one with a root lists the sources of the edges pointing into it. Each
 * key becomes a RelationTypeNode, given its own nested factory when it has incoming edges. Every
 * factory listens to the model through a weak listener and recomputes its keys on type or edge
 * additions and removals, but stops reacting for good after a type id changes.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.WeakListeners;
import org.openide.util.lookup.Lookups;

public class RTChildFactory extends ChildFactory.Detachable<RelationType> implements PropertyChangeListener {

  VocModel voc_model;
  protected RelationType root = null;
  /** Set once a type got a new id: the tree panel has built a new tree in place of this one. */
  private boolean replaced = false;

  public RTChildFactory(VocModel voc_model, RelationType key) {
    this.voc_model = voc_model;
    this.root = key;
    // Registered as a weak listener so the model does not keep discarded factories, and their
    // nodes, reachable.
    this.voc_model.addPropertyChangeListener(WeakListeners.propertyChange(this, this.voc_model));
  }

  @Override
  protected boolean createKeys(List<RelationType> toPopulate) {
    Hierarchy h = voc_model.getRTHierarchy();
    if (root == null) {
      RelationType[] roots = voc_model.getRTRoots();
      toPopulate.addAll(Arrays.asList(roots));
    } else {
      // A root already removed from the model yields no children instead of querying the hierarchy
      // for a missing vertex.
      if (voc_model.getRT(root.getId()) != null) {
        // élément fils dans la hiérarchie
        Set<IEdge> childrenSet = new HashSet<>(h.incomingEdgeSet(root.getId()));
        for (IEdge e : childrenSet) {
          RelationType t = voc_model.getRT(e.getSource());
          assert (t != null);
          toPopulate.add(t);
        }
      }
    }
    // True tells ChildFactory the key list is complete in this single pass.
    return true;
  }

  @Override
  protected Node createNodeForKey(RelationType key) {
    Node result = null;
    assert (voc_model.getRTHierarchy().containsVertex(key.getId()));
    // Types with no incoming edge get Children.LEAF and no nested factory or listener.
    if (voc_model.getRTHierarchy().incomingEdgeSet(key.getId()).size() > 0) {
      ChildFactory subfactory = new RTChildFactory(voc_model, key);
      // The lookup carries both the type and the model, which RTEditDialogAction's node
      // constructor reads back.
      result = new RelationTypeNode(Children.create(subfactory, false), key, Lookups.fixed(key, voc_model));
    } else {
      result = new RelationTypeNode(Children.LEAF, key, Lookups.fixed(key, voc_model));
    }
    return result;
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Once replaced is set, every later event is ignored, so this factory never refreshes again.
    if (null != evt.getPropertyName() && !replaced) {
      switch (evt.getPropertyName()) {
        case "ADD_RT":
        case "REMOVE_RT":
        case "ADD_RT_EDGE":
        case "REMOVE_RT_EDGE":
          refresh(false);
          break;
        case "UPD_RT_ID":
          // The keys hold the type under its old hash, which the children can no longer find.
          replaced = true;
          break;
      }
    }
  }

}
