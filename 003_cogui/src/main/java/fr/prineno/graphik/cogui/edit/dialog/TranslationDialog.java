package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogcore.core.model.Vocabulary;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Dialog editing the label and the description of a type in each language the vocabulary has
 * labels in (the project's language included), one tab a language. After OK, getTranslations
 * gives the languages whose label is not blank.
 */
public class TranslationDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	/** The label and description of a type in one language. */
	public static class Translation {
		public String label;
		public String description;

		public Translation(String label, String description) {
			this.label = label;
			this.description = description;
		}
	}

	private boolean ok = false;
	private Map<String, LabelDescriptionPanel> panels = new LinkedHashMap<String, LabelDescriptionPanel>();

	/**
	 * @param hierarchyType 1 concept, 2 relation, 3 nesting types
	 * @param type the id of the type
	 * @param owner the window the dialog belongs to; the project's frame when null
	 */
	public TranslationDialog(ICoguiProject pEnv, int hierarchyType, String type, Frame owner, String title,
			boolean modal) {
		super(owner != null ? owner : pEnv.getFrame(), title, modal);
		Vocabulary voc = pEnv.getVocabulary();
		TreeSet<String> languages = new TreeSet<String>(voc.getTranslator(hierarchyType).getLanguages());
		languages.add(pEnv.getLanguage());

		JTabbedPane tabs = new JTabbedPane();
		for (String lang : languages) {
			String label = voc.getTranslator(hierarchyType).getLabel(type, lang);
			String description = voc.getDescriptionTranslator(hierarchyType).getLabel(type, lang);
			LabelDescriptionPanel panel = new LabelDescriptionPanel(label == null ? "" : label,
					description == null ? "" : description);
			panels.put(lang, panel);
			tabs.addTab(lang, panel);
		}
		tabs.setSelectedComponent(panels.get(pEnv.getLanguage()));

		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok = true;
				dispose();
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(okButton);
		buttons.add(cancel);
		getRootPane().setDefaultButton(okButton);

		JPanel content = new JPanel(new BorderLayout());
		content.add(tabs, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
		setLocationRelativeTo(getOwner());
	}

	public boolean isOk() {
		return ok;
	}

	/** The label and description typed for each language whose label is not blank. */
	public Map<String, Translation> getTranslations() {
		Map<String, Translation> translations = new LinkedHashMap<String, Translation>();
		for (Map.Entry<String, LabelDescriptionPanel> entry : panels.entrySet()) {
			String label = entry.getValue().getLabel().trim();
			if (label.length() > 0)
				translations.put(entry.getKey(), new Translation(label, entry.getValue().getDescription()));
		}
		return translations;
	}
}
