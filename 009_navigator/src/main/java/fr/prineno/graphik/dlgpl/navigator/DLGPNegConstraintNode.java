/*
 * A leaf tree node for a negative constraint, labelled "Neg.Constraint: " and its name, keeping
 * the line the inherited preferred action uses to place the caret.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a negative constraint.
 */
class DLGPNegConstraintNode extends AbstractDLGPNode {
	
	private final int numline;

	
	public DLGPNegConstraintNode(int numline, String name, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
		
		// A missing name is shown as <unnamed>.
		if(name == null)  {
			name = "<unnamed>";
		}
		
		setDisplayName("Neg.Constraint: " + name);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/nconstraint.png");

	}
	
	@Override
	public int getLineNumber() {
		return numline;
	}
	
}
