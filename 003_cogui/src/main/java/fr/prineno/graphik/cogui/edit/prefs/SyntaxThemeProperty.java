package fr.prineno.graphik.cogui.edit.prefs;

import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.InputStream;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Theme;
import org.fife.ui.rtextarea.RTextScrollPane;

/**
 * Colour theme of the script editors. The stored value is a theme id, which names one of the
 * themes the syntax text area library ships ("vs" is themes/vs.xml).
 */
public class SyntaxThemeProperty extends CoguiPref {

	/**
	 * Rows are {display name, theme id}; the combo lists the names in this order.
	 */
	static final String[][] some_theme = { { "Default", "default" }, { "Default-alt", "default-alt" },
			{ "Eclipse", "eclipse" }, { "Dark", "dark" }, { "Visual Studio", "vs" },
			{ "IntelliJ IDEA", "idea" } };

	static final String preview_text = "/* this is a comment */\n"
			+ "thisIsAnFunction(int anInteger,boolean aBoolean,String aString)\n" + "{\n"
			+ "print(\"Hello world !\"); // a comment\n" + "}";

	protected String current_theme;

	protected JComboBox jCombo;

	protected RSyntaxTextArea textarea;

	public SyntaxThemeProperty() {
		current_theme = Preferences.getSyntaxTheme();
	}

	public String getTitle() {
		return "Script editor theme";
	}

	public boolean valid() {
		boolean verif = verify();
		if (verif)
			Preferences.setSyntaxTheme(current_theme);
		return verif;
	}

	protected boolean verify() {
		int index = jCombo.getSelectedIndex();
		if (index < 0)
			return false;
		current_theme = some_theme[index][1];
		return true;
	}

	public JComponent getEditor() {
		Font font = new Font("SansSerif", Font.PLAIN, 11);
		JPanel panel = new JPanel(new VerticalFlowLayout());
		JLabel label = new JLabel("<html>Choose editor theme:<br/><small>(takes effect the next time a script editor opens)</small></html>");
		label.setFont(font);
		panel.add(label);

		String[] names = new String[some_theme.length];
		for (int i = 0; i < names.length; i++)
			names[i] = some_theme[i][0];
		jCombo = new JComboBox(names);
		jCombo.setFont(font);
		// A stored id that matches no row, such as the default "system", keeps the first row.
		for (String[] theme : some_theme)
			if (theme[1].equalsIgnoreCase(current_theme)) {
				jCombo.setSelectedItem(theme[0]);
				break;
			}
		jCombo.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				setTheme(textarea, some_theme[jCombo.getSelectedIndex()][1]);
			}
		});
		panel.add(jCombo);

		textarea = new RSyntaxTextArea();
		textarea.setSyntaxEditingStyle(RSyntaxTextArea.SYNTAX_STYLE_JAVA);
		textarea.setCodeFoldingEnabled(true);
		textarea.setAntiAliasingEnabled(true);
		textarea.setText(preview_text);
		textarea.setCaretPosition(0);
		RTextScrollPane sp = new RTextScrollPane(textarea);
		sp.setPreferredSize(new Dimension(380, 110));
		panel.add(sp);
		setTheme(textarea, some_theme[jCombo.getSelectedIndex()][1]);
		return panel;
	}

	/**
	 * Applies the theme with the given id to the text area. An id with no theme (the default
	 * "system") leaves the text area as it is.
	 */
	public static void setTheme(RSyntaxTextArea textarea, String theme) {
		InputStream in = RSyntaxTextArea.class.getResourceAsStream("/org/fife/ui/rsyntaxtextarea/themes/" + theme + ".xml");
		if (in == null)
			return;
		try {
			Theme cTheme = Theme.load(in);
			if (textarea != null)
				cTheme.apply(textarea);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
