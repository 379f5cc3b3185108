/*
 * Toolbar combo box listing every concept type label of one VocModel, sorted without regard to
 * case and with auto-completion; choosing a label selects that type's node in the tree. A weakly
 * held property listener marks the list dirty on vocabulary changes, and the list is reloaded the
 * next time its editor field gains focus.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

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

public final class SearchCTAction extends AbstractAction implements Presenter.Toolbar, PropertyChangeListener {
  private JComboBox<String> jComboBox = new JComboBox<>();
  private VocModel vmodel;
  /**
   * True while the items may be stale; actionPerformed does nothing then, which also skips the
   * action events fired while populateComboBox empties and refills the list, since the flag is
   * cleared only at its end.
   */
  private boolean dirty = true;
  
  public SearchCTAction(VocModel vmodel) {
    assert vmodel != null;
    this.vmodel = vmodel;
    
    populateComboBox();

    jComboBox.setAction(this);
    
    AutoCompletion.enable(jComboBox);
    // The weak wrapper keeps the model from holding this action reachable through its listener
    // list.
    vmodel.addPropertyChangeListener(WeakListeners.propertyChange(this, vmodel));
    
    // labels are reloaded lazily, when the editor gets the focus after a vocabulary change
    Component component = jComboBox.getEditor().getEditorComponent();
    if (component instanceof JTextField) {
        JTextField borderlesstextfield = (JTextField) component;
        borderlesstextfield.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                if (dirty)
                    populateComboBox();
            }
        });
    }
    jComboBox.setPrototypeDisplayValue("search concept type label here blablabla...");
  }
  
  @Override
  public void actionPerformed(ActionEvent ev) {
      if (!dirty) {
        // Labels are mapped back to ids through the model; a null id, for text matching no label,
        // selects nothing.
        String ctId = vmodel.getCTId((String) jComboBox.getSelectedItem());
        if (ctId != null)
            EditUtils.selectCTTreeNodes(vmodel, new String[] { ctId });
      }
   }
  
    @Override
    public java.awt.Component getToolbarPresenter() {
        return jComboBox;
    }  

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        switch (evt.getPropertyName()) {
            case "RENAME_CT" :
            case "ADD_CT" :
            case "REMOVE_CT" :
            case "LANG" :
                dirty = true;
                // Clearing the selection drops a label that may no longer exist until the list is
                // reloaded.
                jComboBox.setSelectedIndex(-1);
                break;
        }
    }

    void populateComboBox() {
        jComboBox.removeAllItems();
        ArrayList<String> ctLabels = new ArrayList<>();
        ctLabels.addAll(vmodel.getCTLabels());
        Collections.sort(ctLabels, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                // Case is ignored, so "apple", "Banana" and "cherry" sort in that order.
                return o1.compareToIgnoreCase(o2);
            }     
        });
        
        for (String ctLabel : ctLabels)
            jComboBox.addItem(ctLabel);
        jComboBox.setSelectedIndex(-1);
        dirty = false;
    }

}
