/*
 * Lets the user pick one data type from the vocabulary's data types in a combo box and reports it
 * as a single-element array of ids or names. The constructor sets a gapless vertical layout and
 * calls init, which builds the combo from getAll() and preselects the matching id; installTypes,
 * getType, getTypes and getLabels then move or read that one selection.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.DataTypes;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

public class DataTypePanel extends JPanel implements TypePanel {
    
  protected JComboBox comboDataType;
  protected VocModel vmodel;

  
  public DataTypePanel(VocModel vmodel, String currentTypeId) {   
    this.vmodel = vmodel;

    FlowLayout fl = new VerticalFlowLayout();
    fl.setHgap(0);
    fl.setVgap(0);
    this.setLayout(fl);

    init(currentTypeId);
  }
  
  private void init(String dt) {
    DataTypes dta = vmodel.getVoc().getDataTypes();
    // Stays at index 0 when no data type's id equals dt, so an unknown or null id leaves the first
    // data type selected.
    int iSelect = 0;
    IDatatype[] ds = dta.getAll();
    for (int i = 0; i < ds.length; i++) {
        IDatatype d = ds[i];
        if (d.getId().equals(dt)) {
            iSelect = i;
            break;
        }
    }
    
    comboDataType = new JComboBox (ds);
    // Each item is an IDatatype, so the renderer replaces it with its getName() for display.
    comboDataType.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                return super.getListCellRendererComponent(list, ((IDatatype)value).getName(), index, isSelected, cellHasFocus);
            }            
        }); 
    comboDataType.setSelectedIndex(iSelect);
    this.add(comboDataType);
   }

  public String getType() {
    return ((IDatatype)comboDataType.getSelectedItem()).getId();
  }

  // A data type argument has a single type: the first id is selected, if it is a data type.
  @Override
  public void installTypes(String[] types) {
    // The types.length > 0 test makes an empty array a no-op; the loop does not break, so if
    // several items share the id the last one stays selected, and no match keeps the current
    // selection.
    for (int i = 0; types.length > 0 && i < comboDataType.getItemCount(); i++) {
      if (((IDatatype)comboDataType.getItemAt(i)).getId().equals(types[0]))
        comboDataType.setSelectedIndex(i);
    }
  }

  @Override
  public String[] getLabels() {
    // Same position as getTypes: element 0 here is the name of the type whose id getTypes returns.
    return new String[] {((IDatatype)comboDataType.getSelectedItem()).getName()};
  }

  @Override
  public String[] getTypes() {
    return new String[] {getType()};
  }
}
