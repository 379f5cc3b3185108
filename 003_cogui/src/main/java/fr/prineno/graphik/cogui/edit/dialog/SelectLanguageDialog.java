/*
 * Shows a modal dialog that lets the user pick one language from a list of codes, displayed by
 * language name. `lang_names` runs parallel to `lang_codes`, so the combo's selected index maps
 * straight back to a code. The last confirmed choice is kept in a static field shared by all
 * instances and preselected next time, unless a default language is given. OK records the choice
 * and sets the ok flag. Cancel only closes the dialog.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SelectLanguageDialog extends JDialog {
	private JPanel jPanelButton;
	private JButton jButtonCancel;
	private JPanel jPanelCombo;
	private JComboBox jComboBox1;
	private JButton jButtonOK;
	/**
	 * Static, so one dialog's confirmed choice becomes the preselection for any later dialog; a
	 * non-null def_lang overwrites it.
	 */
	private static String last_choice = "";
	protected Object[] lang_codes;
	protected Object[] lang_names;
	private boolean ok = false;
	/**
	 * Stays -1 when last_choice matches no code, and then the combo starts with no selection.
	 */
	private int default_selected_index = -1;

	public SelectLanguageDialog(Frame frame, String title, Object[] lang_codes) {
		this(frame,title,lang_codes,null);
	}
	
	public SelectLanguageDialog(Frame frame, String title, Object[] lang_codes, String def_lang) {
		super(frame, title, true);

		if (def_lang != null)
			last_choice = def_lang;
		
		this.lang_codes = lang_codes; 
		
		lang_names = new Object[lang_codes.length];
		
		for(int i=0 ; i<lang_codes.length ; i++) {
			// Example: with codes {en, fr} and last_choice fr, index 1 is preselected and both
			// names are filled in.
			if (last_choice.equals(lang_codes[i])) {
				default_selected_index = i;
			}
			lang_names[i] = LanguageProperty.getLanguageName((String)lang_codes[i]);
		}
		
		init();
	}

	private void init() {
		try {
			BorderLayout thisLayout = new BorderLayout();
			this.getContentPane().setLayout(thisLayout);
			{
				jPanelButton = new JPanel();
				getContentPane().add(jPanelButton, BorderLayout.SOUTH);
				{
					jButtonOK = new JButton();
					jPanelButton.add(jButtonOK);
					jButtonOK.setText("OK");
					jButtonOK.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							jButtonOKActionPerformed(evt);
						}
					});
				}
				{
					jButtonCancel = new JButton();
					jPanelButton.add(jButtonCancel);
					jButtonCancel.setText("Cancel");
					jButtonCancel.addActionListener(new ActionListener() {
						@Override
						public void actionPerformed(ActionEvent evt) {
							dispose();
						}
					});
				}
			}
			{
				jPanelCombo = new JPanel();
				getContentPane().add(jPanelCombo, BorderLayout.CENTER);
				{
					ComboBoxModel jComboBox1Model = 
						new DefaultComboBoxModel<Object>(lang_names);
					jComboBox1 = new JComboBox<Object>();
					jPanelCombo.add(jComboBox1);
					jComboBox1.setModel(jComboBox1Model);
					jComboBox1.setFont(new Font("SansSerif", Font.PLAIN, 10));
					jComboBox1.setSelectedIndex(default_selected_index);
				}
			}
			this.setSize(300, 180);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void jButtonOKActionPerformed(ActionEvent evt) {
		// With no selection, the dialog closes without setting ok or changing last_choice.
		if (jComboBox1.getSelectedIndex() >= 0) {
			last_choice = (String)lang_codes[jComboBox1.getSelectedIndex()];
			ok = true;
		}
		dispose();
	}
	
	public boolean isOk() {
		return ok;
	}
	
	public String getLanguage() {
		// Reads the combo's current index, so it is meant to be called after isOk() returns true.
		return (String)lang_codes[jComboBox1.getSelectedIndex()];
	}
}
