/*
 * Shows the vocabulary's namespaces as an editable table of prefix, namespace URI and a delete
 * button, backed by two parallel lists copied from the VocModel when the panel is built.
 * NSTableModel reads those lists by row index. The cell editor, the delete action and the add
 * button change both lists at the same index and fire table events so the view follows. Callers
 * call valid() to commit any edit still open, then read the lists through getPrefixes and
 * getNameSpaces. The panel only reads the vocabulary model and does not write the edits back to
 * it.
 */
package fr.prineno.graphik.cogui.prj.dialogs;

import fr.prineno.graphik.cogui.prj.util.ButtonColumn;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.openide.util.ImageUtilities;

/**
 * Panel to edit namespaces of vocabulary.
 */
public class NSPanel extends JPanel implements CellEditorListener {

	/**
	 * Stays false unless setOk changes it; isOk reports it.
	 */
	protected boolean ok=false;
    private JPanel jContentPane = null;
    private JScrollPane panelList = null;
    private JPanel panelNorth = null;
    private JPanel panelSouth = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JButton jButtonNew = null;
    private JButton jButtonDel = null;

    protected JTable jTable1;
    
    /**
     * Parallel to namespaces: entry i here is the prefix of entry i there, so every add or remove
     * in this file touches both lists at the same index.
     */
    protected ArrayList<String> prefixes = new ArrayList<String>();
    protected ArrayList<String> namespaces  = new ArrayList<String>();

    protected VocModel vmodel;
    
    /**
     * Builds the panel from the namespaces declared in the vocabulary model.
     */
    public NSPanel(VocModel vm) {
        super();
        this.vmodel=vm;
        // Rows follow the order of iteratorNSPrefix, because the table model reads both lists by
        // row index.
        Iterator<String> itPrefix=vmodel.iteratorNSPrefix();
        while (itPrefix.hasNext()) {
            String prefix = itPrefix.next();
            prefixes.add(prefix);
            namespaces.add(vmodel.getNS(prefix));
        }

        this.setMinimumSize(new Dimension(300, 200));
        this.setLayout(new BorderLayout());
        // getJPanelList creates jTable, so the panel relies on this call having run before valid()
        // or any button click uses the table.
        this.add(getJPanelNorth(), BorderLayout.NORTH);
        this.add(getJPanelList(), BorderLayout.CENTER);
        this.add(getJPanelSouth(), BorderLayout.SOUTH);
    }


    /**
     * Configures columns, editor, renderer and delete button column of the table.
     */
    private void setUpTable() {
        // Needs jTable already built on an NSTableModel, since the column model read below gets
        // its three columns from that model.
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(true);
        jTable1.setBackground(this.getBackground());
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        // Caps the prefix column at 80 pixels and the delete column at 30 pixels.
        TableColumn column1 = jTable1.getColumnModel().getColumn(0);
        column1.setMaxWidth(80);
        TableColumn column3 = jTable1.getColumnModel().getColumn(2);
        column3.setMaxWidth(30);

        NSTableCellEditor editor1 = new NSTableCellEditor();
        NSTableCellRenderer renderer1 = new NSTableCellRenderer();
        // Both are registered for String.class, so they serve columns 0 and 1, whose
        // getColumnClass is String; column 2 reports the icon's class and is left to the
        // ButtonColumn.
        jTable1.setDefaultEditor(String.class,editor1);
        jTable1.setDefaultRenderer(String.class,renderer1);
        // The panel's editingStopped and editingCanceled are empty, so this listener has no effect
        // on the lists; stopCellEditing does the update.
        editor1.addCellEditorListener(this);
        
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
        Action delete = new AbstractAction()    {
            public void actionPerformed(ActionEvent e)  {
                // getSelectedRow is -1 when nothing is selected, and then nothing is deleted;
                // otherwise the same index is removed from both lists before the table is told the
                // row is gone.
                int row = jTable1.getSelectedRow();
                if (row>=0) {
                    prefixes.remove(row);
                    namespaces.remove(row);
                    ((NSTableModel)jTable1.getModel()).fireTableRowsDeleted(row,row);
                }
            }
        };
        // Binds the delete action to column 2, the one whose cells show the icon.
        ButtonColumn buttonColumn = new ButtonColumn(jTable1,delete,2);
        buttonColumn.setMnemonic(KeyEvent.VK_D);
    }


    /**
     * JLabel used to render cell value instead of a JTextField.
     */
    public class NSTableCellRenderer extends JLabel implements TableCellRenderer {
        /**
         * One JLabel is reused for every cell; the value must be a String, because the tooltip
         * line casts it.
         */
        public Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {

            this.setText(value.toString());
            this.setToolTipText((String) value);
            return this;
        }

        /**
         * Overridden methods to prevent revalidate and invalidate calls.
         * Public as a side effect of overriding.
         */
        public void validate() {}
        public void revalidate() {}
        protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
        public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}
    }


    /**
     * A TableCellEditor used to edit cell.
     * Stores current {row,col} to update the matching list entry.
     *
     */
    public class NSTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        /**
         * current_col starts at -1, so the prefix filter below stays off until the editor has been
         * opened on column 0.
         */
        int current_row;
        int current_col=-1;
        JTextField component = new JTextField() {
            protected Document createDefaultModel() {
               return new TextDocument();
            }
            class TextDocument extends PlainDocument {
               /**
                * A rejected string is dropped whole rather than cleaned: pasting "a b" inserts
                * nothing, not "ab". In column 0, typing "x:" as one paste is refused too.
                */
               public void insertString(int iOffset,String str,AttributeSet attrSet) throws BadLocationException {
                  if (null == str)   return;
                  // Prefix may not contain ':' or '/'
                  if (current_col==0 && (str.contains(":") || str.contains("/"))) return;
                  // Do not accept blank and markup characters
                  if (str.contains(" ") || str.contains("\"") || str.contains("'")
                          || str.contains("&") || str.contains("<") || str.contains(">")) {
                      return;
                  }
                  super.insertString(iOffset,str,attrSet);
               }
            }
        };

        /**
         * Returns edited value.
         */
        public Object getCellEditorValue() {
            // Returns the text as filtered by TextDocument, with no further checks.
            return component.getText();
        }

        /**
         * Returns the component used for editing cell
         */
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int rowIndex, int vColIndex) {

            // Remembered so stopCellEditing writes back to the same list entry. The column is set
            // before the text, so the prefix rule does not refuse a namespace.
            current_row=rowIndex;
            current_col=vColIndex;
            // Any column other than 0 or 1 leaves the text as it was.
            if (vColIndex == 0) {
                // "Prefix" column
                component.setText(prefixes.get(rowIndex));
            }
            if (vColIndex == 1) {
                // "Namespace" column
                component.setText(namespaces.get(rowIndex));
            }
            return component;
        }

        /**
         * Enables the editor only for double-clicks.
         */
        public boolean isCellEditable(EventObject evt) {
            // Only mouse events need a double-click; key presses and other events start editing at
            // once.
            if (evt instanceof MouseEvent) {
                return ((MouseEvent)evt).getClickCount() >= 2;
            }
            return true;
        }

        /**
         * Validate edition and update the prefix or namespace list.
         */
        public boolean stopCellEditing() {
            // The text is read before super.stopCellEditing notifies the table. NSTableModel does
            // not override AbstractTableModel's empty setValueAt, so the edit reaches the lists
            // only through the code below.
            String s = (String)getCellEditorValue();
            if (super.stopCellEditing()) {
                if (current_col==1) {
                    namespaces.remove(current_row);
                    namespaces.add(current_row, s);
                }
                if (current_col==0) {
                    prefixes.remove(current_row);
                    prefixes.add(current_row, s);
                }
                return true;
            }
            return false;
        }
    }

	/**
	 * This method initializes the north panel holding the help label
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelNorth() {
		// Built once; later calls return the same panel.
		if (panelNorth == null) {
			panelNorth = new JPanel();
	        JLabel label = new JLabel("Double click on cell to edit value");
	        panelNorth.add(label);
		}
		return panelNorth;
	}


	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPanelList() {
		if (panelList == null) {
			panelList = new JScrollPane();
			// jTable is created only here, so setUpTable and every other use of jTable depend on
			// this method having run.
			jTable1=new JTable(new NSTableModel());
			setUpTable();
			panelList.setViewportView(jTable1);
		}
		return panelList;
	}

	/**
	 * This method initializes jPanel
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelSouth() {
		if (panelSouth == null) {
			panelSouth = new JPanel();
			// Only the "Add Namespace" button is placed in the south panel.
			panelSouth.add(getJButtonNew(), null);
		}
		return panelSouth;
	}

    public boolean valid () {
        // Commits an edit still open so typed text reaches the lists before the caller reads them;
        // the method always returns true.
        if (jTable1.getCellEditor()!=null) jTable1.getCellEditor().stopCellEditing();
        return true;
    }
	/**
	 * This method initializes jButtonNew
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonNew() {
		if (jButtonNew == null) {
			jButtonNew = new JButton();
			jButtonNew.setText("Add Namespace");
			jButtonNew.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
                    // The open edit is stopped before inserting, because its stored current_row
                    // would otherwise point one entry too high once the new row shifts the others
                    // down.
                    if (jTable1.getCellEditor()!=null) jTable1.getCellEditor().stopCellEditing();
                    // The new pair goes at index 0 of both lists with default values. Clicking
                    // twice gives two rows with prefix "ns".
                    prefixes.add(0,"ns");
                    namespaces.add(0,"http://");
                    ((NSTableModel)jTable1.getModel()).fireTableRowsInserted(0,0);
                    // Selects the namespace cell of the new top row and scrolls it into view.
                    jTable1.setRowSelectionInterval(0,0);
                    jTable1.setColumnSelectionInterval(1,1);
                    jTable1.scrollRectToVisible(jTable1.getCellRect(jTable1.getSelectedRow(),1,true));
				}
			});
		}
		return jButtonNew;
	}

    /**
     * TableModel whose rows are namespace prefixes and their URIs.
     *
     */
    protected class NSTableModel extends AbstractTableModel {
        /** Headers of JTables columns. */
        private String[] column_names = {"Prefix","Namespace","-"};

        public NSTableModel () {
            super();
        }
        public String getColumnName (int col) {
            return column_names[col];
        }
        public int getColumnCount () {
            return column_names.length;
        }
        public int getRowCount () {
            // Row count comes from prefixes; namespaces has the same length, since every change in
            // this file touches both lists.
            return prefixes.size();
        }
        public Object getValueAt (int row, int col) {
            String prefix = prefixes.get(row);
            switch (col) {
                case 0: return prefix;
                case 1:
                    return namespaces.get(row);
                case 2:
                    // Column 2 yields the icon shown by the delete button; it is loaded on every
                    // call.
                    return ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/error.gif", false);
                default:
                    return "?";
            }
        }
        /**
         * Return the class of column content.
         * Allows to use both editor and renderer of JTable.
         */
        public Class getColumnClass(int c) {
            // The class is taken from the value in row 0, so columns 0 and 1 report String and
            // column 2 reports the icon's class.
            Object o=getValueAt(0,c);
            Class cl=null;
            if (o!=null)
                cl=o.getClass();
            if (cl==null) {
                try { cl=Class.forName("String");} catch (ClassNotFoundException e){}
            }
            return cl;
        }
        /** All cells are editable. */
        public boolean isCellEditable (int row, int col) {
            // Every cell, including the delete column, reports itself editable.
            return true;
        }
    }
    


    public void editingStopped(ChangeEvent e) {
    }

    public void editingCanceled(ChangeEvent e) {
    }
    

	/**
	 * Returns true if dialog was valided.
	 */
	public boolean isOk () {
		return ok;
	}


    /**
     * Set if OK was clicked or not.
     */
    protected void setOk (boolean b) {
        ok =  b;
    }

    public List<String> getPrefixes () {
        // Returns the list object itself, the same one the table reads, so later edits in the
        // panel show through it.
        return prefixes;
    }

    public List<String> getNameSpaces () {
        // Returns the list object itself, paired index by index with getPrefixes.
        return namespaces;
    }


}
