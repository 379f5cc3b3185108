/*
 * Provides a language selector that switches the project's display language. The first nbShowCases
 * items are recently used or in-use "show case" languages, inserted ahead of the full list passed
 * to the constructor. The renderer draws show cases in plain text and the rest in italic, each
 * with a flag icon and a language name. The `updating` flag stops the item listener from reacting
 * while the show-case block is edited.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SelectLanguageComboBox extends JComboBox {
	
	protected ICoguiProject pEnv;
	/**
	 * Count of leading items that form the show-case block; the items after it are the
	 * constructor's languages.
	 */
	int nbShowCases = 0;
	boolean updating = false;
	
	public SelectLanguageComboBox(ICoguiProject ppEnv, String[] langs, int def_lang) {
		super(langs);
		pEnv = ppEnv;
		// Runs before the listener is attached, so the initial selection does not trigger
		// updateLanguageDisplay.
		setSelectedIndex(def_lang);
		
		setFont(new Font("SansSerif", Font.PLAIN, 10));

		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (!updating && e.getStateChange() == ItemEvent.SELECTED) {
					String lang = (String) (e.getItem());
					pEnv.updateLanguageDisplay(lang);
					// Example: with items [en, fr, de] and no show cases, choosing fr changes the
					// items to [fr, en, fr, de], with nbShowCases set to 1.
					addShowCase(lang);
				}
			}
		});
		
		setRenderer(new ComboBoxRenderer());
		setMaximumSize(getPreferredSize());
	}
	
	public void addShowCase(String lang) {
		updating = true;
		for(int i = 0; i < nbShowCases ; i++) {
			// Only the show-case block is searched, so a language already present there is not
			// added twice.
			if (getItemAt(i).equals(lang)) {
				updating = false;
				return;
			}
		}
		insertItemAt(lang, nbShowCases);
		nbShowCases++;
		updating = false;
	}
	
	public void setShowCaseList(Object[] showcases) {
		updating = true;
		String cur_lang = getSelectedItem().toString();
		// Removing item 0 nbShowCases times drops the old show-case block and leaves the
		// constructor's list.
		for (int i=0 ; i<nbShowCases ; i++) {
			if (getItemCount() > 0)
				removeItemAt(0);
		}
		nbShowCases = showcases.length;
		for(int i=0; i<showcases.length ; i++) {
			insertItemAt(showcases[i], i);
		}
		// Restores the language that was selected before the items were rebuilt.
		getModel().setSelectedItem(cur_lang);
		updating = false;
	}

	class ComboBoxRenderer extends JLabel
	 implements ListCellRenderer {
	  ImageIcon no_flag_icon = new ImageIcon(IconFactory.getResource("no_flag.gif"));

	  public ComboBoxRenderer() {
	    setOpaque(true);
	    setHorizontalAlignment(LEFT);
	    setVerticalAlignment(CENTER);
	  }

	  /*
	   * This method finds the image and text corresponding
	   * to the selected value and returns the label, set up
	   * to display the text and image.
	   */
	  @Override
	public Component getListCellRendererComponent(
	                                     JList list,
	                                     Object value,
	                                     int index,
	                                     boolean isSelected,
	                                     boolean cellHasFocus) {
	    if (isSelected) {
	      setBackground(list.getSelectionBackground());
	      setForeground(list.getSelectionForeground());
	    } else {
	      setBackground(list.getBackground());
	      setForeground(list.getForeground());
	    }

	    //Set the icon and text.
		String lang = (String)value;
	    ImageIcon icon = LanguageProperty.getFlagIcon(lang);
	    setIcon(icon == null ? no_flag_icon : icon);
	    setText(LanguageProperty.getLanguageName(lang)
	    		  +" ("+lang+")");
	    // Plain font marks show-case rows and italic marks the full list; index is -1 for the
	    // closed combo's display, which also counts as plain.
	    setFont(new Font("SansSerif", (index < nbShowCases) ? Font.PLAIN : Font.ITALIC, 10));
	    return this;
	  }
	}
	
	public void updateState() {
		setEnabled(!pEnv.isClosed());
		// A closed project clears the show cases; an open one replaces them with the vocabulary's
		// used languages, but only when that list is longer than the current block.
		if (pEnv.isClosed()) {
			if (nbShowCases > 0)
				setShowCaseList(new String[0]);
		} else {
			Object[] langs = pEnv.getVocabulary().getUsedLanguages();
			if (langs.length > nbShowCases) {
				setShowCaseList(langs);
			}
		}
	}
}
