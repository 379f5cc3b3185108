/*
 * A leaf tree node for a rule, labelled "Rule: " plus its name; getLineNumber returns the line
 * passed in, which the caret jump looks up.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a rule.
 */
class DLGPRuleNode extends AbstractDLGPNode {
	
	private final int numline;
	
	public DLGPRuleNode(int numline, String name, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
		
		// A null name shows as <unnamed>.
		if(name == null)  {
			name = "<unnamed>";
		}

		setDisplayName("Rule: " + name);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/rule.png");

	}
	
	@Override
	public int getLineNumber() {
		return numline;
	}
	
}
