/*
 * Shows a combo box of the languages known to LanguageProperty, preselected on the project's
 * current language, and forwards each selection change to the project through
 * updateLanguageDisplay. The constructor builds everything once through initialize, whose lazy
 * getters stack the combo panel above a button panel in a vertical column. refresh shows the combo
 * and hides the button once the project has a vocabulary. A renderer draws each entry as a flag
 * icon followed by the language name and code.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.prefs.LanguageProperty;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * LanguageSelectorPanel is the panel which allows to switch languages
 *
 */
@Deprecated
public class LanguageSelectorPanel extends JPanel {
    public static final int HIGHLIGHTED = 0;
    public static final int FILTERED = 1;

    protected int state = HIGHLIGHTED;
    private static final long serialVersionUID = 1L;
    private JPanel jPanel1 = null;
    private JPanel jPanelCombo = null;
    private JPanel jPanelButton = null;
    private JLabel jLabel = null;
    private JComboBox jComboBox = null;
    private JButton button = null;
    protected ICoguiProject pEnv;

    /**
     * The project must be stored before initialize runs, because building the combo reads its
     * language.
     */
    public LanguageSelectorPanel(ICoguiProject pEnv) {
	super();
	this.pEnv = pEnv;
	initialize();
    }

    /**
     * This method initializes this
     *
     * @return void
     */
    private void initialize() {
	this.setSize(300, 200);
	this.setLayout(new BorderLayout());
	this.add(getJPanel1(), BorderLayout.CENTER);

    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanelButton() {
	if (jPanelButton == null) {
	    button = new JButton();
	    button.setAction(new AbstractAction("Set multilingual mode") {

		@Override
		public void actionPerformed(ActionEvent e) {
		    // TODO set multilingual
		}
	    });
	    button.setFont(new Font("SansSerif", Font.PLAIN, 10));
	    jPanelButton = new JPanel();
	    jPanelButton.add(button);
	}
	return jPanelButton;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getPanelCombo() {
	if (jPanelCombo == null) {
	    // Stays at -1 when no listed language equals the current one, and setSelectedIndex(-1)
	    // then leaves the combo with no selection. Example: with languages en, fr, de and current
	    // language fr, counter is 1 at fr, so default_lang becomes 1.
	    int default_lang = -1;
	    LanguageProperty langProp = new LanguageProperty(pEnv
		    .getLanguage());
	    Vector<String> langs = new Vector<String>();
	    String lang;
	    int counter = 0;
	    Iterator<String> i = LanguageProperty.getLanguageIterator();
	    while (i.hasNext()) {
		lang = i.next();
		langs.add(lang);
		if (langProp != null && lang.equals(langProp.getCurrentLanguage()))
		    default_lang = counter;
		counter++;
	    }

	    jComboBox = new JComboBox(langs);
	    jComboBox.setSelectedIndex(default_lang);
	    jComboBox.setFont(new Font("SansSerif", Font.PLAIN, 10));
	    // Swing sends an ItemEvent for the deselected item as well as for the newly selected one,
	    // so the project is notified with each of them. A programmatic change through
	    // setCurrentLanguage also triggers this listener.
	    jComboBox.addItemListener(new ItemListener() {

		@Override
		public void itemStateChanged(ItemEvent e) {
		    pEnv.updateLanguageDisplay((String) e.getItem());
		}
	    });
	    jComboBox.setRenderer(new ComboBoxRenderer());
	    VerticalFlowLayout vLayout = new VerticalFlowLayout();
	    vLayout.setVgap(1);
	    jPanelCombo = new JPanel(vLayout);
	    jLabel = new JLabel();
	    jLabel.setText("Language:");
	    jLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
	    jLabel.setHorizontalAlignment(SwingConstants.LEFT);
	    jPanelCombo.add(jLabel);
	    jPanelCombo.add(jComboBox);

	}
	return jPanelCombo;
    }

    /**
     * This method initializes jPanel
     *
     * @return javax.swing.JPanel
     */
    private JPanel getJPanel1() {
	// Adding the combo panel before the button panel puts the language selector on top in the
	// vertical layout.
	if (jPanel1 == null) {
	    VerticalFlowLayout vLayout = new VerticalFlowLayout();
	    vLayout.setVgap(1);

	    jPanel1 = new JPanel(vLayout);
	    jPanel1.add(getPanelCombo());
	    jPanel1.add(getPanelButton());
	}
	return jPanel1;
    }

    public void refresh() {
	// With no vocabulary the method returns without changing visibility; otherwise the combo is
	// shown and the button hidden.
	Vocabulary voc = pEnv.getVocabulary();
	if (voc == null)
	    return;
	this.jPanelCombo.setVisible(voc != null);
	this.jPanelButton.setVisible(voc == null);
    }

    /**
     * @return Returns the current language.
     */
    public String getCurrentLanguage() {
	// Returns null when nothing is selected, for instance when the project language was not in the
	// list.
	return (String) this.jComboBox.getSelectedItem();
    }

    /**
     * @param lang
     *            The current language to set.
     */
    public void setCurrentLanguage(String lang) {
	this.jComboBox.setSelectedItem(lang);
    }

    class ComboBoxRenderer extends JLabel implements ListCellRenderer {
	ImageIcon no_flag_icon = new ImageIcon(IconFactory
		.getResource("no_flag.gif"));

	public ComboBoxRenderer() {
	    setOpaque(true);
	    setHorizontalAlignment(LEFT);
	    setVerticalAlignment(CENTER);
	}

	/*
	 * This method finds the image and text corresponding to the selected
	 * value and returns the label, set up to display the text and image.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
		int index, boolean isSelected, boolean cellHasFocus) {
	    // The same label instance is reused for every cell, so both colours must be reset on each
	    // call.
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    String lang = (String) value;

	    ImageIcon icon = LanguageProperty.getFlagIcon(lang);

	    // Languages without a flag fall back to the no_flag icon. The text is the name from
	    // getLanguageName followed by the code in parentheses.
	    setIcon((icon == null) ? no_flag_icon : icon);
	    setText(LanguageProperty.getLanguageName(lang) + " (" + lang + ")");

	    return this;
	}
    }

}
