package fr.prineno.graphik.dlgpl.navigator;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.text.JTextComponent;

import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.util.Lookup;

/**
 * A node in the navigation tree for any of the displayed
 * types of navigation items.
 *
 * Currently, this mainly UI-related stuff, so most of the
 * code inside is quite GUI dependent.
 */
abstract class AbstractDLGPNode extends AbstractNode { 
        
    private final JTextComponent connectedComponent;
    
    /**
     * Create an <code>AbstractDLGPNode</code> based on
     * a <code>Children</code> object.
     *
     * @param children
	 * @param connectedComponent 
     */
	public AbstractDLGPNode(Children children, JTextComponent connectedComponent) {
		super(children);
        this.connectedComponent = connectedComponent;
	}
	
	/**
	 * Create an <code>AbstractDLGPNode</code> based on a
	 * <code>Children</code> object, with a given
	 * <code>Lookup</code>.
	 * 
	 * @param children
	 * @param lookup
	 * @param connectedComponent 
	 */
	public AbstractDLGPNode(Children children, Lookup lookup, JTextComponent connectedComponent) {
		super(children, lookup);		
        this.connectedComponent = connectedComponent;
	}
	
	/**
	 * Marked as abstract to force all subclasses to implement
	 * it with the right line number.
	 * 
	 * @return line number where this thingy is located
	 */
	public abstract int getLineNumber();

	/**
	 * @return an action that sets the cursor at the location of the
	 *         declaration of the element represented by this object in its
	 *         editor.
	 */
	@Override
	public Action getPreferredAction() {
		return new AbstractAction() {

			/**
			 * @param actionevent
			 */
			@Override
			public void actionPerformed(ActionEvent actionevent) {

				String text = connectedComponent.getText();

				// Caret positions count a line break as one character, so each '\r' read so far is
				// subtracted. For "a\r\nb" and line 2, the loop stops at i=3 with crCount=1,
				// giving caret 2.
				int crCount = 0; // carriage returns are not counted in caret positions
				
				// Lines are numbered from 1, matching the parser's beginLine. If the wanted line
				// starts at or after the end of the text, the loop finishes and the caret is left
				// where it was.
				for (int i = 0, lineCount = 1; i < text.length(); i++) {

					if (getLineNumber() == lineCount) {
						connectedComponent.setCaretPosition(i - crCount);
						return;
					}

					if (text.charAt(i) == '\n') {
						lineCount++;
					}
					if (text.charAt(i) == '\r') {
						crCount++;
					}
				}
			}
		};
	}    
    
    
}
