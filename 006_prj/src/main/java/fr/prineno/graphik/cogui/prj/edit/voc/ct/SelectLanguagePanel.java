/*
 * Single combo box for picking a language code, drawn by LanguageComboRenderer. The static
 * last_choice is shared by every instance, so the language picked in one panel is preselected in
 * the next unless a non-null default language is passed, which replaces it.
 */
package fr.prineno.graphik.cogui.prj.edit.voc.ct;

import fr.prineno.graphik.cogui.prj.voc.LanguageComboRenderer;

import java.awt.BorderLayout;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;

public class SelectLanguagePanel extends javax.swing.JPanel {

    private static String last_choice = null;
    private JComboBox jComboBox1;
    protected Object[] lang_codes;
    protected Object[] lang_names;
    private int default_selected_index = -1;

    
    public SelectLanguagePanel(Object[] lang_codes, String def_lang) {
        if (def_lang != null)
            last_choice = def_lang;
   
        this.lang_codes = lang_codes;
        // preselect the language chosen last time
        for (int i =0; i<lang_codes.length;i++) {
            if (lang_codes[i].equals(last_choice))
                default_selected_index = i;
        }
        setLayout(new BorderLayout());
        ComboBoxModel jComboBox1Model = new DefaultComboBoxModel(lang_codes);
        jComboBox1 = new JComboBox();
        jComboBox1.setRenderer(new LanguageComboRenderer());
        add(jComboBox1);
        jComboBox1.setModel(jComboBox1Model);
        jComboBox1.setSelectedIndex(default_selected_index);
    }
    
    
    public String getLanguage() {
        // Reading the language also records it as the choice preselected by later panels.
        last_choice = (String) lang_codes[jComboBox1.getSelectedIndex()];
        return last_choice;
    }
    
    public String getLastChoice() {
        return last_choice;
    }


}
