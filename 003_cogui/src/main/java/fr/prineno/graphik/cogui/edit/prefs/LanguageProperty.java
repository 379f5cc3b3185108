/*
 * Lets the user pick the interface language from a fixed table and offers static lookups over it.
 * The constructor fills a combo box with the table's language names in table order, so a combo
 * index is also a row index. getEditor preselects the row whose two-letter code matches the
 * current language, and valid saves the two-letter code of the selected row to Preferences. Static
 * helpers map names to codes, codes to names and codes to flag images, returning null when nothing
 * matches.
 */
package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;

import java.awt.Font;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LanguageProperty extends CoguiPref {

	String user_language = null;

	// ISO 639-2 code, ISO 639-1 code, language name, flag image (or null)
	static final String[][] some_languages = {
		{"alb/sqi","sq", "Albanian", null},
		{"ara", "ar", "Arabic", null},
		{"arm/hye", "hy", "Armenian", null},
		{"aze", "az", "Azerbaijani", "az.gif"},
		{"bel", "be", "Belarusian", null},
		{"bos", "bs", "Bosnian", null},
		{"bul", "bg", "Bulgarian", "bg.gif"},
		{"cze/ces", "cs", "Czech", null},
		{"dan", "da", "Danish", null},
		{"eng", "en", "English", "gb.gif"},
		{"est", "et", "Estonian", null},
		{"fin", "fi", "Finnish", "fi.gif"},
		{"fre/fra", "fr", "French", "fr.gif"},
		{"ger/deu", "de", "German", "de.gif"},
		{"gre/ell", "el", "Greek Modern", "gr.gif"},
		{"hun", "hu", "Hungarian", "hu.gif"},
		{"ice/isl", "is", "Icelandic", null},
		{"ita", "it", "Italian", "it.gif"},
		{"lat", "la", "Latin", null},
		{"lit", "lt", "Lithuanian", null},
		{"mac/mkd", "mk", "Macedonian", null},
		{"mlt", "mt", "Maltese", null},
		{"mol", "mo", "Moldavian", null},
		{"nor", "no", "Norwegian", "bu.gif"},
		{"pol", "pl", "Polish", "pl.gif"},
		{"por", "pt", "Portuguese", "pt.gif"},
		{"rum/ron", "ro", "Romanian", "ro.gif"},
		{"rus", "ru", "Russian", "ru.gif"},
		{"scc/srp", "sr", "Serbian", null},
		{"scr/hrv", "hr", "Croatian", null},
		{"slo/slk", "sk", "Slovak", "sl.gif"},
		{"slv", "sl", "Slovenian", null},
		{"spa", "es", "Spanish", "es.gif"},
		{"swe", "sv", "Swedish", "se.gif"},
		{"tur", "tr", "Turkish", "tr.gif"}
	};

	protected String key;
	protected JComboBox jCombo = new JComboBox();

	/**
	 * Starts from the stored preference and overrides it only with a non-null argument; the saved
	 * preference itself is not changed here.
	 */
	public LanguageProperty(String language) {
		this();
		if (language != null)
			user_language = language;
	}
			
	public LanguageProperty() {

		Vector<String> language_names = new Vector<String>();
		
		for(String[] language: some_languages)
			language_names.add(language[2]);
	
		// Replaces the empty combo from the field initializer; with a non-empty list the new combo
		// starts on the first row.
		jCombo = new JComboBox(language_names);
		
		user_language = Preferences.getUserLanguage();
	}

	public String getTitle() {
		return "Current language";
	}		
	
	public boolean valid() {
		return 	verify();
	}

	/**
	 * Returns false only when nothing is selected; otherwise the index maps straight to the table
	 * row, so index 12 saves "fr".
	 */
	protected boolean verify() {
		int index = jCombo.getSelectedIndex();
		if (index < 0) return false;
		Preferences.setUserLanguage(some_languages[index][1]);
		return true;
	}

	public JComponent getEditor() {

		JPanel panel = new JPanel();
		Font font;
		font = new Font("SansSerif", Font.PLAIN, 11);
		JLabel label = new JLabel("current language:");
		label.setFont(font);
		panel.add(label);

		jCombo.setFont(font);
		
		// Code comparison ignores case, so "FR" selects French; with no match the combo keeps its
		// first row, Albanian, and valid would save "sq" unless the user changes it.
		for(String[] language: some_languages)
			if (language[1].equalsIgnoreCase(user_language)) {
				jCombo.setSelectedItem(language[2]);
				break;
			}
		
		panel.add(jCombo);

		return panel;
	}
	
	/**
	 * Name lookups ignore case, so "german" gives "de"; getISO639_2 returns the first column as
	 * written, including forms like "ger/deu".
	 */
	public static String getISO639_1(String language_name) {
		for(String[] language: some_languages)
			if (language[2].equalsIgnoreCase(language_name)) return language[1];
		return null;
	}
	
	public static String getISO639_2(String language_name) {
		for(String[] language: some_languages)
			if (language[2].equalsIgnoreCase(language_name)) return language[0];
		return null;		
	}
	
	public static String getLanguageName(String iso639_1_code) {
		for(String[] language: some_languages)
			if (language[1].equalsIgnoreCase(iso639_1_code)) return language[2];
		return null;
	}	

	public String getCurrentLanguage() {
		return user_language;
	}
	
	/**
	 * Codes come in table order from a fresh Vector, so removing through the iterator leaves the
	 * table unchanged.
	 */
	public static Iterator<String> getLanguageIterator() {
		Vector<String> v = new Vector<String>();
		for(String[] language: some_languages) v.addElement(language[1]);
		return v.iterator();
	}
	
	/**
	 * Returns null in three cases: an unknown code, a row without a flag image, or IconFactory
	 * throwing, which is also printed to standard output.
	 */
	public static URL getFlagResource(String iso639_1_code) {
		for(String[] language: some_languages)
			if (language[1].equalsIgnoreCase(iso639_1_code)) {
				if (language[3] == null) return null;
				try {
					return IconFactory.getResource(language[3]);	
				} catch(Exception e) {
					System.out.println(language[3]+" introuvable");
					return null;
				}
			}
		return null;
	}
	
	/**
	 * A null from getFlagResource passes through, so callers must handle a missing icon.
	 */
	public static ImageIcon getFlagIcon(String iso639_1_code) {
		java.net.URL url_img = getFlagResource(iso639_1_code);
		if (url_img == null) return null;
		return new ImageIcon(url_img);
	}

}
