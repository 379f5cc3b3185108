/*
 * A leaf tree node whose label is the declaration text exactly as given, with no prefix added; its
 * stored line drives the inherited caret jump.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a declaration (prefix, base, top, unique name assumption).
 */
class DLGPDeclareNode extends AbstractDLGPNode {
	
	private final int numline;
	
	public DLGPDeclareNode(int numline, String declaration, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
		setDisplayName(declaration);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/declare.png");
	}
	
	@Override
	public int getLineNumber() {
		// Read by the inherited preferred action, which counts newlines to find this line.
		return numline;
	}
	
}
