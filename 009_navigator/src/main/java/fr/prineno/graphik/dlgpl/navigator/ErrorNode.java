package fr.prineno.graphik.dlgpl.navigator;

import javax.swing.text.JTextComponent;

import org.openide.nodes.Children;

/**
 * Indicates that something is wrong.
 */
public class ErrorNode extends AbstractDLGPNode {
	
	int numline;
	
	/**
         * Create node displaying an error to be fixed.
         *
	 * @param numline the line number of where the problem occurred
	 * @param problemMessage message describing the reason for this node
	 * @param connectedComponent 
	 */
    public ErrorNode(int numline, String problemMessage, JTextComponent connectedComponent) {
        // Leaf node. The message is shown unchanged, and the preferred action moves the caret to
        // numline, where the problem was recorded.
        super(Children.LEAF, connectedComponent);
		this.numline = numline;
        setDisplayName(problemMessage);
		setIconBaseWithExtension("fr/prineno/graphik/dlgp/icons/exclamation-red.png");
    }

	@Override
	public int getLineNumber() {
		return numline;
	}
}
