/*
 * Lists the vocabulary's individuals in a sortable three-column table. updateView moves the
 * individual listener from the previous vocabulary to the new one and reloads the model every
 * time, but it builds a new table only when the project object changes. individualChanged reloads
 * the model on the Swing event thread. The model reads labels and types through last_voc and
 * last_pEnv, the fields that updateView sets.
 */
package fr.prineno.graphik.cogui.appli.stda.view;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.action.edit.UpdateIndividualIdAction;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.view.IndividualView;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import net.infonode.docking.View;

/**
 * Docked "Individuals" view: a table of the individuals of the vocabulary with their type and
 * identifier. It follows the vocabulary's individual changes; the popup of a row edits the
 * individual's identifier.
 */
public class StdaIndividualView extends View implements IndividualView, Vocabulary.IndividualListener {

	private ICoguiProject last_pEnv = null;
	private Vocabulary last_voc = null;
	/**
	 * One model lives for the whole view; each new table is built on it, so reload refreshes
	 * whichever table is shown.
	 */
	private IndividualTableModel model = new IndividualTableModel();

	public StdaIndividualView() {
		super("Individuals", IconFactory.getIndividualIcon(false), new JLabel("No project loaded"));
	}

	public void updateView(ICoguiProject pEnv) {
		Vocabulary voc = pEnv == null ? null : pEnv.getVocabulary();
		// Detaching before attaching leaves the view listening to the current vocabulary only; an
		// unchanged vocabulary is neither removed nor added again.
		if (last_voc != null && last_voc != voc)
			last_voc.removeIndividualListener(this);
		if (voc != null && last_voc != voc)
			voc.addIndividualListener(this);
		// Compared before last_pEnv is overwritten.
		boolean rebuild = last_pEnv != pEnv;
		last_pEnv = pEnv;
		last_voc = voc;
		model.reload();
		if (rebuild)
			setComponent(createComponent());
	}

	protected JComponent createComponent() {
		if (last_pEnv == null)
			return new JLabel("No project loaded");
		final JTable table = new JTable(model);
		// Rows can be sorted by column, so a view row is converted to its model row before ids is
		// indexed.
		table.setAutoCreateRowSorter(true);
		table.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				int row = table.rowAtPoint(e.getPoint());
				// Only a right click or the platform's popup trigger on a row opens the menu; a
				// click below the last row gives -1 and is ignored.
				if (row < 0 || !(SwingUtilities.isRightMouseButton(e) || e.isPopupTrigger()))
					return;
				table.setRowSelectionInterval(row, row);
				String id = model.ids.get(table.convertRowIndexToModel(row));
				JPopupMenu menu = new JPopupMenu();
				menu.add(new UpdateIndividualIdAction(last_pEnv, id));
				menu.show(table, e.getX(), e.getY());
			}
		});
		return new JScrollPane(table);
	}

	public void individualChanged(Vocabulary voc, String[] added, String[] removed, String[] renamed) {
		// The reload is queued on the Swing event thread, where the table reads the model,
		// whatever thread the vocabulary notifies from.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				model.reload();
			}
		});
	}

	class IndividualTableModel extends AbstractTableModel {
		ArrayList<String> ids = new ArrayList<String>();

		void reload() {
			// With no vocabulary the list becomes an empty one, giving zero rows.
			ids = last_voc == null ? new ArrayList<String>() : last_voc.getOntoIndividuals();
			fireTableDataChanged();
		}

		public int getRowCount() {
			return ids.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int col) {
			return new String[] { "Individual", "Type", "Identifier" }[col];
		}

		public Object getValueAt(int row, int col) {
			String id = ids.get(row);
			switch (col) {
			case 0:
				return last_voc.getIndividualLabel(id);
			case 1:
				String type = last_voc.getIndividualType(id);
				// An individual without a type shows an empty cell; otherwise the project turns
				// the type id into its label.
				return type == null ? "" : last_pEnv.ctLabel(type);
			default:
				return id;
			}
		}
	}
}
