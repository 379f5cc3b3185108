package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogcore.core.util.Hierarchy;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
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

/**
 * Builds the concept-type tree: with a null root the keys are the vocabulary's top types,
 * otherwise the direct children of root.
 */
public class CTChildFactory
	extends ChildFactory.Detachable<ConceptType> implements PropertyChangeListener {

	VocModel voc_model;
	protected ConceptType root = null;
	/** Set once a type got a new id: the tree panel has built a new tree in place of this one. */
	private boolean replaced = false;

	public CTChildFactory(VocModel voc_model, ConceptType key) {
		this.voc_model = voc_model;
		root = key;
		// Weak listener, so the model does not keep this factory alive once its node tree is
		// dropped.
		voc_model.addPropertyChangeListener(WeakListeners.propertyChange(this, voc_model));
	}

	@Override
	protected boolean createKeys(List<ConceptType> toPopulate) {

		Hierarchy hierarchy = voc_model.getCTHierarchy();
		if(root == null) {
			ConceptType[] roots = voc_model.getCTRoots();
			toPopulate.addAll(Arrays.asList(roots));
		}
		else {
			// Root may have been removed from the vocabulary since this node was built; it then
			// gets no children.
			if(voc_model.getCT(root.getId()) != null) {
				// get the incoming edges (edges from the children)
				Set<IEdge> childrenSet = new HashSet<IEdge>(hierarchy.incomingEdgeSet(root.getId()));
				// add the child concept types
				for(IEdge edge : childrenSet) {
					ConceptType ct = voc_model.getCT(edge.getSource());
					// A child linked to root by more than one edge would otherwise appear twice.
					if(!toPopulate.contains(ct)) {
						toPopulate.add(ct);
					}
				}
			}
		}
		// true tells the ChildFactory that the key list is complete.
		return true;
	}

	@Override
	protected Node createNodeForKey(ConceptType key) {
		Node result = null;

		assert voc_model.getCTHierarchy().containsVertex(key.getId());

		// Types without children get a leaf node; the lookup exposes type and model to node
		// actions.
		if (voc_model.getCTHierarchy().incomingEdgeSet(key.getId()).size() > 0) { // has a child
			ChildFactory factory = new CTChildFactory(voc_model, key);
			result = new ConceptTypeNode(Children.create(factory, false), key, Lookups.fixed(key, voc_model));
		} else {
			result = new ConceptTypeNode(Children.LEAF, key, Lookups.fixed(key, voc_model));
		}
		return result;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		if (null != evt.getPropertyName() && !replaced) {
			switch (evt.getPropertyName()) {
				case "ADD_CT":
					this.refresh(true);
					break;
				case "REMOVE_CT":
					this.refresh(true);
					break;
				case "UPD_CT_ID":
					// The keys hold the type under its old hash, which the children can no longer
					// find.
					replaced = true;
					break;
				case "ADD_CT_EDGE":
					this.refresh(true);
					break;
				case "REMOVE_CT_EDGE":
					this.refresh(true);
					break;
			}
		}
	}

}
