/*
 * Suggests a signature for one relation type from its supertypes and lets the user accept or
 * reject it. First the relation type edition is saved and the current signature is kept. Then the
 * proposal is written into the vocabulary and a signature dialog opens. If the dialog is not
 * confirmed, the kept signature is written back. For each argument position, the proposal gathers
 * the supertypes' concept types at that position and normalizes them with the concept type
 * hierarchy.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.dialog.RTSignatureDialog;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.CoguiUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JOptionPane;

public class ProposeSignatureAction extends EditorAction {

    private static final String ACTION_COMMAND_KEY_PROPOSE_SIGNATURE = "propose-signature";

    private static final String NAME_PROPOSE_SIGNATURE = "Suggest signature...";

    private static final String SHORT_DESCRIPTION_PROPOSE_SIGNATURE = "Suggest signature";

    private static final String LONG_DESCRIPTION_PROPOSE_SIGNATURE = "Propose maximal compatible signature";

    private static final int MNEMONIC_KEY_PROPOSE_SIGNATURE = 115;

    /**
     * Id of the relation type whose signature is suggested; fixed at construction.
     */
    private String relation_type;

    public ProposeSignatureAction(ICoguiProject pEnv, String relation_type) {
        super(pEnv);
        this.relation_type = relation_type;

        putValue(Action.NAME, NAME_PROPOSE_SIGNATURE);
        putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_PROPOSE_SIGNATURE);
        putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_PROPOSE_SIGNATURE);
        putValue(Action.MNEMONIC_KEY, new Integer(
                MNEMONIC_KEY_PROPOSE_SIGNATURE));
        putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_PROPOSE_SIGNATURE);
    }

    public void updateState() {
        // Always enabled, whatever edition is open.
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent e) {

        // Make sure relation type signature is saved
        try {
            // Saving first means the signature read below reflects edits made in an open relation
            // type edition. If the save fails, the error is printed and the suggestion goes on.
            JGraphEdition rtEdition = pEnv.getRelationTypeEdition();
            if (rtEdition != null) {
                rtEdition.save();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            List<String[]> initial_signature = pEnv.getVocabulary().getConjunctiveSignature(relation_type);

            // If proposeSignature throws, the vocabulary has not been changed yet, and the catch
            // below ends the action silently.
            List<String[]> proposed_signature = proposeSignature(relation_type);
            pEnv.getVocabulary().setConjunctiveSignature(relation_type, proposed_signature);

            RTSignatureDialog dialog = new RTSignatureDialog(pEnv,
                    relation_type);
            CoguiUtils.centerDialog(dialog);
            dialog.setVisible(true);
            // Any result other than isOk restores the signature that was read before the proposal
            // was written.
            if (!dialog.isOk()) {
                pEnv.getVocabulary().setConjunctiveSignature(relation_type, initial_signature);
            }
        } catch (Exception e1) {
            // Nothing to do
        }

    }

    protected List<String[]> proposeSignature(String rtId) throws Exception {
        List<String[]> signature = pEnv.getVocabulary().getConjunctiveSignature(rtId);
        // Each outgoing edge of rtId in the relation type hierarchy leads to a supertype, whose id
        // is the edge's target.
        Set<IEdge> edgeSet = pEnv.getVocabulary().getRelationTypeHierarchy().outgoingEdgeSet(rtId);

        // With no supertype, the current signature comes back unchanged, so the dialog opens on
        // the signature as it was.
        if (edgeSet.size() == 0)
            return signature; // No supertype, return given signature

        List<String[]> parent_sign;
        ArrayList<List<String[]> > parent_signatures = new ArrayList<List<String[]> >();

        for (IEdge edge : edgeSet) {
            parent_sign = pEnv.getVocabulary().getConjunctiveSignature(edge.getTarget());
            // Every supertype must have as many positions as rtId. The first mismatch shows an
            // error and throws, which leaves the vocabulary unchanged.
            if (parent_sign.size() != signature.size()) {
                errMessage("Problem occurs in relation type hierarchy: supertypes must have same arity");
                throw new Exception();
            }
            parent_signatures.add(parent_sign);
        }

        // Construct maximal compatible signature
        ArrayList<String> listTypes;
        List<String[]> new_signature = new ArrayList<String[]>();
        // The relation's own types only set the arity; each position takes its types from the
        // supertypes alone. Example: supertypes with {T1} and {T2, T3} at position 0 give [T1, T2,
        // T3], which normalize turns into the entry for position 0.
        for (int i = 0; i < signature.size(); i++) {
            listTypes = new ArrayList<String> ();

            for (List<String[]> parent_sign2 : parent_signatures) {
                for (String type : parent_sign2.get(i)) {
                    listTypes.add(type);
                }
            }

            new_signature.add(pEnv.getVocabulary().getConceptTypeHierarchy()
                    .normalize(listTypes.toArray(new String[listTypes.size()])));
        }

        return new_signature;
    }

    /**
     * Error dialog owned by the project frame, shown before proposeSignature throws.
     */
    private void errMessage(String msg) {
        JOptionPane.showMessageDialog(pEnv.getFrame(), msg, "Signature suggestion", JOptionPane.ERROR_MESSAGE);
    }

}
