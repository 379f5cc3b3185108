/*
 * Provides a toolbar combo box with auto-completion that lists a VocModel's relation type labels,
 * sorted case-insensitively. Choosing a label selects the matching type in the vocabulary tree. A
 * weak model listener marks the list dirty on rename, add, remove and language events. The list is
 * refilled when its text editor next gains focus.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.edit.util.AutoCompletion;
import fr.prineno.graphik.cogui.prj.util.EditUtils;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.openide.util.WeakListeners;
import org.openide.util.actions.Presenter;

public final class SearchRTAction extends AbstractAction implements Presenter.Toolbar, PropertyChangeListener {

    private JComboBox<String> jComboBox = new JComboBox<>();
    private VocModel vmodel;
    /**
     * True while the items may be stale. While it is true, actionPerformed ignores selections, and
     * focus triggers a refill.
     */
    private boolean dirty = true;

    public SearchRTAction(VocModel vmodel) {
        assert vmodel != null;
        this.vmodel = vmodel;
        populateComboBox();

        jComboBox.setAction(this);
        AutoCompletion.enable(jComboBox);
        // WeakListeners lets the model hold this action without keeping it alive.
        vmodel.addPropertyChangeListener(WeakListeners.propertyChange(this, vmodel));

        Component component = jComboBox.getEditor().getEditorComponent();
        if (component instanceof JTextField) {
            JTextField borderlesstextfield = (JTextField) component;
            borderlesstextfield.addFocusListener(new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent e) {
                    if (dirty) {
                        populateComboBox();
                    }
                }
            });
        }

        jComboBox.setPrototypeDisplayValue("Search relation type label here blablabla..");
    }

    @Override
    public void actionPerformed(ActionEvent ev) {
        // Refilling the box, and clearing its selection after a model change, can fire this
        // action; dirty is still or already true at those moments, so those events are ignored. A
        // label with no matching id is skipped.
        if (!dirty) {
            String label = (String) jComboBox.getSelectedItem();
            String rtId = vmodel.getRTId(label);
            if (rtId != null) {
                EditUtils.selectRTTreeNodes(vmodel, new String[]{rtId});
            }
        }
    }

    @Override
    public Component getToolbarPresenter() {
        return jComboBox;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "RENAME_RT":
            case "ADD_RT":
            case "REMOVE_RT":
            case "LANG":
                // dirty is set before the selection is cleared, so the action fired by clearing is
                // ignored.
                dirty = true;
                jComboBox.setSelectedIndex(-1);
                break;
            default:
                break;
        }
    }

    void populateComboBox() {
        jComboBox.removeAllItems();
        ArrayList<String> rtLabels = new ArrayList<>();
        rtLabels.addAll(vmodel.getRTLabels());
        // The case-insensitive order puts "beta" before "Gamma", where plain compareTo would put
        // "Gamma" first.
        Collections.sort(rtLabels, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareToIgnoreCase(o2);
            }
        });
        for (String rtLabel : rtLabels) {
            jComboBox.addItem(rtLabel);
        }
        jComboBox.setSelectedIndex(-1);
        dirty = false;
    }
}
