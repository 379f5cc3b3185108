/*
 * Builds a dialog panel whose table has one row per language, where each row edits a relation
 * type's label and description. The constructor loads the current translations into a map keyed by
 * language code. The renderer and the cell editor both read that map, and the editor writes each
 * finished edit back into it. The "New translation" button adds a language to the map and to the
 * table model. The caller must run valid() before reading the map with getTranslations().
 */
package fr.prineno.graphik.cogui.prj.edit.voc.rt;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Translator;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.LabelDescriptionPanel;
import fr.prineno.graphik.cogui.prj.edit.voc.ct.SelectLanguagePanel;
import fr.prineno.graphik.cogui.prj.voc.Languages;
import fr.prineno.graphik.cogui.prj.voc.RelationType;
import fr.prineno.graphik.cogui.prj.voc.Translation;
import fr.prineno.graphik.cogui.prj.voc.VocModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

//-------------------------------------------------------
//				MAIN PANEL
//-------------------------------------------------------
/**
 * Main Panel for Relation type renaming (as a label dialog)
 *
 */
public final class RTRenamePanel extends JPanel implements TableCellRenderer, CellEditorListener {
    //Table IHM
    private JPanel panel1 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel2 = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private FlowLayout flowLayout1 = new FlowLayout();
    private JPanel jPanel3 = new JPanel();
    private JScrollPane jScrollPane1 = new JScrollPane();
    private JTable jTable1 = new JTable();
    private JPanel jPanel4 = new JPanel();
    //
    protected HashMap<String, Translation> translations = new HashMap<String, Translation>();
    //
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
    //
    VocModel vmodel;
    RelationType rType;

    //----- CONSTRUCTOR
    public RTRenamePanel(RelationType rType, VocModel vmodel) {
        this.vmodel = vmodel;
        this.rType = rType;
        // initComponents installs a GroupLayout, which jbInit later replaces with a BorderLayout.
        // The map is filled before jbInit so that the table's first painting already finds every
        // translation.
        initComponents();
        Translator t = vmodel.getVoc().getRelationTypeTranslator();
        Translator t2 = vmodel.getVoc().getDescriptionTranslator(Vocabulary.RELATION_TYPE);
        String[] langs = t.getLanguages(rType.getId());
        for (String lang : langs) {
            Translation trans = new Translation();
            trans.label = t.getLabel(rType.getId(), lang);
            // The description comes from the relation-type description translator, which is
            // separate from the label translator, and is stored under the same language key.
            trans.description = t2.getLabel(rType.getId(), lang);
            translations.put(lang, trans);
        }//for
        jbInit();
    }//Constructor

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGap(0, 400, Short.MAX_VALUE));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
    }

//--------------------------------------------------------------------    
    public Map<String, Translation> getTranslations() {
        // This returns the live map, not a copy. The dialog action reads it only after valid().
        return translations;
    }

//----- TABLE METHODS IHM
    void jbInit() {
        this.setLayout(borderLayout1);
        jPanel1.setLayout(borderLayout2);
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("click on value to edit property");
        jPanel2.setLayout(flowLayout1);
        flowLayout1.setAlignment(FlowLayout.LEFT);
        jPanel3.setLayout(borderLayout3);
        jButton3.setToolTipText("add new translation to table");
        jButton3.setText("New translation");
        jButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewTranslation(e);
            }
        });
        add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabel1, null);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        add(jPanel4, BorderLayout.SOUTH);
        jPanel4.add(jButton3, null);
        // The table model and the renderer must exist before the table is placed in the scroll
        // pane's viewport.
        setUpPropertyTable();
        jScrollPane1.getViewport().add(jTable1, null);
    }

    private void setUpPropertyTable() {
        jTable1.setModel(new TranslationTableModel(rType.getId()));
        jTable1.setAutoCreateColumnsFromModel(true);
        // The rows are 80 pixels high so that the stacked label and description panel fits in one
        // cell.
        jTable1.setRowHeight(80);
        jTable1.setShowHorizontalLines(true);
        jTable1.setBackground(this.getBackground());
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        TableColumn firstColumn = jTable1.getColumnModel().getColumn(0);
        TableColumn secondColumn = jTable1.getColumnModel().getColumn(1);
        firstColumn.setPreferredWidth(100);
        secondColumn.setPreferredWidth(500);

        // The renderer and editor are registered for String.class. This works because
        // getColumnClass reports the class of row 0's value, which is a language code String in
        // both columns, so both columns use them.
        jTable1.setDefaultRenderer(String.class, this);
        CellLangEditor editor = new CellLangEditor();
        jTable1.setDefaultEditor(String.class, editor);
        editor.addCellEditorListener(this);

        jTable1.setRowSelectionAllowed(true);
        jTable1.setCellSelectionEnabled(true);
        jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }//setUpPropertyTable()

//--------------------------------------------------------------------
//----- TABLE RENDERER : makes label colored
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent component = null;
        // getValueAt ignores the column, so value is the row's language code in both columns.
        // Column 0 shows the language name, and column 1 looks up that code's translation.
        String lang = (String) value;
        if (column == 0) {
            JLabel label = new JLabel(Languages.getLanguageName(lang) + " (" + lang + ")");
            label.setOpaque(true);
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);
            if (isSelected) {
                Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2, jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }
            JPanel panel = new JPanel();
            panel.add(label);
            component = panel;
        }
        if (column == 1) {
            Translation trans = translations.get(lang);
            LabelDescriptionPanel panel = new LabelDescriptionPanel(
                            trans != null ? trans.label : "",
                            trans != null ? trans.description : ""
            );

            component = panel;
        }
        component.setToolTipText("Translation of label and description in " + Languages.getLanguageName(lang));
        return component;
    }//TableCellRenderer.getTableCellRendererComponent

//----- TABLE EDITOR
    @Override
    public void editingStopped(ChangeEvent e) {
    }//editingStopped

    @Override
    public void editingCanceled(ChangeEvent e) {
    }

    /**
     * Make data update
     */
    public void valid() {
        if (jTable1.getCellEditor() != null) {
            // Stopping the editor makes CellLangEditor.fireEditingStopped copy the open panel's
            // text into the map before the map is pruned below.
            jTable1.getCellEditor().stopCellEditing();
        }
        // clean empty translations
        Vector<String> to_remove = new Vector<String>();
        // Removals are collected first and applied afterwards, because removing from the HashMap
        // while iterating its key set would break the iteration.
        for (String lang : translations.keySet()) {
            Translation trans = translations.get(lang);
            if (trans.label.trim().length() == 0) {
                to_remove.add(lang);
            }
        }
        for (String lang : to_remove) {
            translations.remove(lang);
        }
    }//valid

    protected void addNewTranslation(ActionEvent e) {
        // stop edition mode for previous translations
        if (jTable1.getCellEditor() != null) {
            jTable1.getCellEditor().stopCellEditing();
        }

        // get language not in table
        Vector<String> other_lang = new Vector<String>();
        Iterator<String> i = Languages.getLanguageIterator();
        while (i.hasNext()) {
            String lang2 = i.next();
            // A language counts as taken only if it has a map entry. A table row for the user or
            // preferred language with no saved translation is therefore still offered here.
            if (translations.get(lang2) == null) {
                other_lang.addElement(lang2);
            }
        }
        if (other_lang.isEmpty()) {
            // Once every known language has a translation, the button does nothing.
            return;
        }
        // default language for new translation
        String def_lang = vmodel.getLanguage();
        // The default is chosen in this order: the model's language, then the application's
        // preferred language, then "fr", then the first free language. For example, if the model
        // language "en" is already translated and "fr" is free and preferred, the dialog
        // preselects "fr".
        if (!other_lang.contains(def_lang)) {
            if (other_lang.contains(Languages.getPreferredLanguage())) {
                def_lang = Languages.getPreferredLanguage();
            } else if (other_lang.contains("fr")) {
                def_lang = "fr";
            } else {
                def_lang = other_lang.get(0);
            }
        }
        // open dialog to select language
        SelectLanguagePanel mp = new SelectLanguagePanel(other_lang.toArray(), def_lang);
        DialogDescriptor dd = new DialogDescriptor(mp, "Choose a language for the new translation");
        DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
        // update table of translations
        if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            String lang = mp.getLanguage();
            Translation newTrans = new Translation();
            // An empty Translation is stored, so the renderer and editor find an entry for the new
            // row. addLanguage skips the row if the language is already listed, which is why no
            // duplicate row appears.
            translations.put(lang, newTrans);
            ((TranslationTableModel) jTable1.getModel()).addLanguage(lang);
        }
    }//New translation

//------------------------------------------------------------------------------------
// TABLE MODEL COMPONENT
//------------------------------------------------------------------------------------
    public class TranslationTableModel extends AbstractTableModel {
        /**
         * These are the row keys in display order. Row i shows languages.get(i).
         */
        protected Vector<String> languages = new Vector<String>();
        //
        protected String appli_default_lang = null;
        protected String user_lang = null;

        /**
         * The rows are ordered as the user language first, then the preferred language if it
         * differs, then the type's other translated languages. For example, with user "en",
         * preferred "fr" and a type translated in fr and de, the rows are en, fr, de. The user
         * language is therefore always row 0, so the table never starts empty.
         */
        public TranslationTableModel(String type) {
            user_lang = vmodel.getLanguage();
            languages.add(user_lang);
            appli_default_lang = Languages.getPreferredLanguage();
            if (!user_lang.equals(appli_default_lang)) {
                languages.add(appli_default_lang);
            }
            String[] langs = vmodel.getVoc().getRelationTypeTranslator().getLanguages(type);
            for (String s : langs) {
                if (!s.equals(appli_default_lang) && !s.equals(user_lang)) {
                    languages.add(s);
                }
            }
        }
        @Override
        public String getColumnName(int col) {
            switch (col) {
                case 0:
                    return "language";
                case 1:
                    return "label & description";
            }
            return "?";
        }//getColumnName

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return languages.size();
        }

        @Override
        public Object getValueAt(int row, int col) {
            if (row == languages.size()) {
                return "new";
            } else {
                return languages.elementAt(row);
            }
        }//getValueAt

        public void addLanguage(String lang) {
            if (!languages.contains(lang)) {
                languages.addElement(lang);
            }
            // Firing a full data change makes the JTable re-query the row count and show the
            // appended row.
            fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int c) {
            Class valueClass = getValueAt(0, c).getClass();
            if (valueClass == null) {
                try {
                    valueClass = Class.forName("String");
                } catch (java.lang.ClassNotFoundException e) {
                }
            }
            return valueClass;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the label and description column opens the editor. The language column is
            // display only.
            return col == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // No value is stored here. The edited text has already been put into the map by
            // CellLangEditor before the table calls this.
            fireTableCellUpdated(row, col);
        }//setValueAt

    }//class TranslationTableModel

//====================================================================
// cell editor for label and description of a language
//====================================================================
    public class CellLangEditor extends DefaultCellEditor {
        Object currentValue = null;

        public CellLangEditor() {
            // DefaultCellEditor needs a component to be constructed. editorComponent is then
            // cleared, and a fresh LabelDescriptionPanel is set on each
            // getTableCellEditorComponent call.
            super(new JCheckBox());
            editorComponent = null;
            // A single click starts editing, matching the hint label above the table.
            setClickCountToStart(1);
        }

        protected void fireEditingStopped() {
            String lang = (String) currentValue;
            // The map is updated before super notifies listeners. The table then removes the
            // editor and calls setValueAt, and the renderer repaints from the new entry.
            validEditorComponent(lang, this.editorComponent);
            super.fireEditingStopped();
        }//fireEditingStopped

        @Override
        public Object getCellEditorValue() {
            // The editor's value is the language code, not the edited text. This keeps the cell's
            // value equal to the row key that getValueAt returns.
            return currentValue;
        }

        public JComponent getEditorComponent() {
            return editorComponent;
        }

        /** Builds a label/description editor for the cell's language. */
        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            currentValue = value;
            Translation trans = translations.get((String) value);
            String label = (trans == null ? "" : trans.label);
            String descr = (trans == null ? "" : trans.description);
            editorComponent = new LabelDescriptionPanel(label, descr);
            return editorComponent;
        }//getTableCellEditorComponent
    }//class CellLangEditor

    /**
     * Stores the edited label and description for the given language
     */
    private void validEditorComponent(String lang, JComponent panel) {
        // If no edit has opened a panel yet, editorComponent is null and nothing is stored.
        if (!(panel instanceof LabelDescriptionPanel)) {
            return;
        }
        LabelDescriptionPanel panel2 = (LabelDescriptionPanel) panel;
        // The old entry is replaced by a new Translation with trimmed text. A label that is blank
        // after trimming is removed later, by valid().
        translations.remove(lang);
        Translation newTrans = new Translation();
        newTrans.label = panel2.getLabel().trim();
        newTrans.description = panel2.getDescription().trim();
        translations.put(lang, newTrans);
    }//validEditorComponent

}//class RTRenamePanel
