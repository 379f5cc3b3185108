/*
 * A Swing paste action for the graph editor. Its enabled state depends on two things: a class-wide
 * flag set through setPaste, and whether the target edition exists and is editable. Running it
 * hands the stored insertion point to the graph UI, then delegates to Swing's TransferHandler
 * paste action on the edition's component. The insertion point is then cleared, so it applies to
 * one paste only. The target edition is the attached one if given, otherwise the project's focused
 * JGraphEdition.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.CoguiJGraph;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

import org.openide.util.ImageUtilities;

/**
 * Action qui écoute les changements sur le focus
 * 
 */
public class PasteAction extends EditorAction{
	//--- RESSOURCES --------------------------------------------------------

	protected static final ImageIcon pasteSmallIcon=ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/paste.gif", false);

	private static final String 
	ACTION_COMMAND_KEY_PASTE = "paste-command",
	NAME_PASTE = "Paste      Ctrl+V", 
	SHORT_DESCRIPTION_PASTE = "Paste",
	LONG_DESCRIPTION_PASTE = "Insert an object or data previously selected via \"Copy\" or \"Cut\"";

	//--- ETAT --------------------------------------------------------

	private static final int 
	MNEMONIC_KEY_PASTE = KeyEvent.VK_P,
	keyAction = KeyEvent.VK_V,
	keyModifier = KeyEvent.CTRL_MASK;

	/** POur savoir si on peut effectuer le paste*/
	private static boolean canPaste = false;
	
	/**
	 * Insertion location for the next paste; it is null until setInsertionPoint is called and
	 * again after each paste.
	 */
	private Point pt;
	
	//--- CONSTRUCTION --------------------------------------------------

	public PasteAction(ICoguiProject pEnv) {
		this(pEnv,null);
	}
	public PasteAction(ICoguiProject pEnv,JGraphEdition attached_ed) {
		super(pEnv,attached_ed);

		putValue(Action.NAME, NAME_PASTE);
		putValue(Action.SMALL_ICON, pasteSmallIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PASTE);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PASTE);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_PASTE));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PASTE);
		KeyStroke.getKeyStroke(keyAction, keyModifier);
	}

	//--- NOTIFICATION --------------------------------------------------

	/**
	 * Mise a jour de l'état enable
	 */
	public void updateState() {
		JGraphEdition edition=getEdition();
		// The action is enabled only with an editable edition and the shared flag set; for
		// example, an editable edition with canPaste false stays disabled.
		boolean avail = edition!=null && edition.isEditable();
		setEnabled(avail && canPaste);
	}

	//--- REALISATION ----------------------------------------------------

	public void actionPerformed(ActionEvent e) {
		JGraphEdition editor=getEdition();
		if (editor != null) {		
			// paste at the stored insertion point, then forget it
			((CoguiJGraph)editor.getComponent()).getUI().setInsertionLocation(pt);
			// The event's source is the graph component, so Swing's shared paste action works on
			// that component's transfer handler.
			TransferHandler.getPasteAction().actionPerformed(new ActionEvent(editor.getComponent(),ActionEvent.ACTION_FIRST, ACTION_COMMAND_KEY_PASTE));
			pt=null;
		}
	}

	/**
	 * The flag is static and shared by every PasteAction; each instance picks up a change only at
	 * its next updateState call.
	 */
	public static void setPaste(boolean paste){
		canPaste=paste;
	}
	
	public Point getInsertionPoint(){
		return pt;
	}
		public void setInsertionPoint(Point pt){
		this.pt=pt;
	}
	
}
