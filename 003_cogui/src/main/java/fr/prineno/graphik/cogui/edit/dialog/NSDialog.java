/*
 * Loads the prefixes of the knowledge base into a two-column table model and lets the user add,
 * remove and edit rows. The table is written back only when OK passes a duplicate check. Add,
 * Remove and OK first end any cell edit in progress, so the model holds what the user typed.
 * Cancel closes without touching the base.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.KnowledgeBase;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;

/**
 * Modal dialog editing the namespaces of the knowledge base: one row per prefix and its URI.
 * OK replaces the namespaces of the base with the rows; isOk tells whether it did.
 */
public class NSDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected ICoguiProject pEnv;
	/**
	 * Set only after apply has written the base, so a cancelled or closed dialog reports false.
	 */
	private boolean ok = false;
	private DefaultTableModel model = new DefaultTableModel(new Object[] { "Prefix", "Namespace" }, 0);
	private JTable table = new JTable(model);

	public NSDialog(ICoguiProject pEnv) {
		super(pEnv.getFrame(), "Edit namespaces", true);
		this.pEnv = pEnv;
		KnowledgeBase kb = pEnv.getKnowledgeBase();
		for (Iterator<String> it = kb.iteratorNSPrefix(); it.hasNext();) {
			String prefix = it.next();
			model.addRow(new Object[] { prefix, kb.getNS(prefix) });
		}
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The prefix column is capped at 100 pixels, which leaves the rest of the width to the
		// URIs.
		table.getColumnModel().getColumn(0).setMaxWidth(100);

		JButton add = new JButton("Add Namespace");
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing();
				// New rows go on top with placeholder values and are selected, ready to be edited.
				model.insertRow(0, new Object[] { "ns", "http://" });
				table.setRowSelectionInterval(0, 0);
			}
		});
		JButton remove = new JButton("Remove");
		remove.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopEditing();
				if (table.getSelectedRow() >= 0)
					model.removeRow(table.getSelectedRow());
			}
		});
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				apply();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(add);
		buttons.add(remove);
		buttons.add(okButton);
		buttons.add(cancel);

		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel("Double click on a cell to edit it"), BorderLayout.NORTH);
		JScrollPane scroll = new JScrollPane(table);
		scroll.setPreferredSize(new Dimension(450, 200));
		panel.add(scroll, BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		setContentPane(panel);
		pack();
	}

	/**
	 * Commits the value in an open cell editor to the model. Without this, the typed value would
	 * not yet be in the model when rows are read, inserted or removed.
	 */
	private void stopEditing() {
		if (table.getCellEditor() != null)
			table.getCellEditor().stopCellEditing();
	}

	/** Replaces the namespaces of the base with the rows, once each prefix is given once. */
	private void apply() {
		stopEditing();
		Set<String> prefixes = new HashSet<String>();
		for (int i = 0; i < model.getRowCount(); i++) {
			String prefix = ((String) model.getValueAt(i, 0)).trim();
			// Prefixes are compared after trimming, so "ns" and " ns" clash. A duplicate stops the
			// method before anything in the base changes.
			if (!prefixes.add(prefix)) {
				JOptionPane.showMessageDialog(this, "The prefix " + prefix + " is given twice.",
						"Edit namespaces", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		KnowledgeBase kb = pEnv.getKnowledgeBase();
		// All existing namespaces are cleared first, so prefixes removed from the table also
		// disappear from the base.
		kb.removeAllNS();
		for (int i = 0; i < model.getRowCount(); i++)
			kb.setNameSpace(((String) model.getValueAt(i, 0)).trim(), ((String) model.getValueAt(i, 1)).trim());
		pEnv.dirtyGraphSet();
		pEnv.dirtyVocabulary();
		ok = true;
		dispose();
	}

	public boolean isOk() {
		return ok;
	}
}
