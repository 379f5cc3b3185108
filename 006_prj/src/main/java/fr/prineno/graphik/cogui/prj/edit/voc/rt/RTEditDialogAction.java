/*
 * Popup menu action that opens a dialog to edit a relation type's label and signature and, after
 * it closes with OK, writes the accepted values to the vocabulary model. It is built either from a
 * type and model directly or from a tree node whose lookup holds both. The whole edit is dropped
 * if any signature argument has no types; a non-empty label is applied only when no relation type
 * already has it, and the signature only when it has at least one argument.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

public final class RTEditDialogAction extends AbstractAction implements Presenter.Popup {

    private VocModel vmodel;
    private RelationType rType;

    public RTEditDialogAction(RelationType rt, VocModel vmodel) {
        this.vmodel = vmodel;
        this.rType = rt;
        putValue(NAME, "Label & signature...");
    }

    /**
     * The node's lookup must contain both a VocModel and a RelationType, as the nodes made by
     * RTChildFactory do.
     */
    public RTEditDialogAction(Node node) {
        this.vmodel = node.getLookup().lookup(VocModel.class);
        this.rType = node.getLookup().lookup(RelationType.class);
        putValue(NAME, "Label & signature...");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        RTEditPanel mp = new RTEditPanel(rType.getId(), vmodel);
        DialogDescriptor dd = new DialogDescriptor(mp, "Label & signature");
        mp.requestFocus();
        Dialog d = DialogDisplayer.getDefault().createDialog(dd);
        d.setVisible(true);
        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            mp.valid();
            List<String[]> signature = mp.getSignature();
            for (String[] s : signature) {
                // Checked before either write, so one argument with zero types shows the error and
                // leaves both label and signature unchanged.
                if (s.length == 0) {
                    NotifyDescriptor nd = new NotifyDescriptor(
                            "Relation signature is not valid", "Signature problem",
                            NotifyDescriptor.DEFAULT_OPTION,
                            NotifyDescriptor.ERROR_MESSAGE, null, null);
                    DialogDisplayer.getDefault().notify(nd);
                    return;
                }
            }

            String s = mp.getRTLabel();
            if (s.length() > 0) {
                // A non-null id means the label is already in use, including by this type itself,
                // so it is silently left as it was.
                if (vmodel.getRTId(s) == null) {
                    vmodel.setRTLabel(rType.getId(), s);
                }
            }
            // An empty argument list keeps the type's current signature instead of clearing it.
            if (signature.size() > 0) {
                vmodel.setSignature(rType.getId(), signature);
            }
        }
    }

    @Override
    public JMenuItem getPopupPresenter() {
        return new JMenuItem(this);
    }

}
