/*
 * A leaf tree node for a query, labelled "Query: " and its name; the line it keeps is where the
 * inherited preferred action moves the caret.
 */
package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Representing a query.
 */
class DLGPQueryNode extends AbstractDLGPNode {
	
	private final int numline;

	public DLGPQueryNode(int numline, String name, JTextComponent connectedComponent) {
		super(Children.LEAF, connectedComponent);
		this.numline = numline;
		
		// A null name shows as <unnamed>.
		if(name == null)  {
			name = "<unnamed>";
		}
		
		setDisplayName("Query: " + name);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/query.png");

	}
	
	@Override
	public int getLineNumber() {
		return numline;
	}
	
}
