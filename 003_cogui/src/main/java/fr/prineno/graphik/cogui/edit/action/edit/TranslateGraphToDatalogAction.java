/*
 * Writes the currently edited graph as Datalog+/- text and shows it in the factory view.
 * actionPerformed first saves the current edition, then fetches the edited object again, picks the
 * writer call from its type and nature, and hands the buffered text to the factory view. A failure
 * to save or to write is reported in an error dialog and leaves the view's text unchanged. The
 * action is enabled only when the attached edition is a CGraphEdition, while actionPerformed
 * itself works on the project's current edited object.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.io.DLGPWriter;
import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.CgObject;
import fr.prineno.graphik.cogcore.core.model.Rule;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.CGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.Edition;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.FactoryView;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.StringWriter;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * An action to translate the edited graph to Datalog+/- language and view it in
 * the FactoryView
 * 
 * 
 */
public class TranslateGraphToDatalogAction extends EditorAction {
	protected static final ImageIcon groupIcon = IconFactory
			.getImageIcon("store.gif");

	private static final String ACTION_COMMAND_KEY_GRAPH2DLGP = "graph2dlgp-command";
	private static final String NAME_GRAPH2DLGP = "Translate current graph";
	private static final String SHORT_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
	private static final String LONG_DESCRIPTION_GRAPH2DLGP = "Translate currently edited graph in Datalog+/- language";
	private static final int MNEMONIC_KEY_GRAPH2DLGP = KeyEvent.VK_T;

	public TranslateGraphToDatalogAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_GRAPH2DLGP);
		putValue(Action.SMALL_ICON, groupIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_GRAPH2DLGP);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_GRAPH2DLGP);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_GRAPH2DLGP));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_GRAPH2DLGP);
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.edit.action.CoguiAction#updateState()
	 */
	public void updateState() {
		JGraphEdition edition = getEdition();
		boolean avail = edition != null;
		// instanceof is already false for null, so avail only states the null check explicitly.
		setEnabled(avail && (edition instanceof CGraphEdition));
	}

	/* (non-Javadoc)
	 * @see fr.prineno.graphik.cogui.edit.action.CoguiAction#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// Get currently edited graph of the project
		CgObject cog = pEnv.getCurrentEditedObject();
		// The null check is implied by instanceof; no edited object or a non-graph object both
		// fall through to the error dialog at the end.
		if (cog != null && cog instanceof CGraph) {

			// force get modifications from JGraph to CGraph
			Edition edition = pEnv.getCurrentEdition();
			// Flushes edits from the JGraph view into the CGraph so the translation reflects what
			// is on screen. If saving fails, the user is told and translation is aborted.
			try {
				edition.save();
			} catch (Exception e) {
				// The stack trace goes to standard error and the message to the user; the return
				// skips the translation entirely.
				e.printStackTrace();
				JOptionPane.showMessageDialog(pEnv.getFrame(),
						"The current edition cannot be saved:\n" + e.getMessage(),
						"Abort translation", JOptionPane.ERROR_MESSAGE);
				return;
			}

			// Fetched after the save instead of reusing cog; the cast relies on the current edited
			// object still being a CGraph.
			CGraph graph = (CGraph) pEnv.getCurrentEditedObject();
			// create a new DLGPWriter with a StringWriter
			StringWriter sw = new StringWriter();
			// Output is collected in an in-memory buffer, in the pretty format, using the
			// project's knowledge base and current language.
			DLGPWriter dtgWriter = new DLGPWriter(sw, DLGPWriter.DatalogFormat.PRETTY,
					pEnv.getKnowledgeBase(), pEnv.getLanguage());

			try {
				// Rules are tested first, so a Rule is written as a rule whatever its nature.
				// Other graphs are dispatched on nature case-insensitively: "query" gives a query,
				// "nconstraint" a negative constraint, and anything else, including a null nature,
				// a fact.
				if (graph instanceof Rule)
					dtgWriter.writeRule((Rule) graph);
				else  {
					if ("query".equalsIgnoreCase(graph.getNature()))
						dtgWriter.writeQuery(graph);
					else if ("nconstraint".equalsIgnoreCase(graph.getNature()))
						dtgWriter.writeNegConstraint(graph);
					else
						dtgWriter.writeFact(graph);
				}
				// Reached only after the writer returned normally, so a failing write leaves the
				// view's previous text in place.
				FactoryView factoryView = pEnv.getViewHandler().getFactoryView();
				factoryView.setText(sw.toString());
			} catch (Exception e) {
				JOptionPane
						.showMessageDialog(
								pEnv.getFrame(),
								"This graph cannot be tranlated in Datalog:\n"
										+ e.getMessage(),
								"Abort translation", JOptionPane.ERROR_MESSAGE);
			}

		} else {
			JOptionPane.showMessageDialog(pEnv.getFrame(),
					"Edit a graph to import it in the factory view",
					"Abort translation", JOptionPane.ERROR_MESSAGE);
		}
	}
}
