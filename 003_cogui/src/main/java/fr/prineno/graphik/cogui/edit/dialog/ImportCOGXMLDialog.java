/*
 * Provides a modal dialog where the user types or browses to a file and adds it to the open
 * project. The browse button only fills the text field. The import button, which is also the
 * default button for Enter, hands the path to importFile, which loads the file and then refreshes
 * the project state.
 */
package fr.prineno.graphik.cogui.edit.dialog;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.SuffixFileFilter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog reading a .cogxml file into the open project: the file's graphs and scripts are added to
 * it, read with its vocabulary.
 */
public class ImportCOGXMLDialog extends JDialog {
	private static final long serialVersionUID = 1L;

	protected ICoguiProject pEnv;
	private JTextField fileField = new JTextField(30);

	public ImportCOGXMLDialog(ICoguiProject pEnv) {
		super(pEnv.getFrame(), "Import COGXML file", true);
		this.pEnv = pEnv;

		JButton browse = new JButton("...");
		browse.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser opens in the directory remembered by Preferences and shows only
				// .cogxml files.
				JFileChooser fc = new JFileChooser(Preferences.getCurrentDirectory());
				fc.setFileFilter(new SuffixFileFilter(new String[] { "cogxml" }, "COGXML file format (*.cogxml)"));
				if (fc.showOpenDialog(ImportCOGXMLDialog.this) == JFileChooser.APPROVE_OPTION)
					fileField.setText(fc.getSelectedFile().getPath());
			}
		});
		JPanel filePanel = new JPanel();
		filePanel.add(new JLabel("File to import"));
		filePanel.add(fileField);
		filePanel.add(browse);

		JButton importButton = new JButton("Add to current project");
		importButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				importFile(new File(fileField.getText().trim()));
			}
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(importButton);
		buttons.add(cancel);
		getRootPane().setDefaultButton(importButton);

		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		content.add(filePanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	/** Reads the file into the project and refreshes the views; a failure is shown and leaves the dialog open. */
	protected void importFile(File file) {
		// A blank field gives a path that is not a file, so it is caught here with a message and
		// the dialog stays open.
		if (!file.isFile()) {
			JOptionPane.showMessageDialog(this, "Select an existing file to import", "Unable to import",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		try {
			pEnv.load(file);
		} catch (Exception e) {
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, e.getMessage() + "\nCause: " + e.getCause(), "Import error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Only a successful load updates the remembered directory, so the next browse starts
		// beside this file.
		Preferences.setCurrentDirectory(file.getAbsoluteFile().getParent());
		// The graph set is marked changed, and the messages, views and language display are
		// refreshed so the imported content appears before the dialog closes.
		pEnv.dirtyGraphSet();
		pEnv.clearMessages();
		pEnv.updateProjectViews();
		pEnv.updateTypeViews();
		pEnv.updateLanguageDisplay(pEnv.getLanguage());
		dispose();
	}
}
