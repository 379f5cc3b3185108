/*
 * Turns the element list gathered by the navigator panel into child nodes: each DLGPElementInfo is
 * a key, and its type string picks the node class built for it, with the same editor passed to
 * every node.
 */
package fr.prineno.graphik.dlgpl.navigator;

import java.util.List;

import javax.swing.text.JTextComponent;

import org.openide.nodes.ChildFactory;
import org.openide.nodes.Node;

/**
 * Factory to create list of top-level node elements,
 * based on a list of relevant elements.
 */
class NodeFactory extends ChildFactory<DLGPElementInfo> {

	private final JTextComponent connectedTextComponent;

	private final List<DLGPElementInfo> elements;

	/**
	 * @param elements 
	 * @param connectedTextComponent 
	 */
	NodeFactory(List<DLGPElementInfo> elements, JTextComponent connectedTextComponent) {
		this.elements = elements;
		this.connectedTextComponent = connectedTextComponent;
	}

	/* (non-Javadoc)
	 * @see org.openide.nodes.ChildFactory#createKeys(java.util.List)
	 */
	@Override
	protected boolean createKeys(List<DLGPElementInfo> toPopulate) {
		// The list is complete before the factory exists, so every key is copied in one pass and
		// returning true tells ChildFactory that no further batches follow.
		toPopulate.addAll(this.elements); // all keys are added already
		return true;
	}

	/* (non-Javadoc)
	 * @see org.openide.nodes.ChildFactory#createNodeForKey(java.lang.Object)
	 */
	@Override
	protected Node createNodeForKey(DLGPElementInfo key) {
		
		// These type strings must match those the panel's parser listener writes; the message
		// becomes the label or name, and each node keeps the key's line for the caret jump.
		if("error".equals(key.type)) {
			return new ErrorNode(key.numline, key.msg, connectedTextComponent);
		}

		if("rule".equals(key.type)) {
			return new DLGPRuleNode(key.numline, key.msg, connectedTextComponent);
		}

		if("fact".equals(key.type)) {
			return new DLGPFactNode(key.numline, key.msg, connectedTextComponent);
		}

		if("query".equals(key.type)) {
			return new DLGPQueryNode(key.numline, key.msg, connectedTextComponent);
		}

		if("neg_constraint".equals(key.type)) {
			return new DLGPNegConstraintNode(key.numline, key.msg, connectedTextComponent);
		}

		if("directive".equals(key.type)) {
			return new DLGPDirectiveNode(key.numline, key.msg, connectedTextComponent);
		}

		if("declare".equals(key.type)) {
			return new DLGPDeclareNode(key.numline, key.msg, connectedTextComponent);
		}

		// An unmatched type is reported on standard error and yields null in place of a node.
		System.err.println("unknown " + key.type);
		return null;
	}

}
