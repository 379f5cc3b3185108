/*
 * In-place property sheet editor that lists the concept type labels of a vocabulary model in
 * sorted order in a combo box. connect stores the property editor and fills the list from that
 * editor's current value. The connecting flag is set during the fill so no action event escapes.
 * Afterwards any selection change fires a "success" action, which the property sheet takes as a
 * committed value.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyEditor;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.explorer.propertysheet.PropertyModel;

public class CTInPlaceEditor extends JComboBox<ConceptType> implements InplaceEditor {

	private PropertyEditor editor = null;
	private final ConceptType c;
	private final ItemListener myItemList = new MyItemListener();
	private boolean connecting = false;
	private final VocModel vmodel;
	private PropertyModel model;

	private CTInPlaceEditor(VocModel vmodel, ConceptType c) {
		this.c = c;
		this.vmodel = vmodel;
	}

	@Override
	public void connect(PropertyEditor propertyEditor, PropertyEnv env) {
		connecting = true;
		this.editor = propertyEditor;
		// reset reads editor.getValue(), so editor must be set before it runs.
		reset();
		connecting = false;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void clear() {
		this.editor = null;
		this.model = null;
	}

	@Override
	public Object getValue() {
		// The value handed back is the selected label string, or null when nothing is selected.
		this.repaint();
		this.updateUI();
		((JComponent) getParent()).requestFocus();
		this.updateUI();
		this.repaint();
		return getSelectedItem();
	}

	@Override
	public void setValue(Object object) {
		setSelectedItem(object);
		this.repaint();
		this.updateUI();
		((JComponent) getParent()).requestFocus();
	}

	@Override
	public boolean supportsTextEntry() {
		return true;
	}

	@Override
	public void reset() {
		// The listener is removed while items are cleared and re-added, so rebuilding the list
		// does not fire selection events as edits.
		removeItemListener(myItemList);

		removeAllItems();

		ArrayList<String> ctLabels = new ArrayList<>(vmodel.getCTLabels());
		Collections.sort(ctLabels);
		for (String label : ctLabels) {
			((JComboBox) this).addItem(label);
		}
		// With a null value the first sorted label stays selected, as the combo model selects the
		// first item added to an empty list.
		String str = (String) editor.getValue();
		if (str != null) {
			setSelectedItem(str);
		}

		addItemListener(myItemList);
	}

	@Override
	public KeyStroke[] getKeyStrokes() {
		return new KeyStroke[0];
	}

	@Override
	public PropertyEditor getPropertyEditor() {
		return editor;
	}

	@Override
	public PropertyModel getPropertyModel() {
		return model;
	}

	@Override
	public void setPropertyModel(PropertyModel propertyModel) {
		this.model = propertyModel;
	}

	@Override
	public boolean isKnownComponent(Component component) {
		return component == this || isAncestorOf(component);
	}

	@Override
	public void fireActionEvent() {
		if (connecting) {
			return;
		}

		if (editor == null) {
			return;
		}

		// The "comboBoxEdited" command from typed text is renamed "success" too, so typed and
		// picked values commit the same way.
		if ("comboBoxEdited".equals(getActionCommand())) {
			setActionCommand("success");
		}

		super.fireActionEvent();
	}

	private class MyItemListener implements ItemListener {

		@Override
		public void itemStateChanged(ItemEvent e) {
			if (e.getStateChange() == ItemEvent.SELECTED) {
				setActionCommand("success");
				fireActionEvent();
			}
		}
	}

}
