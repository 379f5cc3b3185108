/*
 * Builds a modal picker over the ids of one vocabulary hierarchy and shows each id by its label.
 * The filter field, the list and the buttons share the sorted id list and the selected id. refill
 * rebuilds the list on every edit of the filter, and choose stores the selection and closes the
 * dialog. Because the dialog is modal, showing it blocks until Cancel or choose disposes it.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Modal dialog for picking one type of a hierarchy of the vocabulary (1 concept, 2 relation,
 * 3 nesting types): the types are listed by label, and typing narrows the list to the labels
 * holding the typed text. getSelectedType gives the id chosen, or null when the dialog was
 * cancelled.
 */
public class ChooseTypeDialog2 extends JDialog {
	private static final long serialVersionUID = 1L;

	protected ICoguiProject pEnv;
	/**
	 * Any value other than the concept or relation constant is treated as the nesting hierarchy,
	 * both for labels and for the title.
	 */
	private int typeHierarchy;
	/**
	 * Stays null unless choose runs, so Cancel and closing the window both report no choice.
	 */
	private String selectedType = null;

	/** All the types, sorted by label. */
	private List<String> types = new ArrayList<String>();
	private DefaultListModel<String> listModel = new DefaultListModel<String>();
	private JList<String> list = new JList<String>(listModel);
	private JTextField filter = new JTextField(20);

	public ChooseTypeDialog2(ICoguiProject pEnv, int typeHierarchy, String initialType) {
		super(pEnv.getFrame(), typeHierarchy == Vocabulary.CONCEPT_TYPE ? "Choose a concept type"
				: typeHierarchy == Vocabulary.RELATION_TYPE ? "Choose a relation type" : "Choose a nesting type", true);
		this.pEnv = pEnv;
		this.typeHierarchy = typeHierarchy;

		types.addAll(pEnv.getVocabulary().getHierarchy(typeHierarchy).vertexSet());
		// Sorted once by label with case ignored, so the list order follows what the user reads,
		// not the ids.
		types.sort((a, b) -> label(a).compareToIgnoreCase(label(b)));

		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			public Component getListCellRendererComponent(JList<?> l, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				// The model holds ids; only the rendered text is swapped for the label.
				return super.getListCellRendererComponent(l, label((String) value), index, isSelected, cellHasFocus);
			}
		});
		list.addMouseListener(new MouseAdapter() {
			// A double click picks the clicked type, which the first click has already selected.
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2)
					choose();
			}
		});
		filter.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				refill();
			}

			public void removeUpdate(DocumentEvent e) {
				refill();
			}

			public void changedUpdate(DocumentEvent e) {
				refill();
			}
		});
		// Enter in the filter picks the current selection. refill sets that selection to the first
		// match, so typing and then pressing Enter takes the top hit.
		filter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});

		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				choose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedType = null;
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);

		JPanel panel = new JPanel(new BorderLayout(5, 5));
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(filter, BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(list);
		scroll.setPreferredSize(new Dimension(250, 300));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);

		// Filled before the initial type is selected, because setSelectedValue can only find ids
		// already in the model; the empty filter lists every type.
		refill();
		if (initialType != null) {
			list.setSelectedValue(initialType, true);
		}
		pack();
	}

	private String label(String type) {
		switch (typeHierarchy) {
		case Vocabulary.CONCEPT_TYPE:
			return pEnv.ctLabel(type);
		case Vocabulary.RELATION_TYPE:
			return pEnv.rtLabel(type);
		default:
			return pEnv.ntLabel(type);
		}
	}

	/** Lists the types whose label holds the typed text, case ignored; the first is selected. */
	private void refill() {
		// An empty or blank filter matches every label, since every string contains the empty
		// string.
		String text = filter.getText().trim().toLowerCase();
		listModel.clear();
		for (String type : types) {
			if (label(type).toLowerCase().contains(text))
				listModel.addElement(type);
		}
		// With no match nothing is selected, and choose then does nothing.
		if (!listModel.isEmpty())
			list.setSelectedIndex(0);
	}

	/** Closes the dialog with the selected type, if any. */
	private void choose() {
		if (list.getSelectedValue() == null)
			return;
		selectedType = list.getSelectedValue();
		dispose();
	}

	public String getSelectedType() {
		return selectedType;
	}
}
