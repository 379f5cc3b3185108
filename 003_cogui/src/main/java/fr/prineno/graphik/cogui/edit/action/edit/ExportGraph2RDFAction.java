/*
 * Exports the graph of the current edition as RDF, in RDF/XML or one of three N3 variants.
 * actionPerformed first asks the project to save its editions, then shows a save dialog whose
 * accessory panel holds the format radio buttons. It asks before overwriting an existing file,
 * remembers the chosen directory in Preferences and builds an ExportNaturalRDF converter from the
 * project's knowledge base and language. It writes the graph with writeXml or writeN3. The result,
 * success or exception, is reported in a message dialog. The accessory panel is built lazily once
 * per action and reused, so the chosen format carries over between exports.
 */
package fr.prineno.graphik.cogui.edit.action.edit;

import com.jidesoft.plaf.UIDefaultsLookup;
import com.jidesoft.swing.JideTitledBorder;
import com.jidesoft.swing.PartialGradientLineBorder;

import fr.prineno.graphik.cogcore.core.model.CGraph;
import fr.prineno.graphik.cogui.edit.action.EditorAction;
import fr.prineno.graphik.cogui.edit.edition.JGraphEdition;
import fr.prineno.graphik.cogui.edit.project.ICoguiProject;
import fr.prineno.graphik.cogui.edit.util.IconFactory;
import fr.prineno.graphik.cogui.edit.util.Preferences;
import fr.prineno.graphik.cogui.edit.util.VerticalFlowLayout;
import fr.prineno.graphik.cogui.rdf.ExportNaturalRDF;

import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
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
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.filechooser.FileFilter;

@SuppressWarnings("serial")
public class ExportGraph2RDFAction extends EditorAction {

	protected static final ImageIcon rdfIcon = IconFactory
			.getImageIcon("rdf.png");

	private static final String ACTION_COMMAND_KEY_EXPORT_GRAPH2RDF = "export-graph2rdf-command";
	private static final String NAME_EXPORT_GRAPH2RDF = "Export RDF";
	private static final String SHORT_DESCRIPTION_EXPORT_GRAPH2RDF = "Export current edited graph to RDF";
	private static final String LONG_DESCRIPTION_EXPORT_GRAPH2RDF = "Save only current graph to RDF without vocabulary";
	private static final int MNEMONIC_KEY_EXPORT_GRAPH2RDF = KeyEvent.VK_R;

	protected static JFileChooser fileChooser;

	static FileFilter currentFF = null;

	/**
	 * These buttons are created in getMainPanel, so they stay null until that method has run.
	 * actionPerformed calls it while configuring the chooser, before reading them.
	 */
	private JRadioButton rbXMLFormat, rbN3FormatPretty,
			rbN3FormatBySubject, rbN3FormatByStatement;

	private JPanel mainPanel = null;

	public ExportGraph2RDFAction(ICoguiProject pEnv) {
		super(pEnv);
		// Set accelerators and text
		putValue(Action.NAME, NAME_EXPORT_GRAPH2RDF);
		putValue(Action.SMALL_ICON, rdfIcon);
		putValue(Action.SHORT_DESCRIPTION, SHORT_DESCRIPTION_EXPORT_GRAPH2RDF);
		putValue(Action.LONG_DESCRIPTION, LONG_DESCRIPTION_EXPORT_GRAPH2RDF);
		putValue(Action.MNEMONIC_KEY, new Integer(
				MNEMONIC_KEY_EXPORT_GRAPH2RDF));
		putValue(Action.ACTION_COMMAND_KEY,
				ACTION_COMMAND_KEY_EXPORT_GRAPH2RDF);
	}

	/**
	 * Update the state of the action.
	 */
	public void updateState() {
		setEnabled(getEdition() != null);
	}

	/**
	 * The <code>actionPerformed</code> method in this class saves the graph
	 * from the current editor in RDF/XML or N3 format;
	 * 
	 * @param event
	 *            the action event
	 */
	public void actionPerformed(ActionEvent event) {
		JGraphEdition ed = getEdition();
		if (ed == null)
			return;

		// The edited object is cast to CGraph, so this action assumes the current edition edits a
		// conceptual graph.
		CGraph graph = (CGraph) ed.getEditedObject();

		// Editions are saved before exporting. Any failure here is swallowed and the export goes
		// on regardless.
		try {
			pEnv.saveEditions();
		} catch (Exception e) {

		}

		// A new chooser is built on each call, starting in the directory stored in Preferences.
		// The shared accessory panel keeps the last chosen format selected.
		JFileChooser fc = new JFileChooser();
		fc.setCurrentDirectory(new File(Preferences.getCurrentDirectory()));
		fc.setAccessory(getMainPanel());
		fc.setApproveButtonText("Export");
		fc.setApproveButtonMnemonic('x');
		fc.setApproveButtonToolTipText("Export current edited graph to RDF");
		fc.setDialogTitle("Export RDF");
		int returnVal = fc.showSaveDialog(pEnv.getFrame());
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File iFile = fc.getSelectedFile();
			// Check whether file exists
			if (iFile.exists()) {
				int overwrite = JOptionPane.showConfirmDialog(
						pEnv.getFrame(),
						"File " + iFile.getPath()
								+ " already exists.\n\nReplace it?",
						"Export RDF", JOptionPane.OK_CANCEL_OPTION);
				// Only an explicit OK replaces the file. Cancelling or closing the dialog aborts.
				if (overwrite != JOptionPane.OK_OPTION) {
					return;
				}
			}

			// The directory is remembered only once the file is accepted, including an accepted
			// overwrite, and before the export runs. A failed export still updates it.
			Preferences.setCurrentDirectory(iFile.getParent());

			// Default export
			ExportNaturalRDF converter = new ExportNaturalRDF(
					pEnv.getKnowledgeBase(), pEnv.getLanguage());

			if (rbXMLFormat.isSelected()) {
				try {
					// The finally block closes the stream even when writeXml throws. The exception
					// then reaches the catch below, so the success message is shown only after a
					// complete write.
					FileOutputStream out = new FileOutputStream(iFile);
					try {
						converter.writeXml(out, graph, false);
					} finally {
						out.close();
					}
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							" File " + iFile.getPath()
									+ " has been created in RDF/XML Format.",
							"Export RDF",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e2) {
					e2.printStackTrace();
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							e2,
							"unable to export rdf(s) file in RDF/XML format",
							JOptionPane.ERROR_MESSAGE);
				}
			} else {
				try {
					// The radio-button group maps to format names. Pretty gives "N3-PP", by
					// statement gives "N3-TRIPLES" and by subject gives "N3-PLAIN". "N3" is used
					// only if none of the three is selected. Because RDF/XML is handled above,
					// reaching this branch normally means one N3 button is on.
					String format = "N3";
					if (rbN3FormatPretty.isSelected()) {
						format = "N3-PP";
					} else if (rbN3FormatByStatement.isSelected()) {
						format = "N3-TRIPLES";
					} else if (rbN3FormatBySubject.isSelected()) {
						format = "N3-PLAIN";
					}
					// The same close-in-finally pattern as the XML branch applies. The chosen
					// format string also appears in the success message, for example "created in
					// N3-PP format".
					FileOutputStream out = new FileOutputStream(iFile);
					try {
						converter.writeN3(out, format, graph, false);
					} finally {
						out.close();
					}
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							" File " + iFile.getPath()
									+ " has been created in " + format
									+ " format.",
							"Export RDF",
							JOptionPane.INFORMATION_MESSAGE);
				} catch (Exception e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(pEnv.getFrame(),
							e1, "unable to export rdf(s) file in N3 format",
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/**
	 * Wraps the panel in a titled border drawn as a 2-pixel gradient line along the top, from dark
	 * blue to the look-and-feel "control" colour. An extra 2-pixel empty inset separates the title
	 * from the content.
	 */
	private void setTitledBorder(JPanel panel, String title) {
		Border border = new JideTitledBorder(new PartialGradientLineBorder(
				new Color[] { new Color(0, 0, 128),
						UIDefaultsLookup.getColor("control") }, 2,
				SwingConstants.TOP), title, JideTitledBorder.LEADING,
				JideTitledBorder.TOP);
		panel.setBorder(BorderFactory.createCompoundBorder(border,
				BorderFactory.createEmptyBorder(2, 0, 0, 0)));
	}

	/**
	 * Builds the accessory panel on first use and then returns the same instance. The radio
	 * buttons and their selection therefore persist for the life of this action.
	 */
	private JPanel getMainPanel() {
		if (mainPanel == null) {
			// GridLayout(2, 0) gives two rows and as many columns as needed. The format panel sits
			// in the first row and the empty right panel in the second.
			mainPanel = new JPanel(new GridLayout(2, 0));

			JPanel leftPanel = new JPanel(new VerticalFlowLayout());
			JPanel rightPanel = new JPanel(new VerticalFlowLayout());
			mainPanel.add(leftPanel);
			mainPanel.add(rightPanel);

			// Output format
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
			// RDF/XML starts selected, so one button is always on in the group until the user
			// picks another.
			rbXMLFormat.setSelected(true);
			exportFormatPanel.add(rbXMLFormat);
			exportFormatPanel.add(rbN3FormatPretty);
			exportFormatPanel.add(rbN3FormatByStatement);
			exportFormatPanel.add(rbN3FormatBySubject);
			leftPanel.add(exportFormatPanel);

		}
		return mainPanel;
	}
}
