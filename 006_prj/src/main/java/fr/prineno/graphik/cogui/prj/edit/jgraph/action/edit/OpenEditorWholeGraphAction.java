/*
 * Opens the whole of a given graph in the graphical editor, guarding large graphs with two
 * preference thresholds. If an editor for the graph already exists, it is only selected. Above the
 * forbid limit an error dialog is shown and nothing opens. Above the warn limit the user must
 * answer Yes to a confirmation before editing goes on. After editGraph returns an edition, that
 * edition is selected. updateState is empty, so this class never changes the enabled state.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.JGraphEdition;
import fr.prineno.graphik.cogui.prj.edit.jgraph.action.CoguiAction;
import fr.prineno.graphik.cogui.prj.util.Preferences;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.openide.util.ImageUtilities;

public class OpenEditorWholeGraphAction extends CoguiAction {

  private static final String ACTION_COMMAND_KEY_OPEN_EDITOR = "open-editor-whole-command";
  private static final String NAME_OPEN_EDITOR = "Edit whole graph";
  private static final String SHORT_DESCRIPTION_OPEN_EDITOR = "Edit whole graph";
  private static final String LONG_DESCRIPTION_OPEN_EDITOR = "Open whole graph in graphical editor";
  private static final int MNEMONIC_KEY_OPEN_EDITOR = KeyEvent.VK_N;
  private CGraph graph;
  private ICoguiProject pEnv;

  public OpenEditorWholeGraphAction(ICoguiProject pEnv, CGraph graph) {
    this.graph = graph;
    this.pEnv = pEnv;
    putValue(Action.NAME, NAME_OPEN_EDITOR);
    putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/edit_whole.gif", false));
    putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_OPEN_EDITOR);
    putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_OPEN_EDITOR);
    putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_OPEN_EDITOR));
    putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_OPEN_EDITOR);
  }

  @Override
  public void updateState() {
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
    // A true result means the graph is already being edited and its editor has been brought
    // forward.
    if (pEnv.selectGraphEdition(graph))
      // deja editee
      return;

    int vcount = graph.getVertexCount();
    // The forbid check runs before the warn check. With a forbid limit of 5000 and a warn limit of
    // 1000, a 800-vertex graph opens directly, a 3000-vertex graph asks first, and a 6000-vertex
    // graph is refused.
    if (vcount > Preferences.getForbidWholeGraphEditionLimit()) {
      JOptionPane.showMessageDialog(pEnv.getFrame(),
          "Graph contains too much vertices. It can't be edited entirely.\n Use reduced edition instead. Forbid limit can be changed in preferences.",
          "Whole graph edition is forbidden", JOptionPane.ERROR_MESSAGE);
      return;
    }
    
	if(vcount > Preferences.getWarnWholeGraphEditionLimit()) {
	  switch(JOptionPane.showConfirmDialog(pEnv.getFrame(),
		"Graph contains "+vcount+" vertices. Whole edition of the graph could take a long time.\nDo you want to continue ?",
		"Big graph edition ",JOptionPane.YES_NO_CANCEL_OPTION)) {
	  case JOptionPane.YES_OPTION : break;
	  // No, Cancel or closing the dialog all abort the edition.
	  default :
		return;
	  }
	}

    JGraphEdition edition = pEnv.editGraph(graph);
    // editGraph can return null; the editor is selected only when an edition was created.
    if (edition != null)
      pEnv.selectGraphEdition(graph);
  }
}
