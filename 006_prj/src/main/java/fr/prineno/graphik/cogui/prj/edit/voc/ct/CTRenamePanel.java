/*
 * Lets the user edit, language by language, the label and description of one concept type in a
 * two-column table. The constructor copies the existing labels and descriptions from the
 * vocabulary's translators into the shared translations map, then builds the table. The table
 * model supplies one row per language code. The panel itself draws every cell, and CellLangEditor
 * opens a LabelDescriptionPanel for the row being edited. When editing stops, validEditorComponent
 * writes the trimmed text back into the map; the "New translation" button adds an empty entry and
 * a row. valid() commits any open edit and drops blank-labelled entries before the caller reads
 * getTranslations.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogcore.core.util.Translator;
import fr.prineno.graphik.cogui.prj.voc.ConceptType;
import fr.prineno.graphik.cogui.prj.voc.Languages;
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

/*
 *  edit the label and description translations of a concept type
 * 
 */
public final class CTRenamePanel extends JPanel implements TableCellRenderer, CellEditorListener {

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
    /**
     * Keyed by language code and shared by the renderer, the editor, valid() and
     * addNewTranslation. The table can show a row for a language that has no entry here; such a
     * row shows empty text until it is edited.
     */
    protected HashMap<String, Translation> translations = new HashMap<String, Translation>();
    private BorderLayout borderLayout2 = new BorderLayout();
    BorderLayout borderLayout3 = new BorderLayout();
    JButton jButton3 = new JButton();
    
    VocModel vmodel;
    ConceptType cType;
    
    public CTRenamePanel(ConceptType cType, VocModel vmodel) {
        this.vmodel = vmodel;
        this.cType=cType;
        initComponents();
        
        Translator conceptTypeTranslator = vmodel.getVoc().getConceptTypeTranslator();
        Translator descriptionTranslator = vmodel.getVoc().getDescriptionTranslator(Vocabulary.CONCEPT_TYPE);
        // fill translation table
        String[] langs= conceptTypeTranslator.getLanguages(cType.getId());
        for (String lang : langs) {
            Translation trans=new Translation();
            trans.label=conceptTypeTranslator.getLabel(cType.getId(), lang);
            trans.description=descriptionTranslator.getLabel(cType.getId(), lang);
            translations.put(lang, trans);
        }
        
        // The map is filled before jbInit builds the table, so the first paint already shows the
        // existing translations.
        jbInit();
    }

    /** Return the displayable name of the Panel. */
    public String getName() {
        return "Step #1";
    }

    /**
     * The 400x300 GroupLayout set here is replaced by borderLayout1 when jbInit runs later in the
     * constructor.
     */
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    /**
     * Returns the field itself, so the caller sees every later edit. Call valid() first to commit
     * an open edit and drop blank labels.
     */
    public Map<String, Translation> getTranslations() {
        return translations;
    }

     /**
      * Puts the hint label in a strip at the top, the scrolling table in the centre and the add
      * button at the bottom, then configures the table.
      */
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
        jButton3.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                addNewTranslation(e);
            }
        });
        this.add(jPanel1, BorderLayout.CENTER);
        jPanel1.add(jPanel2, BorderLayout.NORTH);
        jPanel2.add(jLabel1, null);
        jPanel1.add(jPanel3, BorderLayout.CENTER);
        jPanel3.add(jScrollPane1, BorderLayout.CENTER);
        this.add(jPanel4, BorderLayout.SOUTH);
        jPanel4.add(jButton3, null);

        setUpPropertyTable();
        jScrollPane1.getViewport().add(jTable1, null);

    }

    /** set up jTable1 content and behavior */
    private void setUpPropertyTable() {
        // Both columns of this model return the row's language code, so every cell value is a
        // String. That lets the String-class renderer and editor below apply to both columns.
        jTable1.setModel(new TranslationTableModel(cType.getId()));
        jTable1.setAutoCreateColumnsFromModel(true);
        // Rows are 80 pixels high to fit a LabelDescriptionPanel, which shows a label and a
        // description together.
        jTable1.setRowHeight(80);
        jTable1.setShowHorizontalLines(true);
        jTable1.setBackground(this.getBackground());
        jTable1.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

        TableColumn firstColumn = jTable1.getColumnModel().getColumn(0);
        TableColumn secondColumn = jTable1.getColumnModel().getColumn(1);
        firstColumn.setPreferredWidth(100);
        secondColumn.setPreferredWidth(500);

     // set up renderers and editors for displaying table values
        jTable1.setDefaultRenderer(String.class, this);

        CellLangEditor editor = new CellLangEditor();
        jTable1.setDefaultEditor(String.class, editor);
        // The listener methods on this panel are empty. Saving happens instead in
        // CellLangEditor.fireEditingStopped.
        editor.addCellEditorListener(this);

         jTable1.setRowSelectionAllowed(true);
         jTable1.setCellSelectionEnabled(true);
         jTable1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }


    /** return the component used for rendering the cell content  */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
        JComponent component = null;
        // In both columns the value is the language code. Column 0 shows the language name
        // followed by the code in brackets, and column 1 looks up that code in the map.
        String lang = (String) value;

        if (column == 0) { // language column
            JLabel label = new JLabel(Languages.getLanguageName(lang)+" ("+lang+")");
            label.setOpaque(true);
            label.setBackground(jTable1.getBackground());
            label.setForeground(Color.darkGray);
            // The label's background is fixed to the table's, so selection shows as a 2-pixel
            // border in the table's selection colour.
            if (isSelected) {
                Border selectedBorder = BorderFactory.createMatteBorder(2, 2, 2, 2,
                        jTable1.getSelectionBackground());
                label.setBorder(selectedBorder);
            }
            JPanel panel=new JPanel();
            panel.add(label);
            component = panel;
        }
        
        if (column == 1) { // translation column
            // The map is read each time a cell is drawn, so a saved edit appears on the next
            // repaint. A language with no entry shows empty fields.
            Translation trans = translations.get(lang);
            LabelDescriptionPanel panel = new LabelDescriptionPanel(
                    trans!=null?trans.label:"",trans!=null?trans.description:"");

            component = panel;
        }

        // The model has exactly two columns, so component is always set by one of the branches
        // above.
        component.setToolTipText("Translation of label and description in "+Languages.getLanguageName(lang));

        return component;
    }

    @Override
    public void editingStopped(ChangeEvent e) {
    }

    @Override
    public void editingCanceled(ChangeEvent e) {
    }

    public void valid() {
        // Stopping the editor runs CellLangEditor.fireEditingStopped, which copies the open
        // panel's text into the map. Without this step the last edit would not be counted.
        if (jTable1.getCellEditor() != null) {
            jTable1.getCellEditor().stopCellEditing();
        }


        // remove translations with empty label
        Vector<String> to_remove=new Vector<String>();
        for (String lang : translations.keySet()) {
            Translation trans = translations.get(lang);
            if (trans.label.trim().length()==0) to_remove.add(lang);
        }

        for (String lang : to_remove) {
            translations.remove(lang);
        }

    }


    /** button for adding new translation to the CT*/
    protected void addNewTranslation(ActionEvent e) {
      // Commits any open edit before the dialog opens, so that edit is saved.
      if (jTable1.getCellEditor() != null) {
            jTable1.getCellEditor().stopCellEditing();
        }

    // view langages which are not yet present in property table
    Vector<String> other_lang=new Vector<String>();

    // Candidates are the known languages with no map entry. The model's default rows may have no
    // entry, so a language can be offered even though it already has a row; addLanguage then adds
    // no duplicate row.
    Iterator<String> i = Languages.getLanguageIterator();

      while (i.hasNext()) {
        String lang2 = i.next();
        if ((translations.get(lang2) == null)) {
        other_lang.addElement(lang2);
        }
      }

      // If every known language already has a translation, the button does nothing.
      if (other_lang.isEmpty()) return;

      // determine default language
      String def_lang = vmodel.getLanguage();
      // The default is chosen in this order: the model's language, the preferred language, "fr",
      // then the first candidate. For example, if the model's language already has an entry but
      // the preferred language does not, the preferred language is preselected.
      if (!other_lang.contains(def_lang)) {
          if (other_lang.contains(Languages.getPreferredLanguage()))
              def_lang=Languages.getPreferredLanguage();
          else if (other_lang.contains("fr")) def_lang="fr";
          else def_lang=other_lang.get(0);
      }

      
      // open dialog for choosing the language
      SelectLanguagePanel mp = new SelectLanguagePanel(other_lang.toArray(),def_lang);
      DialogDescriptor dd = new DialogDescriptor(mp,"Choose a language for the new translation");
          mp.requestFocus();
          DialogDisplayer.getDefault().createDialog(dd).setVisible(true);
          // Only OK adds anything. Closing or cancelling the dialog leaves both the map and the
          // table unchanged.
          if (dd.getValue() == DialogDescriptor.OK_OPTION) {
            // add translation in model
            String lang = mp.getLanguage();
            Translation newTrans=new Translation();
            translations.put(lang,newTrans);
            // add row in table
            ((TranslationTableModel) jTable1.getModel()).addLanguage(lang);
        }
     
    }

  /**
   * Rows are language codes in this order: the model's language, the preferred language if it
   * differs, then the other languages the translator holds for the type.
   */
  public class TranslationTableModel extends AbstractTableModel {

        protected Vector<String> languages = new Vector<String>();
        // system and application defaut languages
        protected String appli_default_lang = null;
        protected String user_lang = null;

        public TranslationTableModel(String type) {
            // add languages
            // case 1 : the language of the label of <type>
            user_lang = vmodel.getLanguage();
            // The model's language is always row 0, so the table has at least one row;
            // getColumnClass relies on this.
            languages.add(user_lang);
            // case 2 : the default application language
            appli_default_lang = Languages.getPreferredLanguage();
            // With the model's language "en" and the preferred language "en", only one "en" row is
            // added.
            if (!user_lang.equals(appli_default_lang)) languages.add(appli_default_lang);

            // case 3 : other languages already present in the label of <type>
            String[] langs = vmodel.getVoc().getConceptTypeTranslator().getLanguages(type);
            for (String s : langs) {
                // Languages already added as the first two rows are skipped here to avoid
                // duplicates.
                if ((!s.equals(appli_default_lang)) && (!s.equals(user_lang))) {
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

                default:
                    return "?";
            }
        }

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
            if (row==languages.size()){
                return "new";
            }
            
            return languages.elementAt(row);
        }

         /** add a new language to the property table */
        public void addLanguage(String lang) {
            // Skips a language that already has a row. fireTableDataChanged then makes the table
            // reread every row.
            if (!languages.contains(lang)) languages.addElement(lang);
            this.fireTableDataChanged();
        }

        @Override
        public Class getColumnClass(int c) {
            // Reads the row-0 value, which is always a language code, so both columns report
            // String.class.
            Class cl = getValueAt(0, c).getClass();
            if (cl == null) {
                try {
                    cl = Class.forName("String");
                } catch (ClassNotFoundException ex) {
                }
            }
            return cl;
        }

        @Override
        public boolean isCellEditable(int row, int col) {
            // Only the translation column opens an editor; the language column is fixed.
            return col == 1;
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            // Stores nothing: the map is already updated by CellLangEditor before JTable calls
            // this, so this only repaints the cell.
            this.fireTableCellUpdated(row, col);
        }
    }

     /**
      * DefaultCellEditor needs a component, so it is given a throwaway JCheckBox and
      * editorComponent is cleared. Each edit then builds its own LabelDescriptionPanel, and a
      * single click starts editing.
      */
     public class CellLangEditor extends DefaultCellEditor {

        Object currentValue = null;

        public CellLangEditor () {
            super(new JCheckBox());
		editorComponent = null;
		this.setClickCountToStart(1);
	}

        @Override
        protected void fireEditingStopped() {
        // Saves the panel into the map before the listeners are told. JTable reacts by calling
        // setValueAt and removing the editor.
        String lang = (String) currentValue;
        validEditorComponent(lang,this.editorComponent);
        super.fireEditingStopped();
        }

        @Override
        public Object getCellEditorValue() {
            // Returns the language code, not the edited text, so setValueAt receives only the
            // code.
            return currentValue;
        }

        public JComponent getEditorComponent(){
            return editorComponent;
        }

        /** return the component used as editor component */
        @Override
        public Component getTableCellEditorComponent (JTable table, Object value, boolean isSelected, int row, int column){
            // Remembers the language so fireEditingStopped knows which map entry to write.
            currentValue = value;

            Translation trans = translations.get((String) value);
            String label = (trans == null) ? "" : trans.label;
            String descr = (trans == null) ? "" : trans.description;

            editorComponent = new LabelDescriptionPanel(label,descr);

            return editorComponent;
        }

              
    }


        /**
     * record the translation edited in panel for the given language
     *
     * @param lang language of the translation
     * @param panel LabelDescriptionPanel containing the label and description to record
     */
    private void validEditorComponent(String lang,JComponent panel) {
        // Anything other than a LabelDescriptionPanel, such as the null editorComponent before any
        // edit, is ignored. Otherwise the entry is replaced with a new Translation holding the
        // trimmed text.
        if (!(panel instanceof LabelDescriptionPanel)) return;
        LabelDescriptionPanel panel2 = (LabelDescriptionPanel)panel;

        translations.remove(lang);
        Translation newTrans=new Translation();
        newTrans.label=panel2.getLabel().trim();
        newTrans.description=panel2.getDescription().trim();
        translations.put(lang,newTrans);
    }


}
