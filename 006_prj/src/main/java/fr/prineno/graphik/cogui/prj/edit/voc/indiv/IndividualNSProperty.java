/*
 * Exposes, on a NetBeans property sheet, the namespace prefix of an individual's label in a
 * VocModel, shown as "<base>" when the label has no known prefix. Changing the value rewrites the
 * label by swapping its leading namespace string and storing it with setIndivLabel. The property
 * editor registers a factory for an in-place combo box that lists "<base>" and every prefix from
 * the model. Picking an entry while editing applies the same relabeling at once.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.indiv;

import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.PropertyModel;
import org.openide.nodes.PropertySupport;

public class IndividualNSProperty extends PropertySupport.ReadWrite<String> {

    private Individual indiv;
    private VocModel vmodel;

    public IndividualNSProperty(VocModel vmodel, Individual indiv) {
        super("ns", String.class, "Namespace", "Associated to this individual");
        this.indiv = indiv;
        this.vmodel = vmodel;
    }

    @Override
    public String getValue() throws IllegalAccessException, InvocationTargetException {
        // The prefix is worked out from the current label each time, so it follows later label
        // changes.
        String ns = vmodel.getPrefixOf2(vmodel.getIndividualLabel(indiv.getId()));
        return ((ns == null)?"<base>":ns);
    }

    
    @Override
    public PropertyEditor getPropertyEditor() {
        // A fresh editor is built per call, and each one lazily builds its own combo box editor.
        return new NamePropertyEditorSupport(indiv);
    }
    
    @Override
    public void setValue(String newValue) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        String label = vmodel.getIndividualLabel(indiv.getId());
        String old_ns = vmodel.getPrefixOf2(label);
        if( old_ns == null )
            old_ns = "<base>";
        // An unchanged value writes nothing. Otherwise the old namespace string's length in
        // leading characters is cut from the label, and the new namespace string is prepended
        // unless the target is "<base>". If the old namespace string has 20 characters, "<base>"
        // keeps only what follows them.
        if( !newValue.equals(old_ns) ){
                if(!old_ns.equals("<base>"))
                    label = label.substring(vmodel.getNS(old_ns).length());
                if(!newValue.equals("<base>"))
                    label = vmodel.getNS(newValue) + label;
                vmodel.setIndivLabel(indiv.getId(), label);
        }
    }

    class NamePropertyEditorSupport extends PropertyEditorSupport implements ExPropertyEditor, InplaceEditor.Factory {

        private final Individual indiv;

        private NamePropertyEditorSupport(Individual i) {
            super();
            indiv = i;
        }
      

        @Override
        public String getAsText() {
            // A null value shows a placeholder instead of an empty cell.
            String s = (String) getValue();
            if (s == null) {
                return "No Label Set";
            } else {
                return s;
            }
        }

        @Override
        public void setAsText(String s) {
            setValue(s);
        }

        @Override
        public void attachEnv(PropertyEnv env) {
            
            // Registering this factory makes the property sheet edit the cell with the combo box
            // below instead of a text field.
            env.registerInplaceEditorFactory(this);
        }
        private InplaceEditor ed = null;

        @Override
        public InplaceEditor getInplaceEditor() {
            // Created once per editor instance and reused on later requests.
            if (ed == null) {
                ed = new Inplace(indiv);
            }
            return ed;
        }
        
    }

    /**
     * Use a combo box for inline editing that contains a set of predefined
     * values.
     */
    public class Inplace implements InplaceEditor {

        /**
         * Holds "<base>" followed by the model's prefixes and is rebuilt on every reset.
         */
        private final JComboBox<String> comboBox = new JComboBox<>();
        private PropertyEditor editor = null;
        private final Individual indiv;
        private boolean editing = false;
        private PropertyModel model;

        private Inplace(Individual i) {
            super();
            indiv = i;
            comboBox.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    // Selection events fired while reset fills the list are ignored, so rebuilding
                    // the items never relabels the individual.
                    if (editing) {
                        String label = vmodel.getIndividualLabel(indiv.getId());
		        String old_ns = vmodel.getPrefixOf2(label);
			if( old_ns == null )
			  old_ns = "<base>";
                        String newValue = ((String)comboBox.getSelectedItem());

                        // Same relabeling rule as setValue on the property, applied straight to
                        // the model whenever the user picks a different prefix.
                        if( !newValue.equals(old_ns) ){
			  if(!old_ns.equals("<base>"))
			    label = label.substring(vmodel.getNS(old_ns).length());
			  if(!newValue.equals("<base>"))
			    label = vmodel.getNS(newValue) + label;
			  
			  vmodel.setIndivLabel(indiv.getId(), label);
			}
                    }
                }
            });
        }

        public void connect(PropertyEditor propertyEditor, PropertyEnv env) {
            editor = propertyEditor;
            // Repopulates the box now that the editor whose value it must preselect is known.
            reset();
        }

        public JComponent getComponent() {
            return comboBox;
        }

        public void clear() {
            editor = null;
            model = null;
        }

        public Object getValue() {
            comboBox.repaint();
            comboBox.updateUI();
            ((JComponent) comboBox.getParent()).requestFocus();
            return comboBox.getSelectedItem();
        }

        public void setValue(Object object) {
            comboBox.setSelectedItem(object);
            comboBox.repaint();
            comboBox.updateUI();
            ((JComponent) comboBox.getParent()).requestFocus();
        }

        public boolean supportsTextEntry() {
            // Only listed prefixes can be chosen; free typing is not offered.
            return false;
        }

        public void reset() {
            // Editing stays off until the items are rebuilt and the current value is selected, so
            // these steps cause no model change. If the editor's value is null, the box keeps
            // whatever item was added first as its selection.
            editing = false;
            comboBox.removeAllItems();
            Iterator<String> itPrefix = vmodel.iteratorNSPrefix();
            comboBox.addItem("<base>");
            while(itPrefix.hasNext()){
                comboBox.addItem(itPrefix.next());
            }
            String str = (String) editor.getValue();
            if (str != null) {
                comboBox.setSelectedItem(str);
            }
            editing = true;
        }

        public void addActionListener(ActionListener actionListener) {
        }

        public void removeActionListener(ActionListener actionListener) {
        }

        /**
         * No extra key bindings are claimed by this editor.
         */
        public KeyStroke[] getKeyStrokes() {
            return new KeyStroke[0];
        }

        public PropertyEditor getPropertyEditor() {
            return editor;
        }

        public PropertyModel getPropertyModel() {
            return model;
        }

        public void setPropertyModel(PropertyModel propertyModel) {
            model = propertyModel;
        }

        public boolean isKnownComponent(Component component) {
            // The sheet treats focus as staying in the editor while it rests on the box or on any
            // component inside it.
            return component == comboBox || comboBox.isAncestorOf(component);
        }
    }
}
