/*
 * Swing panel used as the in-place editor of a relation vertex, offering a combo box of relation
 * type labels, an optional variable name and OK and Cancel buttons. installValue fills the widgets
 * from a RelationVertex and its project, buildValue turns the current choices into a
 * RelationFactory.BusinessRelation, and getValue returns whatever is held in oldModel. OK and
 * Enter store a built value before asking the CellEditor to stop editing, while Cancel stops
 * editing without building one. The models, project and cell editor are static fields, so every
 * instance shares them and the latest construction or installValue call wins.
 */
package fr.prineno.graphik.cogui.prj.edit.jgraph.gobject;

import fr.prineno.graphik.cogui.prj.ICoguiProject;
import fr.prineno.graphik.cogui.prj.edit.jgraph.factory.RelationFactory;
import fr.prineno.graphik.cogui.edit.util.AutoCompletion;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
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
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

public class RelationEditorComponent extends JComponent {

	// UI elements
	private JPanel actionPanel = new JPanel();

	private JButton okButton = new JButton("OK");

	private JButton cancelButton = new JButton("Cancel");

	// Editor elements
	private JComboBox jComboBox = new JComboBox();

	private JTextField varTextField = new JTextField();

	private JCheckBox varCheckBox = new JCheckBox();

	private static Object newModel;

	/**
	 * Result of the editor: the vertex's display text after installValue, replaced by a
	 * BusinessRelation when OK or Enter commits.
	 */
	private static Object oldModel;

	/**
	 * Project from the latest installValue call, used to read the vocabulary and language.
	 */
	private static ICoguiProject pEnv;

	/**
	 * Overwritten by each new instance; the listeners below use the constructor parameter, not
	 * this field.
	 */
	public static CellEditor cellEditor;

	public RelationEditorComponent(CellEditor cellEdit) {
		cellEditor = cellEdit;

		JPanel panel = new JPanel();
		jComboBox.setPreferredSize(new Dimension(250, 20));
		panel.setLayout(new VerticalFlowLayout());
		JLabel typeLabel = new JLabel("Relation type");
		panel.add(typeLabel);
		panel.add(new JScrollPane(jComboBox));

		JPanel vPanel = new JPanel(new BorderLayout());
		JLabel vLabel = new JLabel("Name of associated variable");
		vPanel.add(vLabel, BorderLayout.NORTH);
		vPanel.add(varCheckBox, BorderLayout.WEST);
		vPanel.add(varTextField, BorderLayout.CENTER);
		// The field stays disabled until the check box is ticked; installValue later sets it to
		// match the edited relation.
		varTextField.setEnabled(false);
		// Every inserted or replaced text is upper-cased, so a typed or pasted name such as "x1"
		// is stored as "X1".
		UppercaseDocumentFilter filter = new UppercaseDocumentFilter();
		((AbstractDocument) varTextField.getDocument()).setDocumentFilter(filter);

		varCheckBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Ticking enables the name field and moves focus to it; unticking makes buildValue
				// drop the name.
				varTextField.setEditable(varCheckBox.isSelected());
				varTextField.setEnabled(varCheckBox.isSelected());
				varTextField.requestFocus();
			}
		});

		KeyAdapter kAdapt = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter commits like OK: the value is built first so the editor's value is already
				// the new relation when stopCellEditing runs.
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					oldModel = buildValue();
					cellEdit.stopCellEditing();
				}
			}
		};

		jComboBox.addKeyListener(kAdapt);
		varTextField.addKeyListener(kAdapt);

		panel.add(vPanel);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		actionPanel = new JPanel();
		add(actionPanel, BorderLayout.SOUTH);
		actionPanel.add(okButton);
		actionPanel.add(cancelButton);

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				oldModel = buildValue();
				cellEdit.stopCellEditing();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Stops editing without building, so oldModel keeps the text set by installValue
				// or an earlier built value.
				cellEdit.stopCellEditing();
			}
		});

		panel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});

		actionPanel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
			}
		});
	}

	/**
	 * Loads a vertex into the shared widgets; must run before each edit, since the same combo and
	 * fields are reused.
	 */
	public void installValue(ICoguiProject prj, RelationVertex cog) {
		oldModel = cog.displayText(prj);
		newModel = cog.displayText(prj);

		pEnv = prj;

		// Labels come from a Set in the project language, so they are copied into an array and
		// sorted to list alphabetically; old items are removed first.
		Set<String> rtLabels = pEnv.getVocabulary().getRelationTypeTranslator().getLabels(pEnv.getLanguage());
		String[] completion_list = new String[rtLabels.size()];
		rtLabels.toArray(completion_list);
		Arrays.sort(completion_list);
		jComboBox.removeAllItems();
		for (String rtLabel : completion_list)
			jComboBox.addItem(rtLabel);

		AutoCompletion.enable(jComboBox);

		String s;
		// An untyped relation shows "?"; otherwise only the label of the first type in the array
		// is selected.
		if (cog.getRelation().getType().length == 0)
			s = "?";
		else
			s = pEnv.getVocModel().getRTLabel(cog.getRelation().getType()[0]);

		jComboBox.setSelectedItem(s);
		// For a pointer vertex the combo takes no free text, only a choice from the list.
		jComboBox.setEditable(!cog.isPointer());

		// Building side-box
		boolean variableExist = cog.getRelation().getVariableName() != null;

		varCheckBox.setSelected(variableExist);
		varTextField.setText(variableExist ? cog.getRelation().getVariableName() : "");
		varTextField.setEnabled(variableExist);
	}

	/**
	 * Returns oldModel as is: a String until OK or Enter, then a BusinessRelation.
	 */
	public Object getValue() {
		return oldModel;
	}

	// Build the relation!
	protected Object buildValue() {
		// The name stays null when the box is clear; otherwise it is the trimmed text, which may
		// be empty. For example type " knows " with "X " ticked gives type "knows" and variable
		// "X".
		String var_name = null;
		if (varCheckBox.isSelected())
			var_name = varTextField.getText().trim();
		return new RelationFactory.BusinessRelation(((String) jComboBox.getSelectedItem()).trim(), var_name);
	}

	private class UppercaseDocumentFilter extends DocumentFilter {
		@Override
		public void insertString(DocumentFilter.FilterBypass fb, int offset, String text, AttributeSet attr)
				throws BadLocationException {
			fb.insertString(offset, text.toUpperCase(), attr);
		}

		@Override
		public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
				throws BadLocationException {
			fb.replace(offset, length, text.toUpperCase(), attrs);
		}
	}
}
