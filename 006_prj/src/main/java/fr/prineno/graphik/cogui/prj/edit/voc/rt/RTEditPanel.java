/*
 * Edits a relation type's optional label and its signature, an ordered list of argument types
 * where each entry is either one datatype or a conjunction of concept types. The constructor
 * copies the vocabulary's signature and flags each datatype row. A three-column table (flag,
 * order, types) reads that list through SignatureTableModel, and CellTypeEditor draws and edits
 * each type cell with a per-row panel cached by row index. Each finished edit runs saveSignature,
 * which rebuilds every entry from its panel. The arity field, popup and Apply button trim or
 * extend the list; callers should call valid before reading getSignature so an open edit is
 * committed.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogui.prj.util.WizardButton;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.openide.util.ImageUtilities;

public class RTEditPanel extends JPanel implements CellEditorListener {

	/** Signature, a copy of the vocabulary's: the dialog stores it only when it is valid */
	protected List<String[]> signature;

	private JScrollPane panelList = null;
	private JPanel panelNorth = null;
	private JButton jButtonOK = null;	
	private JTextField arityTextField = null;
	protected JTable jTable1;
	/**
	 * Per-row editor panels keyed by the row index as a decimal string; a row may own both kinds,
	 * and entries are never removed, so rows regrown after an arity cut find their old panels
	 * again.
	 */
	protected HashMap<String,ConjunctiveTypePanel> ctpanels = new HashMap<String,ConjunctiveTypePanel>();
	protected HashMap<String,DataTypePanel> dtpanels = new HashMap<String,DataTypePanel>();
	/**
	 * Datatype flag per row under the same string keys; getBooleanDataType fills missing rows with
	 * false.
	 */
	protected HashMap<String,Boolean> isDataTypeRows = new HashMap<String,Boolean>();
	protected JTextField textField = new JTextField();
	protected JButton applyButton = null;
	private String newLabel = null;

	/** Relation type */
	protected String relationType;
	protected String[] labels = {"Concept type","Datatype"};
	/**
	 * Only the second icon is used, as the header of the datatype column.
	 */
	protected ImageIcon[] icons = {ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/concept_type.png", false),
	                               ImageUtilities.loadImageIcon("fr/prineno/graphik/cogui/prj/icons/literal.png", false)};

	protected VocModel vmodel;

	public RTEditPanel(String relationType, VocModel vmodel) {
		super();

		this.relationType = relationType;
		this.vmodel = vmodel;
		// Wrapping the result in a new list lets rows be added, removed and replaced without
		// changing the list the vocabulary returned.
		this.signature = new ArrayList<String[]>(vmodel.getVoc().getConjunctiveSignature(relationType));
		for (int i = 0; i < signature.size(); i++) {
			String[] type = signature.get(i);
			// A row is a datatype row only with exactly one type that the vocabulary calls a
			// datatype; a two-type conjunction stays conjunctive either way.
			boolean isDT = type.length==1 && vmodel.getVoc().isDataType(type[0]);
			isDataTypeRows.put(""+i, isDT);
		}

		initialize();

	}

	private void initialize() {

		setMinimumSize(new Dimension(300, 200));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

		// We are currently editing one RT type
		if(relationType!=null) {

			// The label field appears only when an existing relation type is edited; getRTLabel
			// reads it back.
			JPanel panelLabel = new JPanel();
			JLabel nameLabel = new JLabel("Label of relation type");
			panelLabel.add(nameLabel);
			add(panelLabel); 

			textField.setText(vmodel.getRTLabel(relationType));
			textField.setToolTipText("label in "+vmodel.getLanguage()+"language");
			add(textField); 
		}

		// BoxLayout ignores these constraints, so the arity bar and the table stack under the
		// label in add order.
		add(getJPanelNorth(), BorderLayout.NORTH);
		add(getJPanelList(), BorderLayout.CENTER);	

		// Row heights need the table built just above, since each height comes from the preferred
		// size of that row's type panel.
		packRows(2);
	}

	private void setUpTable() {

		jTable1.addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent e) {
				Point p = e.getPoint();
				int row = jTable1.rowAtPoint(p);
				int column = jTable1.columnAtPoint(p);
				if(column==0) 
					jTable1.setToolTipText("check it if argument at "+(row+1)+" is a datatype");
				else
				if(column==1)
					jTable1.setToolTipText("argument at "+(row+1));
				else
					jTable1.setToolTipText("set datatype or conjunctive type");
			}
		});

		jTable1.setAutoCreateColumnsFromModel(true);
		jTable1.setRowHeight(20);
		jTable1.setShowHorizontalLines(true);
		jTable1.setBackground(getBackground());

		// The datatype column header shows only the datatype icon, with empty text.
		jTable1.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(iconHeaderRenderer);
		jTable1.getColumnModel().getColumn(0).setHeaderValue(new TextAndIcon("", icons[1]) );

		jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

		TableColumn orderColumn = jTable1.getColumnModel().getColumn(1);
		orderColumn.setMaxWidth(45);

		// One instance edits the String[] type cells and renders both them and the String order
		// cells; getColumnClass picks these by the classes of row 0's values.
		CellTypeEditor editor = new CellTypeEditor();
		jTable1.setDefaultEditor(String[].class, editor);
		jTable1.setDefaultRenderer(String[].class, editor);
		jTable1.setDefaultRenderer(String.class, editor);

		TableColumn dtColumn = jTable1.getColumnModel().getColumn(0);
		dtColumn.setMaxWidth(30);
		// The flag column is set explicitly to JTable's Boolean checkbox editor and renderer.
		TableCellEditor booleanEditor = jTable1.getDefaultEditor(Boolean.class);
		dtColumn.setCellEditor(booleanEditor);
		dtColumn.setCellRenderer(jTable1.getDefaultRenderer(Boolean.class));


		// Listening lets editingStopped repack rows after each edit, since a type panel may have
		// grown.
		editor.addCellEditorListener(this);

		// Selection
		jTable1.setRowSelectionAllowed(true);
		jTable1.setCellSelectionEnabled(true);
		jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);


	}

	public String getRTLabel() {
		return textField.getText();
	}

	public class CellTypeEditor 
	extends DefaultCellEditor
	implements TableCellRenderer {

		/**
		 * Value handed to the last getTableCellEditorComponent call and returned as the cell
		 * value; the model ignores it for the type column, where saveSignature does the real
		 * update.
		 */
		String currentValue[] = null;

		public CellTypeEditor() {
			// The superclass needs a component, but editorComponent is replaced by a fresh wrapper
			// on every edit; a single click starts editing.
			super(new JCheckBox());
			editorComponent = null;
			setClickCountToStart(1);
		}

		public Object getCellEditorValue() {
			return currentValue;
		}

		public JComponent getEditorComponent() {
			return editorComponent;
		}

		public Component getTableCellRendererComponent (JTable table,Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			// The order numbering
			if(column==1) {
				JLabel label = new JLabel (""+(row+1),JLabel.CENTER);
				label.setFont(new Font("SansSerif",Font.BOLD,15));
				label.setOpaque(true);
				label.setBackground(jTable1.getBackground());
				label.setForeground(Color.darkGray);
				label.setMinimumSize(new Dimension(10,0));
				return label;
			} else {
				// Type cells render with the same cached panel used for editing, so a row looks
				// identical whether or not it is being edited.
				return getTableCellEditorComponent(table, value, isSelected, row, column);
			}

		}
		
		public Component getTableCellEditorComponent(JTable table,
				Object value,
				boolean isSelected,
				int row,
				int column) {

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());

			currentValue = (String[])value;

			// The cached panel is reused; adding it to this new wrapper moves it out of any
			// wrapper it was in before.
			TypePanel cpanel = getTypePanelAtRow(row);
			panel.add((JPanel)cpanel,BorderLayout.CENTER);

			editorComponent = panel;
			return editorComponent;
		}

		@Override
		protected void fireEditingStopped() {
			// Saving first means listeners, such as editingStopped, already see the rebuilt
			// signature.
			saveSignature();
			super.fireEditingStopped();
		}

	}

	/**
	 * Rebuilds each entry from the panel matching the row's flag: a one-element array for a
	 * datatype, the panel's types otherwise. Rows never shown get panels created here, seeded from
	 * their current entry, so they keep their value.
	 */
	protected void saveSignature() {
		for (int index = 0; index < signature.size(); index++) {
			String[] types;
			if(getBooleanDataType(index)) {
				DataTypePanel dtpanel = getDataTypePanelAtRow(index);
				types = new String[] {dtpanel.getType()}; } 
			else {

				ConjunctiveTypePanel cpanel = getConceptTypePanelAtRow(index);
				types = cpanel.getTypes();
			}
			// Removing then adding at the same index replaces the entry in place.
			signature.remove(index);
			signature.add(index, types);
		}

	}

	/**
	 * Created lazily from the row's current types. plusAction is deferred with invokeLater so the
	 * row is repacked and its type cell reopened for editing after the panel's current event is
	 * done.
	 */
	private ConjunctiveTypePanel getConceptTypePanelAtRow(int row) {
		ConjunctiveTypePanel panel = ctpanels.get(""+row);
		if(panel==null) {
			panel = new ConjunctiveTypePanel(vmodel,signature.get(row)){
				@Override
				public void plusAction(){
					SwingUtilities.invokeLater(
							new Runnable(){

								@Override
								public void run() {
									packRows(2);
									jTable1.editCellAt(row, 2);
								}

							});
				}
			}; 
			ctpanels.put(""+row, panel);}
		return panel;
	}

	private TypePanel getTypePanelAtRow(int row) {
		Boolean isDataType = getBooleanDataType(row);
		return isDataType ? getDataTypePanelAtRow(row): getConceptTypePanelAtRow(row);
	}

	private DataTypePanel getDataTypePanelAtRow(int row) {
		DataTypePanel panel = dtpanels.get(""+row);
		if(panel==null) {
			// Seeded with the row's first type, which for a conjunctive row is the first member of
			// the conjunction.
			panel = new DataTypePanel(vmodel,signature.get(row)[0]){
				public void plusAction(){
					SwingUtilities.invokeLater(
							new Runnable(){

								@Override
								public void run() {
									packRows(2);
									jTable1.editCellAt(row, 2);
								}

							});
				}
			}; 
			dtpanels.put(""+row, panel);}
		return panel;
	}

	private JPanel getJPanelNorth() {
		if (panelNorth == null) {
			panelNorth = new JPanel();

			panelNorth.add(new JLabel("Arity: "));

			arityTextField = getArityTextField();
			arityTextField.setText(""+signature.size());

			JPanel panel = new JPanel();
			panel.setLayout(new BorderLayout());
			panel.add(arityTextField,BorderLayout.CENTER);
			JButton button = new WizardButton("Select relation type arity");
			ActionListener arityListener = new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					JPopupMenu popup = new JPopupMenu();
					// Names for arities one to ten; choosing one writes that number into the field
					// and applies it at once.
					String[] cardinality_names = new String[]{"unary",
							"binary",
							"ternary",
							"quaternary",
							"quinary",
							"senary",
							"septenary",
							"octal",
							"nonary",
							"decimal"};
					for (int i = 0; i < cardinality_names.length; i++) {
						int cardinality = i+1;
						String drName = cardinality_names[i];
						Action cardinalityAction =  new AbstractAction(drName) {
							public void actionPerformed(ActionEvent e) {
								arityTextField.setText(""+cardinality);
								applyNewArity();
							}
						};

						popup.add(cardinalityAction);
					}
					// The popup opens just below the button.
					popup.show(button,0,button.getHeight());

				}

			};

			button.addActionListener(arityListener);
			// Ctrl+Space in the arity field opens the same popup.
			arityTextField.registerKeyboardAction(arityListener, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);

			panel.add(button,BorderLayout.EAST);
			panelNorth.add(panel);
			panelNorth.add(getApplyButton());
		}
		return panelNorth;
	}

	private void applyNewArity() {

		int new_arity;
		try {
			// Integer.decode also reads hex and leading-zero octal, so "010" gives arity 8; any
			// parse failure beeps and changes nothing.
			new_arity = Integer.decode(arityTextField.getText());
		} catch (Exception ex) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		// An arity must be strictly positive
		if(new_arity<=0) {
			Toolkit.getDefaultToolkit().beep();
			return;
		}

		int old_arity = signature.size();

		if(new_arity==old_arity) return;

		// Trims from the end; going from 5 to 3 removes indices 4 then 3 and reports rows 3 to 4
		// deleted. Flags and panels of removed rows stay cached.
		if(new_arity<old_arity) {
			for (int i = signature.size()-1; i >= new_arity; i--)
				signature.remove(i);
			((SignatureTableModel)jTable1.getModel()).fireTableRowsDeleted(new_arity,old_arity-1);

		}
		if(new_arity>old_arity) {
			// Going from 2 to 4 appends indices 2 and 3 and reports rows 2 to 3 inserted.
			for (int i = old_arity; i < new_arity; i++) {
				// A regrown row reuses the types of its cached panel, datatype or conjunctive as
				// its flag says. Otherwise it gets the concept hierarchy root as its single type.
				ConjunctiveTypePanel cpanel = ctpanels.get(""+i);
				DataTypePanel dtpanel = dtpanels.get(""+i);
				String types[] = null;
				if(getBooleanDataType(i) && dtpanel!=null)
					types = new String[] {dtpanel.getType()};
				else if(cpanel!=null)
					types = cpanel.getTypes();
				if(types==null || types.length==0)
					types =new String[]{vmodel.getVoc().getConceptTypeHierarchy().getRoot(false)};
				signature.add(i, types);
			}
			((SignatureTableModel)jTable1.getModel()).fireTableRowsInserted(old_arity,new_arity-1);
		}

		// Reached only after a real change; the field's document enables the button again on the
		// next insert that decodes to another positive arity.
		applyButton.setEnabled(false);

	}

	private JButton getApplyButton() {
		if(applyButton!=null) return applyButton;

		applyButton = new JButton();
		applyButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
		applyButton.setMargin(new Insets(1, 1, 1, 1));
		applyButton.setToolTipText("Apply new arity");
		Action applyAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				applyNewArity();
			}
		};
		applyButton.setAction(applyAction);
		// Starts disabled until the arity field holds a different positive value.
		applyButton.setEnabled(false);
		applyButton.setText("Apply");

		return applyButton;

	}

	/**
	 * This method initializes jScrollPane
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJPanelList() {

		if (panelList == null) {
			panelList = new JScrollPane();
			// The table is built here, and setUpTable needs jTable1 set before it runs.
			SignatureTableModel myModel = new SignatureTableModel();
			jTable1 = new JTable(myModel);
			setUpTable();
			panelList.getViewport().add(jTable1, null);
		}
		return panelList;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<String[]> getSignature(){
		return signature;
	}

	public String getLabel() {
		return newLabel;
	}


	/**
	 * Stopping an open type edit goes through CellTypeEditor.fireEditingStopped, which saves the
	 * signature.
	 */
	public void valid() {
		if(jTable1.getCellEditor()!=null) {
			jTable1.getCellEditor().stopCellEditing();
		}
	}

	/**
	 * Column 0 is the datatype flag, column 1 the 1-based order as a string, column 2 the row's
	 * type array read straight from signature, which also sets the row count.
	 */
	protected class SignatureTableModel extends AbstractTableModel {

		private String[] column_names = {"DT","Order","Type"};

		public SignatureTableModel() {}

		public String getColumnName(int col)
		{
			return column_names[col];
		}

		@Override
		public int getColumnCount() {
			return column_names.length;
		}

		@Override
		public int getRowCount() {
			return signature.size();
		}

		@Override
		public Object getValueAt(int row, int col) {

			switch (col) {
			case 0:
				return getBooleanDataType(row);
			case 1:
				return ""+(row+1);
			case 2:
				return signature.get(row);
			default:
				return "?";
			}

		}

		@Override
		public void setValueAt(Object value,int row,int col) {
			// Only the flag column is stored here; type changes reach the signature through
			// saveSignature.
			if(col==0) {
				// The stored flag takes the checkbox value.
				isDataTypeRows.put(""+row, Boolean.TRUE.equals(value));
				fireTableCellUpdated(row, col);
				// Deferred so that, after the table has processed the checkbox edit, rows are
				// sized for the newly chosen panel kind and the signature rebuilt from it.
				SwingUtilities.invokeLater(
						new Runnable(){						

							@Override
							public void run() {
								packRows(2);
								saveSignature();
							}

						});}
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		@Override
		@SuppressWarnings("unchecked")
		public Class getColumnClass(int c) {
			//Get the value from the first row for this column
			//If it's a Boolean, render with a checkbox.
			Object o = getValueAt(0, c);
			// Row 0 yields Boolean for the flag, String for the order and String[] for the types,
			// which is how the defaults set in setUpTable are found.
			Class cl = null;
			if(o!=null)
				cl = o.getClass();
			if(cl==null) {
				try {
					cl = Class.forName("String");
				} catch (ClassNotFoundException e) {
				}
			}
			return cl;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int row, int col) {
			// The order column is read-only.
			return col==0 || col==2;
		}
	}

	@Override
	public void editingStopped(ChangeEvent e) {
		packRows(2);
	}

	@Override
	public void editingCanceled(ChangeEvent e) {

	}

	/**
	 * This method initializes jTextField	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getArityTextField() {
		if (arityTextField == null) {
			// A two-column field whose document checks each insertion before it happens.
			arityTextField = new JTextField(2){
				protected Document createDefaultModel() {
					return new TextDocument();
				}

				class TextDocument extends PlainDocument {

					/* (non-Javadoc)
					 * @see javax.swing.text.PlainDocument#insertString(int, java.lang.String, javax.swing.text.AttributeSet)
					 */
					@Override
					public void insertString(int iOffset, String str, AttributeSet attrSet)
					throws BadLocationException {
						if (null == str) { return; }
						String oldString = this.getText(0, this.getLength());
						// Builds the text as it will read after this insertion: inserting "2" at
						// offset 1 into "1" gives "12". Apply is enabled only for a positive value
						// other than the current arity; text that does not decode leaves the
						// button unchanged, and deletions do not pass through here.
						String newString = oldString.substring(0, iOffset) + str + oldString.substring(iOffset);
						if(newString.length()>0) {
							try {
								int new_arity = Integer.decode(newString);
								applyButton.setEnabled(new_arity>0 && new_arity!=signature.size());
							} catch (Exception e) {
							}
						}
						// The text is inserted whatever it holds; applyNewArity does the final
						// check.
						super.insertString(iOffset, str, attrSet);
					}
				}};
				arityTextField.addKeyListener(new KeyAdapter(){

					public void keyPressed(KeyEvent e){
						// Enter applies the arity typed so far.
						if(e.getKeyCode()==KeyEvent.VK_ENTER)
							applyNewArity();
					}});	
		}
		return arityTextField;
	}

	/**
	 * Takes the larger of the table's default row height and each cell's preferred height plus a
	 * margin on both sides; with default 20, a 34-pixel panel and margin 2 the row gets 38.
	 */
	public	int getPreferredRowHeight(int rowIndex, int margin) {
		// Get the current default height for all rows
		int height = jTable1.getRowHeight();

		// Determine highest cell in the row
		for (int c=0; c<jTable1.getColumnCount(); c++) {
			TableCellRenderer renderer = jTable1.getCellRenderer(rowIndex, c);
			Component comp = jTable1.prepareRenderer(renderer, rowIndex, c);
			int h = comp.getPreferredSize().height + 2*margin;
			height = Math.max(height, h);
		}
		return height;
	}

	private void packRows(int margin) {
		packRow(margin);	
	}

	/**
	 * Updates the height of every row to fit its tallest cell
	 */
	private void packRow(int margin) {

		// For each row >= 0
		for (int r=0; r<jTable1.getRowCount(); r++) {
			// Determine highest cell in the row
			int h = getPreferredRowHeight(r,margin);
			// Heights are set only when they differ, avoiding needless relayout.
			if(jTable1.getRowHeight(r)!=h)
				jTable1.setRowHeight(r, h);
		}
	}

	/**
	 * Small utilitary class that combines an icon and a string 
	 * (used for the table header)
	 */
	class TextAndIcon {
		/**
		 * Header value carrying an icon and text for iconHeaderRenderer.
		 */
		TextAndIcon(String text,Icon icon) {
			this.text = text;
			this.icon = icon;
		}
		String text;
		Icon icon;
	}
	/**
	 * Header renderer that copies the header's colours and font, shows a TextAndIcon as icon plus
	 * text and anything else as plain text, centered with the standard header border.
	 */
	TableCellRenderer iconHeaderRenderer = new DefaultTableCellRenderer() {
		@Override
		public Component getTableCellRendererComponent (JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// Inherit the colors and font from the header component
			if (table != null) {
				JTableHeader header = table.getTableHeader();
				if (header != null) {
					setForeground(header.getForeground());
					setBackground(header.getBackground());
					setFont(header.getFont());
				}
			}

			if (value instanceof TextAndIcon) {
				setIcon(((TextAndIcon)value).icon);
				setText(((TextAndIcon)value).text);
			}
			else {
				setText((value == null) ? "" : value.toString());
				setIcon(null);
			}
			
			setBorder(UIManager.getBorder("TableHeader.cellBorder"));
			setHorizontalAlignment(SwingConstants.CENTER);
			return this;
		}
	};
	
	/**
	 * A missing flag is stored as false, so rows added beyond the initial signature start as
	 * conjunctive rows.
	 */
	protected Boolean getBooleanDataType(int row) {
		Boolean b = isDataTypeRows.get(""+row);
		if(b==null) {
			isDataTypeRows.put(""+row, Boolean.FALSE);
			b = Boolean.FALSE;
		}
		return b;
	}

}
