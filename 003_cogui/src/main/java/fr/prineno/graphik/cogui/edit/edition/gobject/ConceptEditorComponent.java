/*
 * Swing panel used as an in-place editor for a concept vertex. It shows the concept's conjunctive
 * types, its individual label and an optional variable name, and turns the edited fields into a
 * concept value. installValue must run before the editor is used, because it builds the widgets on
 * the first call and loads the vertex data on every call. OK or Enter stores buildValue()'s result
 * in the shared oldModel, which getValue() returns, and then stops this instance's cell editor.
 * Cancel stops editing without storing anything, so getValue() returns the display text installed
 * when editing began.
 */
package fr.prineno.graphik.cogui.edit.edition.gobject;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.edition.factory.ConceptFactory;
import fr.prineno.graphik.cogui.edit.dialog.ConjunctiveTypePanel;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Set;

import javax.swing.CellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * this class build an editor to permit an interactive interface for concept
 * creation and update
 * 
 * 
 */
public class ConceptEditorComponent extends JComponent {

	private JPanel actionPanel = new JPanel(); // OK and Cancel buttons

	/**
	 * Each instance has its own buttons. All instances share newModel, oldModel, pEnv and
	 * cellEditor below.
	 */
	private JButton okButton; // validate editing

	private JButton cancelButton;

	/**
	 * Null until the first installValue call. That null is what triggers initComponent(), and
	 * installTypes replaces the panel on every call.
	 */
	private ConjunctiveTypePanel cpanel;

	/**
	 * Holds the type panel, which is built again with the concept's types each time the editor
	 * opens.
	 */
	private JPanel typesPanel;

	/**
	 * Individual label; buildValue uses its trimmed text as the concept's individual.
	 */
	private JTextField textField = new JTextField();

	/**
	 * Variable name. It is upper-cased as typed and read only while the check box is selected.
	 */
	private JTextField varTextField = new JTextField();

	private JCheckBox varCheckBox = new JCheckBox();

	private static Object newModel; // renew object

	/**
	 * Value returned by getValue(). It holds the concept's display text after installValue and is
	 * replaced by buildValue()'s result on OK or Enter. Because it is static, the last write from
	 * any instance wins.
	 */
	private static Object oldModel;

	/**
	 * Project from the last installValue call. buildValue uses it to turn type ids into labels.
	 */
	private static ICoguiProject pEnv;

	public static CellEditor cellEditor;

	private CellEditor ownCellEditor;

	public ConceptEditorComponent(CellEditor cellEdit) {
		// Each new instance replaces the shared cell editor; OK, Cancel and Enter stop its own.
		cellEditor = cellEdit;
		ownCellEditor = cellEdit;
	}

	/**
	 * Runs once per instance, because installTypes sets cpanel right after this method runs, so
	 * the listeners below are attached only once.
	 */
	private void initComponent() {

		DocumentFilter filter = new UppercaseDocumentFilter();
		((AbstractDocument) varTextField.getDocument()).setDocumentFilter(filter);

		JPanel panel = new JPanel();
		panel.setLayout(new VerticalFlowLayout());
		JLabel typeLabel = new JLabel("Type (use + button to add a type)");
		panel.add(typeLabel);
		typesPanel = new JPanel(new BorderLayout());
		panel.add(typesPanel);

		JLabel indivLabel = new JLabel(
				"Individual (let empty or use '*' for generic concept)");
		panel.add(indivLabel);
		panel.add(textField);

		// Enter in either text field, or in the panel itself, does the same as OK.
		KeyAdapter kAdapt = new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					oldModel = buildValue();
					ownCellEditor.stopCellEditing();

				}
			}
		};
		textField.addKeyListener(kAdapt);
		varTextField.addKeyListener(kAdapt);

		panel.addKeyListener(kAdapt);

		JPanel vPanel = new JPanel(new BorderLayout());
		JLabel vLabel = new JLabel("Name of associated variable");
		vPanel.add(vLabel, BorderLayout.NORTH);
		vPanel.add(varCheckBox, BorderLayout.WEST);
		vPanel.add(varTextField, BorderLayout.CENTER);

		// The field starts disabled. The check box then toggles both the editable and enabled
		// states and moves focus into the field.
		varTextField.setEnabled(false);
		varCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				varTextField.setEditable(varCheckBox.isSelected());
				varTextField.setEnabled(varCheckBox.isSelected());
				varTextField.requestFocus();
			}
		});

		panel.add(vPanel);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		actionPanel = new JPanel();
		add(actionPanel, BorderLayout.SOUTH);

		okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				oldModel = buildValue();
				ownCellEditor.stopCellEditing(); // <- fire editing stopped
			}
		});
		actionPanel.add(okButton);

		cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				ownCellEditor.stopCellEditing(); // <- fire editing stopped
			}
		});
		actionPanel.add(cancelButton);

		panel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});
		actionPanel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
			}
		});

	}

	public void installValue(ICoguiProject new_pEnv, ConceptVertex cog) {
		oldModel = cog.displayText(new_pEnv);
		newModel = cog.displayText(new_pEnv);
		this.pEnv = new_pEnv;

		if (cpanel == null)
			this.initComponent();

		String[] types = cog.getConcept().getType();

		installTypes(types);

		// Labels under the key "def" are taken from the vocabulary and, when it exists, from the
		// undefined vocabulary, then sorted alphabetically.
		Set<String> individuals = this.pEnv.getVocabulary()
				.getIndividualTranslator().getLabels("def");

		if (this.pEnv.getVocabulary().getUndefined() != null) {
			individuals.addAll(this.pEnv.getVocabulary().getUndefined()
					.getIndividualTranslator().getLabels("def"));
		}

		String[] completion_list = new String[individuals.size()];

		individuals.toArray(completion_list);

		Arrays.sort(completion_list);

		// The individual's label is looked up first in the vocabulary and then in the undefined
		// one. A generic concept, or an individual with no label in either, leaves the field
		// empty.
		if (!cog.getConcept().isGeneric()) {
			String id_marker = cog.getConcept().getIndividual();
			String label_marker = this.pEnv.getVocabulary()
					.getIndividualLabel(id_marker);

			if (label_marker == null
					&& this.pEnv.getVocabulary().getUndefined() != null)
				label_marker = this.pEnv.getVocabulary().getUndefined()
						.getIndividualLabel(id_marker);

			if (label_marker != null)
				textField.setText(label_marker);
			else
				textField.setText("");
		} else {
			textField.setText("");
		}

		// A null variable name means the concept has no variable, so the check box is cleared and
		// the field is empty and disabled.
		boolean variableExist = cog.getConcept().getVariableName() == null ? false
				: true;

		varCheckBox.setSelected(variableExist);
		varTextField.setText(variableExist ? cog.getConcept().getVariableName()
				: "");
		varTextField.setEnabled(variableExist);

		// The OK button is disabled when the vertex is a pointer.
		okButton.setEnabled(!cog.isPointer());

	}

	/**
	 * Puts a new type panel showing these types in place of the previous one.
	 */
	private void installTypes(String[] types) {
		// plusAction resizes the editor's parent to its preferred size and revalidates it, so the
		// editor grows when a type row is added.
		cpanel = new ConjunctiveTypePanel(pEnv, types) {

			public void plusAction() {
				ConceptEditorComponent.this.getParent().setSize(
						ConceptEditorComponent.this.getParent().getPreferredSize());
				ConceptEditorComponent.this.revalidate();
			}
		};
		// The old panel is removed first, so typesPanel always holds exactly one type panel.
		typesPanel.removeAll();
		typesPanel.add(cpanel, BorderLayout.CENTER);
		typesPanel.revalidate();
	}

	public Object getValue() {
		return oldModel;
	}

	/**
	 * Each type id is mapped to its label in the same order, for example ids t1 and t2 give the
	 * labels of t1 and t2. The variable name is null when the check box is cleared. Any exception
	 * yields the string "?" instead of a concept.
	 */
	protected Object buildValue() {
		try {
			String var_name = null;
			if (varCheckBox.isSelected())
				var_name = varTextField.getText().trim();

			String[] types = cpanel.getTypes();
			String[] labels = new String[types.length];
			for (int i = 0; i < types.length; i++)
				labels[i] = pEnv.ctLabel(types[i]);
			return new ConceptFactory.BusinessConcept(labels,
					textField.getText().trim(), var_name);
		} catch (Exception e) {
			return "?";
		}
	}

	/**
	 * This class makes a lowercase to uppercase conversion in the
	 * variable name.
	 */
	private class UppercaseDocumentFilter extends DocumentFilter {
		/**
		 * Both insert and replace upper-case their text, so the field stores capitals on every
		 * editing path; "x1" becomes "X1".
		 */
		public void insertString(DocumentFilter.FilterBypass fb, int offset,
				String text, AttributeSet attr) throws BadLocationException {
			fb.insertString(offset, text.toUpperCase(), attr);
		}

		public void replace(DocumentFilter.FilterBypass fb, int offset,
				int length, String text, AttributeSet attrs)
				throws BadLocationException {
			fb.replace(offset, length, text.toUpperCase(), attrs);
		}
	}

}
