/*
 * Exports the open Cogui project as RDF when the action fires. It shows a save dialog whose
 * accessory panel holds two groups of radio buttons, one for the output format and one for the
 * language. After the user confirms any overwrite, it builds a KB3 from the project and hands it
 * to ExportNaturalRDF, which writes either RDF/XML or one of three N3 variants. Success or failure
 * is reported in a dialog. The accessory panel is built once and reused, so the buttons keep the
 * user's last choices from one export to the next.
 */
package fr.prineno.graphik.cogui.prj.actions;

import fr.prineno.graphik.cogui.prj.CoguiProject;
import fr.prineno.graphik.cogui.prj.KB3;
import fr.prineno.graphik.cogui.prj.util.CoguiUtilities;
import fr.prineno.graphik.cogui.prj.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.rdf.ExportNaturalRDF;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * Export in RDF Action class. Export the Cogui project in RDF/XML format or in
 * N3 format.
 * 
 */
public final class ExportRDFAction implements ActionListener {

	/** The current Project. */
	private final CoguiProject pm;

	/**
	 * The selected button sets the converter's multilingual flag: Multilingual passes true,
	 * Monolingual passes false and limits output to the project language.
	 */
	private JRadioButton rbMultilingual;
	private JRadioButton rbMonolingual;

	/**
	 * These four buttons share one ButtonGroup and rbXMLFormat starts selected, so only one format
	 * is active at a time.
	 */
	private JRadioButton rbXMLFormat;
	private JRadioButton rbN3FormatPretty;
	private JRadioButton rbN3FormatBySubject;
	private JRadioButton rbN3FormatByStatement;

	/**
	 * Stays null until the first call to getMainPanel, which also creates every radio button read
	 * in actionPerformed.
	 */
	private JPanel mainPanel = null;

	/**
	 * Creates a new instance.
	 * 
	 * @param context
	 *            The current Project
	 */
	public ExportRDFAction(final CoguiProject context) {
		pm = context;
	}

	/**
	 * Export the current Cogui project in RDF/XML or N3 format.
	 * 
	 * @param ev
	 *            The caller action event
	 */
	@Override
	public void actionPerformed(final ActionEvent ev) {
		// Runs before the KB3 is built from the project, so whatever it saves is part of what gets
		// exported.
		CoguiUtilities.saveEditions();

		JFileChooser fc = new JFileChooser();

		fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
		// This has to come before the buttons are read below, because the first call is what
		// creates them.
		fc.setAccessory(getMainPanel());

		fc.setApproveButtonText("Export");
		fc.setApproveButtonMnemonic('x');

		// Blocks until the dialog closes; any result other than APPROVE_OPTION ends the action
		// without writing anything.
		final int returnVal = fc.showSaveDialog(pm.getFrame());

		if (returnVal == JFileChooser.APPROVE_OPTION) {

			File iFile = fc.getSelectedFile();
			// Cancelling or closing the confirmation returns early, and the remembered directory
			// stays as it was.
			if (iFile.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(pm.getFrame(), "File " + iFile.getPath() + " already exists.\n\nReplace it?",
						"Export to RDF", JOptionPane.OK_CANCEL_OPTION);
				if (overwrite != JOptionPane.OK_OPTION) {
					return;
				}
			}
			// The directory is remembered only once the export is going ahead.
			Preferences.setCurrentDirectory(iFile.getParent());

			KB3 kb3 = new KB3(pm);

			ExportNaturalRDF converter = new ExportNaturalRDF(kb3, pm.getLanguage(), rbMultilingual.isSelected());

			if (rbXMLFormat.isSelected()) {
				try {
					converter.writeXml(new FileOutputStream(iFile), true);
					JOptionPane.showMessageDialog(pm.getFrame(), " File " + iFile.getPath() + " has been created in RDF/XML Format.", "Export to RDF",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to export rdf(s) file in RDF/XML format", JOptionPane.ERROR_MESSAGE);
				}
			} else {
				try {
					// Each N3 button maps to a format string: pretty gives "N3-PP", by statement
					// gives "N3-TRIPLES", by subject gives "N3-PLAIN". The same string is shown in
					// the success message.
					String format = "N3";
					if (rbN3FormatPretty.isSelected()) {
						format = "N3-PP";
					} else if (rbN3FormatByStatement.isSelected()) {
						format = "N3-TRIPLES";
					} else if (rbN3FormatBySubject.isSelected()) {
						format = "N3-PLAIN";
					}
					converter.writeN3(new FileOutputStream(iFile), format, true);
					JOptionPane.showMessageDialog(pm.getFrame(), " File " + iFile.getPath() + " has been created in " + format + " format.",
							"Export to RDF", JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e) {
					// The stack trace goes to standard error, and the exception object itself
					// becomes the dialog's message.
					e.printStackTrace();
					JOptionPane.showMessageDialog(pm.getFrame(), e, "unable to export rdf(s) file in N3 format", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private void setTitledBorder(JPanel panel, String title) {
		Border b = new TitledBorder(title);
		// The empty border adds 2 pixels of padding between the title and the buttons.
		panel.setBorder(BorderFactory.createCompoundBorder(b, BorderFactory.createEmptyBorder(2, 0, 0, 0)));
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// GridLayout(2, 0) means two rows and as many columns as needed, so the format panel
			// p1 sits above the language panel p2.
			mainPanel = new JPanel(new GridLayout(2, 0));
			JPanel p1 = new JPanel(new VerticalFlowLayout());
			JPanel p2 = new JPanel(new VerticalFlowLayout());
			mainPanel.add(p1);
			mainPanel.add(p2);

			// ---------------- Format ----------------------
			JPanel exportFormatPanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(exportFormatPanel, "Output format");

			rbXMLFormat = new JRadioButton("RDF/XML");
			rbN3FormatPretty = new JRadioButton("N3 (pretty)");
			rbN3FormatByStatement = new JRadioButton("N3-TRIPLES (by statement)");
			rbN3FormatBySubject = new JRadioButton("N3-PLAIN (by subject)");

			ButtonGroup group3 = new ButtonGroup();
			group3.add(rbXMLFormat);
			group3.add(rbN3FormatPretty);
			group3.add(rbN3FormatByStatement);
			group3.add(rbN3FormatBySubject);
			rbXMLFormat.setSelected(true);
			exportFormatPanel.add(rbXMLFormat);
			exportFormatPanel.add(rbN3FormatPretty);
			exportFormatPanel.add(rbN3FormatByStatement);
			exportFormatPanel.add(rbN3FormatBySubject);
			p1.add(exportFormatPanel);
			// ---------------------------------------------

			// ---------------- language ----------------------
			JPanel langPanel = new JPanel(new VerticalFlowLayout());
			setTitledBorder(langPanel, "Language");

			rbMultilingual = new JRadioButton("Multilingual");
			// The label shows the project language, which is the one the export keeps when this
			// button is chosen.
			rbMonolingual = new JRadioButton("Monolingual [" + pm.getLanguage() + "]");
			ButtonGroup group = new ButtonGroup();
			group.add(rbMultilingual);
			group.add(rbMonolingual);
			rbMultilingual.setSelected(true);
			langPanel.add(rbMultilingual);
			langPanel.add(rbMonolingual);
			p2.add(langPanel);
			// ---------------------------------------------

		}
		// Later calls return the same instance, so the button selections persist.
		return mainPanel;
	}
}
