/*
 * Modal dialog for editing a relation type's signature: its arity, the type of each argument (a
 * datatype, or a conjunction of concept types), and optionally a new label. The constructor loads
 * the conjunctive signature from the project's vocabulary and flags each row as a datatype row
 * when it holds one type the vocabulary reports as a datatype. A three-column table (DT checkbox,
 * order, type) reads the shared signature list. Its type column is drawn and edited through
 * per-row panels cached by row index, and saveSignature copies their contents back into the list
 * when editing stops or a DT flag flips. OK writes the label and signature back to the vocabulary
 * and sets ok, while Cancel, disabled when force is set, only closes.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.WizardButton;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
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

/**
 * Registers itself as listener of the type-column editor, so every stopped edit re-packs the row
 * heights.
 */
public class RTSignatureDialog extends JDialog implements CellEditorListener {
	/**
	 * Set true only by the OK button, after the signature was written back; callers read it
	 * through isOk.
	 */
	protected boolean ok = false;
	/**
	 * When true the Cancel button is disabled.
	 */
	protected boolean force;
	/**
	 * One array per argument position: a one-element array holds a datatype or a single concept
	 * type, a longer one a conjunction of concept types; edited in place and passed to
	 * setConjunctiveSignature on OK.
	 */
	protected List<String[]> signature;
	private JPanel jContentPane = null;
	private JScrollPane panelList = null;
	private JPanel panelNorth = null;
	private JPanel panelSouth = null;
	private JButton jButtonOK = null;
	private JButton jButtonCancel = null;
	private JTextField arityTextField = null;
	protected JTable jTable1;
	/**
	 * Type panels keyed by the row index as a string, created lazily and kept when a row's DT flag
	 * flips, so switching back shows the earlier edits again.
	 */
	protected HashMap<String, ConjunctiveTypePanel> ctpanels = new HashMap();
	protected HashMap<String, DataTypePanel> dtpanels = new HashMap();
	/**
	 * DT flag per row index string; a missing entry reads as false through getBooleanDataType.
	 */
	protected HashMap<String, Boolean> isDataTypeRows = new HashMap();
	protected JTextField textField = new JTextField();

    protected JButton applyButton = null;
  
    /**
     * Stays null unless OK added a new label for the relation type.
     */
    private String newLabel = null;    
    

    protected ICoguiProject pEnv;
    protected String relationType;

    protected String[] labels = { "Concept type", "Datatype" };
    protected ImageIcon[] icons = { IconFactory.getImageIcon("concept_type.png"),
		    				 		IconFactory.getImageIcon("literal.png") };
    
    /**
     * Delegates with force false, so Cancel stays enabled.
     */
    public RTSignatureDialog(ICoguiProject pEnv, String relationType) {
        this(pEnv, relationType, false);
    }

    public RTSignatureDialog(ICoguiProject pEnv, final String relationType, boolean force) {
        // Modal, owned by the project's frame.
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
        this.force = force;
        this.relationType = relationType;
        signature = pEnv.getVocabulary().getConjunctiveSignature(relationType);
        for (int i = 0; i < signature.size(); i++) {
        	String[] type = signature.get(i);
        	// Only a single-type row can be a datatype row; a row such as {A, B} is always a
        	// concept conjunction.
        	boolean isDT = type.length == 1 && pEnv.getVocabulary().isDataType(type[0]);
        	isDataTypeRows.put(i+"", isDT);
        }
        initialize();        
    }

    private void initialize() {
        this.setMinimumSize(new Dimension(300, 200));
        this.setContentPane(getJContentPane());
        // Runs after the content pane is built because jTable1 only exists once getJContentPane
        // has created it; a margin of 2 pads each row by 2 pixels above and below.
        this.packRows(2);
        this.pack();
    }
    
     private void setUpTable(){
   //Tooltips on table
        jTable1.addMouseMotionListener(new MouseMotionAdapter(){
            public void mouseMoved(MouseEvent e) {
                Point p =e.getPoint();
                int row  = jTable1.rowAtPoint(p);
                int column = jTable1.columnAtPoint(p);
                // Tooltip positions are 1-based, so the pointer over row 0 reports argument 1.
                if (column == 0) {
                    jTable1.setToolTipText("check it if argument at "+(row+1)+" is a datatype");
                }
                else if (column == 1) {
                    jTable1.setToolTipText("argument at "+(row+1));
                }
                else
                	jTable1.setToolTipText("set datatype or conjunctive type");
                }
        });

        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(true);
        jTable1.setBackground(this.getBackground());
        jTable1.getTableHeader().getColumnModel().getColumn(0).setHeaderRenderer(iconHeaderRenderer);

        // Column 0 gets an icon-only header through TextAndIcon and iconHeaderRenderer.
        jTable1.getColumnModel().getColumn(0).setHeaderValue(new TextAndIcon("", IconFactory.getImageIcon("literal.png")));
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        TableColumn orderColumn = jTable1.getColumnModel().getColumn(1);
        // The order column only shows a short number, so it is capped at 45 pixels.
        orderColumn.setMaxWidth(45);
        
        // One instance edits the String[] type cells and renders both String[] and String cells;
        // getColumnClass maps column 1 to String and column 2 to String[], so both columns go
        // through it.
        CellTypeEditor editor = new CellTypeEditor();
        jTable1.setDefaultEditor(String[].class, editor);
        jTable1.setDefaultRenderer(String[].class, editor);
        jTable1.setDefaultRenderer(String.class, editor);    
        TableColumn dtColumn = jTable1.getColumnModel().getColumn(0);
        dtColumn.setMaxWidth(30);
   	    // Column 0 overrides the class-based defaults with the table's Boolean editor and
   	    // renderer, so the DT flag shows as a checkbox.
   	    TableCellEditor checkBoxEditor = jTable1.getDefaultEditor(Boolean.class);
   	    dtColumn.setCellEditor(checkBoxEditor);
   	    dtColumn.setCellRenderer(jTable1.getDefaultRenderer(Boolean.class));
   	    
        editor.addCellEditorListener(this);
        
   	    jTable1.setRowSelectionAllowed(true);
   	    jTable1.setCellSelectionEnabled(true);
   	    jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
   	    
     }  
      
     /**
      * Built on DefaultCellEditor with a placeholder checkbox; editorComponent is cleared here and
      * replaced on each call by a panel wrapping the row's cached type panel. A single click
      * starts editing.
      */
     public class CellTypeEditor extends DefaultCellEditor implements TableCellRenderer {
										        	  String[] currentValue=null;
										        	  public CellTypeEditor(){
										        		  super(new JCheckBox());
										        		  this.editorComponent = null;
										        		  this.setClickCountToStart(1); 
										        	  }

										        	  /**
										        	   * The model's setValueAt ignores column 2, so this
										        	   * value does not change the signature; saveSignature
										        	   * reads the panels instead.
										        	   */
										        	  public Object getCellEditorValue() {
										        		  return currentValue;
										        	  }

										        	  public JComponent getEditorComponent() {
										        		  return editorComponent;
										        	  }
													  
													  /**
													   * Column 1 gets a new centred label with the 1-based
													   * position; column 2 goes through the editor path,
													   * so the rendered cell shows the same cached panel
													   * that editing uses, already holding its edits.
													   */
													  @Override
													public Component getTableCellRendererComponent(final JTable table,
															Object value,
															boolean isSelected,
															boolean hasFocus,
															int row,
															int column) {
															if (column == 1) {
																JLabel label = new JLabel("" + (row + 1), SwingConstants.CENTER);
																label.setFont(new Font("SansSerif", Font.BOLD, 15));				    	 
																label.setOpaque(true);
																label.setBackground(jTable1.getBackground());
																label.setForeground(Color.darkGray);
																label.setMinimumSize(new Dimension(10, 0));
														   		return label;}
															else return getTableCellEditorComponent(table,value,isSelected,row,column);
													  }
										        	  
										        	  @Override
													public Component getTableCellEditorComponent(final JTable table,
										        			  									   Object value,
										        			  									   boolean isSelected,
										        			  									   int row,
										        			  									   int column) {
										        		  
										        		// A fresh wrapper per call, holding the one cached
										        		// panel for the row.
										        		final JPanel panel = new JPanel();
										        		panel.setLayout(new BorderLayout());

						   		    
											        		// Only column 2 values reach here, since column 1
											        		// returns earlier and column 0 uses the Boolean
											        		// renderer.
											        		final String[] s = (String[]) value;
											        		currentValue = s;
											        		
											        		TypePanel cpanel = getTypePanelAtRow(row);
											        		
										        		  panel.add((JPanel)cpanel, BorderLayout.CENTER);
										        		  editorComponent = panel;
									        	 return editorComponent;
										        	  }
										        	  
										        	/**
										        	 * Saves before notifying listeners, so
										        	 * editingStopped re-packs rows against the updated
										        	 * signature.
										        	 */
										        	@Override
													protected void fireEditingStopped() {
										        		saveSignature();
										        		super.fireEditingStopped();
										        	}
										          } 
     
     	/**
     	 * Rebuilds every row from its panel: a DT row becomes a one-element array with the
     	 * datatype panel's type, any other row takes the concept panel's types. Fetching a missing
     	 * panel creates it, seeded from the row's current types. For example, row 1 flagged DT
     	 * with a datatype panel holding T becomes {T}.
     	 */
     	protected void saveSignature() {
			for (int index = 0; index < signature.size(); index++) {
				String[] types = null;
				boolean isDT = getBooleanDataType(index);
				if (isDT) {
					DataTypePanel dtpanel = getDataTypePanelAtRow(index);
					types = new String[] { dtpanel.getType() };
					}
				else { 
					ConjunctiveTypePanel cpanel = getConceptTypePanelAtRow(index);
					types = cpanel.getTypes();
				}
		    	// Remove then add at the same index replaces the entry and keeps argument order.
		    	signature.remove(index);
		    	signature.add(index, types);
			}
		}

		/**
		 * Seeds a new panel with the row's current types. When the panel's plusAction fires, the
		 * repack and the reopening of the editor on column 2 are deferred with invokeLater, so the
		 * row is resized to the panel's new preferred height before editing resumes.
		 */
		private ConjunctiveTypePanel getConceptTypePanelAtRow(final int row) {
     		ConjunctiveTypePanel panel = ctpanels.get(row+"");
     		if (panel == null) {
     			panel = new ConjunctiveTypePanel(pEnv, signature.get(row)) {
     				public void plusAction() {
     					SwingUtilities.invokeLater(new Runnable()
				    	{
						    public void run()
						    {
						    	RTSignatureDialog.this.packRows(2);
						    	jTable1.editCellAt(row, 2);
						    }
				    	});
     				}
     			};
     			ctpanels.put(row+"", panel);
     		}
			return panel;
		}
     	
 	   /**
 	    * The DT flag alone chooses which cached panel a row shows.
 	    */
 	   private TypePanel getTypePanelAtRow(final int row) {
		   Boolean isDataType = getBooleanDataType(row);
	 		return isDataType ? getDataTypePanelAtRow(row) : getConceptTypePanelAtRow(row);
	 	   }

		private DataTypePanel getDataTypePanelAtRow(final int row) {
     		DataTypePanel panel = dtpanels.get(row+"");
     		if (panel == null) {
     			// A new datatype panel starts from the first type of the row, even when the row
     			// held a conjunction, or from the first datatype when the row holds no type.
     			panel = new DataTypePanel(pEnv, signature.get(row).length > 0 ? signature.get(row)[0] : null) {
     				public void plusAction() {
     					SwingUtilities.invokeLater(new Runnable()
				    	{
						    public void run()
						    {
						    	RTSignatureDialog.this.packRows(2);
						    	jTable1.editCellAt(row, 2);
						    }
				    	});
     				}
     			};
     			// Cached under the same key as the concept panel, so a row can hold one panel of
     			// each kind.
     			dtpanels.put(row+"", panel);
     		}
			return panel;
		}
     
	  private JPanel getJContentPane() {
    	if (jContentPane == null) {
    		jContentPane = new JPanel();
    		// Components stack top to bottom in the order they are added below.
    		jContentPane.setLayout(new JideBoxLayout(jContentPane, JideBoxLayout.Y_AXIS));
    		// The label field is only shown when a relation type is given.
    		if (relationType != null){
    		StyledLabel nameLabel = new StyledLabel("Label of relation type");
    		nameLabel.addStyleRange(new StyleRange(2, Color.GRAY));
    		jContentPane.add(nameLabel);
    		// Prefilled with the relation type's current label in the project language.
    		textField.setText(pEnv.getVocabulary().getRelationTypeLabel(relationType, pEnv.getLanguage()));
    		jContentPane.add(textField);
    		}
    		jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
    		jContentPane.add(getJPanelList(), BorderLayout.CENTER);
    		jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
    	}
    	return jContentPane;
    }
    
	/**
	 * Holds the arity field, a button opening a popup of named arities, and the Apply button.
	 */
	private JPanel getJPanelNorth(){
		if (panelNorth == null) {
	        panelNorth = new JPanel();
	        panelNorth.add(new JLabel("Arity: "));
	        arityTextField = getArityTextField();
	        // Starts at the current number of rows.
	        arityTextField.setText ( "" + signature.size());
	        JPanel panel = new JPanel();
	        panel.setLayout(new BorderLayout());  
	        panel.add(arityTextField, BorderLayout.CENTER);
	        final JButton button = new WizardButton("Select relation type arity");
	        ActionListener arityListener = new java.awt.event.ActionListener() {
		        public void actionPerformed(java.awt.event.ActionEvent e) {
		                JPopupMenu popup = new JPopupMenu();

		                String[] cardinalityNames = { "unary", "binary", "ternary",
		                                              "quaternary", "quinary", "senary",
		                                              "septenary", "octal", "nonary",
		                                              "decimal"
		                };
		                // Entry i stands for arity i+1, so "ternary" sets 3; picking one fills the
		                // field and applies it at once.
		                for (int i=0; i<cardinalityNames.length; i++){
		                	final int cardinality = i+1;
		                    final String drName = cardinalityNames[i];
		                    Action cardinalityAction = new AbstractAction(drName) {
		                      public void actionPerformed(ActionEvent e) {
		                    	  arityTextField.setText ( cardinality +"");
		                    	  applyNewArity();
		                      }
		                    };
		                    popup.add(cardinalityAction);
		                }

							// Opens the popup just below the button.
							popup.show(button, 0, button.getHeight());
		        }
	        };
	        button.addActionListener(arityListener);
	        // Ctrl+Space in the arity field opens the same popup, still placed under the button.
	        arityTextField.registerKeyboardAction(arityListener, KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_MASK), JComponent.WHEN_FOCUSED);
	        panel.add(button, BorderLayout.EAST);
	        panelNorth.add(panel);
	        panelNorth.add(getApplyButton());       
		}
		return panelNorth;
	}
    
    /**
     * Called from Apply, the Enter key and the popup. Integer.decode also accepts hex and octal
     * forms, so "010" gives 8. Text that does not decode, or a negative value, only beeps; zero is
     * accepted and removes every row.
     */
    private void applyNewArity() {
    	int new_arity;
    	try {
    		new_arity = Integer.decode(arityTextField.getText());
    	} catch (Exception ex) {
    		Toolkit.getDefaultToolkit().beep();
    		return;
    	}
        if (new_arity < 0) {
        	Toolkit.getDefaultToolkit().beep();
        	return;
        }
        int old_arity = signature.size();
        if (new_arity == old_arity)
            return;
        // Removes from the end so earlier indices stay valid; cached panels and DT flags of
        // dropped rows stay in the maps. For example, going from 3 to 1 removes rows 2 then 1 and
        // reports rows 1 to 2 as deleted.
        if (new_arity < old_arity) {
        	for (int i=signature.size()-1; i>=new_arity; i--)
        		signature.remove(i);
            ((SignatureTableModel)jTable1.getModel()).fireTableRowsDeleted(new_arity,
                                                                    old_arity-1);
        }
        // Each added row reuses the types of a cached concept panel at that index when it holds
        // any, and otherwise gets the root of the concept type hierarchy. Going from 1 to 3 adds
        // rows 1 and 2 and reports them as inserted.
        if (new_arity > old_arity) {
            for (int i=old_arity; i<new_arity; i++) {
            	ConjunctiveTypePanel cpanel = ctpanels.get(i + "");
            	String[] types = null;
            	if (cpanel != null)
            		types = cpanel.getTypes();
            	if (types == null || types.length  == 0)
            		types = new String[] {
						pEnv.getVocabulary().getConceptTypeHierarchy().getRoot(false)
					};
            	signature.add(i, types);
            }
            ((SignatureTableModel)jTable1.getModel()).fireTableRowsInserted(old_arity,
                                                                     new_arity-1);
        }
        // The field now matches the row count, which is exactly when Apply stays disabled.
        applyButton.setEnabled(false);
    }

    /**
     * Created disabled; the arity field's document enables it when its text decodes to a new
     * positive arity.
     */
    private JButton getApplyButton() {
        if (applyButton != null)
            return applyButton;
        applyButton = new JButton();
        applyButton.setFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 11));
        applyButton.setMargin(new java.awt.Insets(1,1,1,1));
        applyButton.setToolTipText("Apply new arity");
        AbstractAction applyAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                applyNewArity();
            }
        };
        applyButton.setAction(applyAction);
        applyButton.setEnabled(false);
        applyButton.setText("Apply");
        return applyButton;
    }

    private JScrollPane getJPanelList() {
    	if (panelList == null) {
            panelList = new JScrollPane();
            
            SignatureTableModel myModel = new SignatureTableModel();
            
            // jTable1 must be assigned before setUpTable, which configures it.
            jTable1  = new JTable(myModel);
            setUpTable();
            panelList.getViewport().add(jTable1, null);
        }
        return panelList;
    }
    
    /**
     * Returns the list this dialog edits in place, so after Cancel it can still hold the edits
     * saved while the dialog was open.
     */
    public List<String[]> getSignature() {
    	return signature;
    }
    
	/**
	 * Non-null only when OK added a label that no relation type already had in the project
	 * language.
	 */
	public String getLabel(){
		
		return newLabel;
	}
    
	private JPanel getJPanelSouth(){
    	if (panelSouth == null) {
    		panelSouth = new JPanel();
    		panelSouth.add(getJButtonOK(), null);
    		panelSouth.add(getJButtonCancel(), null);
    	}
    	return panelSouth;
    }
	
	  private JButton getJButtonOK() {
	    	if (jButtonOK == null) {
	    		jButtonOK = new JButton();
	    		jButtonOK.setText("OK");
	    		jButtonOK.addActionListener(new ActionListener() {
	    			public void actionPerformed(ActionEvent e) {
    					// Ending an open edit first runs saveSignature through fireEditingStopped,
    					// so the checks below see the latest types.
    					if (jTable1.getCellEditor() != null)
    						jTable1.getCellEditor().stopCellEditing();
	    				Iterator<String[]> iterator = signature.iterator();
	    				while (iterator.hasNext()) {
	    					String[] st = iterator.next();
	    					// A row with no types leaves the listener without closing the dialog;
	    					// ok stays false.
	    					if (st.length==0) return;
	    				} 
    					if (relationType != null){
    						String s = textField.getText();
							// A label is added only when non-empty and not already mapped to a
							// relation type in this language.
							if (s.length() > 0 && pEnv.getVocabulary().getRelationTypeId(s, pEnv.getLanguage()) == null) {
								newLabel = s;
								pEnv.getVocabulary().getRelationTypeTranslator().addLabel(relationType, s, pEnv.getLanguage());
	    					}
	    				}
	    				// An empty signature is not written back, so arity 0 leaves the
	    				// vocabulary's signature as it was.
	    				if (signature.size() > 0) {
	    					pEnv.getVocabulary().setConjunctiveSignature(relationType, signature);
	    				}
		    			setOk(true);
		    			dispose();
	    			}
	    		});
	    	}
	    	return jButtonOK;
	    }
	    
    private JButton getJButtonCancel() {
    	if (jButtonCancel == null) {
    		jButtonCancel = new JButton();
    		jButtonCancel.setText("Cancel");
    		jButtonCancel.addActionListener(new ActionListener() {
    			public void actionPerformed(ActionEvent e) {
    				setOk(false);
    				dispose();
    			}
    		});
    		// With force set the user cannot leave through Cancel.
    		jButtonCancel.setEnabled(!force);
    	}
    	return jButtonCancel;
    }
    
    /**
     * Rows are the signature's entries; column 0 shows the DT flag, column 1 the 1-based position,
     * column 2 the type array.
     */
    protected class SignatureTableModel extends AbstractTableModel {
        private String[] column_names = {"DT", "Order", "Type"};
        public String getColumnName(int col) {
            return column_names[col];
        }
        public int getColumnCount() {
            return column_names.length;
        }
        public int getRowCount() {
            return signature.size();
        }
        public Object getValueAt(int row, int col) {
        	switch(col) {
	        	case 0: return getBooleanDataType(row);
	        	case 1: return (row+1)+"";
	        	case 2: return signature.get(row);
        	}
        	// Reached only for a column index outside 0 to 2.
        	return "?";
        }
        
        /**
         * Only column 0 is handled, and the passed value is ignored: the flag is toggled. Resizing
         * and saving run later on the event thread; e.g. row 0 going from false to true is then
         * stored as a one-element datatype array.
         */
        public void setValueAt(Object value, int row, int col) {
        	if (col == 0) {
        		Boolean data = getBooleanDataType(row);
        		if (data) isDataTypeRows.put(row+"", false);
        		else isDataTypeRows.put(row+"", true);
        		fireTableCellUpdated(row, col);
            	SwingUtilities.invokeLater(new Runnable()
            	{
				    public void run()
				    {
				    	RTSignatureDialog.this.packRows(2);
				    	RTSignatureDialog.this.saveSignature();
				    }
            	});
        	}
        }
        
        /**
         * Taken from row 0's value: Boolean for column 0, String for column 1, String[] for column
         * 2, which selects the default editors and renderers set in setUpTable.
         */
        public Class getColumnClass(int c) {
	        Object o = getValueAt(0, c);
	        Class cl = null;
	        if (o != null) cl =o.getClass();
	        if (cl == null)
		        try {cl = Class.forName("String");}
	        	catch(ClassNotFoundException e) {}
	        return cl;
        }


        /**
         * The order column is read-only.
         */
        public boolean isCellEditable(int row, int col) {
            if (col == 0 || col == 2) return true;
            else return false;
        }
    }

	@Override
	public void editingStopped(ChangeEvent e) {
		// A finished edit can change a panel's preferred height, so every row is resized.
		packRows(2);
	}

	@Override
	public void editingCanceled(ChangeEvent e) {
	}

	private JTextField getArityTextField() {
        if (arityTextField == null) {
            // Two columns wide; its document checks each insertion to drive the Apply button.
            arityTextField = new JTextField(2) {

                class TextDocument extends PlainDocument {

                    public void insertString(int offset, String text,
                                             AttributeSet attributes)
                            throws BadLocationException {
                        if (text == null)
                            return;
                        // Builds the text as it will read after the insertion, e.g. "2" with "0"
                        // inserted at offset 1 gives "20".
                        String oldString = getText(0, getLength());
                        String newString =
                                oldString.substring(0, offset) + text +
                                oldString.substring(offset);
                        if (newString.length() > 0) {
                        	try { 
                        		int new_arity = Integer.decode(newString);
		                        // Apply is enabled only for a positive arity that differs from the
		                        // current row count.
		                        applyButton.setEnabled(new_arity > 0 &&
		                                               new_arity != signature.size());
                        	}
                        	catch (Exception ex) {}
                        }
                        // The insertion is always carried out, even for text that does not decode.
                        super.insertString(offset, text, attributes);
                    }
                }
                protected Document createDefaultModel() {
                     return new TextDocument();
                }
            };
            // Enter applies the typed arity directly.
            arityTextField.addKeyListener(new KeyAdapter() {
               public void keyPressed(KeyEvent e) {
                   if (e.getKeyCode()==KeyEvent.VK_ENTER)
                       applyNewArity();
                }
            });
        }
        return arityTextField;
    }
    
	   /**
	    * Each row is at least the table's default height of 20; a cell taller than that wins. For
	    * example, a panel of 40 pixels with margin 2 needs 44.
	    */
	   public int getPreferredRowHeight(int rowIndex, int margin) {
	        // Get the current default height for all rows
	        int height = jTable1.getRowHeight();
	        
	        // Determine highest cell in the row
	        for (int c=0; c<jTable1.getColumnCount(); c++) {
	            TableCellRenderer renderer = jTable1.getCellRenderer(rowIndex, c);
	            // prepareRenderer on column 2 goes through CellTypeEditor, so the measured size is
	            // that of the row's cached panel.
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
	     * Sets a height only when it differs, which avoids needless relayout of unchanged rows.
	     */
	    private void packRow(int margin) {
	    	for(int r=0; r<jTable1.getRowCount(); r++) {
	            // Get the preferred height
	            int h = getPreferredRowHeight(r, margin);

	            // Now set the row height using the preferred height
	            if (jTable1.getRowHeight(r) != h) 
	            	jTable1.setRowHeight(r, h);
	        }
	    }

		public boolean isOk() {
			return ok;
		}

		protected void setOk(boolean ok) {
			this.ok = ok;
		}
		
		/**
		 * A missing flag is stored as false, so later lookups find an entry.
		 */
		protected Boolean getBooleanDataType(int row) {
			Boolean b = isDataTypeRows.get(row+"");
			if (b == null) {
				isDataTypeRows.put(row+"", false);
				return false;
			}
			return b;
		}
	    
	    /**
	     * Header value that carries an icon along with its text.
	     */
	    class TextAndIcon {
	      String text;
	      Icon icon;
	      TextAndIcon(String text, Icon icon) {
	        this.text = text; this.icon = icon;
	      }
	    }

	    /**
	     * Copies the header's colours and font so the custom cell matches the other header cells,
	     * and shows an icon only for TextAndIcon values.
	     */
	    TableCellRenderer iconHeaderRenderer = new DefaultTableCellRenderer() {
	      public Component getTableCellRendererComponent(JTable table, Object value,
	                    boolean isSelected, boolean hasFocus, int row, int column) {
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
	        } else {
	          setText((value == null) ? "" : value.toString());
	          setIcon(null);
	        }
	        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	        setHorizontalAlignment(JLabel.CENTER);
	        return this;
	      }
	    };
}
