/*
 * Adds a project action that exports the knowledge base to an RDF(S) file. actionPerformed saves
 * pending editions and shows a save dialog whose accessory panel, built once by getMainPanel,
 * holds the output-format and language radio buttons. It then asks before replacing an existing
 * file, builds an ExportNaturalRDF converter and writes either RDF/XML or one of three N3
 * variants. The radio-button fields are shared state: getMainPanel creates them and
 * actionPerformed reads them, so the panel must be built before they are read.
 */
package fr.prineno.graphik.cogui.edit.action.project;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.rdf.ExportNaturalRDF;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;

public class ExportRDFAction extends ProjectAction {
	/************************** ICONS: */
	protected static final ImageIcon rdfIcon = IconFactory.getImageIcon("rdf.png");
	/************************** ACTION COMMAND STRING: */
	private static final String ACTION_COMMAND_KEY_EXPORT_RDF = "export-rdf-command";
	/************************** MENU OPTIONS: */
	private static final String NAME_EXPORT_RDF = "Export RDF(S) \"natural\" mode...";
	private static final String SHORT_DESCRIPTION_EXPORT_RDF = "Export to RDF(S) format";
	private static final String LONG_DESCRIPTION_EXPORT_RDF = "This tools describes current project in a rdf file";
	private static final int MNEMONIC_KEY_EXPORT_RDF = 120;

	/************************** OPTIONS: */
	private JRadioButton rbMultilingual;
	private JRadioButton rbMonolingual;
	private JRadioButton rbXMLFormat;
	private JRadioButton rbN3FormatPretty;
	private JRadioButton rbN3FormatBySubject;
	private JRadioButton rbN3FormatByStatement;

	/**
	 * Built lazily on the first export and reused afterwards, so the chosen format and language
	 * stay selected between exports made with the same action.
	 */
	private JPanel mainPanel = null;

	public ExportRDFAction(ICoguiProject pEnv) {
		super(pEnv);
		putValue(Action.NAME, NAME_EXPORT_RDF);
		putValue(Action.SMALL_ICON, rdfIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_RDF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_RDF);
		putValue(Action.MNEMONIC_KEY, new Integer(MNEMONIC_KEY_EXPORT_RDF));
		putValue(Action.ACTION_COMMAND_KEY, ACTION_COMMAND_KEY_EXPORT_RDF);
	}

	public void actionPerformed(ActionEvent event) {
		try {
			// Saving first makes the export include edits still open in editors; any exception
			// here is dropped and the export goes on.
			pm.saveEditions();
		} catch (Exception e1) {
			// do nothing
		}
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
		// On the first run this call also creates the radio buttons that are read further down;
		// reading them before this call would hit null fields.
		fc.setAccessory(getMainPanel());
		fc.setApproveButtonText("Export");
		fc.setApproveButtonMnemonic('x');
		fc.setApproveButtonToolTipText(SHORT_DESCRIPTION_EXPORT_RDF);
		fc.setDialogTitle("Export RDF(S) \"natural\" mode...");
		// Show save dialog: this method does not return until the dialog is
		// closed
		final int returnVal = fc.showSaveDialog(pm.getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File iFile = fc.getSelectedFile();
			// Only an explicit OK replaces the file. Cancelling or closing the confirmation window
			// stops the export.
			if (iFile.exists()) {
				final int overwrite = JOptionPane.showConfirmDialog(pm.getFrame(), "File "
						+ iFile.getPath() + " already exists.\n\nReplace it?",
						NAME_EXPORT_RDF, JOptionPane.OK_CANCEL_OPTION);
				if (overwrite != JOptionPane.OK_OPTION) {
					return;
				}
			}
			// Stored before writing, so the next chooser opens in this folder even if the export
			// then fails.
			Preferences.setCurrentDirectory(iFile.getParent());
			// Names come from the project language; Multilingual also writes every translation.
			ExportNaturalRDF converter = new ExportNaturalRDF(pm.getKnowledgeBase(),
								pm.getLanguage(), rbMultilingual.isSelected());
			if (this.rbXMLFormat.isSelected()) {
				try {
					// The finally block closes the stream whether or not the writer throws; an
					// exception from either the writer or close is caught below and shown in an
					// error dialog.
					FileOutputStream out = new FileOutputStream(iFile);
					try {
						converter.writeXml(out, false);
					} finally {
						out.close();
					}
					JOptionPane.showMessageDialog(pm.getFrame(), " File " + iFile.getPath()
							+ " has been created in RDF/XML Format.", NAME_EXPORT_RDF,
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(pm.getFrame(), ex,
							"unable to export rdf(s) file in RDF/XML format",
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				try {
					// Maps the selected button to the format string passed to writeN3 and shown in
					// the success message: "N3 (pretty)" gives "N3-PP" and "N3-PLAIN (by subject)"
					// gives "N3-PLAIN".
					String format = "N3";
					if (this.rbN3FormatPretty.isSelected()) {
						format = "N3-PP";
					} else if (this.rbN3FormatByStatement.isSelected()) {
						format = "N3-TRIPLES";
					} else if (this.rbN3FormatBySubject.isSelected()) {
						format = "N3-PLAIN";
					}
					FileOutputStream out = new FileOutputStream(iFile);
					try {
						converter.writeN3(out, format, true);
					} finally {
						out.close();
					}
					JOptionPane.showMessageDialog(pm.getFrame(), " File " + iFile.getPath()
							+ " has been created in " + format + " format.", NAME_EXPORT_RDF,
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception ex) {
					ex.printStackTrace();
					JOptionPane.showMessageDialog(pm.getFrame(), ex,
							"unable to export rdf(s) file in N3 format",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Enabled only while the project is open; no vocabulary check is made here.
	 */
	public void updateState() {
		setEnabled(!pm.isClosed());
	}

	/**
	 * Gives a panel a titled border drawn as a 2-pixel gradient line along its top, running from
	 * dark blue to the look-and-feel control colour, with 2 pixels of empty space added above the
	 * contents.
	 */
	private void setTitledBorder(JPanel panel, String title) {
		Border border = new JideTitledBorder(new PartialGradientLineBorder(new Color[] {
				new Color(0, 0, 128), UIDefaultsLookup.getColor("control") }, 2,
				PartialGradientLineBorder.NORTH), title, JideTitledBorder.LEADING, JideTitledBorder.TOP);
		panel.setBorder(BorderFactory.createCompoundBorder(border, BorderFactory
				.createEmptyBorder(2, 0, 0, 0)));
	}

	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// Two rows and zero columns make GridLayout derive the column count; with the two
			// panels added below that is one column, so the format box sits above the language
			// box.
			mainPanel = new JPanel(new GridLayout(2, 0));
			JPanel leftPanel = new JPanel(new VerticalFlowLayout());
			JPanel rightPanel = new JPanel(new VerticalFlowLayout());
			mainPanel.add(leftPanel);
			mainPanel.add(rightPanel);

			JPanel exportFormatPanel = new JPanel(new VerticalFlowLayout());
			this.setTitledBorder(exportFormatPanel, "Output format");
			this.rbXMLFormat = new JRadioButton("RDF/XML");
			this.rbN3FormatPretty = new JRadioButton("N3 (pretty)");
			this.rbN3FormatByStatement = new JRadioButton("N3-TRIPLES (by statement)");
			this.rbN3FormatBySubject = new JRadioButton("N3-PLAIN (by subject)");
			// Grouping makes the four format buttons mutually exclusive, and RDF/XML is
			// preselected, so one format is selected when actionPerformed checks them.
			final ButtonGroup formatGroup = new ButtonGroup();
			formatGroup.add(this.rbXMLFormat);
			formatGroup.add(this.rbN3FormatPretty);
			formatGroup.add(this.rbN3FormatByStatement);
			formatGroup.add(this.rbN3FormatBySubject);
			this.rbXMLFormat.setSelected(true);
			exportFormatPanel.add(this.rbXMLFormat);
			exportFormatPanel.add(this.rbN3FormatPretty);
			exportFormatPanel.add(this.rbN3FormatByStatement);
			exportFormatPanel.add(this.rbN3FormatBySubject);
			leftPanel.add(exportFormatPanel);
			final JPanel langPanel = new JPanel(new VerticalFlowLayout());
			this.setTitledBorder(langPanel, "Language");
			this.rbMultilingual = new JRadioButton("Multilingual");
			// The label shows the project language at the time the panel is first built, while the
			// converter reads the language afresh on each export.
			this.rbMonolingual = new JRadioButton("Monolingual [" + pm.getLanguage() + "]");
			final ButtonGroup languageGroup = new ButtonGroup();
			languageGroup.add(this.rbMultilingual);
			languageGroup.add(this.rbMonolingual);
			// Multilingual is the default.
			this.rbMultilingual.setSelected(true);
			langPanel.add(this.rbMultilingual);
			langPanel.add(this.rbMonolingual);
			rightPanel.add(langPanel);
		}
		return mainPanel;
	}

}
