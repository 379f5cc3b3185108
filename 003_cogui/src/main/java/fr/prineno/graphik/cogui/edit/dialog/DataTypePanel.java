/*
 * Offers the vocabulary's data types in one combo box, shown by name, with the current type
 * preselected. The chosen type's id comes back through TypePanel as a one-element array.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.DataTypes;
import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Edits the data type of one argument of a relation type's signature.
 */
public class DataTypePanel extends JPanel implements TypePanel {
    
  protected JComboBox comboDataType;
  protected ICoguiProject pEnv;

  
  public DataTypePanel(ICoguiProject pEnv, String currentTypeId) {   
    this.pEnv = pEnv;

    FlowLayout fl = new VerticalFlowLayout();
    fl.setHgap(0);
    fl.setVgap(0);
    this.setLayout(fl);

    init(currentTypeId);
  }
  
  private void init(String dt) {
    DataTypes dta = pEnv.getVocabulary().getDataTypes();
    // An id that is not found, null included, leaves the first data type selected.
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
    // The renderer shows each datatype's name, while the items stay IDatatype objects so getType
    // can read their id.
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

  @Override
  public String[] getTypes() {
    // Always holds exactly one id, the one currently selected.
    return new String[] {getType()};
  }

  // Hook called when the panel grows; subclasses may override.
  public void plusAction() { }
}
