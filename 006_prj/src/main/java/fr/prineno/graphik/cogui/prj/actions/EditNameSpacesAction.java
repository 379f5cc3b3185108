/*
 * Edits the namespace prefixes of a vocabulary model through a dialog. The static edit method
 * shows an NSPanel. On OK with valid input, it warns and asks to continue if any existing prefix
 * other than cogui is absent from the panel, then replaces the model's namespaces with the panel's
 * lists. actionPerformed runs edit on the project's model and, on success, marks its open
 * vocabulary window modified.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.dialogs.NSPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.VocabularyTopComponent;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public final class EditNameSpacesAction extends AbstractAction {

    private final CoguiProject prj;

    public EditNameSpacesAction(CoguiProject prj) {
        super("Edit namespaces...");
        this.prj = prj;
    }

    /**
     * Returns true only when the namespaces were replaced; cancel, invalid panel input or a
     * declined warning return false before the model is touched.
     */
    public static boolean edit(VocModel vmodel) {
        NSPanel panel = new NSPanel(vmodel);
        DialogDescriptor dd = new DialogDescriptor(panel, "Edit namespaces");
        dd.setOptionType(DialogDescriptor.OK_CANCEL_OPTION);
        DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            if (panel.valid()) {
                Iterator<String> it = vmodel.iteratorNSPrefix();
                Set<String> missing = new TreeSet<String>();
                while (it.hasNext()) {  //for each old namespace: the removed namespaces will be stored in missing
                    String prefix = it.next();
                    // The cogui prefix is never counted as missing, so it does not appear in the
                    // warning.
                    if (!"cogui".equals(prefix)) {
                        if (panel.getPrefixes().contains(prefix) == false) {
                            missing.add(prefix);
                        }
                    }
                }
                if (!missing.isEmpty()) {
                    // Builds a comma list in the TreeSet's sorted order: for {foaf, ex} the loop
                    // gives ",ex,foaf" and substring(1) drops the leading comma, giving "ex,foaf".
                    String missing_list = "";
                    for (String p : missing) {
                        missing_list = missing_list + "," + p;
                    }
                    missing_list = missing_list.substring(1);
                    NotifyDescriptor.Confirmation msg = new NotifyDescriptor.Confirmation(
                        "some namespaces will disappear. It must be verified that no type of vocabulary refers"
                        + " to these namespaces. ("+missing_list+")\nDo you want to continue?",
                        "Import relation ",NotifyDescriptor.YES_NO_OPTION, NotifyDescriptor.QUESTION_MESSAGE);
                    Object result = DialogDisplayer.getDefault().notify(msg);
                    if (!NotifyDescriptor.YES_OPTION.equals(result)) {
                        return false;
                    }
                }
                // The model is cleared, then the panel's prefix and namespace lists are applied as
                // parallel lists, pair i taken from index i of each.
                vmodel.removeAllNS();
                for (int i = 0; i < panel.getPrefixes().size(); i++) {
                    vmodel.setNameSpace(panel.getPrefixes().get(i), panel.getNameSpaces().get(i));
                }
                return true;
            }
        } 
        return false;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // The namespaces are saved with the vocabulary, so its window is told of the change.
        if (edit(prj.getVocModel())) {
            // The vocabulary window is looked up by this model; if none is open, nothing is
            // notified.
            VocabularyTopComponent tc = CoguiUtilities.findTopComponent(VocabularyTopComponent.class, prj.getVocModel());
            if (tc != null) {
                tc.notifyModified();
            }
        }
    }
}
