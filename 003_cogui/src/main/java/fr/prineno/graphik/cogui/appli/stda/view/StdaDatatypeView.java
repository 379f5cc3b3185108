/*
 * Builds a read-only two-column table of the vocabulary's datatypes, name then identifier. It
 * rebuilds the table from scratch on every updateView call, so it shows the vocabulary as it is at
 * that moment and does not follow later changes.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.IDatatype;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.view.DatatypeView;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import net.infonode.docking.View;

/**
 * Docked "Datatypes" view: the datatypes a literal of the vocabulary may take, by name and
 * identifier.
 */
public class StdaDatatypeView extends View implements DatatypeView {

	public StdaDatatypeView() {
		super("Datatypes", IconFactory.getImageIcon("literal.png"), new JLabel("No project loaded"));
	}

	public void updateView(ICoguiProject pEnv) {
		setComponent(createComponent(pEnv));
	}

	protected JComponent createComponent(ICoguiProject pEnv) {
		// A missing project or vocabulary shows the placeholder label instead of an empty table.
		if (pEnv == null || pEnv.getVocabulary() == null)
			return new JLabel("No project loaded");
		// Overriding isCellEditable keeps every cell read-only; rows start at zero and come in the
		// order getAll returns them.
		DefaultTableModel model = new DefaultTableModel(new String[] { "Datatype", "Identifier" }, 0) {
			public boolean isCellEditable(int row, int col) {
				return false;
			}
		};
		for (IDatatype dt : pEnv.getVocabulary().getDataTypes().getAll())
			model.addRow(new Object[] { dt.getName(), dt.getId() });
		return new JScrollPane(new JTable(model));
	}
}
