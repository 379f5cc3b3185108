/*
 * A leaf tree node for a fact, labelled "Fact: " followed by its name; the stored line number is
 * used by the inherited caret jump.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a fact.
 */
class DLGPFactNode extends AbstractDLGPNode {
	
	private final int numline;

	
	public DLGPFactNode(int numline, String name, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
		
		// A null name becomes <unnamed> instead of printing null.
		if(name == null)  {
			name = "<unnamed>";
		}
		
		setDisplayName("Fact: " + name);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/fact.png");

	}
	
	@Override
	public int getLineNumber() {
		return numline;
	}
	
}
