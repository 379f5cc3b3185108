/*
 * Modal dialog that lists vocabulary individuals in a sortable two-column table of label and type.
 * It keeps only those whose type is a kind of the given concept types, or every individual when no
 * type is given, and preselects the row of current_marker. The markers are held in the individuals
 * list, read by IndivTableModel and wrapped by a TableSorter. Select, or a double-click on a
 * selected row, runs ok(), which maps the view row back to a model index to pick the marker. Once
 * the dialog is closed, isOk and getIndividual give the result.
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogui.edit.util.TableSorter;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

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
 * Select individual dialog: manage a List of individuals to select an
 * individual.
 * 
 */
public class SelectIndividualDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;


    // GUI table
    protected JTable jTable = null;
    /**
     * Wraps IndivTableModel; row indices seen in jTable must go through its modelIndex to reach
     * the individuals list.
     */
    protected TableSorter tabModel = null;

    // model data
    protected ArrayList<String> individuals = new ArrayList<String>();
    
    // GUI
    protected JLabel statusLabel = new JLabel();
    
	// datas
	protected String[] types = null;
	/**
	 * May be null; it is only compared with Objects.equals when rows are filled.
	 */
	protected String current_marker = null;
	
    protected VocModel vmodel;
    
    // returned values
    private boolean isOK = false;
	/**
	 * Stays null unless ok() finds a selected row.
	 */
	private String selected_marker = null;
	
	public SelectIndividualDialog(Frame frame, VocModel vm, String[] types, String current_marker) {
		// Modal, so showing the dialog blocks the caller until dispose() is called.
		super(frame, true);

        this.vmodel=vm;
		this.types = types;
		this.current_marker = current_marker;

		// vmodel and types must already be set, since initialize reads them to fill the rows.
		initialize();
	}

	private void initialize() {
		setSize(300, 200);
		setLayout(new BorderLayout());
        JPanel tablePanel = new JPanel();
        tablePanel.setLayout(new BorderLayout());
		JScrollPane scrollPane = new JScrollPane();
        tablePanel.add(scrollPane, BorderLayout.CENTER);
		// Creates jTable, which must exist before it is set as the scroll pane's view.
		initJTable();
		scrollPane.setViewportView(jTable);
                
        tablePanel.add(new JLabel("Select an individual for concept "+CoguiUtilities.ctLabel(vmodel, types,";")), BorderLayout.NORTH);

		tablePanel.add(statusLabel, BorderLayout.SOUTH);
        
        add(tablePanel, BorderLayout.CENTER);

        JPanel buttonPanel = new JPanel(new VerticalFlowLayout());
		JButton okButton = new JButton("Select");
		JButton noButton = new JButton("Cancel");
		okButton.addActionListener(this);
		noButton.addActionListener(this);
		okButton.setActionCommand("ok");
		noButton.setActionCommand("cancel");
		buttonPanel.add(okButton);
		buttonPanel.add(noButton);
		add(buttonPanel, BorderLayout.EAST);

        
		// add individuals: all of them when no type is given, else those of a kind of the types
		int row=0;
		int selectedRow = -1;
		Iterator<String> itIndiv = vmodel.getVoc().iteratorIndividuals();
		while (itIndiv.hasNext()) {
			String marker = itIndiv.next();
            String type = vmodel.getVoc().getIndividualType(marker);
			if (types.length<=0 || vmodel.getVoc().getConceptTypeHierarchy().isKindOf(type,types)) {
				individuals.add(marker);
				// Objects.equals lets a null current_marker go through without an exception; a
				// null marker is the only one it matches.
				if (Objects.equals(marker, current_marker)) selectedRow = row;		
                row++;
			}
		}
        
        // if current_marker exists, select it
		if (selectedRow>=0) {
			// When no listed marker equals current_marker, selectedRow stays -1 and nothing is
			// selected.
			jTable.setRowSelectionInterval(selectedRow,selectedRow);
            jTable.scrollRectToVisible(jTable.getCellRect(jTable.getSelectedRow(), 1, true));        
		}
	}

	private void initJTable() {
		if (jTable == null) {
			// Built only once; the null check keeps a second call from replacing the table.
			tabModel = new TableSorter(new IndivTableModel());
			jTable = new JTable(tabModel);
	        jTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			
			TableColumn column = null;

			// The label column is at least 100 pixels wide, and the type column at least 50 with a
			// preferred width of 60.
			column = jTable.getColumnModel().getColumn(0);
			column.setMinWidth(100);
			column.setResizable(true);

			column = jTable.getColumnModel().getColumn(1);
			column.setMinWidth(50);
			column.setPreferredWidth(60);

            // Gives the sorter the header so that clicks on it can change the sort.
            tabModel.setTableHeader(jTable.getTableHeader());
            jTable.getTableHeader().setToolTipText("Click to specify sorting");
            
            jTable.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent event) {
                    // double click on a selected row validates the dialog
                    ListSelectionModel lsm = jTable.getSelectionModel();
                    // A double-click validates only when a row is selected; it then acts like
                    // Select, running ok() before closing.
                    if (! lsm.isSelectionEmpty()  ) {
                        if (event.getClickCount() == 2) {
                            ok();
                            dispose();                
                        }
                    }
                }
            });
			ListSelectionModel lsm = jTable.getSelectionModel();
		    lsm.addListSelectionListener(new ListSelectionListener() {
		        public void valueChanged(ListSelectionEvent e) {
		        }
		    });
		}		
	}


	protected void ok () {
       
		// getMinSelectionIndex is -1 with no selection, so isOK becomes false and selected_marker
		// keeps its old value.
		int selectedRow = jTable.getSelectionModel().getMinSelectionIndex();
		isOK = selectedRow>=0;
		if (isOK) {
            // The selected row is in view order, which sorting can change. If view row 0 shows
            // model row 3, the marker taken is individuals.get(3).
            int selectedIndiv = tabModel.modelIndex(selectedRow);
			selected_marker = individuals.get(selectedIndiv);
		}
	}
	public void actionPerformed(ActionEvent e) {
		// Only "ok" runs ok(); Cancel only closes, so isOK keeps its current value, false unless
		// ok() has set it.
		if ("ok".equals(e.getActionCommand())) {
			ok();
		}
		dispose();
	}


   /**
     * TableModel whose rows are the listed individuals.
     *
     */
    protected class IndivTableModel extends AbstractTableModel {
        /** Headers of JTables columns. */
        private String[] column_names = {"Label","Type"};

        public IndivTableModel () {
            super();
        }
        public String getColumnName (int col) {
            return column_names[col];
        }
        public int getColumnCount () {
            return column_names.length;
        }
        public int getRowCount () {
            return individuals.size();
        }
        public Object getValueAt (int row, int col) {
            String marker = individuals.get(row);
            switch (col) {
                case 0:        
                    // Column 0 shows the individual's label, not its marker.
                    return vmodel.getVoc().getIndividualLabel(marker);
                case 1:
                    String type = vmodel.getVoc().getIndividualType(marker);
                    // An individual without a type shows "?"; otherwise the type's label is given
                    // in the model's language.
                    if (type!=null)
                        return vmodel.getVoc().getConceptTypeLabel(type, vmodel.getLanguage());
                    else                        
                        return "?";
                default:
                    return marker;
            }
        }
        
        /**
         * Return the class of column content.
         * Allows to use both editor and renderer of JTable.
         */
        public Class getColumnClass(int c) {
            // The class is taken from the row-0 value, so both columns report String when labels
            // are strings.
            Object o=getValueAt(0,c);
            Class cl=null;
            if (o!=null)
                cl=o.getClass();
            if (cl==null) {
                try { cl=Class.forName("java.lang.String");} catch (ClassNotFoundException e){}
            }
            return cl;
        }

    }
	
	/**
	 * Returns true if dialog was valided.
	 */
	public boolean isOk () {
		return isOK;
	}
	
	/**
	 * Returns selected marker.
	 */
	public String getIndividual () {
		return selected_marker;
	}

	
}
