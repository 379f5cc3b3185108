/*
 * Builds the Swing form for editing a literal: a datatype combo box, a value field, an optional
 * upper-case variable name, and OK and Cancel buttons. installValue fills the form from a
 * LiteralVertex before it is shown. OK or Enter turns the form into a
 * LiteralFactory.BusinessLiteral, stores it as the result and stops the cell editor, which reads
 * the result back through getValue. The result, the project and the buttons are static, so every
 * instance shares them and a second instance overwrites what the first stored.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.factory.LiteralFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.CellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Editor for literals including a dropdown list of data types and a field for parsing the value.
 */
public class LiteralEditorComponent extends JComponent {
	private JPanel actionPanel = new JPanel();
	private static JButton okButton;
	private static JButton cancelButton;
    private JComboBox comboDataType;
	private JTextField textField = new JTextField();
	private JTextField varTextField = new JTextField();
	private JCheckBox varCheckBox = new JCheckBox();
	/**
	 * oldModel is the result that getValue returns; installValue resets it to the vertex's display
	 * text at the start of each edit.
	 */
	private static Object newModel, oldModel; // only one edition at once
	private static ICoguiProject pEnv; // only one edition at once
	/**
	 * Static and reassigned by each constructor. The key and button listeners stop the editor
	 * given to their own constructor.
	 */
	public static CellEditor cellEditor;

	public LiteralEditorComponent(CellEditor cellEdit) {
		cellEditor = cellEdit;

		setLayout(new BorderLayout());
		JPanel panel = new JPanel();
		panel.setLayout(new VerticalFlowLayout());
		JLabel typeLabel = new JLabel("Choose a datatype");
		panel.add(typeLabel);

		comboDataType = new JComboBox();
		// Items are IDatatype objects, and the renderer shows their name rather than their
		// toString; a null item is passed through unchanged.
		comboDataType.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value,
			        int index, boolean isSelected, boolean cellHasFocus)
			    {
			        return super.getListCellRendererComponent(list,
			                        value == null ? value : ((IDatatype)value).getName(), index, isSelected, cellHasFocus);
			    }

		});
		panel.add(comboDataType);
		JLabel valueLabel = new JLabel("Value");
		panel.add(valueLabel);
		panel.add(textField);

		// Enter in either text field acts like OK: the value is built before stopCellEditing, so
		// the editor reads the new result.
		KeyAdapter kAdapt = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode()==e.VK_ENTER) {
					oldModel = buildValue();
					cellEdit.stopCellEditing();
				}
			}
		};
		// Handle the enter key in text field.
		textField.addKeyListener(kAdapt);
		varTextField.addKeyListener(kAdapt);

		// Every insertion or replacement in the variable field is turned to upper case, whether
		// typed or pasted.
		DocumentFilter filter = new UppercaseDocumentFilter();
		
		((AbstractDocument) varTextField.getDocument()).setDocumentFilter(filter);

		JPanel vPanel = new JPanel(new BorderLayout());
		JLabel vLabel = new JLabel("Name of associated variable");
		vPanel.add(vLabel,"North");
		vPanel.add(varCheckBox,"West");
		vPanel.add(varTextField,"Center");

		// The variable field starts disabled and is enabled only while the checkbox is ticked.
		varTextField.setEnabled(false);

		varCheckBox.addActionListener(
				new ActionListener(){
					public void actionPerformed(ActionEvent e) {
						varTextField.setEditable(varCheckBox.isSelected());
						varTextField.setEnabled(varCheckBox.isSelected());
						varTextField.requestFocus();
					}
				}
			);

		panel.add(vPanel);
		add(panel, BorderLayout.CENTER);

		actionPanel = new JPanel();
		add(actionPanel, BorderLayout.SOUTH);

		okButton = new JButton("OK");
		okButton.addActionListener(
			new ActionListener(){
				public void actionPerformed(ActionEvent e) {
					oldModel = buildValue();
					cellEdit.stopCellEditing();
				}
			}
		);
		actionPanel.add(okButton);
		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(
			new ActionListener(){
				// Cancel stops editing without calling buildValue, so the result stays as
				// installValue set it and the editor gets back the literal's display text.
				public void actionPerformed(ActionEvent e) {
					cellEdit.stopCellEditing();
				}
			}
		);
		actionPanel.add(cancelButton);

		panel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
			}
		});
		actionPanel.addMouseListener(new MouseAdapter(){
			public void mouseClicked(MouseEvent e) {
			}
		});
	}

	/**
	 * Resets the result and sets the combo box, value field, checkbox and variable field from the
	 * vertex, so a form reused for another literal shows nothing from the previous one.
	 */
	public void installValue(ICoguiProject new_pEnv, LiteralVertex cog) {
		oldModel = cog.displayText(new_pEnv);
		newModel = cog.displayText(new_pEnv);
		pEnv = new_pEnv;

		// The combo box model is rebuilt from the vocabulary's datatypes on each call, and the
		// literal's datatype is looked up by its id.
		String dtId = cog.getConcept().getDataType();
		// setSelectedItem can generate error if the model does not contain the item
		// so we set model first
		comboDataType.setModel(new DefaultComboBoxModel(pEnv.getVocabulary().getDataTypes().getAll()));
		comboDataType.setSelectedItem(new_pEnv.getVocabulary().getDataTypes().get(dtId)); 

		// A Date value is shown in yyyy-MM-dd form, a null value gives an empty field, and any
		// other value shows its string form.
		if (cog.getConcept().getValue()==null) {
			textField.setText("");
		} else if (cog.getConcept().getValue() instanceof Date) {
			textField.setText(new SimpleDateFormat("yyyy-MM-dd").format(cog.getConcept().getValue()));
		} else {
			textField.setText(""+cog.getConcept().getValue());
		}

		boolean variableExist = (cog.getConcept().getVariableName()!=null);
		varCheckBox.setSelected(variableExist);
		varTextField.setText(variableExist?cog.getConcept().getVariableName():"");
		// Only enabled is set here; editable keeps whatever the checkbox listener last set.
		varTextField.setEnabled(variableExist);
	}

	public Object getValue() {
		return oldModel;
	}

	/**
	 * Any exception while building makes the result the string "?" instead of a literal. For
	 * instance, a null selected datatype makes getId throw a NullPointerException.
	 */
	protected Object buildValue() {
		try {
			String var_name = null;
			// The variable name is null when the box is unticked; when it is ticked, the name is
			// the trimmed text, which may be empty.
			if (varCheckBox.isSelected()) {
				var_name = varTextField.getText().trim();
			}
			return new LiteralFactory.BusinessLiteral(
				((IDatatype) comboDataType.getSelectedItem()).getId(), 
				textField.getText().trim(), 
				var_name
			);
		} catch (Exception e) {
			return "?";
		}
	}

	private class UppercaseDocumentFilter extends DocumentFilter {

		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
			fb.insertString(offset, text.toUpperCase(), attr);
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
			fb.replace(offset, length, text.toUpperCase(), attrs);
		}
	}

}
