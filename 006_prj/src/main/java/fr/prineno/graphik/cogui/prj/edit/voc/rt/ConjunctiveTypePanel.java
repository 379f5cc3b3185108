/*
 * Edits a conjunctive concept type as a vertical stack of rows, each an auto-completing combo box
 * that lists the vocabulary's concept-type labels in sorted order. The first row has a plus button
 * that appends a row set to the hierarchy root and then calls the plusAction hook. Later rows have
 * a minus button that hides the row and drops its combo. The combos list is the state both getters
 * read: getLabels returns each combo's selected label, and getTypes resolves each editor's text to
 * a concept-type id. Both getters fall back to a case-insensitive label match.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.edit.util.AutoCompletion;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import org.openide.util.ImageUtilities;

public class ConjunctiveTypePanel
       extends JPanel
       implements TypePanel
{
  /**
   * Holds one entry per live row, in row order. The getters walk this list, so a row taken away
   * must also be removed from it.
   */
  protected ArrayList<JComboBox> combos = new ArrayList<>() ;
  protected VocModel vmodel ;
  /**
   * This is a sorted snapshot taken at construction, so types added to the model later do not
   * appear in the combos.
   */
  protected ArrayList<String> ctLabels ;
  
  public ConjunctiveTypePanel(VocModel vmodel, String[] initial) {
    this.vmodel = vmodel ;
    // With zero gaps the rows sit flush against each other.
    FlowLayout fl = new VerticalFlowLayout() ;
    fl.setHgap(0);
    fl.setVgap(0);
    setLayout(fl);
    
    ctLabels = new ArrayList<>() ;
    ctLabels.addAll(vmodel.getCTLabels());
    Collections.sort(ctLabels);
    
    // A null array builds no row, whereas init adds a root row for an empty array; installTypes
    // can fill the panel later.
    if (initial != null)
      init(initial);
  }
    
  private JPanel createSingleTypePanel(String idType, boolean first) {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
        
    JComboBox jComboBox = new JComboBox();
    
    for (String ctLabel : ctLabels)
      jComboBox.addItem(ctLabel); 
      
    jComboBox.setAction(new AbstractAction() {

      @Override
      public void actionPerformed(ActionEvent e) {
        vmodel.getCTId((String)jComboBox.getSelectedItem());
      }
    });
    
    AutoCompletion.enable(jComboBox);
    
    // The id is looked up among defined types first, then among undefined types in the model's
    // language. If neither knows it, label stays null and the combo gets null as its selection.
    if (idType != null) {
      String label = null ;
      if (vmodel.getVoc().conceptTypeIdExist(idType))
        label = vmodel.getCTLabel(idType);
      else if (vmodel.getVoc().undefinedConceptTypeIdExist(idType))
        label = vmodel.getVoc().getUndefined().getConceptTypeLabel(idType, vmodel.getLanguage()) ;
      jComboBox.setSelectedItem(label);
    }
    
    panel.add(jComboBox, BorderLayout.CENTER) ;
    
    // Combos are registered in the order their rows are added, which is the order the getters
    // report.
    combos.add(jComboBox);
    
    JPanel panel2 = new JPanel(new GridLayout(0, 2));
        
    if (first) {
      Action plusAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // New rows start at the hierarchy root and are never first, so they carry a minus
          // button.
          JPanel p = createSingleTypePanel(vmodel.getVoc().getConceptTypeHierarchy().getRoot(false), false);
          ConjunctiveTypePanel.this.add(p) ;
          
          p.setVisible(true);
          // The hook runs after the row is added, so an override sees the new combo in combos.
          plusAction();
          
          panel2.revalidate();
        }
      };
      
      plusAction.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/plus.png",false));

      JButton plusButton = new JButton(plusAction);
      plusButton.setBorderPainted(false);
      plusButton.setContentAreaFilled(false);
      plusButton.setFocusPainted(false);
      plusButton.setOpaque(false);
      plusButton.setMargin(new Insets(1, 1, 1, 1));
      plusButton.setToolTipText("Add a type");
      panel2.add(plusButton);
    }
    else {      
      Action moinsAction = new AbstractAction() {

        @Override
        public void actionPerformed(ActionEvent e) {
          // The row is only hidden and stays in the container. Removing its combo from combos is
          // what drops it from getLabels and getTypes.
          panel.setVisible(false);
          combos.remove(jComboBox) ;
          panel2.revalidate();
        }
      };
      
      moinsAction.putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/moins.png",false));

      JButton moinsButton = new JButton(moinsAction);
      moinsButton.setBorderPainted(false);
      moinsButton.setContentAreaFilled(false);
      moinsButton.setFocusPainted(false);
      moinsButton.setOpaque(false);
      moinsButton.setMargin(new Insets(1, 1, 1, 1));
      moinsButton.setToolTipText("Remove this type");
      panel2.add(moinsButton);
    }
    
    panel.add(panel2, BorderLayout.EAST) ;
    
    return panel ;
  }
  
  private void init(String[] initial) {
    // An empty array still yields one row, set to the hierarchy root.
    if (initial == null || initial.length == 0) {
      String thing = vmodel.getVoc().getConceptTypeHierarchy().getRoot(false) ;
      add(createSingleTypePanel(thing, true));
    }
    else {
      for (int i =0 ;i<initial.length ;i++) {
        // Only index 0 gets the plus button; every other row gets a minus button.
        add(createSingleTypePanel(initial[i], i==0));
      }
    }
  }
  
  @Override
  public void installTypes(String[] initial) {
    // The rows shown before give way to the new ones. An empty array adds no row.
    combos.clear();
    // Clearing combos together with the components keeps the list in step with the rows.
    removeAll();
    for (int i =0 ;i<initial.length ;i++) {
      add(createSingleTypePanel(initial[i], i==0));
    }
  }
  
  @Override
  public String[] getLabels() {
    ArrayList<String> labels = new ArrayList<>() ;
    for (JComboBox combo : combos) {
      // An unknown label is swapped for a case-insensitive match only if that match has an id;
      // otherwise it is returned as is. For example, with "Person" known, a selection of "person"
      // comes back as "Person".
      String label = (String) combo.getSelectedItem() ;
      String ctId = vmodel.getCTId(label) ;    
      if (ctId == null) { // look for a known label equal to it, ignoring case
        for (String correctedLabel : ctLabels) {
          if (correctedLabel.equalsIgnoreCase(label)) {
            if (vmodel.getCTId(correctedLabel) != null) {
              label = correctedLabel ;
            }
            // The search stops at the first case-insensitive match, even when that match has no
            // id.
            break ;
          }
        }
      }
      labels.add(label) ;
    }

    return labels.toArray(new String[labels.size()]);
  }
  
  @Override
  public String[] getTypes() {
    ArrayList<String> types = new ArrayList<>() ;
    for (JComboBox combo : combos) {            
      // The editor holds the text typed in, which the combo selects only once committed.
      String label = (String) combo.getEditor().getItem() ;
      String ctId = vmodel.getCTId(label) ; 
      if (ctId == null) { // look for a known label equal to it, ignoring case
        for (String correctedLabel : ctLabels) {
          if (correctedLabel.equalsIgnoreCase(label)) {
            ctId = vmodel.getCTId(correctedLabel) ;
            break ;
          }
        }
      }
      
      // Rows whose text resolves to no id are left out, so the array can be shorter than the row
      // count, and their combos are cleared. Resolved rows get the stored label written back. For
      // example, typing "person" returns the id of "Person" and the combo then shows "Person".
      if (ctId != null) {
        types.add(ctId) ;
        combo.setSelectedItem(vmodel.getCTLabel(ctId));
      }
      else {
        // Index -1 clears the selection.
        combo.setSelectedIndex(-1);
      }
    }
    
    return types.toArray(new String[types.size()]);
  }
  
  // Hook called after a type row is added; subclasses may override.
  public void plusAction() { }
  
}
