/*
 * Opens a modal dialog that edits, per language, the label and description of one relation type,
 * and then writes the result back to the vocabulary model. The dialog's content is an
 * RTRenamePanel. On OK, the panel commits and prunes its edits first; the code then rejects the
 * whole change if any label already names another relation type in the same language.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.Translation;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.actions.Presenter;

/**
 * Dialog for editing translation labels and descriptions.
 */
public final class RTRenameDialogAction extends AbstractAction implements Presenter.Popup {
    private VocModel vmodel;
    private RelationType rType;

//----- CONSTRUCTORS
    public RTRenameDialogAction(RelationType rt, VocModel vmodel) {
        this.vmodel = vmodel;
        this.rType = rt;
        putValue(NAME, "Labels & descriptions...");
    }//Constructor

    /**
     * Both the model and the type come from the node's lookup. If the node holds neither, the
     * fields stay null.
     */
    public RTRenameDialogAction(Node n) {
        this.vmodel = n.getLookup().lookup(VocModel.class);
        this.rType = n.getLookup().lookup(RelationType.class);
        putValue(NAME, "Labels & descriptions...");
    }//Constructor

    public void actionPerformed(ActionEvent e) {
        RTRenamePanel mp = new RTRenamePanel(rType, vmodel);
        DialogDescriptor dd = new DialogDescriptor(mp, "Labels & descriptions");
        mp.requestFocus();
        DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            // This commits any cell still being edited and drops languages whose label is blank.
            // It must run before getTranslations, or the last edit would be missing from the map.
            mp.valid();
            Map<String, Translation> translations = mp.getTranslations();
            boolean err = false;
            // check if RT label already exists in a given language
            for (String lang : translations.keySet()) {
                err = false;
                Translation trans = translations.get(lang);
                // The model returns the id of the relation type that already carries this label in
                // this language, or null. The type's own current label maps back to its own id, so
                // it is not counted as a clash.
                String found_type = vmodel.getRTId(trans.label, lang);
                if (found_type != null && !found_type.equals(rType.getId())) {
                    NotifyDescriptor d = new NotifyDescriptor("Label '" + trans.label + "' already exist in "
                            + Languages.getLanguageName(lang) + "\n",
                            "Duplicated labels are forbidden",
                            /* defaultOptions */ NotifyDescriptor.DEFAULT_OPTION,
                    /* messageType */NotifyDescriptor.ERROR_MESSAGE,
                    /* buttonListener */null,
                    /* helpCtx */null);
                    DialogDisplayer.getDefault().notify(d);
                    err = true;
                    // The first clash shows an error and stops the scan, leaving err true, so no
                    // language is renamed at all.
                    break;
                }
            }
            // rename RT and it's description if labels are ok
            if (!err) {
                // If every label was blank, valid() has emptied the map and renameRT still runs,
                // with the empty map.
                vmodel.renameRT(rType.getId(), translations);
            }
        }
    }

    @Override
    public JMenuItem getPopupPresenter() {
        // A new menu item is built on each call, and every item fires this same action instance.
        return new JMenuItem(RTRenameDialogAction.this);
    }
}
