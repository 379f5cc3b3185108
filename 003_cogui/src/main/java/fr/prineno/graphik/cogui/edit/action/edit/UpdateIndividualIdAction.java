/*
 * Renames an individual in the project's vocabulary and rewrites every reference to it.
 * actionPerformed asks for a new identifier through the identifier dialog and refuses it if
 * another individual already uses it. Otherwise it renames the individual in the vocabulary and
 * closes any edition opened under the old id. It then re-files the individual's own graph under
 * the new id and replaces the id in the concepts of each project graph set. Last, it reloads the
 * project model and display. The target id and the project are fixed at construction, so one
 * instance renames one individual.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.dialog.IdentifierDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This class is a {@link CoguiAction} which permits to update the given
 * individual id.
 **/
public class UpdateIndividualIdAction extends CoguiAction {
	public final static ImageIcon idIcon = IconFactory.getImageIcon("identifier.gif");

	private final static String ACTION_COMMAND_KEY_UPDATEID = "updateid";
	private final static String NAME_UPDATEID = "Edit identifier...";
	private final static String SHORT_DESCRIPTION_UPDATEID = "Edit identifier.";
	private final static String LONG_DESCRIPTION_UPDATEID = "Edit identifier and update references inside graphs";
	private final static int MNEMONIC_KEY_UPDATEID = 105;

    /**
     * Identifier of the individual to rename, set once by the constructor; actionPerformed uses it
     * as the old id in every step.
     */
    private String indivId = null;
    private ICoguiProject pEnv;
    

	public UpdateIndividualIdAction(ICoguiProject pEnv, String indivId) {
		this.pEnv = pEnv;
		this.putValue(Action.NAME, NAME_UPDATEID);
		this.putValue(Action.SMALL_ICON, idIcon);
		this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UPDATEID);
		this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UPDATEID);
		this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UPDATEID));
		this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UPDATEID);

        this.indivId = indivId;
	}

	/**
	 * Enabled only while the project has a vocabulary, since actionPerformed both queries and
	 * updates it.
	 */
	public void updateState() {
		Vocabulary voc = pEnv.getVocabulary();
		setEnabled(voc != null);
	}

	public void actionPerformed(ActionEvent e) {
        String newId = editIdentifier(indivId);
        // A null result means the dialog was not confirmed, and an unchanged id needs no work; in
        // both cases the project is left untouched.
        if((newId != null) && (!newId.equals(indivId))) {
            if(pEnv.getVocabulary().individualExist(newId)) {
                JOptionPane.showMessageDialog(pEnv.getFrame(),
                                              "Operation aborted. The identifier is already used as individual id.", 
                                              "Update identifier error",
                                              JOptionPane.ERROR_MESSAGE);
            }
            else {
                // update edition
                pEnv.getVocabulary().updateIndividualId(indivId, newId);
                // The edition is looked up by the old id after the vocabulary rename, and is
                // closed rather than updated.
                JGraphEdition ed = (JGraphEdition)pEnv.getEditionHandler().getEdition(indivId);
                if(ed != null)
                    ed.close();
                CGraph igraph = pEnv.getIndividualGraphSet().get(indivId);
                if(igraph != null) {
                    // The graph is removed under the old id, given the new id, then added back, so
                    // the set files it under the new identifier.
                    pEnv.getIndividualGraphSet().delete(indivId);
                    igraph.setId(newId);
                    pEnv.getIndividualGraphSet().add(igraph);
                }
                // Each graph set is scanned in turn. The individual graph set comes last, after
                // its own graph has been re-filed.
                updateGraphSet(pEnv.getPrototypicGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getPatternGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getQueryGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getNConstraintGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getPConstraintGraphSet(), indivId, newId);
                updateGraphSet(pEnv.getRuleSet(), indivId, newId);
                updateGraphSet(pEnv.getDefaultRuleSet(), indivId, newId);
                updateGraphSet(pEnv.getIndividualGraphSet(), indivId, newId);
                // refresh
                pEnv.reloadProjectModel();
                pEnv.updateLanguageDisplay(pEnv.getLanguage());
            }
        }
	}

    /**
     * Replaces oldId by newId as the individual of each concept yielded by the concept iterator of
     * each graph in the set. Concepts with a null individual or a different one are left as they
     * are. The true flag is passed as-is to iteratorConcept.
     */
    private void updateGraphSet(GraphSet graphSet, String oldId, String newId) {
        Iterator<CGraph> it = graphSet.iteratorGraphs();
        while(it.hasNext()) {
            CGraph g = it.next();
            Iterator<Concept> itc = g.iteratorConcept(true);
            while(itc.hasNext()) {
                Concept concept = itc.next();
                String iid = concept.getIndividual();
                if((iid != null) && iid.equals(oldId)) {
                    concept.setIndividual(newId);
                }
            }
        }
    }

	/**
	 * Opens the identifier dialog for the given id and returns the entered id if the dialog
	 * reports OK, otherwise null; actionPerformed treats null as a cancel.
	 */
	protected String editIdentifier(String type) {
		IdentifierDialog dialog = new IdentifierDialog(pEnv,
				type, "Edit identifier");
		dialog.setVisible(true);
		if (dialog.isOk())
			return dialog.getNewId();
		else
			return null;
	}
}
