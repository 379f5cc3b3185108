/*
 * Shows a modal, sortable and searchable table of the project's individuals so the user can pick
 * one, keeping only those whose type is a kind of the given types. The constructor builds the
 * table, then fills `individuals` from the vocabulary, and preselects `current_marker` if it
 * passed the filter. `IndivTableModel` reads rows straight from `individuals` and the vocabulary.
 * The Select button or a double click calls `ok()`, which maps the selected view row back to a
 * marker. After the dialog closes, the caller reads `isOk()` and `getIndividual()`.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.jidesoft.swing.SearchableUtils;
import com.jidesoft.swing.TableSearchable;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.TableSorter;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/**
 * Dialog to allow the user to choose an individual of/or a given specified type
 * in the list of declared individuals
 */
public class SelectIndividualDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 1L;

	protected JTable jTable = null;
	protected TableSorter tabModel = null;
	
	/**
	 * Row source of the table model: index i here is model row i, in the vocabulary's iteration
	 * order of the individuals that passed the filter.
	 */
	protected ArrayList<String> individuals = new ArrayList<String>(); // filtered complete list of individual markers
	
	protected JLabel statusLabel = new JLabel();

	/**
	 * An empty array turns filtering off; otherwise an individual is kept only when its type is a
	 * kind of these types.
	 */
	protected String[] types = null; // types used to filter individuals

	protected String current_marker = null; // To scroll to current individual

	protected ICoguiProject pEnv;
	
	/**
	 * Only ok() sets this flag and selected_marker, so both keep their initial values when the
	 * dialog is cancelled.
	 */
	private boolean isOK = false;
	private String selected_marker = null;
	
	public SelectIndividualDialog(ICoguiProject pEnv, String[] types,
			String current_marker) {
		// The dialog is modal on the project frame, so making it visible blocks until dispose() is
		// called.
		super(pEnv.getFrame(), true);
		this.pEnv = pEnv;
		this.types = types;
		this.current_marker = current_marker;
		initialize();
	}

	private void initialize() {
		this.setSize(300, 200);
		this.setLayout(new BorderLayout());

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
		tablePanel.add(scrollPane, BorderLayout.CENTER);
		// Must run before setViewportView, because jTable is still null until initJTable creates
		// it.
		initJTable();
		scrollPane.setViewportView(jTable);
		tablePanel.add(
				new JLabel("Select an individual for concept "
						+ pEnv.ctLabel(types, ";")), BorderLayout.NORTH);
		tablePanel.add(statusLabel, BorderLayout.SOUTH);
		add(tablePanel, BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel (new VerticalFlowLayout());
		JButton okButton = new JButton("Select");
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		okButton.setActionCommand("ok");
		cancelButton.setActionCommand("cancel");
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.EAST);

		int i = 0;
		int selected_rowIndex = -1;
		String marker;

		Iterator<String> itIndiv = pEnv.getVocabulary().iteratorIndividuals();
		while (itIndiv.hasNext()) {
			marker = itIndiv.next();
			String type = pEnv.getVocabulary().getIndividualType(marker);
			if (types.length <= 0 || pEnv.getVocabulary().getConceptTypeHierarchy().isKindOf(type,types)) {
				individuals.add(marker);
				if (current_marker != null && current_marker.equals(marker)) {
					// i counts only kept individuals, so it is the marker's index in individuals;
					// for example, if only the 2nd and 4th individuals pass the filter and the 4th
					// is current, the selected row is 1.
					selected_rowIndex = i;
				}
				i++;
			}
		}
		
		// Stays -1 when current_marker is null or was filtered out, and then no row is
		// preselected.
		if (selected_rowIndex >= 0) {
			jTable.setRowSelectionInterval(selected_rowIndex, selected_rowIndex);
			jTable.scrollRectToVisible(jTable.getCellRect(jTable.getSelectedRow(), 1, true));
		}
	}
	
	private void initJTable() {
		if (jTable == null) {
			// The sorter wraps the model, so displayed row numbers can differ from model rows, and
			// ok() translates between them.
			tabModel = new TableSorter(new IndivTableModel());
			jTable = new JTable(tabModel);
			jTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			TableColumn column = null;
			column = jTable.getColumnModel().getColumn(0);
			column.setMinWidth(100); // label col
			column.setResizable(true);
			column = jTable.getColumnModel().getColumn(1);
			column.setMinWidth(50);
			column.setPreferredWidth(60);
			tabModel.setTableHeader(jTable.getTableHeader());
			jTable.getTableHeader()
					.setToolTipText("Click to specify sorting");
			jTable.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					ListSelectionModel lsm = jTable.getSelectionModel();
					// A double click on a selected row acts like the Select button.
					if (!lsm.isSelectionEmpty() && e.getClickCount() == 2) {
						ok();
						dispose();
					}
				}

			});
			TableSearchable tableSearchable = SearchableUtils
					.installSearchable(jTable);
			// Incremental search matches on column 1, the type column.
			tableSearchable.setMainIndex(1);

			ListSelectionModel lsm = jTable.getSelectionModel();
			lsm.addListSelectionListener(new ListSelectionListener() {
				@Override
				public void valueChanged(ListSelectionEvent e) {
				}
			});
		}
	}
	
	protected void ok() {
		int selected_rowSorted = jTable.getSelectionModel()
				.getMinSelectionIndex();
		// getMinSelectionIndex returns -1 when nothing is selected, which leaves isOK false.
		isOK = (selected_rowSorted >= 0);
		if (isOK) {
			// Convert the sorted view row into an index into individuals.
			int selected_rowIndex = tabModel.modelIndex(selected_rowSorted);
			selected_marker = individuals.get(selected_rowIndex);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Any other command, such as cancel, only closes the dialog.
		if ("ok".equals(e.getActionCommand())) {
			ok();
		}
		dispose();
	}
	
	protected class IndivTableModel extends AbstractTableModel {
		private String[] column_names = {"Label", "Type"};

		public IndivTableModel() {
			
		}

		@Override
		public String getColumnName(int col) {
			return column_names[col];
		}

		@Override
		public int getColumnCount() {
			return column_names.length;
		}

		@Override
		public int getRowCount() {
			// Reads the list live, so the rows added after the table was built are shown.
			return individuals.size();
		}

		@SuppressWarnings("unchecked")
		@Override
		public Class getColumnClass(int c) {
			// Uses the class of the value in row 0 and falls back to String when that value is
			// null.
			Object o = getValueAt(0, c);
			Class cl = null;
			if (o != null) {
				cl = o.getClass();
			}
			if (cl == null) {
				try {
					cl = Class.forName("java.lang.String");
				} catch (ClassNotFoundException e) {
				}
			}
			return cl;
		}

		@Override
		public Object getValueAt(int row, int col) {
			String marker = individuals.get(row);
			switch(col) {
			case 0: return pEnv.getVocabulary().getIndividualLabel(marker);
			case 1:
				String type = pEnv.getVocabulary().getIndividualType(marker);
				// Shows "?" for an individual that has no type.
				if (type != null) {
					return pEnv.getVocabulary().getConceptTypeLabel(type, pEnv.getLanguage());
				} else {
					return "?";
				}
			// Any other column returns the raw marker.
			default:
				return marker;
			}
		}
	}
	
	public boolean isOk() {
		return isOK;
	}

	public String getIndividual() {
		return selected_marker;
	}
	
}
