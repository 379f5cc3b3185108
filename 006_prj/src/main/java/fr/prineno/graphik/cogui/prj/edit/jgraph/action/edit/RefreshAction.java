/*
 * Repaints every displayed object of the current graph editor, bound to F5 with no modifier. The
 * action is enabled whenever an edition is available. actionPerformed passes the edition's full
 * object collection to refresh.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.EditorAction;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

import org.openide.util.ImageUtilities;

public class RefreshAction extends EditorAction {

	protected static final ImageIcon refreshIcon =
		ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/refresh.gif",false);
  
  private static final String nameAction = "Refresh";
  private static final String shortDescAction = "Refresh graph";
  private static final String longDescAction = "Repaint all graph";
  private static final int mnemonicAction = KeyEvent.VK_R;
  private static final int keyAction = KeyEvent.VK_F5;
  /**
   * A modifier of 0 means the bare F5 key triggers the action.
   */
  private static final int keyModifier = 0;

  public RefreshAction(ICoguiProject pEnv) {
      // Delegates to the main constructor with no attached edition.
      this(pEnv,null);
  }
  public RefreshAction(ICoguiProject pEnv,JGraphEdition attached_ed) {
      super(pEnv,attached_ed);
      putValue(Action.NAME, nameAction);
      putValue(Action.SMALL_ICON,refreshIcon);
      putValue(Action.SHORT_DESCRIPTION, shortDescAction);
      putValue(Action.LONG_DESCRIPTION,longDescAction);
      putValue(Action.MNEMONIC_KEY, new Integer(mnemonicAction));
      KeyStroke keyStroke = KeyStroke.getKeyStroke(keyAction,keyModifier);
      putValue(Action.ACCELERATOR_KEY, keyStroke);
  }
  
  @Override
  public void updateState() {
  	setEnabled( getEdition()!=null );
  }
  
  @Override
  public void actionPerformed(ActionEvent evt) {
    JGraphEdition edition = getEdition();
    // Repeats updateState's null test, so invoking the action with no editor does nothing.
    if (edition != null)
	  edition.refresh(edition.getAll());
  }
  
}
