/*
 * Provides a popup action that derives a relation type's signature from its direct supertypes,
 * stores it in the vocabulary and opens the edit dialog on it. For each argument position, the
 * concept types at that position in every parent's signature are pooled and then normalized by the
 * concept-type hierarchy. If a parent's arity differs from the type's own, an error dialog is
 * shown and the signature is left unchanged. The node constructor reads both the type and the
 * model from the node's lookup.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.IEdge;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

public final class SuggestSignatureAction extends AbstractAction implements Presenter.Popup {

    private final RelationType relationType;
    private final VocModel vmodel;

    public SuggestSignatureAction(RelationType rt, VocModel vmodel) {
        this.vmodel = vmodel;
        this.relationType = rt;

        putValue(Action.NAME, "Suggest signature...");
    }

    public SuggestSignatureAction(Node node) {
        vmodel = node.getLookup().lookup(VocModel.class);
        this.relationType = node.getLookup().lookup(RelationType.class);

        putValue(Action.NAME, "Suggest signature...");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        vmodel.getVoc().getConjunctiveSignature(relationType.getId());
        List<String[]> proposed_signature = proposeSignature(relationType.getId());

        // A null result means an arity mismatch, already reported to the user; the signature is
        // then not touched and no dialog opens.
        if (proposed_signature != null) {
            vmodel.getVoc().setConjunctiveSignature(relationType.getId(), proposed_signature);
            RTEditDialogAction actionEdit = new RTEditDialogAction(relationType, vmodel);
            actionEdit.actionPerformed(null);
        }
    }

    @Override
    public JMenuItem getPopupPresenter() {
        return new JMenuItem(this);
    }

    /**
     * Outgoing hierarchy edges lead to supertypes, so a type with none keeps its current
     * signature. Example: a type [{A},{B}] with parents P [{C},{D}] and Q [{E},{F}] gives
     * [normalize(C,E), normalize(D,F)].
     */
    protected List<String[]> proposeSignature(String rtId) {
        List<String[]> signature = vmodel.getVoc().getConjunctiveSignature (rtId);
        Set<IEdge> edgeSet = vmodel.getVoc().getRelationTypeHierarchy().outgoingEdgeSet(rtId);
        if ( edgeSet.isEmpty() ) {
            return signature;
        }
        List<List<String[]>> parent_signatures = new ArrayList<>();
        for (IEdge edge : edgeSet) {
            List<String[]> parent_sign = vmodel.getVoc().getConjunctiveSignature(edge.getTarget());
            // Each parent's arity is compared with the type's own; a type of arity 2 under a
            // parent of arity 3 aborts the whole suggestion.
            if ( parent_sign.size() != signature.size() ) {
                errMessage("Problem occurs in relation type hierarchy: supertypes must have same arity");
                return null;
            }
            
            parent_signatures.add(parent_sign);
        }
        
        List<String[]> new_signature = new ArrayList<>();
        for (int i = 0; i < signature.size(); i++) {
            ArrayList<String> listTypes = new ArrayList<>();
            for (List<String[]> parent_sign : parent_signatures) {
                listTypes.addAll(Arrays.asList(parent_sign.get(i)));
            }
            
            new_signature.add( vmodel.getVoc().getConceptTypeHierarchy().normalize(listTypes.toArray(new String[listTypes.size()])) );
        }
        
        return new_signature;
    }

    private void errMessage(String msg) {
        NotifyDescriptor d = new NotifyDescriptor(
                msg, "Signature suggestion", NotifyDescriptor.DEFAULT_OPTION,
                NotifyDescriptor.ERROR_MESSAGE, null, null);
        DialogDisplayer.getDefault().notify(d);
    }
    
}
