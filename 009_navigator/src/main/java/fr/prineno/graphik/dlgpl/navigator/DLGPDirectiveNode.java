/*
 * A leaf tree node for a directive, labelled "Directive: " before the text; its stored line number
 * feeds the inherited action that moves the caret there.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a directive.
 */
class DLGPDirectiveNode extends AbstractDLGPNode {
	
	private final int numline;
	
	public DLGPDirectiveNode(int numline, String directive, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
        //Add directive
        setDisplayName("Directive: " + directive);
        //Change logo
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/directive.png");
	}
	
	@Override
	public int getLineNumber() {
		return numline;
	}
	
}
