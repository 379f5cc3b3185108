/*
 * A modal Swing dialog that edits a relation type's signature, the ordered list of concept type
 * ids its arguments take, and can add a new label for that type. The constructor copies the
 * vocabulary's signature into signVector. The table model, the cell editor and the arity controls
 * all read and change that list, and the vocabulary is not written until OK. Each row's text field
 * is cached in textFields and shown by both the renderer and the editor. When editing stops, every
 * field's text is turned back into an id. OK stops any active edit first, then stores the label
 * and the signature and disposes the dialog.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import com.jidesoft.hints.ListDataIntelliHints;
import com.jidesoft.swing.JideBoxLayout;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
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
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * The dialog registers itself as a CellEditorListener, but both callbacks are empty, so rows are
 * committed inside CellTypeEditor.fireEditingStopped.
 */
@Deprecated
public class RelationSignatureDialog extends JDialog implements CellEditorListener
{

    protected String signature;
    private JPanel jContentPane = null;
    private JScrollPane panelList = null;
    private JPanel panelNorth = null;
    private JPanel panelSouth = null;
    private JButton jButtonOK = null;
    private JButton jButtonCancel = null;
    private JTextField arityTextField = null;
    /**
     * Working copy of the signature as concept type ids, where index i is argument i+1; it sets
     * the table's row count and is the value OK writes back.
     */
    protected ArrayList<String> signVector;
    protected JTable jTable1;
    /**
     * Text fields keyed by row index as a string ("0", "1", ...) and created lazily by
     * getFieldAtRow; key "-1" holds the arity field so AssistantButton(-1) can find it. Fields
     * stay after the arity shrinks, which lets a later growth recover their text.
     */
    protected Hashtable textFields = new Hashtable();
    /**
     * Relation label field; it is added to the dialog only when relationType is non-null, and OK
     * reads it.
     */
    protected JTextField textField = new JTextField();
    protected JButton applyButton = null;
    /**
     * Set only when OK adds a label that no relation type had yet; otherwise getLabel returns
     * null.
     */
    private String newLabel = null;
    protected ICoguiProject pEnv;

    protected String relationType;

    /**
     * Modal over the project frame. The signature ids are copied into a new list, so edits stay
     * local until OK calls setSignature.
     */
    public RelationSignatureDialog(ICoguiProject pEnv, String relationType)
    {
        super(pEnv.getFrame(), true);
        this.pEnv = pEnv;
        this.relationType = relationType;
        signVector = new ArrayList<String>();
        String[] signature = pEnv.getVocabulary().getSignature(relationType);
        for (String s : signature)
        {
            signVector.add(s);
        }
        initialize();
    }
    
    private void initialize()
    {
        this.setSize(330, 200);
        this.setContentPane(getJContentPane());
    }

    private void setUpTable()
    {
        jTable1.setAutoCreateColumnsFromModel(true);
        jTable1.setRowHeight(20);
        jTable1.setShowHorizontalLines(false);
        jTable1.setBackground(this.getBackground());
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
        // The first column holds only the 1-based order number, so it is capped at 45 pixels and
        // the last column takes the rest.
        TableColumn firstColumn = jTable1.getColumnModel().getColumn(0);
        firstColumn.setMaxWidth(45);

        // One object serves as both editor and renderer for String cells. Both columns report
        // String.class (see getColumnClass), so it handles column 0 too, which is why its renderer
        // branches on the column.
        CellTypeEditor editor = new CellTypeEditor();
        jTable1.setDefaultEditor(String.class, editor);
        jTable1.setDefaultRenderer(String.class, editor);
        editor.addCellEditorListener(this);
        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Edits column 1 as a text field with label completion plus a "..." button that opens a
     * concept type chooser. The same cached field is returned for rendering and for editing, so a
     * row always shows what was typed in it.
     */
    public class CellTypeEditor extends DefaultCellEditor implements
            TableCellRenderer
    {
        /**
         * Returned as the cell editor value; it holds the model's id for the edited row until the
         * chooser or fireEditingStopped replaces it with a new id.
         */
        String currentValue = null;

        /**
         * Completion helpers keyed by the text field they are attached to, one per field.
         */
        private Hashtable intelliHints = new Hashtable();

        public CellTypeEditor()
        {
            // DefaultCellEditor needs a delegate component, and the check box only satisfies the
            // constructor. editorComponent is cleared here and replaced by a fresh panel on each
            // getTableCellEditorComponent call. A single click starts editing.
            super(new JCheckBox());
            editorComponent = null;
            setClickCountToStart(1);
        }

        public Object getCellEditorValue()
        {
            return currentValue;
        }

        public JComponent getEditorComponent()
        {
            return editorComponent;
        }

        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            // Column 0 is drawn as a centered bold row number, and selection shows as a border in
            // the selection color instead of a background change.
            if (column == 0)
            {
                JLabel label = new JLabel(row + 1 + "", SwingConstants.CENTER);
                label.setFont(new Font("SansSerif", Font.BOLD, 12));
                label.setOpaque(true);
                label.setBackground(jTable1.getBackground());
                label.setForeground(Color.darkGray);
                label.setMinimumSize(new Dimension(10, 0));
                if (isSelected)
                {
                    Border selectedBorder = BorderFactory.createMatteBorder(2,
                            2, 2, 2, jTable1.getSelectionBackground());
                    label.setBorder(selectedBorder);
                }
                return label;
            }
            else
            {
                // Other columns render with the editor panel itself, so the table shows the live
                // text field and button even when no cell is being edited.
                return getTableCellEditorComponent(table, value, isSelected,
                        row, column);
            }
        }

        /**
         * Returns the cached field for a row, creating it on first use with the label of
         * signVector.get(row) in the project language. Later changes to signVector do not reset an
         * existing field, so code that replaces an entry also sets the field's text.
         */
        private JTextField getFieldAtRow(int row)
        {
            JTextField textField = (JTextField) textFields.get(row + "");
            if (textField == null)
            {
                textField = new JTextField(""
                        + pEnv.getVocabulary().getConceptTypeLabel(
                                signVector.get(row), pEnv.getLanguage()));
                textFields.put(row + "", textField);
            }
            return textField;
        }

        public Component getTableCellEditorComponent(JTable table,
                Object value, boolean isSelected, final int row, int column)
        {

            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());

            final JTextField textField = getFieldAtRow(row);

            currentValue = (String) value;

            panel.add(textField, BorderLayout.CENTER);
            panel.setBorder(UIManager.getBorder("ComboBox.border"));

            // The completion list is rebuilt on every call from all concept type labels in the
            // project language and sorted alphabetically, so labels added elsewhere appear the
            // next time a cell is edited.
            Set<String> labels = pEnv.getVocabulary()
                    .getConceptTypeTranslator().getLabels(pEnv.getLanguage());
            String[] completion_list = new String[labels.size()];
            int i = 0;
            for (String ct : labels)
                completion_list[i++] = ct;
            Arrays.sort(completion_list);

            // One ListDataIntelliHints per text field: it is created on the first call and
            // afterwards only given the fresh list, so each field has a single completion helper.
            ListDataIntelliHints<String> hints = (ListDataIntelliHints<String>) intelliHints
                    .get(textField);
            if (hints == null)
                intelliHints.put(textField, new ListDataIntelliHints<String>(
                        textField, completion_list));
            else
                hints.setCompletionList(Arrays.asList(completion_list));

            final JButton button = new AssistantButton(row);
            // Opens ChooseTypeDialog2 preselected on the row's current id. A null result leaves
            // everything unchanged. Otherwise the id is replaced at the same index, the field
            // shows its label, and any running edit is stopped, which runs fireEditingStopped over
            // all rows.
            Action action = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    ChooseTypeDialog2 dialog = new ChooseTypeDialog2(pEnv,
                            Vocabulary.CONCEPT_TYPE,
                            signVector.get(row));
                    dialog.setLocationRelativeTo(button);
                    dialog.setVisible(true);
                    String type = dialog.getSelectedType();
                    if (type != null)
                    {
                        signVector.remove(row);
                        signVector.add(row, type);
                        JTextField textfield = (JTextField) textFields
                                .get(row + "");
                        currentValue = type;
                        textfield.setText(""
                                + pEnv.getVocabulary().getConceptTypeLabel(type,
                                        pEnv.getLanguage()));
                        if (jTable1.getCellEditor() != null)
                            jTable1.getCellEditor().stopCellEditing();
                    }
                }
            };

            button.setAction(action);
            button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
            button.setToolTipText("Choose a concept type");

            // Ctrl+Space in the field runs the same chooser action as the button.
            textField.registerKeyboardAction(action,
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK),
                    JComponent.WHEN_FOCUSED);

            panel.add(button, BorderLayout.EAST);

            // A new panel is built on each call, and editorComponent tracks the latest one.
            editorComponent = panel;
            return editorComponent;
        }

        /**
         * Every row's text is mapped back to an id. A known label replaces the row's entry and is
         * rewritten in canonical form. An unknown label leaves signVector unchanged for that row,
         * and the field is refilled from that row's entry.
         */
        protected void fireEditingStopped()
        {
            // All rows are normalized, not only the edited one, because every row renders its live
            // field. For example, an unknown word typed in row 1 is replaced by the label of the
            // id already stored there, while a known label stores that label's id.
            for (int i = 0; i < signVector.size(); i++)
            {
                JTextField textField = getFieldAtRow(i);
                String s = textField.getText();
                String ctId = pEnv.getVocabulary().getConceptTypeId(s,
                        pEnv.getLanguage());
                if (ctId != null)
                {
                    // Removing and then adding at i replaces the entry in place, so the list size
                    // and the order of the other rows do not change.
                    signVector.remove(i);
                    signVector.add(i, ctId);
                    currentValue = ctId;
                    textField.setText(""
                            + pEnv.getVocabulary().getConceptTypeLabel(ctId,
                                    pEnv.getLanguage()));
                }
                else
                {
                    textField.setText(""
                            + pEnv.getVocabulary().getConceptTypeLabel(
                                    signVector.get(i), pEnv.getLanguage()));
                }
            }
            // Listeners, including the JTable, are notified only after signVector is updated, so
            // the table ends editing with the normalized data.
            super.fireEditingStopped();
        }

    }

    /**
     * Built once and cached. Components are added in this order: the optional relation label, the
     * arity bar, the table, and the OK/Cancel buttons.
     */
    private JPanel getJContentPane()
    {
        if (jContentPane == null)
        {
            jContentPane = new JPanel();
            jContentPane.setLayout(new JideBoxLayout(jContentPane, 1));
            // The relation label field appears only when an existing relation type is given, and
            // it starts with that type's current label.
            if (relationType != null)
            {
                StyledLabel nameLabel = new StyledLabel("Label of relation type");
                nameLabel.addStyleRange(new StyleRange(java.awt.Font.BOLD,
                        java.awt.Color.GRAY));
                jContentPane.add(nameLabel);
                textField.setText(pEnv.getVocabulary().getRelationTypeLabel(
                        relationType, pEnv.getLanguage()));
                jContentPane.add(textField);
            }
            jContentPane.add(getJPanelNorth(), BorderLayout.NORTH);
            jContentPane.add(getJPanelList(), BorderLayout.CENTER);
            jContentPane.add(getJPanelSouth(), BorderLayout.SOUTH);
        }
        return jContentPane;
    }

    private JPanel getJPanelNorth()
    {
        if (panelNorth == null)
        {
            panelNorth = new JPanel();
            panelNorth.add(new JLabel("Arity: "));
            arityTextField = getArityTextField();
            // The field starts at the current signature length and is registered under key "-1",
            // so the arity AssistantButton uses it as its event source.
            arityTextField.setText(signVector.size() + "");
            textFields.put(-1 + "", arityTextField);
            JPanel panel = new JPanel();
            panel.setLayout(new BorderLayout());
            panel.add(arityTextField, BorderLayout.CENTER);
            final JButton button = new AssistantButton(-1);
            Action action = new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // The popup offers arities 1 to 10 by name; picking one writes the number into
                    // the field and applies it at once, so "ternary" sets 3.
                    JPopupMenu popup = new JPopupMenu();
                    String[] cardinalityNames = 
                    {"unary", "binary", "ternary", "quaternary", "quinary",
                    		"senary", "septenary", "octal", "nonary", "decimal"
                    };
                    for (int i = 0; i < cardinalityNames.length; i++)
                    {
                        final int cardinality = 1 + i;
                        String drName = cardinalityNames[i];
                        Action item = new AbstractAction(drName)
                        {

                            public void actionPerformed(ActionEvent e)
                            {
                                arityTextField.setText(cardinality + "");
                                applyNewArity();
                            }
                        };
                        popup.add(item);
                    }
                    popup.show(button, 0, button.getHeight());
                }
            };

            button.setAction(action);
            button.setIcon(IconFactory.getImageIcon("dotdotdot.gif"));
            arityTextField.registerKeyboardAction(action,
                    KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, KeyEvent.CTRL_MASK),
                    JComponent.WHEN_FOCUSED);
            panel.add(button, BorderLayout.EAST);
            panelNorth.add(panel);
            
            panelNorth.add(getApplyButton());
        }
        return panelNorth;
    }
    
    private void applyNewArity()
    {
        int new_arity;
        try
        {
            // Integer.decode also reads hex and leading-zero octal, so "0x3" is 3 and "010" is 8;
            // text that cannot be parsed just beeps and changes nothing.
            new_arity = Integer.decode(arityTextField.getText());
        }
        catch (Exception ex)
        {
            Toolkit.getDefaultToolkit().beep();
            return;
        }
        int old_arity = signVector.size();
        if (new_arity == old_arity)
            return;
        if (new_arity < old_arity)
        {
            // A smaller arity removes entries from the end. Going from 3 to 1 removes indexes 2
            // and 1 and reports rows 1 to 2 as deleted.
            for (int i = signVector.size() - 1; i >= new_arity; i--)
                signVector.remove(i);

            ((SignatureTableModel) this.jTable1.getModel())
                    .fireTableRowsDeleted(new_arity, old_arity - 1);
        }
        if (new_arity > old_arity)
        {
            // A larger arity appends entries. For each new index, a text field left over from an
            // earlier, larger arity is mapped back to an id; failing that, the concept hierarchy
            // root is used. Going from 2 to 4 adds indexes 2 and 3 and reports rows 2 to 3 as
            // inserted.
            for (int i = old_arity; i < new_arity; i++)
            {
                JTextField textField = (JTextField) textFields.get(i + "");
                String ct = null;
                if (textField != null)
                    ct = pEnv.getVocabulary().getConceptTypeId(
                            textField.getText(), pEnv.getLanguage());
                if (ct == null)
                    ct = pEnv.getVocabulary().getConceptTypeHierarchy()
                            .getRoot(false);
                signVector.add(i, ct);
            }
            ((SignatureTableModel) this.jTable1.getModel())
                    .fireTableRowsInserted(old_arity, new_arity - 1);
        }
        // Reached only after a size change; the early returns above leave the button's state as it
        // was.
        applyButton.setEnabled(false);
    }
    
    /**
     * Created once and disabled until the arity field's text parses to a number other than the
     * current signature size.
     */
    private JButton getApplyButton()
    {
        if (applyButton != null)
            return applyButton;
        applyButton = new JButton();
        applyButton.setFont(new Font("SansSerif", Font.PLAIN, 11));
        applyButton.setMargin(new Insets(1, 1, 1, 1));
        applyButton.setToolTipText("Apply new arity");
        Action applyAction = new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                applyNewArity();
            }
        };
        applyButton.setAction(applyAction);
        applyButton.setEnabled(false);
        applyButton.setText("Apply");
        return applyButton;
    }

    private JScrollPane getJPanelList()
    {
        if (panelList == null)
        {
            panelList = new JScrollPane();
            jTable1 = new JTable(new SignatureTableModel());
            setUpTable();
            panelList.getViewport().add(jTable1, null);
        }
        return panelList;
    }

    public ArrayList<String> getSignature()
    {
        // Returns the working list itself, not a copy, so after the dialog closes the caller sees
        // whatever edits were made, whether or not OK saved them.
        return signVector;
    }

    public String getLabel()
    {
        return newLabel;
    }

    private JPanel getJPanelSouth()
    {
        if (panelSouth == null)
        {
            panelSouth = new JPanel();
            panelSouth.add(getJButtonOK(), null);
            panelSouth.add(getJButtonCancel(), null);
        }
        return panelSouth;
    }

    private JButton getJButtonOK()
    {
        if (jButtonOK == null)
        {
            jButtonOK = new JButton();
            jButtonOK.setText("OK");
            jButtonOK.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Stopping the active edit first runs fireEditingStopped, so text still being
                    // typed is turned into ids before the signature is saved.
                    if (jTable1.getCellEditor() != null)
                        jTable1.getCellEditor().stopCellEditing();
                    if (relationType != null)
                    {
                        String s = textField.getText();
                        // A new relation label is added only when it is non-empty and not already
                        // a relation type label in this language; an empty or reused label is
                        // ignored and newLabel stays null.
                        if (s.length() > 0
                                && pEnv.getVocabulary().getRelationTypeId(s,
                                        pEnv.getLanguage()) == null)
                        {
                            newLabel = s;
                            pEnv.getVocabulary().getRelationTypeTranslator()
                                    .addLabel(relationType, s,
                                            pEnv.getLanguage());
                        }
                    }
                    // An empty signature is not written, so arity 0 leaves the vocabulary's
                    // previous signature in place.
                    if (signVector.size() > 0)
                    {
                        String[] sa = new String[signVector.size()];
                        pEnv.getVocabulary().setSignature(relationType,
                                signVector.toArray(sa));
                    }
                    dispose();
                }
            });
        }
        return jButtonOK;
    }

    private JButton getJButtonCancel()
    {
        if (jButtonCancel == null)
        {
            jButtonCancel = new JButton();
            jButtonCancel.setText("Cancel");
            jButtonCancel.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    dispose();
                }
            });
            // Cancel is disabled when a relation type is given, so editing an existing type closes
            // through OK.
            jButtonCancel.setEnabled(relationType == null);
        }
        return jButtonCancel;
    }

    /**
     * Reads straight from signVector and keeps no data of its own. After changing that list, the
     * dialog must fire the matching row events, as applyNewArity does.
     */
    protected class SignatureTableModel extends AbstractTableModel
    {
        private String[] column_names = new String[]
        {
            "Order", "Concept type"
        };

        public SignatureTableModel()
        {
        }

        public String getColumnName(int col)
        {
            return column_names[col];
        }

        public int getColumnCount()
        {
            return column_names.length;
        }

        public int getRowCount()
        {
            return signVector.size();
        }

        public Object getValueAt(int row, int col)
        {
            switch (col)
            {
            case 0:
                // The order column is 1-based and returned as a String, which sends it to the
                // String renderer.
                return row + 1 + "";
            case 1:
                return signVector.get(row);
            default:
                return "?";
            }
        }

        /**
         * The class is taken from the value in row 0; both columns yield a String there, which
         * routes them to the CellTypeEditor registered for String.
         */
        public Class getColumnClass(int c)
        {
            Object o = getValueAt(0, c);
            Class cl = null;
            if (o != null)
                cl = o.getClass();
            if (cl == null)
            {
                try
                {
                    cl = Class.forName("String");
                }
                catch (ClassNotFoundException e)
                {
                }
            }
            return cl;
        }

        public boolean isCellEditable(int row, int col)
        {
            // Only the concept type column is editable.
            if (col == 1)
                return true;
            return false;
        }
    }

    /**
     * Small "..." button tied to a row index, with -1 for the arity field.
     */
    protected class AssistantButton extends JButton
    {
        private int row;

        private AssistantButton(int row)
        {
            this.row = row;
            setMargin(new Insets(0, 0, 0, 0));
            setDefaultCapable(false);
            setFocusPainted(false);
            // Not focusable, so clicking it leaves keyboard focus in the text field beside it.
            setFocusable(false);
            setToolTipText("Assistant for signature");
            setText(null);
        }

        /**
         * A zero preferred height means the surrounding panel's height comes from the text field
         * alone, and BorderLayout stretches the button to match it.
         */
        public Dimension getPreferredSize()
        {
            Dimension size = super.getPreferredSize();
            size.height = 0;
            return size;
        }

        // Re-dispatches the action with the text field of this row as source
        protected void fireActionPerformed(ActionEvent event)
        {
            // Follows the same walk as JButton's own dispatch: listeners from last to first, one
            // event built lazily and reused, and the action command falling back to the button's.
            // Only the source differs; it is taken from textFields under this row's key.
            Object[] listeners = listenerList.getListenerList();
            ActionEvent e = null;
            for (int i = listeners.length - 2; i >= 0; i -= 2)
            {
                if (listeners[i] == ActionListener.class)
                {
                    if (e == null)
                    {
                        String actionCommand = event.getActionCommand();
                        if (actionCommand == null)
                        {
                            actionCommand = getActionCommand();
                        }
                        e = new ActionEvent(textFields.get(row + ""),
                                ActionEvent.ACTION_PERFORMED, actionCommand,
                                event.getWhen(), event.getModifiers());
                    }
                    ((ActionListener) listeners[i + 1]).actionPerformed(e);
                }
            }
        }
    }

	/**
	 * Both listener callbacks are empty, because the committing happens in
	 * CellTypeEditor.fireEditingStopped before listeners are notified.
	 */
	public void editingStopped(ChangeEvent e)
	{
		
	}

	public void editingCanceled(ChangeEvent e)
	{
		
	}

    private JTextField getArityTextField()
    {
        if (arityTextField == null)
        {
            // A two-column field whose document watches insertions to toggle Apply, and where
            // Enter applies the arity.
            arityTextField = new JTextField(2) {
                
                @Override
                protected Document createDefaultModel()
                {
                    return new TextDocument();
                }
                
                class TextDocument extends PlainDocument
                {
                    @Override
                    public void insertString(int offset, String text,
                            AttributeSet attributes) throws BadLocationException
                    {
                        if (text == null)
                            return;
                        // The text after insertion is computed before the insert so Apply can
                        // reflect it. With "2" shown and "3" typed after it, "23" is decoded and
                        // Apply is enabled unless the signature has 23 entries. Text that fails to
                        // parse leaves Apply as it was.
                        String oldString = getText(0, getLength());
                        String newString = oldString.substring(0, offset) + text
                                + oldString.substring(offset);
                        if (newString.length() > 0)
                        {
                            try
                            {
                                int new_arity = Integer.decode(newString);
                                applyButton.setEnabled(new_arity != signVector
                                        .size());
                            }
                            catch (Exception e)
                            {
                            }
                        }
                        // The insert happens whatever the check found. Only insertions are
                        // checked; removing characters does not re-evaluate Apply.
                        super.insertString(offset, text, attributes);
                    }
                }
            };
            arityTextField.addKeyListener(new KeyAdapter()
            {
                public void keyPressed(KeyEvent e)
                {
                    // Enter applies the typed arity directly, without using the Apply button.
                    if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    {
                        applyNewArity();
                    }
                }
            });
        }
        return arityTextField;
    }

}
