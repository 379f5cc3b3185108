/*
 * Lets the user pick an individual for one given concept vertex through a selection dialog, then
 * stores the choice on that vertex's concept. The vertex and an optional screen point are fixed at
 * construction. The dialog opens at that point, or is centred when the point is null. The action
 * is enabled only when an edition is open and a vertex was supplied.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.SelectIndividualDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.ConceptVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public class IndividualizeAction extends EditorAction {

	private static final String ACTION_COMMAND_KEY_INDIVIDUALIZE = "individualize";
	private static final String NAME_INDIVIDUALIZE = "Select individual...";
	private static final String SHORT_DESCRIPTION_INDIVIDUALIZE = "Select individual to attach to current concept";
	private static final String LONG_DESCRIPTION_INDIVIDUALIZE = "Select individual in a list filtered according to the privileged type";
	private static final int MNEMONIC_KEY_INDIVIDUALIZE = KeyEvent.VK_I;

	/**
	 * The concept vertex this action edits. When it is null, the action stays disabled and
	 * actionPerformed returns at once.
	 */
	private ConceptVertex conceptVertex = null;
	/**
	 * Screen position for the dialog; null means the dialog is centred instead.
	 */
	private Point pt = null;

	/**
	 * Convenience form that passes a null point, so the dialog will be centred.
	 */
	public IndividualizeAction(ICoguiProject pEnv, ConceptVertex conceptVertex) {
		this(pEnv, conceptVertex, null);
	}

	public IndividualizeAction(ICoguiProject pEnv, ConceptVertex conceptVertex, Point pt) {
		super(pEnv);

		this.conceptVertex = conceptVertex;

		this.pt = pt;

		putValue(NAME, NAME_INDIVIDUALIZE);
		putValue(SHORT_DESCRIPTION, SHORT_DESCRIPTION_INDIVIDUALIZE);
		putValue(LONG_DESCRIPTION, LONG_DESCRIPTION_INDIVIDUALIZE);
		putValue(MNEMONIC_KEY, new Integer(MNEMONIC_KEY_INDIVIDUALIZE));
		putValue(ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_INDIVIDUALIZE);

	}

	public void updateState() {
		JGraphEdition edition = getEdition();
		setEnabled((edition != null) && (conceptVertex != null));
	}

	public void actionPerformed(ActionEvent e) {
		JGraphEdition edition = getEdition();
		if ((edition == null) || (conceptVertex == null))
			return;

		String marker = null;
		// The dialog is given the concept's type together with a marker that is null here.
		SelectIndividualDialog dialog = new SelectIndividualDialog(pEnv, conceptVertex.getConcept().getType(), marker);
		if (pt == null)
			CoguiUtils.centerDialog(dialog);
		else
			dialog.setLocation(pt);
		dialog.setVisible(true);

		// The result is read after setVisible returns. If isOk is false, the concept's individual
		// is left as it was.
		if (dialog.isOk()) {
			String smarker = dialog.getIndividual();
			conceptVertex.getConcept().setIndividual(smarker);
		}

		// The vertex is refreshed whether or not an individual was chosen.
		edition.refresh(conceptVertex);
	}
}
