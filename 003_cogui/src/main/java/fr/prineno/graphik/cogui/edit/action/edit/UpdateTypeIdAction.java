/*
 * Renames a concept, relation or nesting type and carries the new identifier through the project.
 * actionPerformed gets the new id from a dialog and refuses it if any of the three type
 * hierarchies already uses it. Otherwise it updates, in order, the vertex in the open hierarchy
 * edition, the vocabulary entry and module memberships. It then updates the pointer types of
 * prototypic and pattern graphs, the types on concepts or relations in every graph set, and the
 * type of matching individuals. hierarchyType, fixed at construction, selects the vocabulary
 * method and which graph elements are rewritten; the project model and display are refreshed last.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogcore.core.model.Concept;
import fr.prineno.graphik.cogcore.core.model.GraphSet;
import fr.prineno.graphik.cogcore.core.model.Module;
import fr.prineno.graphik.cogcore.core.model.Relation;
import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.CoguiAction;
import fr.prineno.graphik.cogui.edit.dialog.IdentifierDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.edition.gobject.TypeVertex;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * This class is a {@link CoguiAction} which permits to update the given type
 * id.
 * <p>
 * CoGUI project
 **/
public class UpdateTypeIdAction extends CoguiAction {
	public final static ImageIcon idIcon = IconFactory.getImageIcon("identifier.gif");

	private final static String ACTION_COMMAND_KEY_UPDATEID = "updateid";
	private final static String NAME_UPDATEID = "Edit identifier...";
	private final static String SHORT_DESCRIPTION_UPDATEID = "Edit identifier.";
	private final static String LONG_DESCRIPTION_UPDATEID = "Edit identifier and update references inside graphs";
	private final static int MNEMONIC_KEY_UPDATEID = 105;

    /**
     * Identifier being renamed. The graph rewriting helpers compare element types against this
     * field, not against their oldId argument.
     */
    private String type = null;
    private ICoguiProject pEnv;
    /**
     * Expected to be Vocabulary.CONCEPT_TYPE, RELATION_TYPE or NESTING_TYPE. It picks the edition,
     * the vocabulary update, the module entry kind and which graph elements change.
     */
    private int hierarchyType;

	public UpdateTypeIdAction(ICoguiProject pEnv, String type, int hierarchyType) {
		this.pEnv = pEnv;
		this.putValue(Action.NAME, NAME_UPDATEID);
		this.putValue(Action.SMALL_ICON, idIcon);
		this.putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_UPDATEID);
		this.putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_UPDATEID);
		this.putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_UPDATEID));
		this.putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_UPDATEID);

        this.type = type;
        this.hierarchyType = hierarchyType; 
	}

	public void updateState() {
		Vocabulary voc = pEnv.getVocabulary();
		setEnabled(voc != null);
	}

	public void actionPerformed(ActionEvent e) {
        // edit new id
        String newId = editIdentifier(type);
        // A dialog that was not confirmed (null) or an unchanged id ends the action here, with
        // nothing modified.
        if((newId == null) || (newId.equals(type))) {
            return;
        }
        // check newId
        if(pEnv.getVocabulary().conceptTypeIdExist(newId) || pEnv.getVocabulary().relationTypeIdExist(newId) || pEnv.getVocabulary().nestingTypeIdExist(newId)) {
            // Reached when the new id is already taken in any hierarchy, not only the edited one;
            // for example, renaming a concept type to an existing relation type id is refused.
            JOptionPane.showMessageDialog(pEnv.getFrame(),
                    "Operation aborted. The identifier is already used in vocabulary", 
                    "Update identifier error",
                    JOptionPane.ERROR_MESSAGE);
        }
        else {
            // update edition
            JGraphEdition ed = pEnv.getEditionHandler().getEdition(hierarchyType);
            // The hierarchy edition is fetched by hierarchy kind. Its vertex for the old id is
            // renamed before the vocabulary changes.
            if(ed != null) {
                TypeVertex dv = (TypeVertex)ed.getVertex(type);
                dv.updateId(newId);
            }
            // update vocabulary (1: concept types, 2: relation types, 3: nesting types)
            switch(hierarchyType) {
                // Only these three kinds are handled; any other hierarchyType value leaves the
                // vocabulary unchanged.
                case Vocabulary.CONCEPT_TYPE: pEnv.getVocabulary().updateConceptTypeId(type, newId); break;
                case Vocabulary.RELATION_TYPE: pEnv.getVocabulary().updateRelationTypeId(type, newId); break;
                case Vocabulary.NESTING_TYPE: pEnv.getVocabulary().updateNestingTypeId(type, newId); break;
            }
            // update module
            for(Module module : pEnv.getVocabulary().getModules()) {
                // Every module that held the old id holds the new id instead.
                if(module.contains(type, hierarchyType)) {
                    module.remove(type, hierarchyType);
                    module.add(newId, hierarchyType);
                }
            }
            // update prototypic graph set
            GraphSet protoGraphSet = pEnv.getPrototypicGraphSet();
            // Prototypic and pattern graphs carry a pointer type that names a type directly, so it
            // is renamed here, separately from the element types that updateGraphSet handles.
            Iterator<CGraph> it = protoGraphSet.iteratorGraphs();
            while(it.hasNext()) {
                CGraph g = it.next();
                if(g.getPointerType().equals(type)) {
                    g.setPointerType(newId);
                }
            }
            // update all pattern graphs
            GraphSet patternGraphSet = pEnv.getPatternGraphSet();
            it = patternGraphSet.iteratorGraphs();
            while(it.hasNext()) {
                CGraph g = it.next();
                if(type.equals(g.getPointerType())) {
                    g.setPointerType(newId);
                }
            }
            // update graph elements in projects graph
            updateGraphSet(pEnv.getPrototypicGraphSet(), type, newId);
            updateGraphSet(pEnv.getPatternGraphSet(), type, newId);
            updateGraphSet(pEnv.getGraphSet(), type, newId);
            updateGraphSet(pEnv.getQueryGraphSet(), type, newId);
            updateGraphSet(pEnv.getNConstraintGraphSet(), type, newId);
            updateGraphSet(pEnv.getPConstraintGraphSet(), type, newId);
            updateGraphSet(pEnv.getRuleSet(), type, newId);
            updateGraphSet(pEnv.getDefaultRuleSet(), type, newId);
            updateGraphSet(pEnv.getIndividualGraphSet(), type, newId);
            // update all individuals type
            for(String individual : pEnv.getVocabulary().getIndividuals()) {
                // Individuals whose type is the old id get the new id, so that after the
                // vocabulary rename they point at the renamed type.
                if(type.equals(pEnv.getVocabulary().getIndividualType(individual))) {
                    pEnv.getVocabulary().setIndividualType(individual, newId);
                }
            }
            // refresh
            pEnv.reloadProjectModel();
            pEnv.updateLanguageDisplay(pEnv.getLanguage());
        }
    }

    /**
     * Applies the rename to each graph of a set. It rewrites concept types when hierarchyType is
     * CONCEPT_TYPE and relation types when it is RELATION_TYPE; for nesting types the graphs are
     * left unchanged.
     */
    private void updateGraphSet(GraphSet graphSet, String oldId, String newId) {
        Iterator<CGraph> it = graphSet.iteratorGraphs();
        while(it.hasNext()) {
            CGraph g = it.next();
            if(hierarchyType == Vocabulary.CONCEPT_TYPE) {
                updateCTId(g, oldId, newId);
            }
            if(hierarchyType == Vocabulary.RELATION_TYPE) {
                updateRTId(g, oldId, newId);
            }
        }
    }

    /**
     * A concept can carry several types, and every entry equal to the renamed type is replaced.
     * For example, types {A, B} with A renamed to C become {C, B}. setType is called only when
     * some entry changed, and it receives the edited array.
     */
    private void updateCTId(CGraph graph, String oldId, String newId) {
        Iterator<Concept> itc = graph.iteratorConcept(true);
        while(itc.hasNext()) {
            Concept concept = itc.next();
            String[] types = concept.getType();
            boolean toUpdate = false;
            for(int i=0; i<types.length; i++) {
                if(types[i].equals(type)) {
                    types[i] = newId;
                    toUpdate = true;
                }
            }
            if(toUpdate) {
                concept.setType(types);
            }
        }
    }
    
    /**
     * Same scheme as updateCTId, applied to the type array of each relation yielded by the graph's
     * relation iterator.
     */
    private void updateRTId(CGraph graph, String oldId, String newId) {
        Iterator<Relation> itr = graph.iteratorRelation(true);
        while(itr.hasNext()) {
            Relation rel = itr.next();
            String[] types = rel.getType();
            boolean toUpdate = false;
            for(int i=0; i<types.length; i++) {
                if(types[i].equals(type)) {
                    types[i] = newId;
                    toUpdate = true;
                }
            }
            if(toUpdate) {
                rel.setType(types);
            }
        }
    }
    
	/**
	 * Opens the identifier dialog for the given id and returns the entered id if the dialog
	 * reports OK, otherwise null, which actionPerformed treats as a cancel.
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
